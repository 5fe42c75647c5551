package zendevex.zendevex.widget;

import insets.InsetsListener;

import androidx.core.view.ViewCompat;

import app.contacts.ui.TopBarFragment;
import app.dialer.AvatarSettingsFragment;
import app.selection.ui.ThemedActivity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;

import zendevex.zendevex.R;

/**
 * Hosts the top bar and the avatar form in two stacked fragment containers inside one FrameLayout,
 * the form below the bar.
 */
public class ActivityWidget extends ThemedActivity {
  public static final int DEFAULT_ZERO = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FragmentContainerView topBarContainer = new FragmentContainerView(this);
    topBarContainer.setId(R.id.fragment_top_bar);
    FragmentContainerView formContainer = new FragmentContainerView(this);
    formContainer.setId(R.id.main);
    // The form, stacked after the bar, lies below it and so leaves the bar uncovered.
    TopBarFragment.layBelow(formContainer);
    FrameLayout layout = new FrameLayout(this);
    layout.addView(topBarContainer);
    layout.addView(formContainer);
    InsetsListener insetsListener = new InsetsListener(15);
    ViewCompat.setOnApplyWindowInsetsListener(layout, insetsListener);

    setContentView(layout);

    // After recreation the fragment manager restores both fragments itself. Adding them again here
    // would stack duplicates.
    if (savedInstanceState == null) {
      TopBarFragment.show(getSupportFragmentManager());
      AvatarSettingsFragment.showAvatarForm(getSupportFragmentManager(), 2, false);
    }

    // The result is OK from creation onward, so closing this activity in any way reports success
    // to the caller, with the widget's id as the configure contract asks.
    setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)));
  }
}
