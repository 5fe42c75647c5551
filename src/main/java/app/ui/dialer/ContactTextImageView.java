/*
 * Draws the contact's display name over the base contact image. A centred StaticLayout is built
 * lazily in onDraw and cached until the text, size or path is reset. The text is first fitted into
 * a square box sized from the avatar parameters, then run through EmojiCompat once that library
 * has loaded. If it has not loaded, each view registers one init callback.
 */
package app.ui.dialer;

import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.ContactInfo;
import app.dialer.RunnableTask;

import app.selection.ui.TextEllipsizer;

import app.tasks.TaskRunner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.emoji2.text.EmojiCompat;

import zendevex.zendevex.views.themed.ContactImageView;

/**
 * Contact image that draws the contact's name centred over the picture; records without a name
 * show no text.
 */
public class ContactTextImageView extends ContactImageView {

    public String text;
    public StaticLayout textLayout;
    public TextPaint textPaint;
    /**
     * Set when the init callback is registered and never cleared here, so each view registers at
     * most once.
     */
    public boolean callbackPosted;

    public final EmojiCompat textFilter = EmojiCompat.get();

    public ContactTextImageView(Context context) {
        super(context);
    }

    private TextPaint getPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(0xFFFFFFFF);
        }
        return textPaint;
    }

    private void setText(String text) {
        this.text = text;
        this.textLayout = null;
    }

    @Override
    public void setFromRecord(ContactInfo record) {
        // The text is stored, and its old layout dropped, before the base class applies the
        // record.
        setText(record.displayName);
        super.setFromRecord(record);
    }

    @Override
    public void resetPath() {
        clipPath = null;
        // Dropping the layout together with the clip path makes the next onDraw rebuild it.
        textLayout = null;
    }

    @Override
    public Drawable getTileIcon() {
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = this.text;
        if (text != null && text.length() != 0) {
            StaticLayout textLayout = this.textLayout;
            if (textLayout == null) {
                int size = getWidth();
                // Falls back to the avatar-round settings for this view's type when the view has
                // no params of its own.
                int[] params = getParams();
                if (params == null) {
                    params = AppSettings.getAvatarRoundList(getType());
                }
                int adjustedSize = AccountUtils.computeTextSize(params, size);

                // adjustedSize serves as both width and height of the box the text is fitted into,
                // while the layout below spans the full view width.
                CharSequence fittedText = TextEllipsizer.fitText(adjustedSize, adjustedSize, getPaint(), this.text);

                if (textFilter.getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                    fittedText = textFilter.process(fittedText);
                } else {
                    // register a one-time callback with the text filter
                    if (!callbackPosted) {
                        callbackPosted = true;
                        TaskRunner task = new TaskRunner(24, this);
                        EmojiCompat.get().registerInitCallback(new RunnableTask(task));
                    }
                }

                // StaticLayout.Builder exists only from API 23; older versions use the constructor
                // with the same spacing, padding and alignment.
                if (Build.VERSION.SDK_INT >= 23) {
                    textLayout = StaticLayout.Builder.obtain(fittedText, 0, fittedText.length(), getPaint(), size)
                        .setLineSpacing(1.0f, 1.0f)
                        .setIncludePad(false)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER)
                        .build();
                } else {
                    textLayout = new StaticLayout(fittedText, getPaint(), size, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
                }
                this.textLayout = textLayout;
            }
            // Centres the text vertically: height 200 and layout height 40 give offsetY 80.
            float offsetY = (getHeight() - textLayout.getHeight()) * 0.5f;
            canvas.translate(0f, offsetY);
            textLayout.draw(canvas);
            // Shifting back leaves the canvas unmoved for drawing done afterwards, such as the
            // overlay in SelectableContactImageView.
            canvas.translate(0f, -offsetY);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The width drives both the fitted size and the layout width, so a resize forces a
        // rebuild.
        textLayout = null;
    }
}
