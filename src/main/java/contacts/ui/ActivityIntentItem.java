/*
 * Supplies the icon for an entry that opens an external activity. getIcon resolves one handler for
 * the stored intent. For a calendar content URI it first tries that handler's per-day drawable;
 * otherwise, or when that lookup fails, it renders the handler's own icon. Both paths render
 * through AccountUtils.renderIcon at the size held statically in ContactIconBinder, whose package
 * manager is also used here.
 */
package contacts.ui;

import app.dialer.AccountUtils;
import app.dialer.DateTimeUtils;

import reporting.ErrorReporter;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import java.util.List;

/**
 * IconSource for an external activity intent. Resolves the best matching
 * handler and loads its icon, preferring calendar-specific icons.
 */
public final class ActivityIntentItem extends IconSource {

    public final Intent intent;

    public ActivityIntentItem(Intent intent, String label) {
        super(label);
        this.intent = intent;
    }

    @Override
    public final BitmapDrawable getIcon() {
        PackageManager pm = ContactIconBinder.packageManager;
        int size = ContactIconBinder.iconSize;

        List<ResolveInfo> candidates = AccountUtils.queryActivities(pm, intent);
        ResolveInfo best;

        // One candidate is used directly. With none, the default lookup still runs, and null is
        // returned if it finds nothing.
        if (candidates.size() == 1) {
            best = candidates.get(0);
        } else {
            ResolveInfo defaultInfo;
            // API 33 requires the ResolveInfoFlags overload.
            if (Build.VERSION.SDK_INT >= 33) {
                defaultInfo = pm.resolveActivity(intent,
                        PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
            } else {
                defaultInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }

            // a default handler without a match category is not used
            if (defaultInfo != null && (defaultInfo.match & IntentFilter.MATCH_CATEGORY_MASK) != 0) {
                best = defaultInfo;
            } else {
                // Without a usable default, the choice is a candidate whose package name contains
                // the substring tested below, else the first system app, else the first candidate.
                // A package match ends the loop at once.
                ResolveInfo systemApp = null;
                ResolveInfo chosen = null;
                for (ResolveInfo ri : candidates) {
                    ApplicationInfo ai = ri.activityInfo.applicationInfo;
                    if (ai.packageName.contains("google")) {
                        chosen = ri;
                        break;
                    }
                    if (systemApp == null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        systemApp = ri;
                    }
                }
                if (chosen != null) {
                    best = chosen;
                } else if (systemApp != null) {
                    best = systemApp;
                } else {
                    best = candidates.isEmpty() ? null : candidates.get(0);
                }
            }
        }

        if (best != null) {
            Uri uri = intent.getData();
            if (uri != null && "com.android.calendar".equals(uri.getAuthority())) {
                try {
                    // A missing or non-numeric last segment throws here, and the handler icon is
                    // used instead.
                    long millis = Long.parseLong(uri.getLastPathSegment());
                    int day = DateTimeUtils.dayOfMonth(millis);

                    StringBuilder name = new StringBuilder("logo_calendar_");
                    // Day 5 gives logo_calendar_05_adaptive; days 10 to 31 already have two
                    // digits.
                    if (day <= 9) name.append('0');
                    name.append(day).append("_adaptive");

                    Resources res = pm.getResourcesForApplication(
                            best.activityInfo.packageName);

                    int resId = 0;
                    // Below API 26, resId stays 0 and only the regular name is tried.
                    if (Build.VERSION.SDK_INT >= 26) {
                        resId = res.getIdentifier(name.toString(), "drawable",
                                best.activityInfo.packageName);
                    }

                    // Offsets 17 to 25 span "adaptive" in a two-digit name, so
                    // logo_calendar_05_adaptive becomes logo_calendar_05_regular.
                    if (resId == 0) {
                        // fall back to the regular variant
                        name.replace(17, 25, "regular");
                        resId = res.getIdentifier(name.toString(), "drawable",
                                best.activityInfo.packageName);
                    }

                    if (resId != 0) {
                        Drawable icon = res.getDrawable(resId, null);
                        return AccountUtils.renderIcon(icon, size);
                    }
                } catch (Exception e) {
                    // Failures such as a missing package are reported, not rethrown, and control
                    // falls through to the handler icon.
                    ErrorReporter.getInstance().report(e);
                }
            }

            Drawable icon = best.loadIcon(pm);
            return AccountUtils.renderIcon(icon, size);
        }

        // Reached only when no handler was resolved.
        return null;
    }
}
