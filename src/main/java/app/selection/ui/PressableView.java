/*
 * A View that reports each pressed-state change to a PressedCallback. bindListener stores the
 * callback and observes the given lifecycle; when that lifecycle is destroyed the callback is
 * dropped, so later presses report nothing.
 */
package app.selection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public abstract class PressableView extends View implements DefaultLifecycleObserver {
    public Fragment pressListener;

    public PressableView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void bindListener(PressedCallback pressedCallback, LifecycleOwner lifecycleOwner) {
        // The callback must be a Fragment, or this cast throws.
        this.pressListener = (Fragment) pressedCallback;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Nothing is reported before bindListener or after the bound lifecycle is destroyed.
        final Fragment pressListener = this.pressListener;
        if (pressListener != null) {
            ((PressedCallback)pressListener).onPressChanged(this, pressed);
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {

    }

    @Override
    public final void onCreate(LifecycleOwner owner) {

    }

    @Override
    public final void onStop(LifecycleOwner owner) {

    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        // Drops the fragment so this view no longer references it after its lifecycle ends.
        pressListener = null;
    }

    @Override
    public final void onResume(LifecycleOwner owner) {

    }

    @Override
    public final void onPause(LifecycleOwner owner) {

    }
}
