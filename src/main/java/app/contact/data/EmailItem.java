package app.contact.data;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AccountUtils;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Email row; flags packs the type shifted left one bit with the primary marker in bit 0.
 */
public final class EmailItem extends ContactItem
{

    public final String address;
    public CharSequence cachedLabel;
    public final int flags;

    public EmailItem(Cursor cursor)
    {
        super(cursor);
        address = AccountUtils.getString(cursor, "data3");
        Integer integer = AccountUtils.getType(cursor);
        // A null type counts as 0; for example type 2 and primary gives flags 5.
        int i = integer != null ? integer.intValue() : 0;
        // The type sits above bit 0, bit 0 marks the primary address
        int j = i << 1 | 0;
        int k = cursor.getColumnIndex("is_primary");
        boolean flag = false;
        if(k >= 0)
            if(cursor.getInt(k) > 0)
                flag = true;
        flags = flag ? j | 1 : j;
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
        if(obj instanceof EmailItem)
        {
            EmailItem emailitemc = (EmailItem)obj;
            return Intrinsics.areEqual(ids, emailitemc.ids) && Intrinsics.areEqual(value, emailitemc.value) && flags == ((EmailItem) (emailitemc)).flags && Intrinsics.areEqual(address, emailitemc.address);
        } else
        {
            return false;
        }
    }

    public final CharSequence getLabel()
    {
        // Identity check against the sentinel literal; a real label is never that same instance,
        // so it is resolved once.
        if(cachedLabel == "UNINIT")
            cachedLabel = ContactsContract.CommonDataKinds.Email.getTypeLabel(Resources.getSystem(), flags >> 1, address);
        return cachedLabel;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/email_v2";
    }

    /**
     * isGroup here reports the primary bit.
     */
    public final boolean isGroup()
    {
        return AccountUtils.hasFlag(flags, 1);
    }

    public final int hashCode()
    {
        int i = 31 * (flags + 31 * super.hashCode());
        String s = address;
        int j = 0;
        if(s != null)
            j = address.hashCode();
        return j + i;
    }

    public final boolean matches(DataItem dataitemc)
    {
        if(dataitemc == this)
            return true;
        if(dataitemc instanceof EmailItem)
        {
            EmailItem emailitemc = (EmailItem)dataitemc;
            return Intrinsics.areEqual(value, emailitemc.value) && flags == ((EmailItem) (emailitemc)).flags && Intrinsics.areEqual(address, emailitemc.address);
        } else
        {
            return false;
        }
    }

    public final Intent getIntent()
    {
        // The value is appended unescaped after the mailto scheme.
        Uri uri = Uri.parse((new StringBuilder("mailto:")).append(value).toString());
        return new Intent("android.intent.action.SENDTO", uri);
    }


}
