package zendevex.zendevex.views.themed;

import app.dialer.AccountUtils;
import app.dialer.DialerUtils;
import app.dialer.ThemeColors;

import compat.AndroidCompat;

import app.ui.dialer.ProgressListener;

import zendevex.zendevex.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Dial pad container that draws the grid lines between its twelve keys and shares one text size
 * across all of them.
 */
public final class ConstraintLayoutDialPad extends ConstraintLayout implements ProgressListener {
  public final Paint linePaint = new Paint();
  public final float strokeInset;
  /**
   * Seven lines of four coordinates each: two vertical column separators and five horizontal row
   * separators.
   */
  public final float[] lineCoords = new float[16 + 12];

  public ConstraintLayoutDialPad(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);

    this.strokeInset = getResources().getDimension(R.dimen.dialer_corner_radius);

    linePaint.setStrokeWidth(AccountUtils.dpToPx(0.54F));
  }

  @Override public final void onSizeChanged(int w, int h, int oldW, int oldH) {
    float rowHeight;
    int startY;
    // With a header as the first child, the top strip is reserved for it and the keys share the
    // rest in five rows; without one, four equal rows fill the height.
    if (getChildAt(0).getId() == R.id.dialpad_header) {
      // The header strip is at most a sixth of the height, so on short views the key rows keep
      // most of the space.
      int lineOffset = Math.min(h / 6,
          getResources().getDimensionPixelSize(R.dimen.dialer_button_line_height)
      );
      startY = lineOffset;
      rowHeight = (h - lineOffset) / 5F;

    } else {
      startY = 0;
      rowHeight = (h / 4F);
    }

    float textSize = rowHeight * 0.67F;

    DialPadButton2 _1 = findViewById(R.id.dialpad_key1);
    _1.setTextSize(textSize);

    int colSpace = w / 3;
    boolean twoLineMode;
    {
      float digitWidth = _1.primaryPaint.measureText("8", 0, 1);

      // width of the widest letter group, measured with the actual font
      float maxTextWidth = _1.secondaryPaint.measureText("WXYQ", 0, 4);

      // Estimates the width of a key laid out on one line: the digit centered in the column, a gap
      // of 0.38 digit widths, then the widest letter group.
      float fullWidth = 0.38F * digitWidth + (0.5F * (colSpace + digitWidth) + maxTextWidth);
      // The one-pixel margin treats a near fit as not fitting, so letters are not clipped at the
      // column edge.
      twoLineMode = fullWidth > colSpace - DialerUtils.px(1.0F);
    }

    // letters that don't fit beside the digit get the height of a text line reserved
    if (!twoLineMode) {
      _1.textSizeDelta = 0;
    } else {
      Rect bounds = new Rect();
      _1.secondaryPaint.getTextBounds("WXYQ", 0, 4, bounds);
      _1.textSizeDelta = bounds.height();
    }

    // Key 1's measurements stand for every key; the other eleven copy its delta instead of
    // measuring again.
    int inset = _1.textSizeDelta;

    DialPadButton2 _2 = findViewById(R.id.dialpad_key2);
    _2.setTextSize(textSize);
    _2.textSizeDelta = inset;
    DialPadButton2 _3 = findViewById(R.id.dialpad_key3);
    _3.setTextSize(textSize);
    _3.textSizeDelta = inset;
    DialPadButton2 _4 = findViewById(R.id.dialpad_key4);
    _4.setTextSize(textSize);
    _4.textSizeDelta = inset;
    DialPadButton2 _5 = findViewById(R.id.dialpad_key5);
    _5.setTextSize(textSize);
    _5.textSizeDelta = inset;
    DialPadButton2 _6 = findViewById(R.id.dialpad_key6);
    _6.setTextSize(textSize);
    _6.textSizeDelta = inset;
    DialPadButton2 _7 = findViewById(R.id.dialpad_key7);
    _7.setTextSize(textSize);
    _7.textSizeDelta = inset;
    DialPadButton2 _8 = findViewById(R.id.dialpad_key8);
    _8.setTextSize(textSize);
    _8.textSizeDelta = inset;
    DialPadButton2 _9 = findViewById(R.id.dialpad_key9);
    _9.setTextSize(textSize);
    _9.textSizeDelta = inset;
    DialPadButton2 _0 = findViewById(R.id.dialpad_key0);
    _0.setTextSize(textSize);
    _0.textSizeDelta = inset;
    DialPadButton2 _star = findViewById(R.id.dialpad_keyStar);
    _star.setTextSize(textSize);
    _star.textSizeDelta = inset;
    DialPadButton2 _hex = findViewById(R.id.dialpad_keyPound);
    _hex.setTextSize(textSize);
    _hex.textSizeDelta = inset;

    float[] lc = lineCoords;

    // two vertical column separators
    float wx = w / 3F;
    lc[0] = wx;
    lc[1] = startY;
    lc[2] = wx;
    lc[3] = h;
    lc[4] = 2 * wx;
    lc[5] = startY;
    lc[6] = 2 * wx;
    lc[7] = h;

    // five horizontal row separators; the outer ones move inside the view without a header
    float wh = rowHeight;
    float ofs = 0.5f * linePaint.getStrokeWidth();

    // Without a header the top line sits at y=0, so it is moved down by half the stroke width to
    // keep the whole stroke inside the view; e.g. a 2px stroke is drawn at y=1.
    float mid = startY == 0 ? startY + ofs : startY;
    lc[8] = 0;
    lc[9] = mid;
    lc[10] = w;
    lc[11] = mid;
    lc[12] = 0;
    lc[13] = startY + wh;
    lc[14] = w;
    lc[15] = startY + wh;
    mid = startY + 2 * wh;
    lc[16] = 0;
    lc[17] = mid;
    lc[18] = w;
    lc[19] = mid;
    mid = startY + 3 * wh;
    lc[20] = 0;
    lc[21] = mid;
    lc[22] = w;
    lc[23] = mid;

    // The bottom line is moved up by half a stroke for the same reason, when there is no header.
    mid = startY == 0 ? h - ofs : startY + 4 * wh;
    lc[24] = 0;
    lc[25] = mid;
    lc[26] = w;
    lc[27] = mid;
  }

  @Override public final void onDraw(Canvas canvas) {
    canvas.drawLines(lineCoords, 0, lineCoords.length, linePaint);
  }

  @Override public final boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // Touches starting inside the rounded-corner band at either side are taken by the container,
      // so no key receives presses near the edge.
      if (ev.getX() < strokeInset || ev.getX() > getWidth() - strokeInset) {
        return true;
      }
    }

    return super.onInterceptTouchEvent(ev);
  }

  @Override public final void setProgress(float progress) {
    linePaint.setColor(DialerUtils.blendColor(progress, ThemeColors.dayLineColor, ThemeColors.nightLineColor));
    invalidate();
  }

  @Override public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Theme state is not available in the layout editor, so a fixed light line color is used
    // there.
    if (isInEditMode()) {
      linePaint.setColor(AndroidCompat.getColor(getContext(), R.color.dialerLight_line));
    } else {
      setProgress(DialerUtils.getProgress());
    }
  }
}
