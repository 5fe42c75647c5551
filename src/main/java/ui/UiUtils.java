/*
 * Loads drawable resources through AppCompatResources instead of the platform's own Context
 * lookup.
 */
package ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Shared view helpers.
 */
public abstract class UiUtils {

    public static Drawable loadDrawable(Context context, int id) {
        // The drawable is resolved against the given context and its theme.
        return AppCompatResources.getDrawable(context, id);
    }
}
