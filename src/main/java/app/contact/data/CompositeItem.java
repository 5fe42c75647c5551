package app.contact.data;

import app.dialer.AccountUtils;

import androidx.collection.MutableLongList;
import androidx.collection.MutableObjectList;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Groups several items; every getter reads the first element, so at least one item must always be
 * present and the constructor adds it.
 */
public final class CompositeItem
    implements DataItem
{

    public final MutableObjectList items = new MutableObjectList(3);

    public CompositeItem(DataItem dataitemc)
    {
        items.add(dataitemc);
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

    public final boolean isGroup()
    {
        return ((DataItem)items.get(0)).isGroup();
    }

    public final boolean isEmail()
    {
        return ((DataItem)items.get(0)).isEmail();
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
     * Ordered by the same sort key as single items so mixed lists sort together.
     */
    public final int compareTo(Object obj)
    {
        DataItem dataitemc = (DataItem)obj;
        return Intrinsics.compare(AccountUtils.sortKey(this), AccountUtils.sortKey(dataitemc));
    }

    public final boolean equals(Object obj)
    {
        boolean flag = true;
        if(obj == this)
            return flag;
        if(obj instanceof CompositeItem)
        {
            MutableObjectList o1 = ((CompositeItem)obj).items;
            flag = Intrinsics.areEqual(items, o1);
        } else
        {
            flag = false;
        }
        return flag;
    }

    public final MutableObjectList getExtras()
    {
        return items;
    }

    public final int hashCode()
    {
        return items.hashCode();
    }

    public final boolean isStructured()
    {
        return false;
    }

    public final Intent getIntent()
    {
        return null;
    }

    /**
     * Selectable only against another composite of equal size whose items are selectable pairwise
     * in order; an empty pair would pass.
     */
    public final boolean isSelectable(Object obj)
    {
        DataItem dataitemc = (DataItem)obj;
        if(this != dataitemc)
        {
            if(!(dataitemc instanceof CompositeItem))
                return false;
            int i = items._size;
            if(i != ((CompositeItem)dataitemc).items._size)
                return false;
            for(int j = 0; j < i;)
            {
                if(!((DataItem)items.get(j)).isSelectable(((CompositeItem)dataitemc).items.get(j)))
                    return false;
                j++;
            }

        }
        return true;
    }

    /**
     * The int picks which member to launch, so it must be below the item count.
     */
    public final void launch(Context context, int i)
    {
        ((DataItem)items.get(i)).launch(context, i);
    }

    /**
     * Same pairwise rule as isSelectable but using each member's checked state.
     */
    public final boolean isChecked(Object obj)
    {
        DataItem dataitemc = (DataItem)obj;
        if(this != dataitemc)
        {
            if(!(dataitemc instanceof CompositeItem))
                return false;
            int i = items._size;
            if(i != ((CompositeItem)dataitemc).items._size)
                return false;
            for(int j = 0; j < i;)
            {
                if(!((DataItem)items.get(j)).isChecked(((CompositeItem)dataitemc).items.get(j)))
                    return false;
                j++;
            }

        }
        return true;
    }

}
