/*
 * Draws a two-sided swipe control: an answer button pinned to the start and a reversed decline
 * button pinned to the end, each over a rounded track whose colored fill stretches as its button
 * is dragged. onSizeChanged works out the shared travel distance and hands it to both buttons as
 * their maxOffset. onChildTranslationChanged copies each button's translationX into
 * leftTranslation or rightTranslation and redraws. Colors come from the global theme progress and
 * are recomputed lazily in onDraw, driven by the bits in dirtyFlags.
 */
package zendevex.zendevex.views.themed;

import app.dialer.AccountUtils;
import app.dialer.DialerUtils;
import app.dialer.ThemeColors;

import app.call.notify.RingerSilenceFragment;

import app.ui.dialer.CallSwipeButton;
import app.ui.dialer.ProgressListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public final class CallSlider2 extends FrameLayout implements ProgressListener {
  public Paint trackPaint;

  public final int buttonSize = AccountUtils.dpToPx(66.0F);

  public final int padding = AccountUtils.dpToPx(2.0F);

  /**
   * Horizontal inset of both buttons and both tracks: 20dp plus twice the 2dp padding, so 24dp.
   */
  public final int sideMargin = AccountUtils.dpToPx(20.0F) + (padding * 2);

  public Paint leftFillPaint;
  public Paint leftStrokePaint;
  public Paint rightFillPaint;
  public Paint rightStrokePaint;

  public float sliderOffset;
  public float leftTranslation;
  public float rightTranslation;

  // 0x10 / 0x08 enable the left / right track, 0x04 / 0x02 mark their colors as stale
  public int dirtyFlags = 0x06;

  public RingerSilenceFragment host;

  public CallSlider2(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);

    CallSwipeButton answerButton = new CallSwipeButton(getContext());
    answerButton.setElevation(padding);
    answerButton.applyAnswerStyle();
    answerButton.slider = this;
    LayoutParams lp = new LayoutParams(buttonSize, buttonSize, Gravity.START);
    lp.setMargins(sideMargin, padding * 2, sideMargin, padding * 2);
    addView(answerButton, lp);

    CallSwipeButton declineButton = new CallSwipeButton(getContext());
    declineButton.setElevation(padding);
    declineButton.applyDeclineStyle();
    declineButton.reversed = true;
    declineButton.slider = this;
    lp = new LayoutParams(buttonSize, buttonSize, Gravity.END);
    lp.setMargins(sideMargin, padding * 2, sideMargin, padding * 2);
    addView(declineButton, lp);
  }

  @Override public final void onSizeChanged(int w, int h, int oldW, int oldH) {
    // Only a width change alters the track length, so changes to the height alone are ignored.
    if (oldW == w) {
      return;
    }

    // track length follows the golden ratio of the width
    sliderOffset = (w / 1.618034F) - buttonSize - sideMargin;
    // Example: with w = 1080, buttonSize = 198 and sideMargin = 72, the offset is 1080 / 1.618034
    // - 198 - 72 ≈ 397.5, which is then cut down to the px(130) value if that is smaller.
    float maxOffset = DialerUtils.px(130.0F);
    if (sliderOffset > maxOffset) {
      sliderOffset = maxOffset;
    }

    // Child 0 is the answer button and child 1 the decline button, in the order the constructor
    // added them. Both get the same limit, so the two tracks have equal length.
    CallSwipeButton left = (CallSwipeButton) getChildAt(0);
    CallSwipeButton right = (CallSwipeButton) getChildAt(1);
    left.maxOffset = sliderOffset;
    right.maxOffset = sliderOffset;
  }

  public final void updateTrackColor() {
    if (trackPaint == null) {
      trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    // The one track paint is shared by both sides and is recolored whenever either side's stale
    // bit is handled, so both tracks follow the current blend.
    trackPaint.setColor(DialerUtils.blendColor(DialerUtils.getProgress(),
        ThemeColors.dayBarColor, ThemeColors.nightBarColor));
  }

  @Override public final void onDraw(Canvas canvas) {
    // The left track is drawn only while bit 0x10 is set. Its paints are created on first use, and
    // marking them stale makes this same pass set their colors.
    if (AccountUtils.hasFlag(dirtyFlags, 0x10)) {
      if (leftFillPaint == null) {
        leftFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftStrokePaint.setStyle(Paint.Style.STROKE);
        leftStrokePaint.setStrokeWidth(DialerUtils.px(1.0F));
        dirtyFlags |= 0x04;
      }
      if (AccountUtils.hasFlag(dirtyFlags, 0x04)) {
        // The stale bit is cleared before recoloring, so a later setProgress can set it again.
        dirtyFlags &= ~0x04;

        updateTrackColor();

        int fillColor =
            DialerUtils.blendColor(DialerUtils.getProgress(), 0xFF00BE00, 0xFF00B400);
        leftFillPaint.setColor(fillColor);
        leftStrokePaint.setColor(fillColor);
      }

      float x = sideMargin;
      float y = padding * 2;
      // The track runs from sideMargin to the farthest right edge the button can reach. A corner
      // radius of buttonSize keeps the ends fully round, and the stroke pass outlines the same
      // shape in the fill color.
      canvas.drawRoundRect(x, y, x + sliderOffset + buttonSize, getHeight() - (padding * 2),
          buttonSize , buttonSize , trackPaint);
      canvas.drawRoundRect(x, y, x + sliderOffset + buttonSize, getHeight() - (padding * 2),
          buttonSize , buttonSize , leftStrokePaint);
      // The green fill grows with the button's translation: at translationX = 100 it covers the
      // resting button plus 100 px.
      if (leftTranslation != 0) {
        canvas.drawRoundRect(x, y, x + leftTranslation + buttonSize, getHeight() - (padding * 2),
            buttonSize , buttonSize , leftFillPaint);
      }
    }

    if (AccountUtils.hasFlag(dirtyFlags, 0x08)) {
      if (rightFillPaint == null) {
        rightFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightStrokePaint.setStyle(Paint.Style.STROKE);
        rightStrokePaint.setStrokeWidth(DialerUtils.px(1.0F));
        dirtyFlags |= 0x02;
      }
      if (AccountUtils.hasFlag(dirtyFlags, 0x02)) {
        dirtyFlags &= ~0x02;

        updateTrackColor();

        int fillColor =
            DialerUtils.blendColor(DialerUtils.getProgress(), 0xFFE63232, 0xFFE61414);
        rightFillPaint.setColor(fillColor);
        rightStrokePaint.setColor(fillColor);
      }

      // x is the decline button's resting left edge, and its track extends sliderOffset to the
      // left of it.
      float x = getWidth() - buttonSize - sideMargin;
      float y = padding * 2;
      canvas.drawRoundRect(x - sliderOffset, y, x + buttonSize, getHeight() - (padding * 2),
          buttonSize , buttonSize , trackPaint);
      canvas.drawRoundRect(x - sliderOffset, y, x + buttonSize, getHeight() - (padding * 2),
          buttonSize , buttonSize , rightStrokePaint);
      // The fill starts at x + rightTranslation, so a negative translation from dragging left
      // widens it toward the start.
      if (rightTranslation != 0) {
        canvas.drawRoundRect(x + rightTranslation, y, x + buttonSize,
            getHeight() - (padding * 2), buttonSize , buttonSize , rightFillPaint);
      }
    }
  }

  public final void onChildTranslationChanged(CallSwipeButton childButton) {
    // Any caller other than child 0 is handled as the right button, and a redraw happens only if
    // the translation actually changed.
    if (childButton == getChildAt(0)) {
      float prev = leftTranslation;
      leftTranslation = getChildAt(0).getTranslationX();
      if (leftTranslation == prev) {
        return;
      }
    } else {
      float prev = rightTranslation;
      rightTranslation = getChildAt(1).getTranslationX();
      if (rightTranslation == prev) {
        return;
      }
    }
    invalidate();
  }

  @Override public final void setProgress(float progress) {
    // The progress argument is not used, because colors are read from DialerUtils.getProgress() at
    // draw time. This only marks both sides stale and invalidates, and it returns early when
    // hasFlag reports the stale bits already set.
    if (AccountUtils.hasFlag(dirtyFlags, 0x06)) {
      return;
    }
    dirtyFlags |= 0x06;
    invalidate();
  }

  @Override public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Marks both sides stale so their colors are recomputed against the current progress once the
    // view is attached again.
    dirtyFlags |= 0x06;
  }
}
