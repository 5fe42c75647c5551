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

    public final String protocol;
    /** The protocol code (Im.PROTOCOL_*), not the row's home/work type. */
    public final int type;
    public CharSequence cachedLabel;


    public ImItem(Cursor cursor)
    {
        super(cursor);
        protocol = AccountUtils.getString(cursor, "data6");
        Integer integer = AccountUtils.getType(cursor, "data5");
        type = integer != null ? integer.intValue() : 0;
        cachedLabel = "UNINIT";
    }

    public final boolean isSelectable(Object obj)
    {
        return matches((DataItem)obj);
    }

    public final boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj instanceof ImItem)
        {
            ImItem jc = (ImItem)obj;
            return Intrinsics.areEqual(ids, jc.ids) && Intrinsics.areEqual(value, jc.value) && type == jc.type && Intrinsics.areEqual(protocol, jc.protocol);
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
            cachedLabel = ContactsContract.CommonDataKinds.Im.getProtocolLabel(Resources.getSystem(), type, protocol);
        return cachedLabel;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/im";
    }

    public final int hashCode()
    {
        int i = 31 * super.hashCode();
        String s = protocol;
        int j = 0;
        if(s != null)
            j = protocol.hashCode();
        return (j + i) * 31 + type;
    }

    /**
     * Value, type and protocol must agree; row ids are ignored.
     */
    public final boolean matches(DataItem dataitemc)
    {
        if(dataitemc == this)
            return true;
        if(dataitemc instanceof ImItem)
        {
            ImItem jc = (ImItem)dataitemc;
            return Intrinsics.areEqual(value, jc.value) && type == jc.type && Intrinsics.areEqual(protocol, jc.protocol);
        } else
        {
            return false;
        }
    }
}
