/*
 * A TextView that switches its text color and the tint of its start compound drawable between a
 * day look and a night look as a theme progress value crosses 0.8. Progress is read when the view
 * is attached and can be pushed later through setProgress. tintState records the look last
 * applied, so repeated calls on the same side do nothing. Tint lists load lazily from resource ids
 * and are cached, and the overridden drawable setters pass the start drawable through
 * trackStartDrawable so that a drawable set later picks up the current tint.
 */
package zendevex.zendevex.views.themed;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.dialer.AttrSets;

import compat.AndroidCompat;

import app.ui.dialer.ProgressListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import ui.UiUtils;

import zendevex.zendevex.R;

public class TextViewThemed extends TextView implements ProgressListener {
  public TextViewThemed(Context context) {
    super(context);
    // Without attributes, both text colors come from the fixed ThemeColors values rather than from
    // the view's current colors.
    dayTintResId = R.color.icon_tint_day;
    nightTintResId = R.color.icon_tint_night;
    defaultTextColor = ColorStateList.valueOf(ThemeColors.dayTextColor);
    nightTextColor = ColorStateList.valueOf(ThemeColors.nightTextColor);
  }

  /** Day drawable tint resource */
  public int dayTintResId;
  /** Night drawable tint resource */
  public int nightTintResId;

  /** Cached day drawable tint list */
  public ColorStateList dayTint;
  /** Cached night drawable tint list */
  public ColorStateList nightTint;

  /** Start compound drawable, mutated so that it can be tinted */
  public Drawable compoundDrawable;

  /** Cached text color */
  public ColorStateList defaultTextColor;
  /** Another cached color for night mode */
  public ColorStateList nightTextColor;


  /** Current tint state: 0 not applied yet, 1 night, 2 day */
  public int tintState;

  public TextViewThemed(Context context, AttributeSet attrs) {
    super(context, attrs);
    dayTintResId = R.color.icon_tint_day;
    nightTintResId = R.color.icon_tint_night;

    // Remember the compound drawable start
    Drawable[] compounds = getCompoundDrawablesRelative();
    // mutate gives this view its own drawable state, so tinting it does not change other users of
    // the same drawable.
    Drawable first = compounds.length == 0 ? null : compounds[0];
    compoundDrawable = first != null ? first.mutate() : null;

    // Remember the default text color
    defaultTextColor = getTextColors();


    // The symbol attribute replaces the start drawable through the overridden setter, so
    // compoundDrawable follows the new drawable too.
    if (attrs != null) {
      TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrSets.THEMED);

      int index = 0;
      int n = ta.getIndexCount();
      while (index < n) {
        int attr = ta.getIndex(index);

        if (attr == R.styleable.ThemedView_tintNightText) {
          // If this attribute is absent, nightTextColor stays null in this constructor, and
          // setProgress then leaves the text color unchanged at night.
          nightTextColor = ta.getColorStateList(attr);
        }
        else if (attr == R.styleable.ThemedView_tintDay) {
          dayTintResId = ta.getResourceId(attr, R.color.icon_tint_day);
        }
        else if (attr == R.styleable.ThemedView_tintNight) {
          nightTintResId = ta.getResourceId(attr, R.color.icon_tint_night);
        }
        else if (attr == R.styleable.ThemedView_symbol) {
          int resourceId = ta.getResourceId(attr, 0);
          if (resourceId != 0) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(UiUtils.loadDrawable(getContext(), resourceId), null, null, null);
          }
        }
        index++;
      }
      ta.recycle();
    }
  }

  /**
   * Each side's list is loaded on first use and reused after that. A list set directly through the
   * ColorStateList setters takes precedence, because the resource id is read only while the cache
   * is null.
   */
  public final ColorStateList tintFor(boolean night) {
    if (night) {
      if (nightTint == null) {
        nightTint = AndroidCompat.getColorStateList(getContext(), nightTintResId);
      }
      return nightTint;
    } else {
      if (dayTint == null) {
        dayTint = AndroidCompat.getColorStateList(getContext(), dayTintResId);
      }
      return dayTint;
    }
  }

  private final void trackStartDrawable(Drawable drawable) {
    compoundDrawable = drawable != null ? drawable.mutate() : null;

    // While tintState is 0 the drawable waits for the first setProgress; otherwise it gets the
    // tint of the current side at once.
    if (drawable != null && tintState != 0) {
      drawable.setTintList(tintFor(tintState == 1));
    }
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    float progress;
    // In the layout editor, progress is forced to 0, which shows the day look.
    if (isInEditMode()) {
      progress = 0.0f;
    } else {
      ThemeManager themeManager = ThemeManager.instance;
      progress = AccountUtils.getThemeProgress();
    }
    setProgress(progress);
  }

  @Override
  public final void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
    trackStartDrawable(left);
    super.setCompoundDrawables(left, top, right, bottom);
  }

  @Override
  public final void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
    trackStartDrawable(start);
    super.setCompoundDrawablesRelative(start, top, end, bottom);
  }

  @Override
  public final void setProgress(float progress) {
    // Example: progress 0.5 with tintState 0 applies the day look and sets tintState to 2. A later
    // call with 0.7 does nothing, and a call with 0.8 switches to night and sets it to 1.
    if (tintState != 2 && progress < 0.8f) {
      if (compoundDrawable != null) {
        compoundDrawable.setTintList(tintFor(false));
      }
      setTextColor(defaultTextColor);
      tintState = 2;
    }
    else if (tintState != 1 && progress >= 0.8f) {
      if (compoundDrawable != null) {
        compoundDrawable.setTintList(tintFor(true));
      }
      if (nightTextColor != null) {
        setTextColor(nightTextColor);
      }
      tintState = 1;
    }
  }

  /**
   * Changing an id does not clear a cached list, so the new id takes effect only if that side's
   * list has not been loaded yet.
   */
  public final void setDrawableTintDay(int dayTintResId) {
    this.dayTintResId = dayTintResId;
  }

  public final void setDrawableTintNight(int nightTintResId) {
    this.nightTintResId = nightTintResId;
  }

  public final void setDrawableTintDay(ColorStateList dayTint) {
    this.dayTint = dayTint;
  }

  public final void setDrawableTintNight(ColorStateList nightTint) {
    this.nightTint = nightTint;
  }

  public TextViewThemed(Context context, int ignored) {
    this(context);
  }
}
