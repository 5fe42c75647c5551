/*
 * Models one email row: the constructor packs the type and the primary flag into typeFlags, and
 * the label is resolved lazily from the type and the data3 custom label. Comparisons add typeFlags
 * and the custom label to the base fields, and the intent opens a compose screen for the address.
 */
package app.contact.data;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AccountUtils;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Email row; typeFlags packs the type shifted left one bit with the primary marker in bit 0.
 */
public final class EmailItem extends ContactItem
{

    public final String customLabel;
    /**
     * Holds the UNINIT sentinel until getLabel first runs; the check compares by reference, which
     * works because the same literal constant is both assigned and tested.
     */
    public CharSequence cachedLabel;
    public final int typeFlags;

    public EmailItem(Cursor cursor)
    {
        super(cursor);
        customLabel = AccountUtils.getString(cursor, "data3");
        Integer type = AccountUtils.getType(cursor);
        // A null type counts as 0; for example type 2 and primary gives typeFlags 5.
        int typeValue = type != null ? type.intValue() : 0;
        // The type sits above bit 0, bit 0 marks the primary address
        int shiftedType = typeValue << 1 | 0;
        int primaryColumn = cursor.getColumnIndex("is_primary");
        boolean primary = false;
        // A missing is_primary column leaves the primary bit clear.
        if(primaryColumn >= 0)
            if(cursor.getInt(primaryColumn) > 0)
                primary = true;
        typeFlags = primary ? shiftedType | 1 : shiftedType;
        cachedLabel = "UNINIT";
    }

    public final boolean sameContentsAs(Object obj)
    {
        return matches((DataItem)obj);
    }

    public final boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(obj instanceof EmailItem)
        {
            EmailItem other = (EmailItem)obj;
            return Intrinsics.areEqual(ids, other.ids) && Intrinsics.areEqual(value, other.value) && typeFlags == other.typeFlags && Intrinsics.areEqual(customLabel, other.customLabel);
        } else
        {
            return false;
        }
    }

    public final CharSequence getLabel()
    {
        // Shifting right drops the primary bit, so typeFlags 5 yields type 2 for the label lookup,
        // which uses the system resources' locale.
        if(cachedLabel == "UNINIT")
            cachedLabel = ContactsContract.CommonDataKinds.Email.getTypeLabel(Resources.getSystem(), typeFlags >> 1, customLabel);
        return cachedLabel;
    }

    public final String getMimeType()
    {
        return "vnd.android.cursor.item/email_v2";
    }

    /**
     * isPrimary here reports the primary bit.
     */
    public final boolean isPrimary()
    {
        return AccountUtils.hasFlag(typeFlags, 1);
    }

    public final int hashCode()
    {
        // Mixes super's id and value hash with typeFlags and the custom label, the same fields
        // that equals compares.
        int result = 31 * (typeFlags + 31 * super.hashCode());
        int labelHash = 0;
        if(customLabel != null)
            labelHash = customLabel.hashCode();
        return labelHash + result;
    }

    public final boolean matches(DataItem other)
    {
        if(other == this)
            return true;
        if(other instanceof EmailItem)
        {
            EmailItem realOther = (EmailItem)other;
            // The primary bit is part of typeFlags, so the same address no longer matches once its
            // primary status changes.
            return Intrinsics.areEqual(value, realOther.value) && typeFlags == realOther.typeFlags && Intrinsics.areEqual(customLabel, realOther.customLabel);
        } else
        {
            return false;
        }
    }

    public final Intent getIntent()
    {
        // The address is appended unencoded; SENDTO with a mailto URI asks for a compose screen.
        Uri uri = Uri.parse((new StringBuilder("mailto:")).append(value).toString());
        return new Intent("android.intent.action.SENDTO", uri);
    }


}
