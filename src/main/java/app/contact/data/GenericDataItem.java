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

/**
 * Item of any mime type; the label is the first non-null of data3, data4, data5, and may stay
 * null.
 */
public class GenericDataItem extends ContactItem {

    public final String mimeType;
    public final String label;

    public GenericDataItem(Cursor cursor, String mimeType)
    {
        super(cursor);
        this.mimeType = mimeType;
        Object obj = AccountUtils.getString(cursor, "data3");
        if(obj == null)
        {
            obj = AccountUtils.getString(cursor, "data4");
            if(obj == null)
                obj = AccountUtils.getString(cursor, "data5");
        }
        label = (String) obj;
    }

    @Override
    public final String getMimeType() {
        return mimeType;
    }

    /**
     * Two generic items match when value, mime type and label all agree; row ids are not compared.
     */
    @Override
    public final boolean matches(DataItem dataitemc)
    {
        if(dataitemc == this)
            return true;
        if (!( dataitemc instanceof GenericDataItem))
            return false;
        GenericDataItem genericdataitemc = (GenericDataItem)dataitemc;
        return Intrinsics.areEqual(value, genericdataitemc.value) && Intrinsics.areEqual(mimeType, genericdataitemc.mimeType) && Intrinsics.areEqual(label, genericdataitemc.label);
    }

    public final boolean isSelectable(Object obj)
    {
        return matches((DataItem)obj);
    }

    public final boolean equals(Object obj)
    {
        if(this == obj)
            return true;
         Class obj1 = getClass();
        Class obj2 = obj != null ? obj.getClass() : null;
        if(!obj1.equals(obj2))
            return false;
        GenericDataItem genericdataitemc = (GenericDataItem)obj;
        return Intrinsics.areEqual(ids, genericdataitemc.ids) && Intrinsics.areEqual(value, genericdataitemc.value) && Intrinsics.areEqual(mimeType, genericdataitemc.mimeType) && Intrinsics.areEqual(label, genericdataitemc.label);
    }

    public CharSequence getLabel()
    {
        return label;
    }

    /**
     * Without a row id there is nothing to open, so no intent is returned.
     */
    public final Intent getIntent()
    {
        MutableLongList longlist = ids;
        int size = longlist._size;
        if(size == 0)
        {
            return null;
        } else
        {
            Uri uri = ContactsContract.Data.CONTENT_URI;
            if(size == 0)
                throw new NoSuchElementException("LongList is empty.");
            // Opens the first data row of this item
            Uri uri1 = ContentUris.withAppendedId(uri, longlist.content[0]);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri1, mimeType);
            return intent;
        }
    }

    /**
     * Label may be null, so it adds 0 in that case.
     */
    public final int hashCode()
    {
        int i = 31 * (31 * super.hashCode() + mimeType.hashCode());
        String s = label;
        int j = 0;
        if(s != null)
            j = label.hashCode();
        return j + i;
    }
}
