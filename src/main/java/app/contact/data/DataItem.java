/*
 * Contract shared by single contact rows and CompositeItem. It combines display getters and
 * launching with the Comparable and DiffableItem hooks that lists use to sort and diff entries.
 */
package app.contact.data;

import app.dialer.DiffableItem;

import android.content.Context;
import android.content.Intent;

import androidx.collection.MutableLongList;
import androidx.collection.MutableObjectList;

public interface DataItem
    extends Comparable, DiffableItem
{

    public abstract CharSequence getDisplayName();

    public abstract MutableLongList getIds();

    public abstract String getMimeType();

    public abstract boolean isPrimary();

    public abstract boolean canBeDefault();

    public abstract boolean isPhone();

    public abstract CharSequence getLabel();

    public abstract String getValue();

    public abstract void launch(Context context, int position);

    /**
     * Null for a single row; a CompositeItem returns its live member list.
     */
    public abstract MutableObjectList getMembers();
    public abstract Intent getIntent();

    public abstract boolean isDialable();
}
