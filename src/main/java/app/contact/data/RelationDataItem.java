/*
 * Represents a relation of a contact, read from a cursor row. Unlike the phone and postal items,
 * it stores the raw type with no primary bit and does not override getIntent, canBeDefault or
 * isPrimary. The label is resolved once from the system's relation type labels and cached. equals
 * compares ids, value, type and custom label, while matches leaves out the ids.
 */
package app.contact.data;

import app.dialer.AccountUtils;
import kotlin.jvm.internal.Intrinsics;

import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;

public final class RelationDataItem extends ContactItem {
    public final String customLabel;
    public final int relationType;
    public CharSequence labelCache;

    public RelationDataItem(Cursor cursor) {
        super(cursor);
        this.customLabel = AccountUtils.getString(cursor, "data3");
        Integer type = AccountUtils.getType(cursor);
        // A row with no type is read as 0.
        this.relationType = type != null ? type.intValue() : 0;
        this.labelCache = "UNINIT";
    }

    @Override
    public final String getMimeType() {
        return "vnd.android.cursor.item/relation";
    }

    @Override
    public final CharSequence getLabel() {
        if (this.labelCache == "UNINIT") {
            // For type 0, the custom type, the system returns the data3 label when that label is
            // not empty.
            this.labelCache = ContactsContract.CommonDataKinds.Relation.getTypeLabel(Resources.getSystem(), this.relationType, this.customLabel);
        }
        return this.labelCache;
    }

    @Override
    public final boolean matches(DataItem other) {
        if (other == this) {
            return true;
        }
        if (other instanceof RelationDataItem) {
            RelationDataItem realOther = (RelationDataItem) other;
            return Intrinsics.areEqual(this.value, realOther.value) && this.relationType == realOther.relationType && Intrinsics.areEqual(this.customLabel, realOther.customLabel);
        }
        return false;
    }

    @Override
    public final boolean sameContentsAs(Object other) {
        return matches((DataItem) other);
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        int result2 = result * 31;
        String label = this.customLabel;
        // The hash mixes the parent's hash, the custom label (0 when null) and the type, in that
        // order.
        return ((result2 + (label != null ? label.hashCode() : 0)) * 31) + this.relationType;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof RelationDataItem) {
            RelationDataItem realOther = (RelationDataItem) other;
            return Intrinsics.areEqual(this.ids, realOther.ids) && Intrinsics.areEqual(this.value, realOther.value) && this.relationType == realOther.relationType && Intrinsics.areEqual(this.customLabel, realOther.customLabel);
        }
        return false;
    }
}
