/*
 * Circular answer or decline button that the user drags sideways inside a CallSlider2. A drag to
 * maxOffset locks the button at that end, vibrates and calls performClick. For the slider's first
 * child that answers the call; for the other button it rejects the call. A release short of the
 * end springs back over 400 ms. Each translation change is reported to the slider, and touch down
 * and release set and clear a per-button bit in the slider's dirtyFlags. slider and icon (via
 * applyAnswerStyle or applyDeclineStyle) must be set before the view is sized, drawn or touched.
 */
package app.ui.dialer;

import app.selection.ui.CircleOutlineProvider;
import app.selection.ui.SquareView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telecom.Call;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;

import app.call.notify.CallRejector;
import app.call.notify.CallTracker;
import app.call.notify.TelecomUtils;

import zendevex.zendevex.views.themed.CallSlider2;

import androidx.appcompat.content.res.AppCompatResources;

import zendevex.zendevex.R;

public final class CallSwipeButton extends SquareView implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Fill colour of the circle, set by the two style methods.
     */
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Drawable icon;
    /**
     * Set at touch down; MOVE subtracts it from the current position to get the finger's travel
     * since the press.
     */
    public float touchOffset;
    public CallSlider2 slider;
    /**
     * Distance at which the drag locks and fires; a reversed button locks at -maxOffset instead.
     */
    public float maxOffset;

    public boolean animating;
    public boolean reversed;
    /**
     * Pointer that started the drag; MOVE and UP events that do not carry it are refused.
     */
    public int pointerId = MotionEvent.INVALID_POINTER_ID;

    public CallSwipeButton(Context context) {
        super(context, 0);
        setOutlineProvider(new CircleOutlineProvider());
    }

    private void setDrawable(int resId) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
        drawable.setTint(0xFFFFFFFF);
        icon = drawable;
    }

    public void applyAnswerStyle() {
        setDrawable(R.drawable.ic_call_answer);
        circlePaint.setColor(TelecomUtils.getAnswerColor(getResources()));
    }

    @Override
    public ViewPropertyAnimator animate() {
        // Marks that an animation may be running, so the next touch down cancels it before a new
        // drag starts.
        animating = true;
        return super.animate();
    }

    public void applyDeclineStyle() {
        setDrawable(R.drawable.ic_call_decline);
        circlePaint.setColor(TelecomUtils.getDeclineColor(getResources()));
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Forwards each frame of the spring-back animation, so the slider follows the button while
        // it returns.
        slider.onChildTranslationChanged(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The circle fills the view, and the canvas is shifted so the centre of the icon's bounds
        // lands on the circle centre.
        float radius = getWidth() * 0.5f;
        canvas.drawCircle(radius, radius, radius, circlePaint);
        Rect bounds = icon.getBounds();
        canvas.translate(radius - bounds.exactCenterX(), radius - bounds.exactCenterY());
        icon.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        // A quarter of the width is inset on every side, using w for both axes. For example, w =
        // 120 gives bounds 30..90, an icon half the button's width.
        int inset = w >> 2;
        icon.setBounds(inset, inset, w - inset, w - inset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                float radius = getWidth() * 0.5f;
                x = x - radius;
                y = y - radius;
                // only touches inside the circle start a swipe
                if (x * x + y * y > radius * radius) {
                    // Example: width 100 (radius 50) and a touch at (95, 95) give 45² + 45² = 4050
                    // > 2500, so the touch is refused.
                    return false;
                }
                if (animating) {
                    animate().cancel();
                }
                pointerId = event.getPointerId(0);
                // Example: view left 100, no translation, touch at local x 30 gives touchOffset
                // 130.
                touchOffset = getX() + (event.getX() - getTranslationX());
                // mark this button as pressed in the slider
                CallSlider2 parent = slider;
                // The first child and the other button use separate bits, and release clears the
                // same bit that was set here.
                parent.dirtyFlags |= (this == parent.getChildAt(0)) ? 0x10 : 0x08;
                parent.invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.findPointerIndex(pointerId) == -1) {
                    return false;
                }
                float translation = getTranslationX();
                // Once locked at either end, the button ignores further moves, so it cannot fire
                // twice.
                if (Math.abs(translation) == maxOffset) {
                    return false;
                }
                // newX equals the finger's travel since touch down. Continuing the example, after
                // a 25 px move right at translation 20 the local x is 35, so newX = 120 + 35 - 130
                // = 25.
                float newX = getX() + (event.getX() - touchOffset);
                // A reversed button moves only leftward, clamped to [-maxOffset, 0]; the other
                // moves only rightward, within [0, maxOffset].
                if (reversed) {
                    float upperBound = -maxOffset;
                    if (newX <= upperBound) {
                        // This guard limits the haptic pulse and the click to the move that first
                        // reaches the end.
                        if (translation != upperBound) {
                            setTranslationX(upperBound);
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                            performClick();
                        }
                    } else if (newX < 0f) {
                        setTranslationX(newX);
                    } else {
                        setTranslationX(0);
                    }
                } else {
                    if (newX >= maxOffset) {
                        if (translation != maxOffset) {
                            setTranslationX(maxOffset);
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                            performClick();
                        }
                    } else if (newX > 0) {
                        setTranslationX(newX);
                    } else {
                        setTranslationX(0);
                    }
                }
                // Stops the parent from intercepting the rest of this drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (event.findPointerIndex(pointerId) == -1) {
                    return false;
                }
                pointerId = MotionEvent.INVALID_POINTER_ID;
                float translation = getTranslationX();
                // A button left at either end stays there with its bit still set. Otherwise the
                // bit is cleared, and the button springs back only if it has moved.
                if (translation != maxOffset && translation != -maxOffset) {
                    CallSlider2 parent = slider;
                    int flag = (this == parent.getChildAt(0)) ? 0x10 : 0x08;
                    parent.dirtyFlags &= ~flag;
                    parent.invalidate();
                    if (translation != 0f) {
                        // Goes through the overridden animate(), which sets animating, and
                        // registers this view as the frame listener.
                        animate().translationX(0f).setDuration(400L).setUpdateListener(this).start();
                    }
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public boolean performClick() {
        // The result of super is ignored, and true is always returned. When callTracker is null,
        // no call is touched.
        super.performClick();
        CallSlider2 parent = slider;
        if (this == parent.getChildAt(0)) {
            CallTracker tracker = parent.host.callTracker;
            if (tracker != null) {
                TelecomUtils.answerCall(tracker.call);
            }
        } else {
            CallTracker tracker = parent.host.callTracker;
            if (tracker != null) {
                // On API 30 and above the call is rejected as declined; older versions use
                // CallRejector.
                if (Build.VERSION.SDK_INT >= 30) {
                    tracker.call.reject(Call.REJECT_REASON_DECLINED);
                } else {
                    CallRejector.rejectCall(tracker.call);
                }
            }
        }
        return true;
    }

    @Override
    public void setTranslationX(float translationX) {
        // Every position change, including the clamps in MOVE, is reported to the slider.
        super.setTranslationX(translationX);
        slider.onChildTranslationChanged(this);
    }
}
