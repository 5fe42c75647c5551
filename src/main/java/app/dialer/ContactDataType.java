package app.dialer;

import android.content.res.Resources;

import zendevex.zendevex.MyApp;

import kotlin.jvm.internal.Intrinsics;

/**
 * Selection filter keyed by a contact data MIME type; equality and hash use the MIME type only.
 */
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
      return this.mimeType.hashCode();
   }

   @Override
   public final boolean sameItemAs(Object other) {
      ContactDataType type = (ContactDataType) other;
      return type == null ? false : Intrinsics.areEqual(this.mimeType, type.mimeType);
   }

   @Override
   public final String toString() {
      Resources resources = MyApp.instance.getResources();
      String mimeType = this.mimeType;
      // Known data kinds map to localized labels, so the text follows the device language.
      switch (mimeType) {
         case "vnd.android.cursor.item/email_v2":
            return resources.getString(2131820575);
         case "vnd.android.cursor.item/contact_event":
            return resources.getString(2131820577);
         case "vnd.android.cursor.item/note":
            return resources.getString(2131820600);
         case "vnd.android.cursor.item/postal-address_v2":
            return resources.getString(2131820548);
         case "vnd.android.cursor.item/sip_address":
            return resources.getString(2131820615);
         case "vnd.android.cursor.item/website":
            return resources.getString(2131820629);
         case "vnd.android.cursor.item/organization":
            return resources.getString(2131820604);
         case "vnd.android.cursor.item/im":
            return resources.getString(2131820588);
         case "vnd.android.cursor.item/relation":
            return resources.getString(2131820612);
         case "vnd.android.cursor.item/nickname":
            return resources.getString(2131820595);
         default:
            break;
      }

      // custom types: drop the common prefix
      if (mimeType.startsWith("vnd.android.cursor.item/vnd.")) {
         mimeType = mimeType.substring(28);
      }

      return mimeType;
   }
}
