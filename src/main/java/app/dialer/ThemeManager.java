package app.dialer;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds the day/night theme and its transition progress, and tells listeners when it moves.
 */
public final class ThemeManager {
    /**
     * Created at class load. Its fields are written by ThemeObserver.
     */
    public static final ThemeManager instance = new ThemeManager();

    /**
     * True while the night theme is shown; starts from the system's night mode.
     */
    public boolean nightMode;
    /**
     * Day/night transition progress: 0 is the day look, 1 the night look; views switch at 0.8.
     */
    public float progress;
    /**
     * The transition progress for observers: views and windows fade along with it.
     */
    public final MutableLiveData<Float> progressLiveData;
    /**
     * Which palette the theme colour picker offers: the default (avatar) palette when true, the
     * accent palette otherwise.
     */
    public boolean useDefaultPalette;

    private ThemeManager() {
        // Reads the system configuration, not an activity's. ThemeObserver corrects nightMode to
        // the app setting when an activity is created.
        nightMode = (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // Progress starts at the end matching nightMode, so no fade plays at startup.
        progress = nightMode ? 1f : 0f;
        progressLiveData = new MutableLiveData<>(progress);
    }

    public static float getThemeProgress() {
        return instance.progress;
    }
}
