/*
 * Represents one phone number of a contact, built from a contacts cursor row or from a bare
 * number. The number's type and primary flag are packed into typeFlags, and the label and
 * isPrimary both read from it. The display name and lookup label are fetched lazily from
 * PhoneNumbers and cached in fields that getDisplayName and getLabel share. launch places the call
 * on the shared executor.
 */
package app.contact.data;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.PlaceCallTask;
import app.dialer.PhoneNumbers;
import app.jobs.CacheLoader;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public final class PhoneDataItem extends ContactItem {
    public String lookupLabel;
    public String lookupName;
    /**
     * Example: type 2 on the primary row gives (2 << 1) | 1 = 5, and getLabel recovers 2 with
     * typeFlags >> 1.
     */
    public final int typeFlags;
    public final String customLabel;
    public CharSequence labelCache;

    public PhoneDataItem(Cursor cursor) {
        super(cursor);
        Integer type = AccountUtils.getType(cursor);
        // the type is kept shifted left by one; the lowest bit marks the primary entry
        int typeFlags = (type != null ? type.intValue() : 0) << 1;
        // A cursor without an is_primary column gives index -1, and the item is then not primary.
        int primaryColumn = cursor.getColumnIndex("is_primary");
        this.typeFlags = (primaryColumn >= 0 && cursor.getInt(primaryColumn) > 0) ? typeFlags | 1 : typeFlags;
        this.customLabel = AccountUtils.getString(cursor, "data3");
        this.labelCache = "UNINIT";
    }

    /**
     * Builds an item for a number with no cursor row by passing -1 and the number to the parent.
     * It has type 0, no custom label, and is not primary.
     */
    public PhoneDataItem(String value) {
        super(-1L, value);
        this.customLabel = null;
        this.typeFlags = 0;
        this.labelCache = "UNINIT";
    }

    @Override
    public final boolean canBeDefault() {
        return true;
    }

    @Override
    public final String getMimeType() {
        return "vnd.android.cursor.item/phone_v2";
    }

    @Override
    public final Intent getIntent() {
        Uri addressUri = Uri.fromParts("tel", this.value, null);
        // NEW_TASK lets this intent start from a context that is not an activity.
        return new Intent("android.intent.action.CALL", addressUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public final void launch(Context context, int position) {
        // Dialling runs on the shared executor, not on the calling thread. position is not used.
        AppExecutors.executor.execute(new PlaceCallTask(context, this.value, 0));
    }

    @Override
    public final CharSequence getDisplayName() {
        // A null lookupName means no lookup has run yet. The array lookupNumber returns must hold
        // the name at index 0 and the label at index 1.
        if (this.lookupName == null) {
            String[] lookup = PhoneNumbers.lookupNumber(this.value);
            this.lookupName = lookup[0];
            this.lookupLabel = lookup[1];
        }
        return this.lookupName;
    }

    @Override
    public final CharSequence getLabel() {
        // The label is worked out once and kept in labelCache, so later setting or lookup changes
        // do not alter it.
        if (this.labelCache == "UNINIT") {
            String fallbackLabel = "";
            // The looked-up label becomes the fallback only when this setting equals 1; otherwise
            // the fallback stays empty.
            if (AppSettings.getFlagsInCallLog() == 1) {
                if (this.lookupLabel == null) {
                    if (this.lookupName == null) {
                        String[] lookup = PhoneNumbers.lookupNumber(this.value);
                        this.lookupName = lookup[0];
                        this.lookupLabel = lookup[1];
                    } else {
                        // When the name is already known, only the label is loaded through the
                        // shared cache. A null result is stored as "", so this load is not
                        // repeated.
                        String fetched = (String) PhoneNumbers.cache.getOrLoad(this.value, new CacheLoader(3, this.value));
                        if (fetched != null) {
                            fallbackLabel = fetched;
                        }
                        this.lookupLabel = fallbackLabel;
                    }
                }
                fallbackLabel = this.lookupLabel;
            }
            // The system type label is built from the unpacked type and the custom label, and
            // AccountUtils.displayLabel combines it with the fallback.
            this.labelCache = AccountUtils.displayLabel(ContactsContract.CommonDataKinds.Phone.getTypeLabel(Resources.getSystem(), this.typeFlags >> 1, this.customLabel), fallbackLabel);
        }
        return this.labelCache;
    }

    @Override
    public final boolean isPrimary() {
        return AccountUtils.hasFlag(this.typeFlags, 1);
    }

    /**
     * Unlike equals, this ignores ids. Rows of different contacts match if they have the same
     * number, type flags and custom label.
     */
    public final boolean matchesPhone(PhoneDataItem other) {
        return this.typeFlags == other.typeFlags && Intrinsics.areEqual(this.value, other.value) && Intrinsics.areEqual(this.customLabel, other.customLabel);
    }

    @Override
    public final boolean matches(DataItem other) {
        if (other == this) {
            return true;
        }
        if (other instanceof PhoneDataItem) {
            return matchesPhone((PhoneDataItem) other);
        }
        return false;
    }

    @Override
    public final boolean sameContentsAs(Object other) {
        // The argument is cast to DataItem, so any other non-null type throws ClassCastException;
        // null gives false.
        return matches((DataItem) other);
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        int result2 = ((result * 31) + this.typeFlags) * 31;
        String label = this.customLabel;
        return result2 + (label != null ? label.hashCode() : 0);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof PhoneDataItem) {
            PhoneDataItem realOther = (PhoneDataItem) other;
            return Intrinsics.areEqual(this.ids, realOther.ids) && this.typeFlags == realOther.typeFlags && Intrinsics.areEqual(this.value, realOther.value) && Intrinsics.areEqual(this.customLabel, realOther.customLabel);
        }
        return false;
    }
}
