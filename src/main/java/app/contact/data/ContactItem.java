package app.contact.data;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AccountUtils;

import androidx.collection.MutableLongList;
import androidx.collection.MutableObjectList;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import zendevex.zendevex.MyApp;

/**
 * Base for single data rows: holds the row value, never null, and the ids it came from.
 */
public abstract class ContactItem
    implements DataItem
{

    /**
     * An id of -1 means no row, so the id list stays empty.
     */
    public ContactItem(long l, String s) {
        value = s != null ? s : "";
        if (l != -1L) {
            ids.add(l);
        }
    }

    public ContactItem(Cursor cursor)
    {
        super();
        String s = AccountUtils.getString(cursor, "data1");
        value = s != null ? s : "";
        // A missing data_id column is treated like -1, leaving ids empty.
        int i = cursor.getColumnIndex("data_id");
        long l;
        Long long1;
        if(i >= 0)
            long1 = Long.valueOf(cursor.getLong(i));
        else
            long1 = null;
        l = long1 != null ? long1.longValue() : -1L;
        if(l != -1L)
            ids.add(l);
    }

    public final MutableLongList ids = new MutableLongList(1);
    public final String value;

    public final String getValue() {
        return value;
    }

    public boolean isPhone()
    {
        return this instanceof PhoneDataItem;
    }

    public boolean isEmail()
    {
        return this instanceof EmailItem;
    }

    public boolean isGroup()
    {
        return false;
    }



    public CharSequence getDisplayName()
    {
        return value;
    }

    public final int compareTo(Object obj)
    {
        DataItem dataitemc = (DataItem)obj;
        return Intrinsics.compare(AccountUtils.sortKey(this), AccountUtils.sortKey(dataitemc));
    }

    public final MutableLongList getIds()
    {
        return ids;
    }

    public boolean isSelectable(Object obj)
    {
        return matches((DataItem)obj);
    }

    /**
     * Equality needs the same concrete class, the same ids and the same value; matches() below
     * ignores ids.
     */
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        Class obj1 = getClass();
        Class obj2 = obj != null ? obj.getClass() : null;
        if(!obj1.equals(obj2))
            return false;
        ContactItem dataitemc = (ContactItem)obj;
        return Intrinsics.areEqual(ids, dataitemc.ids) && Intrinsics.areEqual(value, dataitemc.value);
    }

    public final MutableObjectList getExtras()
    {
        return null;
    }

    public boolean isStructured()
    {
        return this instanceof PhoneDataItem;
    }

    public Intent getIntent()
    {
        return null;
    }


    public int hashCode()
    {
        return 31 * ids.hashCode() + value.hashCode();
    }

    /**
     * Items with no intent do nothing; otherwise the activity is started from the application
     * context, not the one passed in.
     */
    public void launch(Context context, int i)
    {
        Intent intent = getIntent();
        if(intent == null)
        {
            return;
        } else
        {
            intent.addFlags(0x10080001);
            AccountUtils.startActivitySafely(MyApp.instance, intent);
            return;
        }
    }

    // Compares the content only, ignoring the row ids
    public boolean matches(DataItem dataitemc)
    {
        if(dataitemc instanceof ContactItem)
            return Intrinsics.areEqual(value, ((ContactItem)dataitemc).value);
        else
            return false;
    }

    /**
     * Checked state follows row identity: same class and same ids, regardless of value.
     */
    public final boolean isChecked(Object obj)
    {
        if(this == obj)
            return true;
        Class obj1 = getClass();
        Class obj2 = obj != null ? obj.getClass() : null;
        if(!obj1.equals(obj2))
            return false;
        else
            return Intrinsics.areEqual(ids, ((ContactItem)obj).ids);
    }


}
