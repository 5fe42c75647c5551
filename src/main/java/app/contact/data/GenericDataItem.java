/*
 * Fallback data row for mime types without a dedicated class. It keeps the mime type passed by the
 * caller and a label taken from the first non-null of data3, data4 and data5. Matching adds mime
 * type and label to the value check, and the intent views the item's first data row typed with
 * that mime type.
 */
package app.contact.data;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AccountUtils;

import androidx.collection.MutableLongList;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.NoSuchElementException;

public class GenericDataItem extends ContactItem {

    public final String mimeType;
    public final String label;

    public GenericDataItem(Cursor cursor, String mimeType)
    {
        super(cursor);
        this.mimeType = mimeType;
        // Columns are tried in order, so data4 is read only when data3 is null, and data5 only
        // when both are null.
        Object firstLabel = AccountUtils.getString(cursor, "data3");
        if(firstLabel == null)
        {
            firstLabel = AccountUtils.getString(cursor, "data4");
            if(firstLabel == null)
                firstLabel = AccountUtils.getString(cursor, "data5");
        }
        label = (String) firstLabel;
    }

    @Override
    public final String getMimeType() {
        return mimeType;
    }

    @Override
    public final boolean matches(DataItem other)
    {
        if(other == this)
            return true;
        // Using instanceof lets a FormattedNameItem match a plain GenericDataItem that has the
        // same value, mime type and label.
        if (!( other instanceof GenericDataItem))
            return false;
        GenericDataItem realOther = (GenericDataItem)other;
        return Intrinsics.areEqual(value, realOther.value) && Intrinsics.areEqual(mimeType, realOther.mimeType) && Intrinsics.areEqual(label, realOther.label);
    }

    public final boolean sameContentsAs(Object obj)
    {
        return matches((DataItem)obj);
    }

    public final boolean equals(Object obj)
    {
        if(this == obj)
            return true;
         Class thisClass = getClass();
        Class otherClass = obj != null ? obj.getClass() : null;
        // Unlike matches, equals needs the exact same class and also compares ids.
        if(!thisClass.equals(otherClass))
            return false;
        GenericDataItem other = (GenericDataItem)obj;
        return Intrinsics.areEqual(ids, other.ids) && Intrinsics.areEqual(value, other.value) && Intrinsics.areEqual(mimeType, other.mimeType) && Intrinsics.areEqual(label, other.label);
    }

    public CharSequence getLabel()
    {
        return label;
    }

    public final Intent getIntent()
    {
        MutableLongList rowIds = ids;
        int size = rowIds._size;
        // Without a row id there is nothing to view, so launch gets null and returns without
        // starting anything.
        if(size == 0)
        {
            return null;
        } else
        {
            Uri dataUri = ContactsContract.Data.CONTENT_URI;
            if(size == 0)
                throw new NoSuchElementException("LongList is empty.");
            // Opens the first data row of this item
            Uri rowUri = ContentUris.withAppendedId(dataUri, rowIds.content[0]);
            Intent intent = new Intent("android.intent.action.VIEW");
            // Setting the mime type with the row URI lets the system pick an app registered for
            // that kind of data.
            intent.setDataAndType(rowUri, mimeType);
            return intent;
        }
    }

    public final int hashCode()
    {
        // Hashes the fields that equals compares: ids and value through super, then mime type and
        // label.
        int result = 31 * (31 * super.hashCode() + mimeType.hashCode());
        int labelHash = 0;
        if(label != null)
            labelHash = label.hashCode();
        return labelHash + result;
    }
}
