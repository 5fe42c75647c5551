/*
 * An organization row whose label is fixed at construction from the cursor, with the type read as
 * an int (0 when null). Equality, hashing and matching all add the type and that resolved label to
 * the base value check.
 */
package app.contact.data;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AccountUtils;

import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;

public final class OrganizationItem extends ContactItem
{
    public final CharSequence label;
    public final int type;

    public OrganizationItem(Cursor cursor)
    {
        super(cursor);
        Integer typeValue = AccountUtils.getType(cursor);
        type = typeValue != null ? typeValue.intValue() : 0;
        // The label prefers data4, then data5; only when both are null is a type label built, and
        // only if data3 holds a custom label.
        CharSequence labelText = AccountUtils.getString(cursor, "data4");
        if(labelText == null)
        {
            labelText = AccountUtils.getString(cursor, "data5");
            if(labelText == null)
            {
                String customLabel = AccountUtils.getString(cursor, "data3");
                if(customLabel != null)
                {
                    android.content.res.Resources resources = Resources.getSystem();
                   labelText = ContactsContract.CommonDataKinds.Organization.getTypeLabel(resources, type, customLabel);
                } else
                {
                    // For example, a row with data3, data4 and data5 all null ends with a null
                    // label, whatever its type.
                    labelText = null;
                }
            }
        }
        label = labelText;
    }

    public final boolean sameContentsAs(Object obj)
    {
        return matches((DataItem)obj);
    }

    public final boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj instanceof OrganizationItem)
        {
            OrganizationItem other = (OrganizationItem)obj;
            return Intrinsics.areEqual(ids, other.ids) && Intrinsics.areEqual(value, other.value) && type == other.type && Intrinsics.areEqual(label, other.label);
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
     * Combines super's id and value hash with the type and the label, the same fields that equals
     * checks.
     */
    public final int hashCode()
    {
        int result = 31 * (type + 31 * super.hashCode());
        int labelHash = 0;
        if(label != null)
            labelHash = label.hashCode();
        return labelHash + result;
    }

    public final boolean matches(DataItem other)
    {
        if(other == this)
            return true;
        if(other instanceof OrganizationItem)
        {
            OrganizationItem realOther = (OrganizationItem)other;
            // Ignores ids, so the same organization text, type and label still match when re-read
            // under a new row id.
            return Intrinsics.areEqual(value, realOther.value) && type == realOther.type && Intrinsics.areEqual(label, realOther.label);
        } else
        {
            return false;
        }
    }
}
