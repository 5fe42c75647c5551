package contacts.ui;

import app.contact.data.DataItem;
import app.dialer.AccountUtils;
import app.dialer.SizeLimitedCache;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import zendevex.zendevex.MyApp;

/**
 * Action icons of contact data rows: the icon of the app that handles the row's intent. Icons are
 * loaded once per key and kept in the cache; a null view only loads the icon (the card's view
 * model does this off the main thread, so binding the row later finds it ready).
 */
public abstract class ContactIconBinder {
    public static final PackageManager packageManager = MyApp.instance.getPackageManager();
    public static final int iconSize = AccountUtils.dpToPx(24.0f);
    public static final SizeLimitedCache cache = new SizeLimitedCache(32, 32L);

    /** Binds a fixed icon source (the bare number's row). */
    public static void bindPlaceholder(ImageView view, IconSource source) {
        bind(view, source);
    }

    /** Binds the calendar's icon for an event row; the key holds the day, for dated icons. */
    public static void bindEvent(ImageView view, DataItem item) {
        Intent intent = item.getIntent();
        if (intent != null) {
            // The key includes the intent's data, so each event gets its own cache entry and dated
            // icons do not mix.
            bind(view, new ActivityIntentItem(intent, "event:" + intent.getData()));
        }
    }

    /** Binds the icon of the handler of the item's intent; rows without an intent get none. */
    public static void bindIntentHandler(ImageView view, DataItem item) {
        Intent intent = item.getIntent();
        if (intent != null) {
            String scheme = intent.getData() != null ? intent.getData().getScheme() : null;
            // The key is the action, scheme and type, so intents that differ only in the rest of
            // their data share one icon. Null parts show up as "null" in the key.
            bind(view, new ActivityIntentItem(intent, intent.getAction() + ":" + scheme + ":" + intent.getType()));
        }
    }

    public static void bind(ImageView view, IconSource source) {
        // The icon is fetched even when view is null, which is how callers preload it.
        BitmapDrawable icon = (BitmapDrawable) cache.getOrLoad(source.label, source::getIcon);
        // A null icon leaves the view untouched, visibility included.
        if (view != null && icon != null) {
            view.setImageDrawable(icon);
            view.setVisibility(View.VISIBLE);
        }
    }
}
