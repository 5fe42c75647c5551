/*
 * Keeps the app's user settings in static fields that cache values from one SharedPreferences
 * instance, which getPreferences() takes from the lazily built preferencesProvider. Each getter
 * reads its key on the first call and keeps the result for later calls. A sentinel marks a value
 * that has not been read yet: Integer.MIN_VALUE, null, -1 or 0, depending on the field. Several
 * getters work out a device-dependent default, and some of them write that default back. Writes go
 * through apply(), so they reach storage asynchronously. Avatar-rounding settings are int arrays:
 * element 0 is a mode, elements 1 to 4 are values, and the arrays are stored as comma-separated
 * text.
 */
package app.dialer;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;

import app.call.notify.CallRecorder;
import zendevex.zendevex.MyApp;
import defaults.HiddenMimeTypes;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;
import android.Manifest;
import androidx.core.content.ContextCompat;
import reporting.ErrorReporter;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppSettings {

    /**
     * Null until isAutoRedial() reads "AutoRedial"; the other Boolean fields follow the same
     * pattern with their own keys.
     */
    public static Boolean autoRedial;
    public static int avatarRoundList[];
    public static int avatarRoundStarred[];
    public static Boolean vibroInCallUi;
    public static Account defaultAccount;

    /**
     * -1 means not read yet; getEmptyNumbersBlock() replaces it with the stored value or a default
     * that depends on the SDK level.
     */
    public static int emptyNumbersBlock = -1;
    public static int flagsInCallLog = Integer.MIN_VALUE;
    public static int cachedFlags = Integer.MIN_VALUE;
    public static int colorAvatarsLight = Integer.MIN_VALUE;
    public static int colorAvatarsNight = Integer.MIN_VALUE;
    public static int searchMask = Integer.MIN_VALUE;
    /** The call log's time-span filter (CallLogViewModel.filterType); MIN_VALUE until read from "CallLogFilterType". */
    public static int callLogFilterType = Integer.MIN_VALUE;
    public static int recordingCallMode = Integer.MIN_VALUE;
    public static int nightMode = Integer.MIN_VALUE;
    public static Set<String> mimeTypesHidden;

    /**
     * 0 means not computed yet; getPhotoMaxSize() always leaves a positive value here.
     */
    public static int photoMaxSize;

    // portraitModeView: requested screen orientation, -1 - unspecified; 1 - portrait
    public static int portraitModeView = Integer.MIN_VALUE;
    public static int starredLine = Integer.MIN_VALUE;
    public static Boolean saveLastGroup;
    /**
     * Built on its first getValue() call, which getPreferences() makes, so every setting shares
     * one preferences object.
     */
    public static final Lazy preferencesProvider = LazyKt.lazy(new GlobalPrefsProvider());

    /**
     * Parsed from "STARRED_SORTED_INDEXES2" on first use; falls back to an empty object when the
     * text is missing or unreadable.
     */
    public static JSONObject starredSortedIndexes;

    /**
     * Writes only when the mode differs from the cached one. If getRecordingCallMode() has never
     * run, the cache still holds MIN_VALUE, so any mode counts as a change and is stored.
     */
    public static void setRecordingCallMode(int mode) {
        if (recordingCallMode != mode) {
            recordingCallMode = mode;
            getPreferences().edit().putInt("recordingCallMode", mode).apply();
        }
    }

    /**
     * True only for modes 1, 2 and 4 with all four values zero. {2,0,0,0,0,0} gives true and
     * {3,0,0,0,0,0} gives false. Arrays with those modes need at least five elements.
     */
    public static boolean isUniform0(int values[]) {
        switch (values[0]) {
            case 1:
            case 4:
            case 2:
                return values[1] == 0 && values[2] == 0 && values[3] == 0 && values[4] == 0;
        }
        return false;
    }

    /**
     * Unlike isUniform0, only modes 1 and 2 qualify, and all four values must equal 100.
     */
    public static boolean isUniform100(int values[]) {
        switch (values[0]) {
            case 1:
            case 2:
                return values[1] == 100 && values[2] == 100 && values[3] == 100 && values[4] == 100;
        }
        return false;
    }

    /**
     * For mode 2, copies the first value into the other three, so {2,40,0,0,0,0} becomes
     * {2,40,40,40,40,0}. Other modes are left untouched.
     */
    public static void fillUniformArray(int values[]) {
        if (values[0] == 2) {
            values[2] = values[1];
            values[3] = values[1];
            values[4] = values[1];
        }
    }

    /**
     * When every reply is null or empty, the key is removed rather than storing a list of blanks.
     * Otherwise the whole array is serialized, empty entries included, so the positions of the
     * replies are kept.
     */
    public static final void saveQuickReplySmsList(String[] replies) {
        JSONArray json;
        try {
            // look for the first non-empty reply
            int firstFilled = -1;
            for (int i = 0; i < replies.length; i++) {
                String reply = replies[i];
                if (reply != null && reply.length() != 0) {
                    firstFilled = i;
                    break;
                }
            }
            if (firstFilled == -1) {
                getPreferences().edit().remove("QuickReplySmsList").apply();
                return;
            }
            json = new JSONArray(replies);
            getPreferences().edit().putString("QuickReplySmsList", json.toString()).apply();
        }
        catch (Throwable th) {
            // The JSONArray constructor declares the checked JSONException; rethrow passes it on
            // unchanged without wrapping it.
            throw rethrow(th);
        }
    }

    public static boolean isAutoRedial() {
        if (autoRedial == null) {
            autoRedial = getPreferences().getBoolean("AutoRedial", false);
        }

        return autoRedial;
    }

    public static int getColorAvatarsLight() {
        if (colorAvatarsLight == Integer.MIN_VALUE) {
            // The default argument is evaluated before getInt, so the accent palette is loaded
            // even when a stored colour exists.
            colorAvatarsLight = getPreferences().getInt("ColorAvatarsLight", ThemeColors.loadAccentPalette()[5]);
        }
        return colorAvatarsLight;
    }

    public static int getColorAvatarsNight() {
        if (colorAvatarsNight == Integer.MIN_VALUE) {
            colorAvatarsNight = getPreferences().getInt("ColorAvatarsNight", ThemeColors.loadDefaultPalette()[5]);
        }
        return colorAvatarsNight;
    }

    /**
     * Each value is followed by a comma, and the final one is then cut, so {2,62,62,62,62,0} is
     * stored as "2,62,62,62,62,0". The array must not be empty, because setLength would receive -1
     * and throw.
     */
    public static void writeIntArray(SharedPreferences prefs, String key, int[] values) {
        StringBuilder joined = new StringBuilder();
        for (int value : values) {
            joined.append(value).append(',');
        }
        joined.setLength(joined.length() - 1);
        prefs.edit().putString(key, joined.toString()).apply();
    }

    /**
     * Type 1 selects the starred-contacts array and any other type selects the list array. With
     * nothing stored, the defaults are uniform 39 and uniform 62. The cached array itself is
     * returned, so a caller's changes are seen by every later caller.
     */
    public static int[] getAvatarRoundList(int type) {
        int list[];
        if (type == 1) {
            if (avatarRoundStarred == null) {
                int values[] = readIntArray(getPreferences(), "AvatarRoundStarred3");
                if (values == null) {
                    values = createUniformArray(39);
                }
                avatarRoundStarred = values;
            }
            list = avatarRoundStarred;
        } else {
            if (avatarRoundList == null) {
                int values[] = readIntArray(getPreferences(), "AvatarRoundList3");

                if (values == null) {
                    values = createUniformArray(62);
                }
                avatarRoundList = values;
            }
            list = avatarRoundList;
        }
        return list;
    }

    /**
     * Builds {2,v,v,v,v,0}: mode 2 with four equal values. Element 5 stays 0.
     */
    public static int[] createUniformArray(int value) {
        int values[] = new int[6];
        values[1] = value;
        values[2] = value;
        values[3] = value;
        values[4] = value;
        values[0] = 2;
        return values;
    }

    /**
     * The default is 1 on Android 11 (R) and later and 0 before that.
     */
    public static int getEmptyNumbersBlock() {
        if (emptyNumbersBlock == -1) {
            int defaultValue;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                defaultValue = 1;
            } else {
                defaultValue = 0;
            }

            emptyNumbersBlock = getPreferences().getInt("EmptyNumbersBlock", defaultValue);
        }
        return emptyNumbersBlock;
    }

    /**
     * The stored orientation applies only outside multi-window mode (N and later) and while
     * auto-rotate is on (P and later). Otherwise the orientation is unspecified.
     */
    public static void applyOrientation(Activity activity) {
        int orientation;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode()) {
            boolean rotationLocked = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    // A missing setting defaults to 1, which counts as rotation on. If the read
                    // fails, the error is reported and rotation is treated as unlocked.
                    rotationLocked = Settings.System.getInt(activity.getContentResolver(), "accelerometer_rotation", 1) == 0;
                }
                catch (Exception exception) {
                    ErrorReporter.getInstance().report(exception);
                }
            }
            if (!rotationLocked) {
                orientation = AppSettings.getPortraitModeView();
                activity.setRequestedOrientation(orientation);
                return;
            }
        }
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        activity.setRequestedOrientation(orientation);
    }

    public static int getFlagsInCallLog() {
        if (flagsInCallLog == Integer.MIN_VALUE) {
            // The default is 1.
            flagsInCallLog = getPreferences().getInt("FlagsInCallLog", 1);
        }
        return flagsInCallLog;
    }

    public static Set<String> getMimeTypesHidden() {
        if (mimeTypesHidden == null) {
            mimeTypesHidden = getPreferences().getStringSet("mimetype_hide", HiddenMimeTypes.DEFAULT);
        }
        return mimeTypesHidden;
    }

    /**
     * Returns null for a missing or empty key, which lets callers fall back to defaults.
     * "2,62,62,62,62,0" yields six ints. Any part that is not a number, such as the empty piece
     * after a trailing comma, makes parseInt throw NumberFormatException.
     */
    public static int[] readIntArray(SharedPreferences prefs, String key) {
        String stored = prefs.getString(key, "");
        if (stored.length() == 0) {
            return null;
        }
        // Splits on a single comma, case-sensitive, with no limit on the number of parts.
        List parts = StringsKt.split(stored, new String[]{String.valueOf(new char[]{','}[0])}, false, 0);
        int values[] = new int[parts.size()];
        int size = parts.size();
        int i = 0;
        while (i < size) {
            values[i] = Integer.parseInt((String) parts.get(i));
            i++;
        }
        return values;
    }

    public static int getNightMode() {
        if (nightMode == Integer.MIN_VALUE) {
            int defaultMode;
            // The default is -1 on Oreo and later and 3 on earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                defaultMode = -1;
            } else {
                defaultMode = 3;
            }
            nightMode = getPreferences().getInt("nightMode", defaultMode);
        }
        return nightMode;
    }

    /**
     * A positive stored size wins. Otherwise the contacts provider is asked for the largest
     * display-photo dimension, but only before M or when READ_CONTACTS is granted. Values outside
     * 480 to 960 are reported but still used.
     */
    public static int getPhotoMaxSize() {
        if (photoMaxSize == 0) {
            SharedPreferences pref = getPreferences();
            int size = pref.getInt("PhotoMaxSize", 0);
            if (size <= 0) {
                Cursor cursor = null;
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(MyApp.instance, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        cursor = MyApp.instance.getContentResolver().query(ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI, new String[]{ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM}, null, null, null);
                        if (cursor == null) {
                            ErrorReporter.getInstance().report(new Exception("MaxPhotoSize null"));
                        } else {
                            // On an empty cursor moveToFirst is false and getInt throws; the catch
                            // reports the error and the size stays unset.
                            cursor.moveToFirst();
                            int value = cursor.getInt(0);
                            if (value < 480 || value > 960) {
                                ErrorReporter.getInstance().report(new Exception("MaxPhotoSize = " + value));
                            }
                            size = value;
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // A positive result is persisted. The 960 fallback is cached only in memory, so
                // the provider is queried again in the next process.
                if (size > 0) {
                    pref.edit().putInt("PhotoMaxSize", size).apply();
                } else {
                    size = 960;
                }
            }
            photoMaxSize = size;
        }
        return photoMaxSize;
    }

    /**
     * With nothing stored, small and normal screens get portrait and large or xlarge screens get
     * unspecified. The choice is saved so it stays fixed afterwards.
     */
    public static int getPortraitModeView() {
        if (portraitModeView == Integer.MIN_VALUE) {
            portraitModeView = getPreferences().getInt("portraitModeView", Integer.MIN_VALUE);
            if (portraitModeView == Integer.MIN_VALUE) {
                int screenSize = MyApp.instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                // large and xlarge screens may rotate freely
                if (screenSize != Configuration.SCREENLAYOUT_SIZE_LARGE && screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    portraitModeView = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    portraitModeView = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }

                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putInt("portraitModeView", portraitModeView);
                editor.apply();
            }
        }

        return portraitModeView;
    }

    /**
     * Screens that are not large get the count divided by 1.7 and rounded: 7 gives 4.12, rounded
     * to 4, and 9 gives 5.29, rounded to 5.
     */
    public static int getStarredLineForContext(Context context) {
        int line = getStarredLine();
        if (!AccountUtils.isLargeScreen(context)) {
            line = MathKt.roundToInt(line / 1.7);
        }

        return line;
    }

    public static int getRecordingCallMode() {
        if (recordingCallMode == Integer.MIN_VALUE) {
            int mode = getPreferences().getInt("recordingCallMode", -2);
            // read for its class initialisation only
            String recorderDirectory = CallRecorder.relativeDirectory;

            // Stored modes 1 and 2 map to 5, and 3 and 4 map to 6. The mapped value is cached but
            // not written back.
            switch (mode) {
                case 1:
                case 2:
                    mode = 5;
                    break;
                case 3:
                case 4:
                    mode = 6;
                    break;
            }
            // -2 means nothing is stored. System apps get 5; other apps get 0 on P and later and
            // -1 before that.
            if (mode == -2) {
                final int flags = MyApp.instance.getApplicationInfo().flags;
                if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        recordingCallMode = 0;
                    } else {
                        recordingCallMode = -1;
                    }
                } else {
                    recordingCallMode = 5;
                }
            } else {
                recordingCallMode = mode;
            }
        }
        return recordingCallMode;
    }

    public static int getSearchMask() {
        if (searchMask == Integer.MIN_VALUE) {
            searchMask = getPreferences().getInt("SearchMask", 0);
        }
        return searchMask;
    }

    public static int getStarredLine() {
        if (starredLine == Integer.MIN_VALUE) {
            // With nothing stored, the default is 7 on small and normal screens and 9 on large and
            // xlarge screens, and it is saved.
            starredLine = getPreferences().getInt("StarredLine", -1);
            if (starredLine == -1) {
                int screenSize = MyApp.instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                if (screenSize != Configuration.SCREENLAYOUT_SIZE_LARGE && screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    starredLine = 7;
                } else {
                    starredLine = 9;
                }

                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putInt("StarredLine", starredLine);
                editor.apply();
            }
        }
        return starredLine;
    }

    public static JSONObject getStarredSortedIndexes() {
        if (starredSortedIndexes == null) {
            String stored = getPreferences().getString("STARRED_SORTED_INDEXES2", null);
            JSONObject indexes;
            if (stored == null || stored.length() == 0) {
                indexes = new JSONObject();
            } else
                try {
                    indexes = new JSONObject(stored);
                } catch (Exception e) {
                    indexes = new JSONObject();
                }
            starredSortedIndexes = indexes;
        }
        return starredSortedIndexes;
    }

    public static SharedPreferences getPreferences() {
        return (SharedPreferences) preferencesProvider.getValue();
    }

    public static boolean isVibroInCallUi() {
        if (vibroInCallUi == null) {
            vibroInCallUi = getPreferences().getBoolean("VibroInCallUI", true);
        }
        return vibroInCallUi;
    }

    /**
     * Stores the field as it stands, so callers set searchMask before calling this.
     */
    public static void saveSearchMask() {
        getPreferences().edit().putInt("SearchMask", searchMask).apply();
    }

    public static boolean isSaveLastGroup() {
        if (saveLastGroup == null)
            saveLastGroup = getPreferences().getBoolean("SaveLastGroup", true);
        return saveLastGroup;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast checks nothing and the original throwable propagates
        // unchanged. The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
