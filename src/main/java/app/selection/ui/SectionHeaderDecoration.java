package app.selection.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import app.dialer.AccountUtils;
import app.dialer.ContactInfo;
import app.dialer.ThemeColors;
import app.ui.dialer.ProgressListener;

public final class SectionHeaderDecoration extends RecyclerView.ItemDecoration implements ProgressListener {
    public final float textX;
    public final float textBaselineOffset;
    public final int headerHeight;
    public final Paint paint;

    public SectionHeaderDecoration() {
        Resources resources = MyApp.instance.getResources();

        this.textX = resources.getDimension(R.dimen.section_letter_start);

        float textSize = resources.getDimension(R.dimen.text_size_medium);

        // Header height and letter baseline are derived from the text size
        float headerHeightPx = (0.9277344f * textSize) * 1.618034f;
        this.textBaselineOffset = 1.171875f * textSize * 0.5f - 0.24414062f * textSize;

        this.headerHeight = (int) headerHeightPx;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint = paint;
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    @Override 
    public final void setProgress(float progress) {
        this.paint.setColor(AccountUtils.blendColor(progress, ThemeColors.accentColor, ThemeColors.accentDark));
    }

    // Reserves header space above the first item of each letter section
    @Override 
    public final void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        SelectionAdapter adapter = (SelectionAdapter) recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 1) {
            return;
        }

        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        ContactInfo current = (ContactInfo) adapter.getItemAt(position);
        char sectionLetter = current.sectionLetter();

        if (position <= 0) {
            if (sectionLetter == '\u0000') {
                return;
            }
        } else {
            ContactInfo previous = (ContactInfo) adapter.getItemAt(position - 1);
            if (sectionLetter == previous.sectionLetter()) {
                return;
            }
        }

        outRect.top = this.headerHeight;
    }

    @Override 
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        SelectionAdapter adapter = (SelectionAdapter) recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 1) {
            return;
        }

        char lastSectionLetter = 0;
        int childCount = recyclerView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            char sectionLetter = ((ContactInfo) adapter.getItemAt(position)).sectionLetter();
            if (sectionLetter == lastSectionLetter) {
                continue;
            }
            float textY = (child.getY() - (this.headerHeight * 0.5f)) + this.textBaselineOffset;
            canvas.drawText(new char[] { sectionLetter }, 0, 1, this.textX, textY, this.paint);
            lastSectionLetter = sectionLetter;
        }
    }
}
