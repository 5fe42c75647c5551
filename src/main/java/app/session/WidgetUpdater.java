package app.session;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.RemoteViews;

import app.dialer.AppExecutors;
import app.dialer.DialerUtils;
import app.selection.ui.PathCache;

import kotlin.Unit;

import utils.WidgetUtils;

import zendevex.zendevex.R;
import zendevex.zendevex.contactCard.ActivityContact;
import zendevex.zendevex.widget.ActivityWidget;
import zendevex.zendevex.widget.Widget2x2;

import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * Draws the 2x2 contact widgets. Each widget shows the contact whose lookup key is saved under its
 * "lookup" setting in the "widget_config" preferences, in the avatar shape saved for it; a tap
 * opens the contact's card, or the widget's settings while no contact is chosen.
 */
public final class WidgetUpdater {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    /**
     * Readers call get(), which blocks until the preferences have loaded.
     */
    public final Future<SharedPreferences> preferences;

    public WidgetUpdater(Context context, AppWidgetManager appWidgetManager) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        // Loaded in the background while the widget sizes are read.
        this.preferences = AppExecutors.executor.submit(() -> WidgetUtils.getPreferences(context));
    }

    /** Redraws every placed Widget2x2; nothing is done when none is placed. */
    public static Object refresh(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The array is empty when no Widget2x2 is placed.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget2x2.class));
        if (appWidgetIds.length != 0) {
            WidgetUtils.updateWidgets(context, appWidgetManager, appWidgetIds);
        }
        // Always returns Unit.INSTANCE.
        return Unit.INSTANCE;
    }

    /** The views of one widget at one size (in pixels). */
    public RemoteViews buildViews(int[] size, String lookup, int appWidgetId, int[] settings) {
        // Size is {width, height} in pixels; both must be above zero for drawPhoto.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_contact);
        Intent intent;
        // A null key and a contact that no longer resolves both show the prompt and open the
        // widget's settings.
        String name = lookup == null ? null : DialerUtils.getContactName(lookup);
        if (name == null) {
            views.setTextViewText(R.id.widget_name, context.getText(R.string.widget_lookup_number));
            intent = new Intent(context, ActivityWidget.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        } else {
            views.setTextViewText(R.id.widget_name, name);
            views.setImageViewBitmap(R.id.widget_photo, drawPhoto(size[0], size[1], lookup, name, settings));
            // The contact card, as the launcher shortcut and the missed-call notification open it.
            intent = new Intent(context, ActivityContact.class).setAction(Intent.ACTION_MAIN)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("lookup", lookup);
        }
        // Using the widget id as the request code keeps one PendingIntent per widget. Otherwise
        // FLAG_UPDATE_CURRENT would make widgets overwrite each other's extras. FLAG_IMMUTABLE is
        // required from API 31.
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    /** The contact's photo cut to the avatar shape; without a photo, its initial on a plain shape. */
    public Bitmap drawPhoto(int width, int height, String lookup, String name, int[] settings) {
        // Zero or negative sizes make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The clip is set before either branch, so the initial and the photo are both cut to the
        // shape.
        canvas.clipPath(PathCache.getSizedShapePath(width, height, settings));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap photo = loadPhoto(lookup);
        if (photo == null) {
            canvas.drawColor(0xff9e9e9e);
            paint.setColor(0xffffffff);
            paint.setTextSize(height / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // An empty name draws nothing rather than throwing. The baseline centres the glyphs
            // vertically: height 100 with ascent -46 and descent 12 gives y = (100 + 46 - 12) / 2
            // = 67.
            canvas.drawText(name.substring(0, Math.min(1, name.length())), width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint);
        } else {
            // Centre-cropped to the widget's proportions.
            int w = photo.getWidth(), h = photo.getHeight();
            // The larger scale makes the photo cover the whole widget, and the overflow is trimmed
            // evenly. For a 200x100 widget and a 400x400 photo: scale 0.5, cw 400, ch 200, src (0,
            // 100, 400, 300).
            float scale = Math.max(width / (float) w, height / (float) h);
            int cw = Math.round(width / scale), ch = Math.round(height / scale);
            Rect src = new Rect((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
            canvas.drawBitmap(photo, src, new Rect(0, 0, width, height), paint);
        }
        return bitmap;
    }

    /** The full-size photo of the contact with this lookup key, or null. */
    public Bitmap loadPhoto(String lookup) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // Resolves the lookup key even if the contact's id has changed; null once the contact
            // is gone.
            Uri contactUri = ContactsContract.Contacts.lookupContact(resolver,
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup));
            if (contactUri == null) {
                return null;
            }
            // True prefers the full-size display photo over the thumbnail.
            try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri, true)) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any failure, such as missing contacts permission, falls back to drawing the initial.
            return null;
        }
    }
}
