/*
 * Represents one postal address of a contact read from a cursor row. As with phone entries, the
 * type is stored shifted left with the primary flag in the low bit. The label is resolved once
 * from the system's postal type labels and cached, and the address opens as a map search. equals
 * compares ids, address, type flags and custom label, while matches leaves out the ids.
 */
package app.contact.data;

import app.dialer.AccountUtils;
import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public final class PostalDataItem extends ContactItem {
    public final String customLabel;
    public final int typeFlags;
    public CharSequence labelCache;

    public PostalDataItem(Cursor cursor) {
        super(cursor);
        Integer type = AccountUtils.getType(cursor);
        // the type is kept shifted left by one; the lowest bit marks the primary entry
        int typeFlags = (type != null ? type.intValue() : 0) << 1;
        int primaryColumn = cursor.getColumnIndex("is_primary");
        // Example: a primary home address (type 1) gives typeFlags 3. getLabel then uses 3 >> 1 =
        // 1, and isPrimary checks the low bit.
        this.typeFlags = (primaryColumn >= 0 && cursor.getInt(primaryColumn) > 0) ? typeFlags | 1 : typeFlags;
        this.customLabel = AccountUtils.getString(cursor, "data3");
        this.labelCache = "UNINIT";
    }

    @Override
    public final boolean canBeDefault() {
        return true;
    }

    @Override
    public final String getMimeType() {
        return "vnd.android.cursor.item/postal-address_v2";
    }

    @Override
    public final Intent getIntent() {
        // The address is percent-encoded into the query of a geo URI at 0,0, so "1 Main St"
        // becomes geo:0,0?q=1%20Main%20St.
        Uri addressUri = Uri.parse("geo:0,0?q=" + Uri.encode(this.value));
        return new Intent("android.intent.action.VIEW", addressUri);
    }

    @Override
    public final CharSequence getLabel() {
        if (this.labelCache == "UNINIT") {
            // Resolved on the first call only; every later call returns the cached label.
            this.labelCache = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(Resources.getSystem(), this.typeFlags >> 1, this.customLabel);
        }
        return this.labelCache;
    }

    @Override
    public final boolean isPrimary() {
        return AccountUtils.hasFlag(this.typeFlags, 1);
    }

    @Override
    public final boolean matches(DataItem other) {
        if (other == this) {
            return true;
        }
        if (other instanceof PostalDataItem) {
            PostalDataItem realOther = (PostalDataItem) other;
            return Intrinsics.areEqual(this.value, realOther.value) && this.typeFlags == realOther.typeFlags && Intrinsics.areEqual(this.customLabel, realOther.customLabel);
        }
        return false;
    }

    @Override
    public final boolean sameContentsAs(Object other) {
        // A non-null argument that is not a DataItem throws ClassCastException.
        return matches((DataItem) other);
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        int result2 = result * 31;
        String label = this.customLabel;
        return ((result2 + (label != null ? label.hashCode() : 0)) * 31) + this.typeFlags;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof PostalDataItem) {
            PostalDataItem realOther = (PostalDataItem) other;
            return Intrinsics.areEqual(this.ids, realOther.ids) && Intrinsics.areEqual(this.value, realOther.value) && this.typeFlags == realOther.typeFlags && Intrinsics.areEqual(this.customLabel, realOther.customLabel);
        }
        return false;
    }
}
