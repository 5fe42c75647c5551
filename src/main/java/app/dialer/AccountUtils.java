package app.dialer;

import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Selection;
import androidx.collection.ObjectList;
import androidx.core.os.UserManagerCompat;
import app.call.notify.AudioCodec;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.SyncAdapterType;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.collection.ArraySet;
import androidx.collection.MutableLongSet;
import androidx.core.content.ContextCompat;
import app.contacts.ui.GroupEntry;
import app.contacts.ui.GroupKey;
import app.ui.dialer.ProgressListener;
import java.io.InputStream;
import zendevex.zendevex.views.themed.ContactImageView;

import android.accounts.Account;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.BlockedNumberContract;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.graphics.Color;
import android.graphics.Path;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.view.WindowManager;
import androidx.fragment.app.Fragment;
import app.call.notify.DialpadFragment2;
import app.calllog.CallLogFragment;
import java.util.Arrays;
import androidx.collection.LongSparseArray;
import androidx.collection.MutableObjectList;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.contact.data.CustomNumberItem;
import app.contact.data.EmailItem;
import app.contact.data.EventItem;
import app.contact.data.GenericDataItem;
import app.contact.data.ImItem;
import app.contact.data.NicknameItem;
import app.contact.data.NoteItem;
import app.contact.data.OrganizationItem;
import app.contact.data.PhoneDataItem;
import app.contact.data.PostalDataItem;
import app.contact.data.RelationDataItem;
import app.contact.data.SipDataItem;
import app.contact.data.WebsiteDataItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import reporting.ErrorReporter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.contact.data.DataItem;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

/**
 * Static helpers that the whole app shares: accounts and groups, numbers, toasts, permissions,
 * theme blending.
 */
public abstract class AccountUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Order of data rows on the contact card, by kind: phone numbers first, notes and other kinds
     * last.
     */
    public static int sortKey(DataItem item) {
        switch (item.getMimeType()) {
            case "vnd.android.cursor.item/phone_v2": return 0;
            case "vnd.android.cursor.item/sip_address": return 1;
            case "vnd.android.cursor.item/email_v2": return 2;
            case "vnd.android.cursor.item/im": return 3;
            case "vnd.android.cursor.item/postal-address_v2": return 4;
            case "vnd.android.cursor.item/website": return 5;
            case "vnd.android.cursor.item/contact_event": return 6;
            case "vnd.android.cursor.item/relation": return 7;
            case "vnd.android.cursor.item/organization": return 8;
            case "vnd.android.cursor.item/nickname": return 9;
            case "vnd.android.cursor.item/note": return 10;
            default: return 11;
        }
    }

    /**
     * Finds query in name, ignoring case. Returns null when absent, else {start, end, score}: score
     * 0 at the start of the name, 1 at the start of a word, 2 inside a word.
     */
    public static int[] matchName(String name, String query) {
        if (name == null) {
            return null;
        }
        int length = query.length();
        int start = -1;
        int score = 3;
        for (int i = 0; i + length <= name.length() && score != 0; i++) {
            if (name.regionMatches(true, i, query, 0, length)) {
                int s = i == 0 ? 0 : Character.isLetterOrDigit(name.charAt(i - 1)) ? 2 : 1;
                if (s < score) {
                    start = i;
                    score = s;
                }
            }
        }
        return start == -1 ? null : new int[] {start, start + length, score};
    }

    public static float getThemeProgress() {
        return ThemeManager.getThemeProgress();
    }

    public static int blendColor(float progress, int from, int to) {
        return DialerUtils.blendColor(progress, from, to);
    }

    /** True when every bit of bit is set in flags (CallSlider2 tests two bits at once). */
    public static boolean hasFlag(int flags, int bit) {
        return (flags & bit) == bit;
    }

    /** A column of a data row by name; null when the cursor has no such column. */
    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    /** The type column (data2) of a data row; null when it is missing or empty. */
    public static Integer getType(Cursor cursor) {
        return getInteger(cursor, "data2");
    }

    /** An int column of a data row by name; null when it is missing or empty. */
    public static Integer getInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? Integer.valueOf(cursor.getInt(index)) : null;
    }

    /** A phone number as it is shown: formatted for its region when it parses. */
    public static String formatNumber(String number) {
        return PhoneNumbers.lookupNumber(number)[0];
    }

    /** A value that may be a phone number: formatted like one when it is, else unchanged. */
    public static String formatValue(String value) {
        return PhoneNumberUtils.isGlobalPhoneNumber(value) ? formatNumber(value) : value;
    }

    /** A row's type label followed by the extra text (the number's location), when there is one. */
    public static CharSequence displayLabel(CharSequence typeLabel, String extra) {
        if (extra == null || extra.length() == 0) {
            return typeLabel;
        }
        return typeLabel + ", " + extra;
    }

    /** Shared formats for event dates before API 26, built on first use. */
    public static SimpleDateFormat fullDateFormat;
    public static SimpleDateFormat monthDayFormat;

    /**
     * An event date (see DateTimeUtils.parseDate) at local midnight; null when it is not a date. A
     * date without a year gets the current year when thisYear is true, else the leap year 2000.
     */
    public static Calendar parseCalendar(String value, boolean thisYear) {
        int[] date = DateTimeUtils.parseDate(value);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(DateTimeUtils.timeZone);
        int year = date[0] != 0 ? date[0] : thisYear ? calendar.get(Calendar.YEAR) : 2000;
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(year, date[1] - 1, date[2]);
        try {
            calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return calendar;
    }

    /** Starts an activity; a missing handler is reported, not thrown. */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.get().report(e);
        }
    }

    /** Calls a number (a tel: address is built from it) through telecom. */
    public static void placeCall(String number, PhoneAccountHandle account) {
        placeCall(Uri.fromParts("tel", number, null), account);
    }

    /** Calls an address through telecom, on the given phone account when there is one. */
    public static void placeCall(Uri address, PhoneAccountHandle account) {
        Bundle extras = new Bundle();
        if (account != null) {
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
        }
        try {
            MyApp.instance.getSystemService(TelecomManager.class).placeCall(address, extras);
        } catch (SecurityException e) {
            ErrorReporter.get().report(e);
        }
    }

    /** True when the list shows its first row from the top, i.e. it cannot scroll up. */
    public static boolean isAtTop(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(-1);
    }

    /** True when the list shows its last row to the end, i.e. it cannot scroll down. */
    public static boolean isAtEnd(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(1);
    }

    /**
     * Lets a screen draw behind the status and navigation bars: the bars are transparent (the
     * theme observers tint their icons) and the content views pad themselves with the insets.
     */
    public static void configureWindow(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Whether typed text can be blocked as a number: at least three characters once the
     * separators are gone and no * or # (service codes), as BlockedNumberTask requires.
     */
    public static boolean isValidInput(CharSequence text) {
        String number = PhoneNumberUtils.stripSeparators(text.toString());
        return number.length() >= 3 && number.indexOf('*') < 0 && number.indexOf('#') < 0;
    }

    /**
     * Side of the square that fits inside an avatar of the given size and shape (see
     * AppSettings.getAvatarRoundList), used as the box for the name drawn over it. Square corners
     * keep the full size; full rounding leaves the circle's inner square (size / sqrt 2), full
     * cut corners (shape 4) the diamond's (size / 2).
     */
    public static int computeTextSize(int[] shape, int size) {
        int corner = Math.max(Math.max(shape[1], shape[2]), Math.max(shape[3], shape[4]));
        float rounding = Math.min(corner, 100) * 0.01f;
        float loss = shape[0] == 4 ? 0.5f : 1f - 0.70710677f;
        return (int) (size * (1f - rounding * loss));
    }

    /**
     * Outline of an avatar of width by height. shape[1..4] are the top-left, top-right,
     * bottom-right and bottom-left corners in percent of half the shorter side: rounded corners,
     * or cut straight across when shape[0] is 4.
     */
    public static Path createShapePath(float width, float height, int[] shape) {
        float half = Math.min(width, height) * 0.5f;
        float[] corners = new float[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = Math.min(shape[i + 1], 100) * 0.01f * half;
        }
        Path path = new Path();
        if (shape[0] == 4) {
            path.moveTo(corners[0], 0f);
            path.lineTo(width - corners[1], 0f);
            path.lineTo(width, corners[1]);
            path.lineTo(width, height - corners[2]);
            path.lineTo(width - corners[2], height);
            path.lineTo(corners[3], height);
            path.lineTo(0f, height - corners[3]);
            path.lineTo(0f, corners[0]);
            path.close();
        } else {
            path.addRoundRect(0f, 0f, width, height, new float[] {corners[0], corners[0], corners[1],
                    corners[1], corners[2], corners[2], corners[3], corners[3]}, Path.Direction.CW);
        }
        return path;
    }

    /** True on large screens (smallest width 600dp and up), which use the tablet layouts. */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The account of this type and name; null when either is missing (no account filter). */
    public static Account makeAccount(String type, String name) {
        return type != null && name != null ? new Account(name, type) : null;
    }

    public static void copyToClipboard(CharSequence text) {
        ClipboardManager clipboard = MyApp.instance.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** 1 when the number is blocked, 0 when it is not, -1 when that cannot be read. */
    public static int getBlockState(String number) {
        try {
            return BlockedNumberContract.isBlocked(MyApp.instance, number) ? 1 : 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static List<ResolveInfo> queryActivities(PackageManager pm, Intent intent) {
        return pm.queryIntentActivities(intent, 0);
    }

    /** An app icon drawn at size x size pixels. */
    public static BitmapDrawable renderIcon(Drawable icon, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return new BitmapDrawable(MyApp.instance.getResources(), bitmap);
    }

    /** Opens the system's quick-contact card of the contact, without the given data kinds. */
    public static void showContactActions(FragmentActivity activity, ContactInfo contact, String[] excludeMimes) {
        ContactsContract.QuickContact.showQuickContact(activity, new Rect(), contact.getLookupUri(),
                ContactsContract.QuickContact.MODE_LARGE, excludeMimes);
    }

    /**
     * Reads a contact for the contact card from its data rows: with an account, only the rows of
     * that account. Rows of hidden kinds are left out; rows of other apps that carry a number of
     * the contact join that number's row. Null when no row is found.
     */
    public static ContactEntry findContact(String lookupKey, Account account, CancellationSignal signal) {
        String selection = "lookup=?";
        String[] args = {lookupKey};
        if (account != null) {
            selection = "lookup=? AND account_type=? AND account_name=?";
            args = new String[] {lookupKey, account.type, account.name};
        }
        Cursor cursor = MyApp.instance.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                null, selection, args, "is_super_primary DESC, is_primary DESC, _id", signal);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int photoId = cursor.getColumnIndex("photo_id");
            int photoFileId = cursor.getColumnIndex("photo_file_id");
            int photoState = photoId < 0 || cursor.getLong(photoId) == 0 ? 0
                    : photoFileId >= 0 && !cursor.isNull(photoFileId) ? 2 : 1;
            ContactEntry contact = new ContactEntry(cursor.getLong(cursor.getColumnIndexOrThrow("contact_id")),
                    getString(cursor, "lookup"), Objects.toString(getString(cursor, "display_name"), ""), photoState,
                    System.currentTimeMillis(), cursor.getInt(cursor.getColumnIndexOrThrow("starred")));
            Set<String> hidden = AppSettings.getMimeTypesHidden();
            ArrayList<DataItem> items = new ArrayList<>();
            ArrayList<DataItem> others = new ArrayList<>();
            do {
                long rawContactId = cursor.getLong(cursor.getColumnIndexOrThrow("raw_contact_id"));
                boolean known = false;
                for (Object raw : contact.rawContacts) {
                    known |= ((RawContactEntry) raw).rawContactId == rawContactId;
                }
                Account rawAccount = makeAccount(getString(cursor, "account_type"), getString(cursor, "account_name"));
                // only raw contacts of an account: their sync adapter is asked for the photo (TaskRunner 17)
                if (!known && rawAccount != null) {
                    contact.rawContacts.add(new RawContactEntry(rawContactId, rawAccount));
                }
                String mimeType = getString(cursor, "mimetype");
                if (hidden.contains(mimeType)) {
                    continue;
                }
                switch (mimeType) {
                    case "vnd.android.cursor.item/phone_v2": items.add(new PhoneDataItem(cursor)); break;
                    case "vnd.android.cursor.item/email_v2": items.add(new EmailItem(cursor)); break;
                    case "vnd.android.cursor.item/postal-address_v2": items.add(new PostalDataItem(cursor)); break;
                    case "vnd.android.cursor.item/im": items.add(new ImItem(cursor)); break;
                    case "vnd.android.cursor.item/organization": items.add(new OrganizationItem(cursor)); break;
                    case "vnd.android.cursor.item/relation": items.add(new RelationDataItem(cursor)); break;
                    case "vnd.android.cursor.item/nickname": items.add(new NicknameItem(cursor)); break;
                    case "vnd.android.cursor.item/note": items.add(new NoteItem(cursor)); break;
                    case "vnd.android.cursor.item/sip_address": items.add(new SipDataItem(cursor)); break;
                    case "vnd.android.cursor.item/website": items.add(new WebsiteDataItem(cursor)); break;
                    case "vnd.android.cursor.item/contact_event": items.add(new EventItem(cursor)); break;
                    // the name is the card's title, the photo its image; groups are not shown
                    case "vnd.android.cursor.item/name":
                    case "vnd.android.cursor.item/photo":
                    case "vnd.android.cursor.item/group_membership":
                        break;
                    default:
                        String value = getString(cursor, "data1");
                        if (value != null && PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.normalizeNumber(value))) {
                            others.add(new CustomNumberItem(cursor, mimeType));
                        } else {
                            items.add(new GenericDataItem(cursor, mimeType));
                        }
                }
            } while (cursor.moveToNext());
            Collections.sort(items);
            for (DataItem item : items) {
                contact.addItem(item, false);
            }
            for (DataItem item : others) {
                contact.addItem(item, true);
            }
            return contact;
        } finally {
            cursor.close();
        }
    }

    /** Columns of a contacts search row: _id, display_name, starred, lookup, photo_id, photo_file_id, contact_last_updated_timestamp. */
    public static final String[] projection = {"_id", "display_name", "starred", "lookup", "photo_id",
            "photo_file_id", "contact_last_updated_timestamp"};

    /** Columns CallLogEntry reads by position: number, date, duration, type, _id, formatted_number, presentation. */
    public static final String[] callLogProjection = {"number", "date", "duration", "type", "_id",
            "formatted_number", "presentation"};

    /** The items of a selection (values of a LongSparseArray keyed by id), in id order. */
    public static MutableObjectList getSelectedItems(LongSparseArray selection) {
        int size = selection.size();
        MutableObjectList items = new MutableObjectList(size);
        for (int i = 0; i < size; i++) {
            items.add(selection.valueAt(i));
        }
        return items;
    }

    /** The ids of a selection (keys of a LongSparseArray), e.g. to save it in a Bundle. */
    public static long[] toLongArray(LongSparseArray selection) {
        long[] ids = new long[selection.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selection.keyAt(i);
        }
        return ids;
    }

    /** Adapter position of the first row on screen, -1 without rows. */
    public static int getFirstVisibleItem(RecyclerView recyclerView) {
        return recyclerView.getChildCount() == 0 ? -1 : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
    }

    /**
     * The dialable characters of a number: digits, '+', '*' and '#'; separators and spaces go.
     */
    public static String normalizeNumber(String number) {
        StringBuilder dialable = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.digit(c, 10) != -1) {
                dialable.append(Character.forDigit(Character.digit(c, 10), 10));
            } else if (c == '+' || c == '*' || c == '#') {
                dialable.append(c);
            }
        }
        return dialable.toString();
    }

    /**
     * A LIKE pattern that finds a normalized number stored with any separators: "%1%2%3%". It only
     * narrows the candidates; callers compare the normalized values.
     */
    public static String buildLikePattern(String normalized) {
        StringBuilder pattern = new StringBuilder(normalized.length() * 2 + 1).append('%');
        for (int i = 0; i < normalized.length(); i++) {
            pattern.append(normalized.charAt(i)).append('%');
        }
        return pattern.toString();
    }

    public static boolean numbersMatch(String a, String b) {
        return PhoneNumberUtils.compare(a, b);
    }

    /**
     * True for the voicemail number, which the call log shows by that name without a contact
     * lookup.
     */
    public static Boolean isVoicemailNumber(String number) {
        return PhoneNumberUtils.isVoiceMailNumber(number);
    }

    /** Deleted row count, -1 when the delete failed (reported). */
    public static int deleteUri(Uri uri, String selection, String[] args) {
        try {
            return MyApp.instance.getContentResolver().delete(uri, selection, args);
        } catch (Exception e) {
            ErrorReporter.get().report(e);
            return -1;
        }
    }

    /** Applies the operations in one batch; a failure is reported, not thrown. */
    public static void applyBatch(String authority, ArrayList<ContentProviderOperation> operations) {
        try {
            MyApp.instance.getContentResolver().applyBatch(authority, operations);
        } catch (Exception e) {
            ErrorReporter.get().report(e);
        }
    }

    /** Shows a short toast from any thread: the text, or the string resId when text is null. */
    public static void showMessage(int resId, CharSequence text) {
        AppExecutors.mainHandler.post(() -> Toast.makeText(MyApp.instance,
                text != null ? text : MyApp.instance.getText(resId), Toast.LENGTH_SHORT).show());
    }

    /** Shared formats before API 26, built on first use and dropped when the locale changes. */
    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat stampFormat;

    /** Contacts access, without which the app shows its first-run screen. */
    public static boolean needsPermissions(Context context) {
        return !hasPermissions(context, new String[] {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS});
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The phone permission group: placing and answering calls, the phone state and number. */
    public static String[] getGroupPermissions() {
        return new String[] {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_NUMBERS};
    }

    public static String[] getNotificationPermissions() {
        return new String[] {Manifest.permission.POST_NOTIFICATIONS};
    }

    /** Asks the system (API 29+) to make this app the dialer. */
    public static void requestDefaultDialerRole(FragmentActivity activity) {
        RoleManager roleManager = activity.getSystemService(RoleManager.class);
        activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER), 0);
    }

    /** Asks the system (API 23 to 28) to make the package the default dialer. */
    public static void setDefaultDialer(String packageName) {
        startActivitySafely(MyApp.instance, new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The app's name for a package; the package itself when it is not installed, null for null. */
    public static CharSequence getAppLabel(String packageName) {
        if (packageName == null) {
            return null;
        }
        PackageManager pm = MyApp.instance.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** Sets the text only when it differs, so an unchanged row is not laid out again. */
    public static void setTextSafe(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }

    /** How many rows fit on the list: its height (the display's before layout) over a 48dp row. */
    public static int computeVisibleRowCount(RecyclerView list) {
        int height = list != null && list.getHeight() > 0 ? list.getHeight()
                : Resources.getSystem().getDisplayMetrics().heightPixels;
        return height / dpToPx(48f) + 1;
    }

    /**
     * Hands the theme progress to a view tree: each view, background and list decoration that
     * restyles itself from it (ProgressListener).
     */
    public static void applyFade(View view, float progress) {
        if (view instanceof ProgressListener) {
            ((ProgressListener) view).setProgress(progress);
        }
        if (view.getBackground() instanceof ProgressListener) {
            ((ProgressListener) view.getBackground()).setProgress(progress);
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getItemDecorationCount(); i++) {
                if (list.getItemDecorationAt(i) instanceof ProgressListener) {
                    ((ProgressListener) list.getItemDecorationAt(i)).setProgress(progress);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFade(group.getChildAt(i), progress);
            }
        }
    }

    /** Dark status-bar icons on the day look, light ones on the night look (from 0.8). */
    public static void tintStatusBar(Window window, float progress) {
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(progress < 0.8f);
    }

    public static void tintNavigationBar(Window window, float progress) {
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(progress < 0.8f);
    }

    /** The accounts whose type syncs contacts. */
    public static Set getAccountSet() {
        ArraySet<Account> accounts = new ArraySet<>();
        AccountManager manager = AccountManager.get(MyApp.instance);
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if (ContactsContract.AUTHORITY.equals(type.authority)) {
                Collections.addAll(accounts, manager.getAccountsByType(type.accountType));
            }
        }
        return accounts;
    }

    /** The accounts that have a row in the contacts settings table (uri). */
    public static ArraySet<Account> queryAccounts(Uri uri, CancellationSignal signal) {
        ArraySet<Account> accounts = new ArraySet<>();
        Cursor cursor = MyApp.instance.getContentResolver().query(uri,
                new String[] {"account_name", "account_type"}, null, null, null, signal);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Account account = makeAccount(cursor.getString(1), cursor.getString(0));
                    if (account != null) {
                        accounts.add(account);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return accounts;
    }

    /**
     * The contact groups, by account, in the columns GroupEntry reads: title, _id, title_res,
     * res_package, auto_add, account_type, account_name, group_visible, favorites,
     * group_is_read_only. visibleOnly keeps the groups shown in the contact list.
     */
    public static Cursor queryGroups(boolean visibleOnly, CancellationSignal signal) {
        return MyApp.instance.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[] {"title", "_id", "title_res", "res_package", "auto_add", "account_type",
                        "account_name", "group_visible", "favorites", "group_is_read_only"},
                visibleOnly ? "deleted=0 AND group_visible=1" : "deleted=0", null,
                "account_type, account_name, title", signal);
    }

    /** One GroupEntry per group row (the cursor is closed), after an "all contacts" entry if withAll. */
    public static MutableObjectList buildGroupEntries(Cursor cursor, boolean withAll) {
        MutableObjectList entries = new MutableObjectList(cursor != null ? cursor.getCount() + 1 : 1);
        if (withAll) {
            entries.add(new GroupEntry());
        }
        if (cursor != null) {
            try {
                PackageManager pm = MyApp.instance.getPackageManager();
                while (cursor.moveToNext()) {
                    entries.add(new GroupEntry(cursor, pm));
                }
            } finally {
                cursor.close();
            }
        }
        return entries;
    }

    public static void deleteGroup(long groupId) {
        deleteUri(ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId), null, null);
    }

    /**
     * Copies the contacts with these lookup keys into the account: one new raw contact each, with
     * a copy of the contact's data rows (group memberships and the photo stay behind).
     */
    public static void copyContactsToAccount(String[] lookupKeys, Account account) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (String lookupKey : lookupKeys) {
            Cursor cursor = MyApp.instance.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, "lookup=?", new String[] {lookupKey}, null);
            if (cursor == null) {
                continue;
            }
            try {
                int rawContact = operations.size();
                operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue("account_name", account != null ? account.name : null)
                        .withValue("account_type", account != null ? account.type : null).build());
                while (cursor.moveToNext()) {
                    String mimeType = getString(cursor, "mimetype");
                    if ("vnd.android.cursor.item/group_membership".equals(mimeType)
                            || "vnd.android.cursor.item/photo".equals(mimeType)) {
                        continue;
                    }
                    ContentProviderOperation.Builder row = ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference("raw_contact_id", rawContact)
                            .withValue("mimetype", mimeType);
                    for (int i = 1; i <= 14; i++) {
                        row.withValue("data" + i, getString(cursor, "data" + i));
                    }
                    operations.add(row.build());
                }
            } finally {
                cursor.close();
            }
        }
        applyBatch(ContactsContract.AUTHORITY, operations);
    }

    /** What listing the SIMs and phone accounts needs. */
    public static String[] getPhonePermissions() {
        return new String[] {Manifest.permission.READ_PHONE_STATE};
    }

    /** Lets a call screen show over the lock screen and wake the display. */
    public static void applyWindowStyle(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /** Puts audio routes in their display order (AudioDevice's priority). */
    public static void sortRoutes(MutableObjectList routes) {
        Arrays.sort(routes.content, 0, routes._size);
    }

    /** The lookup key of the contact a contacts URI (contact, lookup or data row) points at. */
    public static String getContactLookupKey(Uri uri) {
        try (Cursor cursor = MyApp.instance.getContentResolver().query(uri, new String[] {ContactsContract.Contacts.LOOKUP_KEY}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Acts on the intent the main screen was started with: the call list (the missed-call
     * notification) opens the call log, DIAL or a tel: number opens the dial pad with the number.
     */
    public static void handleIntent(FragmentActivity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        Bundle args = new Bundle(3);
        Fragment fragment;
        String tag;
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && "vnd.android.cursor.dir/calls".equals(intent.getType())) {
            args.putString("lookup", null);
            args.putString("display_name", null);
            args.putString("data1", null);
            fragment = new CallLogFragment();
            tag = "FragmentCallLog3";
        } else if (Intent.ACTION_DIAL.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction()) && data != null && "tel".equals(data.getScheme())) {
            args.putString(Intent.EXTRA_PHONE_NUMBER, data != null ? data.getSchemeSpecificPart() : null);
            fragment = new DialpadFragment2();
            tag = "FragmentDialpad";
        } else {
            return;
        }
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.obv_main, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = view.getContext().getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the system's new-contact screen, with the name and the number filled in when given
     * (the search screen's add button gives neither).
     */
    public static void openNewContactScreen(String name, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                .putExtra(ContactsContract.Intents.Insert.NAME, name)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(MyApp.instance, intent);
    }

    public static Account[] getAccounts() {
        return AccountManager.get(MyApp.instance).getAccounts();
    }

    /** Account types of contacts kept on the device itself (no sync), named by the phone makers. */
    public static boolean isLocalAccountType(String type) {
        return type == null || type.equals("vnd.sec.contact.phone") || type.equals("com.android.localphone")
                || type.equals("com.local.contacts") || type.equals("Local Phone Account")
                || type.equals("com.sonyericsson.localcontacts") || type.equals("com.htc.android.pcsc");
    }

    /** The selected contacts (ContactInfo), in selection order. */
    public static MutableObjectList selectedContacts(LongSparseArray selection) {
        MutableObjectList contacts = new MutableObjectList(selection.size());
        for (int i = 0; i < selection.size(); i++) {
            if (selection.valueAt(i) != null) {
                contacts.add(selection.valueAt(i));
            }
        }
        return contacts;
    }

    /** Adds a number to a contact (INSERT_OR_EDIT): a mobile phone row on its first raw contact. */
    public static void insertOrEdit(Activity activity, ContactInfo contact, CharSequence phone) {
        ContentResolver resolver = activity.getContentResolver();
        try (Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id"},
                "contact_id=?", new String[] {String.valueOf(contact.id)}, "_id")) {
            if (phone == null || cursor == null || !cursor.moveToFirst()) {
                return;
            }
            ContentValues values = new ContentValues(4);
            values.put("raw_contact_id", cursor.getLong(0));
            values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put("data1", phone.toString());
            values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /** Opens the system's new-contact screen, in the group's account, with the number if given. */
    public static void openNewContact(GroupKey group, CharSequence phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (phone != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        }
        if (group != null && group.account != null) {
            intent.putExtra(ContactsContract.Intents.Insert.EXTRA_ACCOUNT, group.account);
        }
        startActivitySafely(MyApp.instance, intent);
    }

    /** The contact's avatar as a size x size bitmap: its photo, else the tile the lists draw. */
    public static Bitmap createAvatarBitmap(ContactInfo contact, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        InputStream stream = contact.hasPhoto() ? ContactsContract.Contacts.openContactPhotoInputStream(
                MyApp.instance.getContentResolver(), contact.getLookupUri(), true) : null;
        Bitmap photo = stream != null ? BitmapFactory.decodeStream(stream) : null;
        if (photo != null) {
            canvas.drawBitmap(photo, null, new Rect(0, 0, size, size), null);
        } else {
            ContactImageView tile = new ContactImageView(MyApp.instance);
            tile.setFromRecord(contact);
            tile.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
            tile.layout(0, 0, size, size);
            tile.draw(canvas);
        }
        return bitmap;
    }

    /** All contacts by name; visibleOnly keeps those of visible groups, phoneOnly those with a number. */
    public static MutableObjectList queryAllContacts(boolean visibleOnly, boolean phoneOnly, CancellationSignal signal) {
        return readContacts(ContactsContract.Contacts.CONTENT_URI, contactFilter(null, visibleOnly, phoneOnly), null, signal);
    }

    /** The contacts with a raw contact in the account, by name (filters as queryAllContacts). */
    public static MutableObjectList queryAccountContacts(Account account, boolean visibleOnly, boolean phoneOnly, CancellationSignal signal) {
        return readContacts(ContactsContract.Contacts.CONTENT_URI,
                contactFilter(accountContacts(account, signal), visibleOnly, phoneOnly), null, signal);
    }

    public static MutableObjectList queryAllStarred(boolean visibleOnly, boolean phoneOnly, CancellationSignal signal) {
        return readContacts(ContactsContract.Contacts.CONTENT_URI, contactFilter("starred=1", visibleOnly, phoneOnly), null, signal);
    }

    public static MutableObjectList queryStarredForAccount(Account account, boolean visibleOnly, boolean phoneOnly, CancellationSignal signal) {
        return readContacts(ContactsContract.Contacts.CONTENT_URI,
                contactFilter("starred=1 AND " + accountContacts(account, signal), visibleOnly, phoneOnly), null, signal);
    }

    /** Contacts read from data rows (selection on the Data table), once each, by name. */
    public static MutableObjectList queryDataContacts(String selection, String[] args, CancellationSignal signal) {
        return readContacts(ContactsContract.Data.CONTENT_URI, selection, args, signal);
    }

    /** A selection on contact ids: those with a raw contact in the account. */
    public static String accountContacts(Account account, CancellationSignal signal) {
        StringBuilder ids = new StringBuilder("_id IN (");
        Cursor cursor = MyApp.instance.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {"contact_id"}, "deleted=0 AND account_type=? AND account_name=?",
                new String[] {account.type, account.name}, null, signal);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.append(cursor.isFirst() ? "" : ",").append(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return ids.append(')').toString();
    }

    public static String contactFilter(String selection, boolean visibleOnly, boolean phoneOnly) {
        StringBuilder where = new StringBuilder(selection != null ? selection : "1");
        if (visibleOnly) {
            where.append(" AND in_visible_group=1");
        }
        if (phoneOnly) {
            where.append(" AND has_phone_number=1");
        }
        return where.toString();
    }

    /**
     * Reads contacts (ContactInfo) from a Contacts or Data query, sorted by name; on the Data table
     * the contact id is contact_id, and a contact with several matching rows comes once.
     */
    public static MutableObjectList readContacts(Uri uri, String selection, String[] args, CancellationSignal signal) {
        boolean data = uri.equals(ContactsContract.Data.CONTENT_URI);
        Cursor cursor = MyApp.instance.getContentResolver().query(uri,
                new String[] {data ? "contact_id" : "_id", "lookup", "display_name", "photo_id", "photo_file_id", "starred"},
                selection, args, "sort_key", signal);
        MutableObjectList contacts = new MutableObjectList(cursor != null ? cursor.getCount() : 0);
        if (cursor == null) {
            return contacts;
        }
        long now = System.currentTimeMillis();
        MutableLongSet seen = new MutableLongSet(contacts.getCapacity());
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (seen.add(id)) {
                    int photoState = cursor.getLong(3) == 0 ? 0 : cursor.isNull(4) ? 1 : 2;
                    contacts.add(new ContactInfo(id, cursor.getString(1), cursor.getString(2), photoState, now, cursor.getInt(5)));
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * True once the user has unlocked the device since boot: before that (direct boot) the
     * contacts and the call log cannot be read.
     */
    public static boolean isUserUnlocked(Context context) {
        return UserManagerCompat.isUserUnlocked(context);
    }

    /** A short vibration when a call connects or ends. */
    public static void giveFeedback() {
        Vibrator vibrator = MyApp.instance.getSystemService(Vibrator.class);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(40L, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(40L);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** What placing a call (an auto-redial) needs. */
    public static String getCallPermission() {
        return Manifest.permission.CALL_PHONE;
    }

    /** A number as it is shown, followed by its post-dial part when there is one. */
    public static String formatNumber(String number, String extension) {
        String formatted = formatNumber(number);
        return extension == null || extension.length() == 0 ? formatted : formatted + " " + extension;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The device's AAC audio encoder for call recordings, or null when it has none. */
    public static AudioCodec getAudioCodec() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                    return new AudioCodec(MediaRecorder.AudioEncoder.AAC,
                            info.getCapabilitiesForType(type).getAudioCapabilities());
                }
            }
        }
        return null;
    }

    /** Opens the SMS app on a message to the number, with the text filled in. */
    public static void openSmsApp(String number, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null))
                .putExtra("sms_body", text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(MyApp.instance, intent);
    }

    /**
     * The contact's photo (lookupKey names the contact, photoUri is its photo), decoded at no less
     * than size pixels on the shorter side; null when there is none or it cannot be read.
     */
    public static Bitmap loadContactPhoto(String lookupKey, Uri photoUri, int size, CancellationSignal signal) {
        ContentResolver resolver = MyApp.instance.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(photoUri, "r", signal)) {
                if (fd == null) {
                    return null;
                }
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
            }
            int sample = 1;
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(photoUri, "r", signal)) {
                return fd == null ? null : BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The photo centre-cropped to width by height and cut to the avatar shape (createShapePath). */
    public static Bitmap scaleBitmap(Bitmap photo, int width, int height, int[] shape) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipPath(createShapePath(width, height, shape));
        int w = photo.getWidth(), h = photo.getHeight();
        float scale = Math.max(width / (float) w, height / (float) h);
        int cw = Math.round(width / scale), ch = Math.round(height / scale);
        Rect src = new Rect((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        canvas.drawBitmap(photo, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    /** The ids of all the calls in the entries, grouped ones included. */
    public static long[] getCallIds(ObjectList entries) {
        int count = 0;
        for (int i = 0; i < entries._size; i++) {
            count += ((CallLogEntry) entries.content[i]).ids.length;
        }
        long[] ids = new long[count];
        int index = 0;
        for (int i = 0; i < entries._size; i++) {
            long[] entryIds = ((CallLogEntry) entries.content[i]).ids;
            System.arraycopy(entryIds, 0, ids, index, entryIds.length);
            index += entryIds.length;
        }
        return ids;
    }

    /**
     * The rows of a phone cursor (PHONE_PROJECTION) whose number holds the typed digits, as
     * LabelHolders of the contact and the number, in cursor order.
     */
    public static MutableObjectList findMatches(Cursor cursor, String query, CancellationSignal signal) {
        MutableObjectList matches = new MutableObjectList();
        long now = System.currentTimeMillis();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            signal.throwIfCanceled();
            String number = cursor.getString(6);
            if (number == null || !normalizeNumber(number).contains(query)) {
                continue;
            }
            int photoState = cursor.getLong(1) > 0 ? cursor.getLong(4) > 0 ? 2 : 1 : 0;
            ContactInfo contact = new ContactInfo(cursor.getLong(5), cursor.getString(3),
                    cursor.getString(0), photoState, now, cursor.getInt(2));
            matches.add(new LabelHolder(contact, number));
        }
        return matches;
    }

    /** The selection of the text as {start, end}, start first; -1 when it has none. */
    public static int[] getSelection(Editable text) {
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        return new int[] {Math.min(start, end), Math.max(start, end)};
    }

    /** Replaces the last character by the replacement when it is c; true when it did. */
    public static boolean replaceLastChar(Editable text, char c, String replacement) {
        int length = text.length();
        if (length == 0 || text.charAt(length - 1) != c) {
            return false;
        }
        text.replace(length - 1, length, replacement);
        return true;
    }

    /** The request to pick a phone number from the contacts. */
    public static Intent pickContactInput() {
        return new Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
    }

    /**
     * Opens the contacts: without a number the contact list, with one the screen that adds it to a
     * new or an existing contact. A null activity starts it from the application in a new task.
     */
    public static void openContacts(Activity activity, CharSequence number) {
        Intent intent;
        if (number == null) {
            intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_INSERT_OR_EDIT)
                    .setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                    .putExtra(ContactsContract.Intents.Insert.PHONE, number.toString());
        }
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(MyApp.instance, intent);
        } else {
            startActivitySafely(activity, intent);
        }
    }

    /**
     * Columns of a phone row as the dial pad search and the caller lookup read them: 0 name,
     * 1 photo id, 2 starred, 3 lookup key, 4 full-size photo id, 5 contact id, 6 number.
     */
    public static final String[] PHONE_PROJECTION = {"display_name", "photo_id", "starred", "lookup",
            "photo_file_id", "contact_id", "data1"};
    /** The phone account calls go out on by default, null when there is none or it cannot be read. */
    public static PhoneAccountHandle getDefaultPhoneAccount() {
        try {
            return DialerUtils.getTelecomManager().getDefaultOutgoingPhoneAccount("tel");
        } catch (SecurityException e) {
            return null;
        }
    }

    /** True when the account can place and receive calls (it is a call provider). */
    public static boolean hasCallCapability(TelecomManager telecomManager, PhoneAccountHandle handle) {
        if (handle == null) {
            return false;
        }
        android.telecom.PhoneAccount account = telecomManager.getPhoneAccount(handle);
        return account != null && account.hasCapabilities(android.telecom.PhoneAccount.CAPABILITY_CALL_PROVIDER);
    }

    /**
     * Copies the content at source to target (appended when append is set); false, with the
     * failure reported, when either cannot be opened or the copy fails.
     */
    public static boolean copyToUri(Uri source, Uri target, boolean append) {
        ContentResolver resolver = MyApp.instance.getContentResolver();
        try (InputStream in = resolver.openInputStream(source);
             java.io.OutputStream out = resolver.openOutputStream(target, append ? "wa" : "w")) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            ErrorReporter.get().report(e);
            return false;
        }
    }

    /**
     * The sizes (in dp) a widget is shown at: from API 31 the list the launcher reports; before,
     * or without it, the landscape size (widest, lowest) and the portrait size (narrowest, highest).
     */
    public static List<android.util.SizeF> getWidgetSizes(android.appwidget.AppWidgetManager manager, int appWidgetId) {
        Bundle options = manager.getAppWidgetOptions(appWidgetId);
        if (Build.VERSION.SDK_INT >= 31) {
            ArrayList<android.util.SizeF> sizes = options.getParcelableArrayList(
                    android.appwidget.AppWidgetManager.OPTION_APPWIDGET_SIZES, android.util.SizeF.class);
            if (sizes != null && !sizes.isEmpty()) {
                return sizes;
            }
        }
        ArrayList<android.util.SizeF> sizes = new ArrayList<>(2);
        sizes.add(new android.util.SizeF(options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)));
        sizes.add(new android.util.SizeF(options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)));
        return sizes;
    }

    /** True when this app is the default phone app. */
    public static boolean isDefaultDialer(Context context) {
        return context.getPackageName().equals(context.getSystemService(TelecomManager.class).getDefaultDialerPackage());
    }

    /** The voicemail numbers last loaded (VoicemailEntry), null before the first load. */
    public static List voicemailCache;

    /** Loads the voicemail number of each call-capable phone account that has one, and caches them. */
    public static List loadVoicemails() {
        TelecomManager telecomManager = DialerUtils.getTelecomManager();
        ArrayList<VoicemailEntry> entries = new ArrayList<>();
        for (PhoneAccountHandle handle : telecomManager.getCallCapablePhoneAccounts()) {
            String number = telecomManager.getVoiceMailNumber(handle);
            if (number != null && number.length() != 0) {
                entries.add(new VoicemailEntry(number, handle));
            }
        }
        voicemailCache = entries;
        return entries;
    }

    /**
     * How well a stored number matches a looked-up one, both normalized: -1 when they are equal,
     * else the count of trailing characters they share (callers skip scores under 5).
     */
    public static int matchScore(String query, String number) {
        if (query.equals(number)) {
            return -1;
        }
        int score = 0;
        int q = query.length() - 1, n = number.length() - 1;
        while (q >= 0 && n >= 0 && query.charAt(q) == number.charAt(n)) {
            score++;
            q--;
            n--;
        }
        return score;
    }

    /** True when the text is the same phone number as number, however either is written. */
    public static boolean matchesText(String text, String number) {
        return PhoneNumberUtils.compare(text, number);
    }
}
