/*
 * Draws a selection overlay above the contact image and name while the view is selected. The
 * overlay is created on first selection and kept afterwards. Its progress is set from the theme
 * when the view is selected, and follows progress changes while the view stays selected.
 */
package app.ui.dialer;

import app.dialer.AccountUtils;

import app.widget.decor.SelectionOverlay;

import android.content.Context;
import android.graphics.Canvas;

public final class SelectableContactImageView extends ContactTextImageView {

    public SelectionOverlay selectionOverlay;

    public SelectableContactImageView(Context context) {
        super(context);
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        // Progress changes that arrive while the view is unselected skip the overlay; setSelected
        // brings it up to date on the next selection.
        if (isSelected()) {
            selectionOverlay.setProgress(progress);
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            selectionOverlay.draw(canvas);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            if (selectionOverlay == null) {
                selectionOverlay = new SelectionOverlay();
            }
            selectionOverlay.setProgress(AccountUtils.getThemeProgress());
        }
    }
}
