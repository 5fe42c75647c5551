package app.contact.data;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AccountUtils;

import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Instant messaging row; the protocol code comes from data5 (a null one counts as 0) and a custom
 * protocol's name from data6.
 */
public final class ImItem extends ContactItem
{

    public final String customProtocol;
    /** The protocol code (Im.PROTOCOL_*), not the row's home/work type. */
    public final int protocolCode;
    public CharSequence cachedLabel;


    public ImItem(Cursor cursor)
    {
        super(cursor);
        customProtocol = AccountUtils.getString(cursor, "data6");
        Integer code = AccountUtils.getInteger(cursor, "data5");
        protocolCode = code != null ? code.intValue() : 0;
        cachedLabel = "UNINIT";
    }

    public final boolean sameContentsAs(Object obj)
    {
        return matches((DataItem)obj);
    }

    public final boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj instanceof ImItem)
        {
            ImItem other = (ImItem)obj;
            return Intrinsics.areEqual(ids, other.ids) && Intrinsics.areEqual(value, other.value) && protocolCode == other.protocolCode && Intrinsics.areEqual(customProtocol, other.customProtocol);
        } else
        {
            return false;
        }
    }

    /**
     * The label names the protocol, resolved once from its code and the custom protocol text.
     */
    public final CharSequence getLabel()
    {
        if(cachedLabel == "UNINIT")
            cachedLabel = ContactsContract.CommonDataKinds.Im.getProtocolLabel(Resources.getSystem(), protocolCode, customProtocol);
        return cachedLabel;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/im";
    }

    public final int hashCode()
    {
        int result = 31 * super.hashCode();
        int protocolHash = 0;
        if(customProtocol != null)
            protocolHash = customProtocol.hashCode();
        return (protocolHash + result) * 31 + protocolCode;
    }

    /**
     * Value, protocol code and custom protocol must agree; row ids are ignored.
     */
    public final boolean matches(DataItem other)
    {
        if(other == this)
            return true;
        if(other instanceof ImItem)
        {
            ImItem realOther = (ImItem)other;
            return Intrinsics.areEqual(value, realOther.value) && protocolCode == realOther.protocolCode && Intrinsics.areEqual(customProtocol, realOther.customProtocol);
        } else
        {
            return false;
        }
    }
}
