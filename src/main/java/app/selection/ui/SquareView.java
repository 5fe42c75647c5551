/*
 * View that sizes itself as a square in mode 0 and reports no system UI visibility flags in mode
 * 1; any other mode measures as a plain View. The attribute-set constructor always uses mode 0.
 */
package app.selection.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SquareView extends View
{
    public final int mode;
    
    public SquareView(final Context context, final int mode) {
        super(context);
        this.mode = mode;
    }
    
    public SquareView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.mode = 0;
    }
    
    @Override
    public int getWindowSystemUiVisibility() {
        // Mode 1 reports 0 regardless of the window's flags.
        if (this.mode == 1) {
            return 0;
        }
        return super.getWindowSystemUiVisibility();
    }
    
    // In mode 0 the view measures itself as a square of the smaller available side
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        switch (this.mode) {
            default: {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            case 0: {
                final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
                final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int side;
                if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                    // Both sides fixed: the smaller wins, so 300 by 200 gives 200 by 200.
                    side = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
                }
                else if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.AT_MOST) {
                    // Fixed width limited by a height cap: width 300 with height at most 250 gives
                    // 250; with at most 400 it stays 300.
                    side = View.MeasureSpec.getSize(widthMeasureSpec);
                    final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
                    if (heightSize < side) {
                        side = heightSize;
                    }
                }
                else if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.EXACTLY) {
                    // Same rule with the axes swapped: the fixed height is capped by the width
                    // limit.
                    final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                    side = View.MeasureSpec.getSize(heightMeasureSpec);
                    if (widthSize < side) {
                        side = widthSize;
                    }
                }
                else if (widthMode == View.MeasureSpec.EXACTLY) {
                    side = View.MeasureSpec.getSize(widthMeasureSpec);
                }
                else if (heightMode == View.MeasureSpec.EXACTLY) {
                    side = View.MeasureSpec.getSize(heightMeasureSpec);
                }
                else if (widthMode == View.MeasureSpec.AT_MOST) {
                    side = View.MeasureSpec.getSize(widthMeasureSpec);
                }
                else if (heightMode == View.MeasureSpec.AT_MOST) {
                    side = View.MeasureSpec.getSize(heightMeasureSpec);
                }
                else {
                    // Both sides unspecified gives a 0 by 0 view.
                    side = 0;
                }
                this.setMeasuredDimension(side, side);
                return;
            }
        }
    }
}
