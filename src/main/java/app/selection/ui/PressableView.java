package app.selection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fragments.BaseFragment;
import fragments.ViewLifecycleOwner;

/**
 * Forwards press state to a listener that is dropped when the bound lifecycle ends.
 */
public abstract class PressableView extends View implements androidx.lifecycle.e {
    public BaseFragment pressListener;

    public PressableView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void bindListener(PressedCallback pressedCallback, ViewLifecycleOwner lifecycleOwner) {
        // The callback must be a BaseFragment, or this cast throws.
        this.pressListener = (BaseFragment) pressedCallback;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        final BaseFragment pressListener = this.pressListener;
        if (pressListener != null) {
            ((PressedCallback)pressListener).onPressChanged(this, pressed);
        }
    }

    @Override
    public final void i() {

    }

    @Override
    public final void a() {

    }

    @Override
    public final void n() {
        // Clearing the listener on destroy stops presses reaching a fragment whose view is gone.
        pressListener = null;
    }

    @Override
    public final void b() {

    }

    @Override
    public final void g() {

    }

    @Override
    public final void d() {

    }
}
