package app.dialer;

import android.content.res.Resources;
import android.os.CancellationSignal;
import android.graphics.Bitmap;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BlockedNumberContract;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import java.util.List;
import java.util.Locale;
import zendevex.zendevex.MyApp;

import androidx.core.graphics.ColorUtils;

/**
 * Static helpers for the dialer screens and the themed views.
 */
public abstract class DialerUtils {

    /**
     * The superellipse exponent (PathCache.buildSquirclePath) of a squircle avatar with the given
     * rounding: 100 gives a circle (2), 50 the classic squircle (4), 0 an infinite one, a square.
     */
    public static double exponentFor(int rounding) {
        // E.g. rounding 25 gives 8. Rounding 0 gives positive infinity rather than an exception,
        // since this is double arithmetic.
        return 200.0 / rounding;
    }

    /**
     * Loads the photo of the contact with this lookup key at no less than maxSize pixels and keeps
     * it in ImageCache; null when it has none. Scale mode 2 asks for the full-size photo first,
     * the others for the thumbnail.
     */
    public static Bitmap loadBitmap(String lookupKey, int scaleMode, int maxSize, CancellationSignal signal) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        // The full-size photo is tried only for mode 2; a miss there falls back to the thumbnail
        // below.
        Bitmap bitmap = scaleMode == 2 ? AccountUtils.loadContactPhoto(lookupKey,
                Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO), maxSize, signal) : null;
        if (bitmap == null) {
            bitmap = AccountUtils.loadContactPhoto(lookupKey,
                    Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY), maxSize, signal);
        }
        if (bitmap != null) {
            BitmapCache cache = ImageCache.memoryCache;
            // When an entry is replaced, the old bitmap's size must come off the total, or
            // currentSize drifts upward.
            ReadStamp replaced = (ReadStamp) cache.entries.put(lookupKey, new ReadStamp(cache, bitmap));
            cache.currentSize.addAndGet(cache.sizeOf(bitmap));
            if (replaced != null) {
                cache.currentSize.addAndGet(-cache.sizeOf(replaced.value));
            }
            // Trimmed only after both size updates, so the total counts this bitmap once.
            cache.trimTo(cache.maxSize);
        }
        return bitmap;
    }

    /** Index of a value in an array (such as a drawable state in a state set), or -1. */
    public static int indexOf(int[] states, int state) {
        for (int i = 0; i < states.length; i++) {
            if (states[i] == state) {
                return i;
            }
        }
        return -1;
    }

    /** The pixels of a length in dp, unrounded. */
    public static float px(float dp) {
        // E.g. 16 dp at density 2.75 gives 44.0 px; this is the system density, not a per-context
        // one.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getProgress() {
        return ThemeManager.getThemeProgress();
    }

    /**
     * Blends from one colour to the other by the theme progress: 0 gives from, 1 gives to.
     */
    public static int blendColor(float progress, int from, int to) {
        // Each ARGB channel is blended linearly; 0.5 gives the midpoint of both colours.
        return ColorUtils.blendARGB(from, to, progress);
    }

    /**
     * Whether this app holds the dialer role (API 29+); before that, whether it is the default
     * dialer.
     */
    public static boolean hasDialerRole() {
        // RoleManager exists only from API 29; older releases ask telecom for the default dialer
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MyApp.instance.getSystemService(RoleManager.class).isRoleHeld(RoleManager.ROLE_DIALER);
        }
        return MyApp.instance.getPackageName().equals(getTelecomManager().getDefaultDialerPackage());
    }

    public static TelecomManager getTelecomManager() {
        return MyApp.instance.getSystemService(TelecomManager.class);
    }

    /** The phone accounts that can place calls (needs the phone state permission). */
    public static List getCallCapablePhoneAccounts() {
        return getTelecomManager().getCallCapablePhoneAccounts();
    }

    /** The phone accounts of apps that manage their own calls (needs the phone state permission). */
    public static List getSelfManagedPhoneAccounts() {
        return getTelecomManager().getSelfManagedPhoneAccounts();
    }

    /** The installed in-call services, that is the apps that can be the dialer. */
    public static List queryInCallServices() {
        // MATCH_ALL returns every matching service, not only those the default filtering would
        // keep.
        return MyApp.instance.getPackageManager().queryIntentServices(
                new Intent("android.telecom.InCallService"), PackageManager.MATCH_ALL);
    }

    /** Writes one of the system's call-blocking settings (only a system app may). */
    public static void writeSetting(Context context, String key, boolean value) {
        BlockedNumberContract.SystemContract.setEnhancedBlockSetting(context, key, value);
    }

    /** Blocks (or lets through) the calls whose number is unknown, along with the private ones. */
    public static void updateCallBlocking(boolean block) {
        writeSetting(MyApp.instance, BlockedNumberContract.SystemContract.ENHANCED_SETTING_KEY_BLOCK_UNKNOWN, block);
    }

    public static void openUrl(String url) {
        AccountUtils.startActivitySafely(MyApp.instance,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts the activity; false when no app handles the intent. */
    public static boolean tryStartActivity(Activity activity, Intent intent) {
        try {
            // Only ActivityNotFoundException is caught; a SecurityException or any other error
            // still propagates.
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The name of the contact with this lookup key (a widget's "lookup" setting, which the contact
     * picker stores), null when there is none.
     */
    public static String getContactName(String lookupKey) {
        Cursor cursor = MyApp.instance.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey),
                new String[] {"display_name"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An unknown lookup key gives an empty cursor, and so null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The device's country (network, else SIM, else locale), upper case; read by initCountryIso. */
    public static String countryIso;
    /** toRegionLabel of countryIso: numbers of the home country get no region label. */
    public static String homeRegionLabel;

    public static String initCountryIso() {
        TelephonyManager manager = MyApp.instance.getSystemService(TelephonyManager.class);
        String iso = manager != null ? manager.getNetworkCountryIso() : null;
        // A null or empty value at each step falls through: network, then SIM, then the default
        // locale's country.
        if (iso == null || iso.isEmpty()) {
            iso = manager != null ? manager.getSimCountryIso() : null;
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        // Locale.ROOT keeps the case mapping free of locale rules such as the Turkish dotless i.
        iso = iso.toUpperCase(Locale.ROOT);
        // Both statics are rewritten on every call.
        homeRegionLabel = toRegionLabel(iso);
        countryIso = iso;
        return iso;
    }

    /** The region's flag: its code's two letters as regional-indicator symbols; "" for "". */
    public static String toRegionLabel(String region) {
        if (region.isEmpty()) {
            return "";
        }
        // Each letter becomes U+1F1E6 plus its offset from 'A': "DE" gives U+1F1E9 U+1F1EA, shown
        // as one flag. Expects two upper-case letters.
        return new StringBuilder().appendCodePoint(0x1F1E6 + region.charAt(0) - 'A').appendCodePoint(0x1F1E6 + region.charAt(1) - 'A').toString();
    }

    /** A number as shown: in national form when it belongs to the country iso, else international. */
    public static String formatNumber(Phonenumber.PhoneNumber number, String iso) {
        PhoneNumberUtil util = MyApp.getPhoneNumberUtil();
        // A shared calling code counts as home, so regions under the same code (e.g. US and CA
        // under 1) both get national form.
        return util.format(number, util.getCountryCodeForRegion(iso) == number.getCountryCode()
                ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * {characters a typed phone number may hold (dialable ones and the separators a formatter
     * puts in), digits}.
     */
    public static int[] countDialableChars(CharSequence text) {
        // E.g. "(030) 123-45" gives {12, 8}: every character is dialable or a listed separator,
        // and eight are digits.
        int[] counts = new int[2];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Non-separators are the dialable characters such as digits, '+', '*' and '#'.
            if (PhoneNumberUtils.isNonSeparator(c) || " -()./".indexOf(c) >= 0) {
                counts[0]++;
            }
            // Character.isDigit also accepts non-ASCII digits, which isNonSeparator does not, so a
            // digit can count here without counting above.
            if (Character.isDigit(c)) {
                counts[1]++;
            }
        }
        return counts;
    }
}
