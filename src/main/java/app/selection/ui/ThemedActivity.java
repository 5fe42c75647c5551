/*
 * Base activity that installs the splash screen, binds the window to the shared theme progress,
 * and keeps the screen orientation in step with a preference. It also shares RecyclerView pools
 * and empties them under memory pressure. onCreate sets up the window and registers for preference
 * changes before calling super; onDestroy unregisters after super.
 */
package app.selection.ui;

import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.dialer.ThemeObserver;
import app.dialer.NavBarContrastListener;
import app.dialer.WindowThemeObserver;
import app.widget.decor.ColorPairDrawable;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool;

import android.content.ComponentCallbacks2;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import kotlin.jvm.internal.Intrinsics;

public abstract class ThemedActivity extends FragmentActivity implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Only the list pool is created here, lazily. The other three pools are never assigned in this
     * class and are only cleared when set.
     */
    public RecycledViewPool listViewPool;
    public RecycledViewPool contactDetailViewPool;
    public RecycledViewPool sharedViewPool;
    public RecycledViewPool contactGridViewPool;

    public final RecycledViewPool getListViewPool() {
        if (this.listViewPool == null) {
            RecycledViewPool cache = new RecycledViewPool();
            // Caps per view type: 25 of type 1, one of type 2, 16 of type 3 and 14 of type 5.
            // Other types keep RecyclerView's default of 5.
            cache.setMaxRecycledViews(1, 25);
            cache.setMaxRecycledViews(2, 1);
            cache.setMaxRecycledViews(3, 16);
            cache.setMaxRecycledViews(5, 14);
            this.listViewPool = cache;
        }
        return this.listViewPool;
    }

    @Override 
    public final void onConfigurationChanged(Configuration configuration) {
        // Orientation is re-applied before the framework handles the new configuration.
        AppSettings.applyOrientation(this);
        super.onConfigurationChanged(configuration);
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        // The splash screen must be installed before super.onCreate, which runs last in this
        // method.
        SplashScreen.installSplashScreen(this);

        Window window = getWindow();
        // The observer is tied to this activity's lifecycle, so it stops when the activity is
        // destroyed.
        ThemeManager.instance.progressLiveData.observe(this, new WindowThemeObserver(this, window, 0));
        AccountUtils.configureWindow(window);

        // The decor-view insets listener is installed only on API 30 and later.
        if (Build.VERSION.SDK_INT >= 30) {
            View decorView = window.getDecorView();
            NavBarContrastListener insetsListener = new NavBarContrastListener(window, 1);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsListener);
        }

        // Paired with the unregister call in onDestroy, so the registration does not outlive the
        // activity.
        AppSettings.getPreferences().registerOnSharedPreferenceChangeListener(this);
        new ThemeObserver(this);
        AppSettings.applyOrientation(this);
        window.setBackgroundDrawable(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        super.onCreate(savedInstanceState);
    }

    @Override 
    public final void onDestroy() {
        super.onDestroy();
        AppSettings.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override 
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // areEqual tolerates a null key. Only the portraitModeView key re-applies orientation.
        if (Intrinsics.areEqual(key, "portraitModeView")) {
            AppSettings.applyOrientation(this);
        }
    }

    @Override 
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Background levels, or critical pressure while running
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND || (level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)) {
            RecycledViewPool listPool = this.listViewPool;
            // Pools are emptied, not nulled, so the list pool keeps its per-type caps for reuse.
            if (listPool != null) listPool.clear();
            RecycledViewPool contactGridPool = this.contactGridViewPool;
            if (contactGridPool != null) contactGridPool.clear();
            RecycledViewPool contactDetailPool = this.contactDetailViewPool;
            if (contactDetailPool != null) contactDetailPool.clear();
            RecycledViewPool sharedPool = this.sharedViewPool;
            if (sharedPool != null) sharedPool.clear();
        }
    }
}
