package app.dialer;

import android.content.res.Resources;

import app.contact.data.DataItem;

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
        return DialerUtils.blendColors(progress, from, to);
    }
}
