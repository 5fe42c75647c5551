/*
 * Bundles several DataItem rows into one list entry, and the first member stands for the whole
 * group. Every descriptive getter delegates to items.get(0), so the list must never be empty; the
 * constructor seeds it with one item, and callers add more through getMembers. Equality and
 * hashing use the full member list, while sameItemAs and sameContentsAs compare members pairwise
 * in order for diffing. launch forwards to the member picked by position, and the composite itself
 * neither dials nor has an intent.
 */
package app.contact.data;

import app.dialer.AccountUtils;

import androidx.collection.MutableLongList;
import androidx.collection.MutableObjectList;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class CompositeItem
    implements DataItem
{

    /**
     * Live backing list, returned as is by getMembers; capacity 3 is only an initial size, not a
     * limit.
     */
    public final MutableObjectList items = new MutableObjectList(3);

    public CompositeItem(DataItem item)
    {
        items.add(item);
    }

    public final CharSequence getDisplayName()
    {
        return ((DataItem)items.get(0)).getDisplayName();
    }

    public final MutableLongList getIds()
    {
        return ((DataItem)items.get(0)).getIds();
    }

    public final String getMimeType()
    {
        return ((DataItem)items.get(0)).getMimeType();
    }

    public final boolean isPrimary()
    {
        return ((DataItem)items.get(0)).isPrimary();
    }

    public final boolean canBeDefault()
    {
        return ((DataItem)items.get(0)).canBeDefault();
    }

    public final boolean isPhone()
    {
        return ((DataItem)items.get(0)).isPhone();
    }

    public final CharSequence getLabel()
    {
        return ((DataItem)items.get(0)).getLabel();
    }

    public final String getValue()
    {
        return ((DataItem)items.get(0)).getValue();
    }

    /**
     * Orders by the same AccountUtils.sortKey that ContactItem uses, so composites and single rows
     * sort together in one list.
     */
    public final int compareTo(Object obj)
    {
        DataItem other = (DataItem)obj;
        return Intrinsics.compare(AccountUtils.sortKey(this), AccountUtils.sortKey(other));
    }

    public final boolean equals(Object obj)
    {
        boolean equal = true;
        if(obj == this)
            return equal;
        if(obj instanceof CompositeItem)
        {
            // Compares the two member lists element by element, which agrees with hashCode hashing
            // the same list.
            equal = Intrinsics.areEqual(items, ((CompositeItem)obj).items);
        } else
        {
            equal = false;
        }
        return equal;
    }

    public final MutableObjectList getMembers()
    {
        return items;
    }

    public final int hashCode()
    {
        return items.hashCode();
    }

    public final boolean isDialable()
    {
        return false;
    }

    public final Intent getIntent()
    {
        return null;
    }

    /**
     * The same contents only as another composite of equal size whose items have the same contents
     * pairwise in order; an empty pair would pass.
     */
    public final boolean sameContentsAs(Object obj)
    {
        DataItem other = (DataItem)obj;
        if(this != other)
        {
            if(!(other instanceof CompositeItem))
                return false;
            // Reads the list's internal size field; a length mismatch ends the check before any
            // member is compared.
            int size = items._size;
            if(size != ((CompositeItem)other).items._size)
                return false;
            for(int i = 0; i < size;)
            {
                // Each member applies its own subclass rule here, so for example an EmailItem
                // compares value, type bits and custom label.
                if(!((DataItem)items.get(i)).sameContentsAs(((CompositeItem)other).items.get(i)))
                    return false;
                i++;
            }

        }
        return true;
    }

    /**
     * position picks which member to launch and is passed on unchanged to that member.
     */
    public final void launch(Context context, int position)
    {
        ((DataItem)items.get(position)).launch(context, position);
    }

    /**
     * Same pairwise rule as sameContentsAs but using each member's sameItemAs.
     */
    public final boolean sameItemAs(Object obj)
    {
        DataItem other = (DataItem)obj;
        if(this != other)
        {
            if(!(other instanceof CompositeItem))
                return false;
            int size = items._size;
            if(size != ((CompositeItem)other).items._size)
                return false;
            for(int i = 0; i < size;)
            {
                if(!((DataItem)items.get(i)).sameItemAs(((CompositeItem)other).items.get(i)))
                    return false;
                i++;
            }

        }
        return true;
    }

}
