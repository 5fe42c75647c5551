/*
 * Shows one result row in the dial pad: a name line above a number line, drawn by two
 * BoringLayouts that share one TextPaint. setItem fills both texts from a label holder or a call,
 * passing the name through EmojiCompat when it has loaded or registering a one-time callback that
 * redoes it later; relayoutText then rebuilds both layouts for the current width, and
 * onSizeChanged repeats that when the width changes. onDraw and onMeasure use the same fixed
 * multiples of the text sizes, so the row height depends only on sizes and padding, never on the
 * glyphs. setProgress switches the shared paint colour at the 0.8 threshold.
 */
package zendevex.zendevex.views.themed;

import kotlin.math.MathKt;

import app.dialer.AccountUtils;
import app.dialer.DialerUtils;
import app.dialer.LabelHolder;
import app.dialer.RunnableTask;
import app.dialer.ThemeColors;

import androidx.emoji2.text.EmojiCompat;

import app.call.notify.CallTracker;

import app.ui.dialer.DefaultStyles;
import app.ui.dialer.ProgressListener;
import app.ui.dialer.TwoStateColorSpan;

import zendevex.zendevex.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import util.CallUtils;

public final class DialPadItemView extends View implements ProgressListener {
    /**
     * Set when the first EmojiCompat init callback is registered and never cleared, so later
     * setItem calls before loading add no callback; the one callback processes whatever name is
     * current when it fires.
     */
    public boolean callbackRegistered;
    public int state;
    public final float primaryTextSize;
    public final float secondaryTextSize;
    public CharSequence primaryText;
    public CharSequence secondaryText;
    public final TextPaint textPaint;
    /**
     * Metrics are fixed multiples of the text size instead of measured from the font, e.g. a 20px
     * primary size gives ascent -19 and descent 5, keeping the baseline identical for every name.
     */
    public final BoringLayout.Metrics primaryMetrics;
    public final BoringLayout.Metrics secondaryMetrics;
    public final BoringLayout primaryLayout;
    public final BoringLayout secondaryLayout;
    public final EmojiCompat emojiCompat;

    public DialPadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        primaryTextSize = getResources().getDimension(R.dimen.dialpad_primary_text_size);
        secondaryTextSize = DialerUtils.px(13f);
        primaryText = "";
        secondaryText = "";
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setElegantTextHeight(true);
        this.textPaint = textPaint;
        BoringLayout.Metrics primaryRowMetrics = new BoringLayout.Metrics();
        primaryRowMetrics.ascent = -MathKt.roundToInt(0.9277344f * primaryTextSize);
        primaryRowMetrics.bottom = MathKt.roundToInt(0.48828125f * primaryTextSize);
        primaryRowMetrics.descent = MathKt.roundToInt(0.24414062f * primaryTextSize);
        primaryRowMetrics.top = -MathKt.roundToInt(1.2207031f * primaryTextSize);
        primaryRowMetrics.leading = 0;
        primaryMetrics = primaryRowMetrics;
        BoringLayout.Metrics secondaryRowMetrics = new BoringLayout.Metrics();
        secondaryRowMetrics.ascent = -MathKt.roundToInt(0.9277344f * secondaryTextSize);
        secondaryRowMetrics.bottom = MathKt.roundToInt(0.2709961f * secondaryTextSize);
        secondaryRowMetrics.descent = MathKt.roundToInt(0.24414062f * secondaryTextSize);
        secondaryRowMetrics.top = -MathKt.roundToInt(1.0561523f * secondaryTextSize);
        secondaryRowMetrics.leading = 0;
        secondaryMetrics = secondaryRowMetrics;
        TextPaint paint = this.textPaint;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // Both layouts start empty at zero width and are reused by replaceOrMake in relayoutText;
        // the primary one includes font padding, the secondary one does not.
        primaryLayout = new BoringLayout("", paint, 0, alignment, 1.0f, 1.0f, primaryMetrics, true, null, 0);
        secondaryLayout = new BoringLayout("", paint, 0, alignment, 1.0f, 1.0f, secondaryMetrics, false, null, 0);
        emojiCompat = EmojiCompat.get();
    }

    /**
     * Callback targets: each runs the current name through EmojiCompat, rebuilds the layouts and
     * redraws; the label and call variants do the same work.
     */
    public static void refreshLabelItemName(DialPadItemView view) {
        view.primaryText = view.emojiCompat.process(view.primaryText);
        view.relayoutText();
        view.invalidate();
    }

    public static void refreshCallItemName(DialPadItemView view) {
        view.primaryText = view.emojiCompat.process(view.primaryText);
        view.relayoutText();
        view.invalidate();
    }

    /**
     * A width of 0 means the view has no size yet, so nothing is built; onSizeChanged calls this
     * again once a width exists.
     */
    public void relayoutText() {
        int width = getWidth();
        if (width == 0) {
            return;
        }

        int paddingEnd = getPaddingEnd();
        // The shared paint's size is set right before each layout is built, and onDraw sets it
        // again before each draw, since one paint serves both lines.
        textPaint.setTextSize(primaryTextSize);
        int maxWidth = width - paddingEnd;
        // The name is ellipsized at its end, while the number is ellipsized at its start so its
        // last digits stay visible.
        primaryLayout.replaceOrMake(primaryText, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, primaryMetrics, true, TextUtils.TruncateAt.END, maxWidth);
        textPaint.setTextSize(secondaryTextSize);
        secondaryLayout.replaceOrMake(secondaryText, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, secondaryMetrics, false, TextUtils.TruncateAt.START, maxWidth);
    }

    @Override
    public void setProgress(float progress) {
        // One shared paint means a single colour change recolours both name and number; invalidate
        // runs only when the state actually changes.
        if (state != 2 && progress < 0.8f) {
            state = 2;
            textPaint.setColor(ThemeColors.dayTextColor);
            invalidate();
        } else if (state != 1 && progress >= 0.8f) {
            state = 1;
            textPaint.setColor(ThemeColors.nightTextColor);
            invalidate();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the current theme progress on attach, so the row has a colour before its first
        // draw.
        setProgress(DialerUtils.getProgress());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Shifts down by the top padding minus 0.293 of the primary size before the name, then
        // 1.709 of the primary size for the number line; with a 20px size that is up 5.86, then
        // down 34.18.
        canvas.translate(0.0f, ((float) getPaddingTop()) - 0.29296875f * primaryTextSize);
        boolean hasPrimaryText = primaryText.length() > 0;
        TextPaint paint = textPaint;
        if (hasPrimaryText) {
            paint.setTextSize(primaryTextSize);
            primaryLayout.draw(canvas);
        }
        canvas.translate(0.0f, 1.7089844f * primaryTextSize);
        // An empty text is skipped, but the translate above still runs, so the number line keeps
        // its position even without a name.
        if (secondaryText.length() > 0) {
            paint.setTextSize(secondaryTextSize);
            secondaryLayout.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the same vertical offsets used in onDraw plus about 1.33 lines of
        // secondary text; the width is the one the parent offers.
        int measuredHeight = (int) (secondaryTextSize * 1.3271484f + (1.7089844f * primaryTextSize + (((float) getPaddingTop()) - 0.29296875f * primaryTextSize + ((float) getPaddingBottom()))));
        // With a 20px primary size, 13px secondary size and no padding, the height is -5.86 +
        // 34.18 + 17.25 = 45.57, truncated to 45.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), measuredHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change affects the layouts, since ellipsizing depends on width while height
        // is fixed by onMeasure.
        if (w != oldw) {
            relayoutText();
        }
    }

    public void setItem(LabelHolder item) {
        CharSequence textToAdd;
        String name = item.info.displayName;
        // Once loaded (state 1) the transformer can be applied now; otherwise the raw text is shown
        // and a callback is posted.
        if (emojiCompat.getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            primaryText = emojiCompat.process(name);
        } else {
            primaryText = name;
            // Transformer not ready: register a single callback that transforms the text later.
            if (!callbackRegistered) {
                callbackRegistered = true;
                EmojiCompat.get().registerInitCallback(new RunnableTask(() -> {
                    refreshLabelItemName(this);
                }));
            }
        }
        // highlight holds start and end indices into the number; they must lie within it, since
        // setSpan throws for a range outside the text.
        int[] highlight = item.highlight;
        String number = item.number;
        // Without a highlight the number is shown plain; with one, highlight[0] to highlight[1] get
        // the style span.
        if (highlight == null) {
            textToAdd = number;
        } else {
            SpannableString spannableString = new SpannableString(number);
            int defaultFlag = TwoStateColorSpan.defaultFlag;
            spannableString.setSpan(DefaultStyles.DEFAULT_STYLE, highlight[0], highlight[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textToAdd = spannableString;
        }
        secondaryText = textToAdd;
        relayoutText();
    }

    public void setItem(CallTracker call) {
        if (emojiCompat.getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            primaryText = emojiCompat.process(call.getDisplayName());
        } else {
            primaryText = call.getDisplayName();
            if (!callbackRegistered) {
                callbackRegistered = true;
                EmojiCompat.get().registerInitCallback(new RunnableTask(() -> {
                    refreshCallItemName(this);
                }));
            }
        }
        // The number is formatted together with its extension, then decorated for the call; a null
        // result leaves the number line empty.
        CharSequence number = CallUtils.decorate(call, AccountUtils.formatNumber(call.number, call.extension));
        this.secondaryText = (number == null) ? "" : number;
        relayoutText();
    }
}
