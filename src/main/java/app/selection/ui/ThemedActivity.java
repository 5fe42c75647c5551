package app.selection.ui;

import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.dialer.ThemeObserver;
import app.dialer.WindowDecorInitializer;
import app.dialer.WindowThemeObserver;
import app.widget.decor.ColorPairDrawable;

import j0.f0_2;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;

public abstract class ThemedActivity extends b0.B_2 implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
    public f0_2 primaryCache;
    public f0_2 secondaryCache;
    public f0_2 tertiaryCache;
    public f0_2 quaternaryCache;

    public final f0_2 getPrimaryCache() {
        if (this.primaryCache == null) {
            f0_2 cache = new f0_2();
            // Pairs of keys and limits, fixed the first time the cache is asked for.
            cache.e(1, 25);
            cache.e(2, 1);
            cache.e(3, 16);
            cache.e(5, 14);
            this.primaryCache = cache;
        }
        return this.primaryCache;
    }

    @Override 
    public final void onConfigurationChanged(Configuration configuration) {
        AppSettings.applyOrientation(this);
        super.onConfigurationChanged(configuration);
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= 31 ? new J.b_2(this) : new M1.c_2(4, this)).D();

        Window window = getWindow();
        // Registered before configureWindow and the decor listener so the window takes theme
        // colours from the first frame.
        ThemeManager.instance.observers.register(this, new WindowThemeObserver(this, window, 0));
        AccountUtils.configureWindow(window);

        if (Build.VERSION.SDK_INT >= 30) {
            View decorView = window.getDecorView();
            WindowDecorInitializer initializer = new WindowDecorInitializer(window, 1);

            // This field read is unused; only the decor initializer call below has an effect.
            Field backupField = M.H_2.a;
            M.z_2.k(decorView, initializer);
        }

        AppSettings.getPreferences().registerOnSharedPreferenceChangeListener(this);
        new ThemeObserver(this);
        // Applied before super.onCreate so the orientation is set before the content is built.
        AppSettings.applyOrientation(this);
        window.setBackgroundDrawable(new ColorPairDrawable(ThemeColors.gradientStart, ThemeColors.gradientEnd));
        super.onCreate(savedInstanceState);
    }

    @Override 
    public final void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy; the preference store would otherwise keep this
        // activity reachable.
        AppSettings.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override 
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // Only the portrait setting triggers a change; other keys are ignored.
        if (v2.g.a(str, "portraitModeView")) {
            AppSettings.applyOrientation(this);
        }
    }

    @Override 
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Background levels, or critical pressure while running
        if (level >= 40 || (level < 20 && level >= 15)) {
            f0_2 shapeCache = this.primaryCache;
            // Null caches were never created, so there is nothing to free.
            if (shapeCache != null) shapeCache.a();
            f0_2 spawnCache = this.quaternaryCache;
            if (spawnCache != null) spawnCache.a();
            f0_2 primCache = this.secondaryCache;
            if (primCache != null) primCache.a();
            f0_2 terraCache = this.tertiaryCache;
            if (terraCache != null) terraCache.a();
        }
    }
}
