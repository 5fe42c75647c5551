package zendevex.zendevex.widget;

import callbacks.InsetsListener;

import viewhelper.ReflectionCache;
import viewhelper.ViewSupport;

import app.contacts.ui.TopBarFragment;
import app.dialer.AvatarSettingsFragment;
import app.selection.ui.ThemedActivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;

import zendevex.zendevex.R;

import java.lang.reflect.Field;

/**
 * Hosts the top bar and the avatar form in two stacked fragment containers inside one FrameLayout.
 */
public class ActivityWidget extends ThemedActivity {
  public static final int DEFAULT_ZERO = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FragmentContainerView container1 = new FragmentContainerView(this);
    container1.setId(R.id.topbar);
    FragmentContainerView container2 = new FragmentContainerView(this);
    container2.setId(R.id.content);
    FrameLayout layout = new FrameLayout(this);
    layout.addView(container1);
    layout.addView(container2);
    InsetsListener insetsListener = new InsetsListener(15);
    Field field = ReflectionCache.field;
    ViewSupport.setWindowInsetsListener(layout, insetsListener);

    setContentView(layout);

    // After recreation the fragment manager restores both fragments itself. Adding them again here
    // would stack duplicates.
    if (savedInstanceState == null) {
      TopBarFragment.show(getSupportFragmentManager());
      AvatarSettingsFragment.showAvatarForm(getSupportFragmentManager(), 2, false);
    }

    // The result is OK from creation onward, so closing this activity in any way reports success
    // to the caller.
    setResult(Activity.RESULT_OK);
  }
}
