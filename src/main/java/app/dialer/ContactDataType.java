/*
 * Wraps a contact data MIME type as a list item. Equality, hashing and the DiffableItem item check
 * all compare the MIME type string, so list diffing treats two instances with the same type as the
 * same row. toString gives the row label: known Android contact data kinds map to localized string
 * resources, and any other type falls back to the MIME type itself with a common vendor prefix
 * dropped.
 */
package app.dialer;

import android.content.res.Resources;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import kotlin.jvm.internal.Intrinsics;

public final class ContactDataType implements DiffableItem {
   public final String mimeType;

   public ContactDataType(String mimeType) {
      this.mimeType = mimeType;
   }

   @Override
   public final boolean sameContentsAs(Object other) {
      // Any non-null value has the same contents.
      return (ContactDataType) other != null;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = true;
      if (this == other) {
         return true;
      }

      if (other instanceof ContactDataType) {
         String otherMimeType = ((ContactDataType) other).mimeType;
         if (Intrinsics.areEqual(this.mimeType, otherMimeType)) {
            return result;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // mimeType must be non-null here, because hashCode calls it directly.
      return this.mimeType.hashCode();
   }

   @Override
   public final boolean sameItemAs(Object other) {
      // The cast throws ClassCastException when other is some other type; null gives false.
      ContactDataType type = (ContactDataType) other;
      return type == null ? false : Intrinsics.areEqual(this.mimeType, type.mimeType);
   }

   @Override
   public final String toString() {
      // Labels are looked up from the application resources on every call, not cached.
      Resources resources = MyApp.instance.getResources();
      String mimeType = this.mimeType;
      switch (mimeType) {
         case "vnd.android.cursor.item/email_v2":
            return resources.getString(R.string.data_kind_email);
         case "vnd.android.cursor.item/contact_event":
            return resources.getString(R.string.data_kind_event);
         case "vnd.android.cursor.item/note":
            return resources.getString(R.string.data_kind_note);
         case "vnd.android.cursor.item/postal-address_v2":
            return resources.getString(R.string.data_kind_postal);
         case "vnd.android.cursor.item/sip_address":
            return resources.getString(R.string.data_kind_sip);
         case "vnd.android.cursor.item/website":
            return resources.getString(R.string.data_kind_website);
         case "vnd.android.cursor.item/organization":
            return resources.getString(R.string.data_kind_organization);
         case "vnd.android.cursor.item/im":
            return resources.getString(R.string.data_kind_im);
         case "vnd.android.cursor.item/relation":
            return resources.getString(R.string.data_kind_relation);
         case "vnd.android.cursor.item/nickname":
            return resources.getString(R.string.data_kind_nickname);
         default:
            break;
      }

      // custom types: drop the common prefix
      if (mimeType.startsWith("vnd.android.cursor.item/vnd.")) {
         // 28 is the length of "vnd.android.cursor.item/vnd.", so
         // "vnd.android.cursor.item/vnd.foo.bar" becomes "foo.bar"; types without that prefix are
         // returned whole.
         mimeType = mimeType.substring(28);
      }

      return mimeType;
   }
}
