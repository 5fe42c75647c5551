/*
 * Lays out a phone keypad grid. On each size change it picks a row height, a shared text size and
 * whether letter labels need a line of their own, pushes these to the twelve DialPadButton2 keys
 * and precomputes the separator lines. onDraw then only strokes those lines, whose color
 * setProgress blends between the theme's day and night line colors. Touch downs near the left or
 * right edge are taken before children see them.
 */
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

public final class ConstraintLayoutDialPad extends ConstraintLayout implements ProgressListener {
  public final Paint linePaint = new Paint();
  public final float strokeInset;
  /**
   * Seven segments of four floats each (x0, y0, x1, y1), as Canvas.drawLines expects: two vertical
   * and five horizontal.
   */
  public final float[] lineCoords = new float[16 + 12];

  public ConstraintLayoutDialPad(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);

    // Width of the edge bands in which onInterceptTouchEvent takes touch downs.
    this.strokeInset = getResources().getDimension(R.dimen.dialer_corner_radius);

    linePaint.setStrokeWidth(AccountUtils.dpToPx(0.54F));
  }

  @Override public final void onSizeChanged(int w, int h, int oldW, int oldH) {
    float rowHeight;
    int startY;
    // Expects at least one child. With a header the grid gets five rows below it, and without one
    // four rows fill the whole height. For example, h = 1000 with a header dimension of 150 gives
    // min(166, 150) = 150 and rows of 170; without a header the rows are 250.
    if (getChildAt(0).getId() == R.id.dialpad_header) {
      int headerHeight = Math.min(h / 6,
          getResources().getDimensionPixelSize(R.dimen.dialer_button_line_height)
      );
      startY = headerHeight;
      rowHeight = (h - headerHeight) / 5F;

    } else {
      startY = 0;
      rowHeight = (h / 4F);
    }

    // Example: rows of 250 px give text of 167.5 px.
    float textSize = rowHeight * 0.67F;

    DialPadButton2 key1 = findViewById(R.id.dialpad_key1);
    key1.setTextSize(textSize);

    int colSpace = w / 3;
    boolean twoLineMode;
    {
      float digitWidth = key1.primaryPaint.measureText("8", 0, 1);

      // width of the widest letter group, measured with the actual font
      float maxTextWidth = key1.secondaryPaint.measureText("WXYQ", 0, 4);

      // Estimated width for digit and letters on one line. For example, colSpace = 360, digitWidth
      // = 100 and maxTextWidth = 150 give 38 + 230 + 150 = 418, which is more than 359, so
      // two-line mode is chosen.
      float fullWidth = 0.38F * digitWidth + (0.5F * (colSpace + digitWidth) + maxTextWidth);
      twoLineMode = fullWidth > colSpace - DialerUtils.px(1.0F);
    }

    // letters that don't fit beside the digit get the height of a text line reserved
    if (!twoLineMode) {
      key1.textSizeDelta = 0;
    } else {
      Rect bounds = new Rect();
      key1.secondaryPaint.getTextBounds("WXYQ", 0, 4, bounds);
      // The letter group's measured height becomes the extra space each key reserves. The value
      // from key1 is copied to every other key, so all keys share one layout.
      key1.textSizeDelta = bounds.height();
    }

    int textSizeDelta = key1.textSizeDelta;

    DialPadButton2 key2 = findViewById(R.id.dialpad_key2);
    key2.setTextSize(textSize);
    key2.textSizeDelta = textSizeDelta;
    DialPadButton2 key3 = findViewById(R.id.dialpad_key3);
    key3.setTextSize(textSize);
    key3.textSizeDelta = textSizeDelta;
    DialPadButton2 key4 = findViewById(R.id.dialpad_key4);
    key4.setTextSize(textSize);
    key4.textSizeDelta = textSizeDelta;
    DialPadButton2 key5 = findViewById(R.id.dialpad_key5);
    key5.setTextSize(textSize);
    key5.textSizeDelta = textSizeDelta;
    DialPadButton2 key6 = findViewById(R.id.dialpad_key6);
    key6.setTextSize(textSize);
    key6.textSizeDelta = textSizeDelta;
    DialPadButton2 key7 = findViewById(R.id.dialpad_key7);
    key7.setTextSize(textSize);
    key7.textSizeDelta = textSizeDelta;
    DialPadButton2 key8 = findViewById(R.id.dialpad_key8);
    key8.setTextSize(textSize);
    key8.textSizeDelta = textSizeDelta;
    DialPadButton2 key9 = findViewById(R.id.dialpad_key9);
    key9.setTextSize(textSize);
    key9.textSizeDelta = textSizeDelta;
    DialPadButton2 key0 = findViewById(R.id.dialpad_key0);
    key0.setTextSize(textSize);
    key0.textSizeDelta = textSizeDelta;
    DialPadButton2 keyStar = findViewById(R.id.dialpad_keyStar);
    keyStar.setTextSize(textSize);
    keyStar.textSizeDelta = textSizeDelta;
    DialPadButton2 keyPound = findViewById(R.id.dialpad_keyPound);
    keyPound.setTextSize(textSize);
    keyPound.textSizeDelta = textSizeDelta;

    float[] coords = lineCoords;

    // two vertical column separators
    float separatorX = w / 3F;
    coords[0] = separatorX;
    coords[1] = startY;
    coords[2] = separatorX;
    coords[3] = h;
    coords[4] = 2 * separatorX;
    coords[5] = startY;
    coords[6] = 2 * separatorX;
    coords[7] = h;

    // five horizontal row separators; the outer ones move inside the view without a header
    float wh = rowHeight;
    // Half the stroke width, used to pull edge lines inward so the view bounds don't clip their
    // stroke.
    float halfStroke = 0.5f * linePaint.getStrokeWidth();

    // Without a header the top line sits at halfStroke. With a header it marks the header's bottom
    // edge.
    float lineY = startY == 0 ? startY + halfStroke : startY;
    coords[8] = 0;
    coords[9] = lineY;
    coords[10] = w;
    coords[11] = lineY;
    coords[12] = 0;
    coords[13] = startY + wh;
    coords[14] = w;
    coords[15] = startY + wh;
    lineY = startY + 2 * wh;
    coords[16] = 0;
    coords[17] = lineY;
    coords[18] = w;
    coords[19] = lineY;
    lineY = startY + 3 * wh;
    coords[20] = 0;
    coords[21] = lineY;
    coords[22] = w;
    coords[23] = lineY;

    // Without a header the last line is pulled in from the bottom edge. With a header it is the
    // separator after the fourth of five rows, and the bottom edge gets no line.
    lineY = startY == 0 ? h - halfStroke : startY + 4 * wh;
    coords[24] = 0;
    coords[25] = lineY;
    coords[26] = w;
    coords[27] = lineY;
  }

  @Override public final void onDraw(Canvas canvas) {
    // Draws all seven segments in one call with the current line paint. Only onSizeChanged fills
    // the array.
    canvas.drawLines(lineCoords, 0, lineCoords.length, linePaint);
  }

  @Override public final boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // Returning true on ACTION_DOWN keeps the gesture from children, so presses within
      // strokeInset of either side edge go to this layout's own onTouchEvent.
      if (ev.getX() < strokeInset || ev.getX() > getWidth() - strokeInset) {
        return true;
      }
    }

    return super.onInterceptTouchEvent(ev);
  }

  @Override public final void setProgress(float progress) {
    // The line color follows progress between the day and night colors, then the grid is redrawn.
    linePaint.setColor(DialerUtils.blendColor(progress, ThemeColors.dayLineColor, ThemeColors.nightLineColor));
    invalidate();
  }

  @Override public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // In the layout editor a fixed light line color is used instead of reading the runtime
    // progress.
    if (isInEditMode()) {
      linePaint.setColor(AndroidCompat.getColor(getContext(), R.color.dialerLight_line));
    } else {
      setProgress(DialerUtils.getProgress());
    }
  }
}
