/*
 * Base for one contact data row read from a cursor: the data1 column becomes value (empty when
 * null), and data_id, when present, becomes the single entry of ids. Subclasses add the mime type,
 * label and intent. This class supplies three comparison levels used for diffing: equals needs the
 * same class, ids and value; matches compares values only; sameItemAs compares class and ids only.
 * launch turns getIntent into a started activity.
 */
package app.contact.data;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AccountUtils;

import androidx.collection.MutableLongList;
import androidx.collection.MutableObjectList;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import zendevex.zendevex.MyApp;

public abstract class ContactItem
    implements DataItem
{

    /**
     * An id of -1 means there is no row id, so ids stays empty.
     */
    public ContactItem(long id, String value) {
        this.value = value != null ? value : "";
        if (id != -1L) {
            ids.add(id);
        }
    }

    public ContactItem(Cursor cursor)
    {
        super();
        String value = AccountUtils.getString(cursor, "data1");
        this.value = value != null ? value : "";
        // getColumnIndex returns -1 when the cursor lacks data_id, so the id falls back to -1 and
        // ids stays empty.
        int idColumn = cursor.getColumnIndex("data_id");
        long id;
        Long dataId;
        if(idColumn >= 0)
            dataId = Long.valueOf(cursor.getLong(idColumn));
        else
            dataId = null;
        id = dataId != null ? dataId.longValue() : -1L;
        if(id != -1L)
            ids.add(id);
    }

    /**
     * Field initializers run before any constructor body, so ids already exists when the
     * constructors add to it.
     */
    public final MutableLongList ids = new MutableLongList(1);
    public final String value;

    public final String getValue() {
        return value;
    }

    public boolean isPhone()
    {
        return this instanceof PhoneDataItem;
    }

    public boolean canBeDefault()
    {
        return this instanceof EmailItem;
    }

    public boolean isPrimary()
    {
        return false;
    }



    public CharSequence getDisplayName()
    {
        return value;
    }

    public final int compareTo(Object obj)
    {
        DataItem other = (DataItem)obj;
        return Intrinsics.compare(AccountUtils.sortKey(this), AccountUtils.sortKey(other));
    }

    public final MutableLongList getIds()
    {
        return ids;
    }

    public boolean sameContentsAs(Object obj)
    {
        return matches((DataItem)obj);
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        Class thisClass = getClass();
        Class otherClass = obj != null ? obj.getClass() : null;
        // Needs an exact class match, so two different subclasses with the same id and value are
        // never equal.
        if(!thisClass.equals(otherClass))
            return false;
        ContactItem other = (ContactItem)obj;
        return Intrinsics.areEqual(ids, other.ids) && Intrinsics.areEqual(value, other.value);
    }

    public final MutableObjectList getMembers()
    {
        return null;
    }

    public boolean isDialable()
    {
        return this instanceof PhoneDataItem;
    }

    public Intent getIntent()
    {
        return null;
    }


    public int hashCode()
    {
        // Combines the same two fields that equals checks; for example, an ids hash h and a value
        // hash v give 31h + v.
        return 31 * ids.hashCode() + value.hashCode();
    }

    public void launch(Context context, int position)
    {
        Intent intent = getIntent();
        if(intent == null)
        {
            return;
        } else
        {
            // NEW_TASK is needed because the activity starts from the application context rather
            // than from an activity; the read grant lets the target open any content URI in the
            // intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            AccountUtils.startActivitySafely(MyApp.instance, intent);
            return;
        }
    }

    // Compares the content only, ignoring the row ids
    public boolean matches(DataItem other)
    {
        // Any ContactItem subclass matches here when only the value agrees; subclasses override
        // this to add their own fields.
        if(other instanceof ContactItem)
            return Intrinsics.areEqual(value, ((ContactItem)other).value);
        else
            return false;
    }

    /**
     * The same item follows row identity: same class and same ids, regardless of value.
     */
    public final boolean sameItemAs(Object obj)
    {
        if(this == obj)
            return true;
        Class thisClass = getClass();
        Class otherClass = obj != null ? obj.getClass() : null;
        // Two items of one class that both have empty ids count as the same item.
        if(!thisClass.equals(otherClass))
            return false;
        else
            return Intrinsics.areEqual(ids, ((ContactItem)obj).ids);
    }


}
