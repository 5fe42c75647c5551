package app.contact.data;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AccountUtils;

import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Organization row; label is data4, else data5, else a type label from data3, else null.
 */
public final class OrganizationItem extends ContactItem
{
    public final CharSequence label;
    public final int type;

    public OrganizationItem(Cursor cursor)
    {
        super(cursor);
        Integer integer = AccountUtils.getType(cursor);
        type = integer != null ? integer.intValue() : 0;
        CharSequence charsequence = AccountUtils.getString(cursor, "data4");
        if(charsequence == null)
        {
            charsequence = AccountUtils.getString(cursor, "data5");
            if(charsequence == null)
            {
                String s = AccountUtils.getString(cursor, "data3");
                if(s != null)
                {
                    // The system type label is used only when data3 is present; otherwise the
                    // label stays null.
                    android.content.res.Resources resources = Resources.getSystem();
                   charsequence = ContactsContract.CommonDataKinds.Organization.getTypeLabel(resources, type, s);
                } else
                {
                    charsequence = null;
                }
            }
        }
        label = charsequence;
    }

    public final boolean isSelectable(Object obj)
    {
        return matches((DataItem)obj);
    }

    public final boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj instanceof OrganizationItem)
        {
            OrganizationItem ic = (OrganizationItem)obj;
            return Intrinsics.areEqual(ids, ic.ids) && Intrinsics.areEqual(value, ic.value) && type == ic.type && Intrinsics.areEqual(label, ic.label);
        } else
        {
            return false;
        }
    }

    public final CharSequence getLabel()
    {
        return label;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/organization";
    }

    /**
     * Follows the field order of equals: ids and value via super, then type, then label, with a
     * null label adding 0.
     */
    public final int hashCode()
    {
        int i = 31 * (type + 31 * super.hashCode());
        CharSequence charsequence = label;
        int j = 0;
        if(charsequence != null)
            j = label.hashCode();
        return j + i;
    }

    /**
     * Value, type and label must agree; row ids are ignored.
     */
    public final boolean matches(DataItem dataitemc)
    {
        if(dataitemc == this)
            return true;
        if(dataitemc instanceof OrganizationItem)
        {
            OrganizationItem ic = (OrganizationItem)dataitemc;
            return Intrinsics.areEqual(value, ic.value) && type == ic.type && Intrinsics.areEqual(label, ic.label);
        } else
        {
            return false;
        }
    }
}
