package app.dialer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.selection.ui.ThemedActivity;

/**
 * Keeps the day/night look of a themed activity in step with the night-mode setting
 * (AppSettings.getNightMode: 1 day, 2 night, -1 follow the system, 3 night while the battery
 * saver is on). It registers itself with the activity: at creation the look is set at once, and
 * each time the activity resumes a changed look is faded in through ThemeManager's progress.
 */
public final class ThemeObserver implements DefaultLifecycleObserver, ValueAnimator.AnimatorUpdateListener {
    public final ThemedActivity activity;

    public ThemeObserver(ThemedActivity activity) {
        this.activity = activity;
        boolean night = isNightWanted(activity);
        ThemeManager manager = ThemeManager.instance;
        // At creation the look jumps straight to its end value without animation.
        if (night != manager.nightMode) {
            manager.nightMode = night;
            setProgress(night ? 1f : 0f);
        }
        // Registered after the state is set, so the first onResume finds nothing changed and
        // starts no fade.
        activity.getLifecycle().addObserver(this);
    }

    public static boolean isNightWanted(Context context) {
        switch (AppSettings.getNightMode()) {
            case 1:
                return false;
            case 2:
                return true;
            case 3:
                // Mode 3 reads the battery saver at each check. A change shows on the next resume.
                return context.getSystemService(PowerManager.class).isPowerSaveMode();
            // Any other value, -1 included, follows the activity's configuration.
            default:
                return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        boolean night = isNightWanted(activity);
        ThemeManager manager = ThemeManager.instance;
        if (night == manager.nightMode) {
            return;
        }
        manager.nightMode = night;
        // Starts from the current progress, so a fade reversed midway continues from where it is.
        ValueAnimator animator = ValueAnimator.ofFloat(manager.progress, night ? 1f : 0f);
        animator.setDuration(400L);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        setProgress((Float) animator.getAnimatedValue());
    }

    /**
     * Static so the constructor can use it. LiveData.setValue must run on the main thread.
     */
    public static void setProgress(float progress) {
        ThemeManager manager = ThemeManager.instance;
        manager.progress = progress;
        manager.progressLiveData.setValue(progress);
    }
}
