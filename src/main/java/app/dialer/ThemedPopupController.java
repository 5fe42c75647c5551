/*
 * Shows a list of MenuEntry items as a dropdown PopupMenuWindow under an anchor view, with rows
 * supplied by a ChipAdapter over this controller. The constructor creates the window and registers
 * this object as a lifecycle observer and as a global layout listener on the anchor's root view.
 * Each layout pass calls showPopup, which shows the popup the first time and later only refits its
 * height, or dismisses it once the anchor leaves the window. onStop and onDestroy dismiss it.
 * onDismiss undoes both registrations and drops every reference, after which showPopup returns at
 * once.
 */
package app.dialer;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import androidx.collection.ObjectList;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import compat.AndroidCompat;
import reporting.ErrorReporter;
import app.selection.ui.ThemedActivity;
import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

public final class ThemedPopupController implements PopupWindow.OnDismissListener, ViewTreeObserver.OnGlobalLayoutListener,
    DefaultLifecycleObserver {

    public ObjectList items;
    public View anchorView;
    /**
     * Receives the entry chosen by a row click and is cleared on dismiss.
     */
    public OnItemActionListener listener;

    public PopupMenuWindow popup;
    public LifecycleOwner lifecycleOwner;
    /**
     * Optional extra callback, cast to PopupWindow.OnDismissListener and called from onDismiss.
     */
    public Object dismissListener;

    public RecyclerView recyclerView;

    public final ColorStateList titleColor;
    public final ColorStateList checkColor;

    public final int minPopupWidth;
    public final int minItemHeight;
    public final int itemPadding;
    public final float textSize;

    // lifecycle observer

    @Override
    public final void onStart(LifecycleOwner owner) {

    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        dismissPopup();
    }

    @Override
    public final void onPause(LifecycleOwner owner) {

    }

    public final void dismissPopup() {
        PopupMenuWindow popupWindow = popup;
        if (popupWindow == null) {

        }
        else {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            else {
                // When the window is not showing, onDismiss is called here directly so the
                // registrations are still removed and the references dropped, and the case is
                // reported.
                popupWindow.dismiss();
                onDismiss();
                ErrorReporter.getInstance().report(new Exception("ThemedPopup dismiss not showing"));
            }
        }
    }

    @Override
    public final void onResume(LifecycleOwner owner) {

    }

    @Override
    public final void onCreate(LifecycleOwner owner) {

    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        dismissPopup();
    }

    // OnDismissListener

    @Override
    public final void onDismiss() {
        // Needs anchorView and lifecycleOwner still set. Both are nulled below, so this can run
        // only once.
        anchorView.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        lifecycleOwner.getLifecycle().removeObserver(this);

        popup = null;
        lifecycleOwner = null;
        anchorView = null;
        recyclerView = null;
        if (dismissListener != null) {
            ((PopupWindow.OnDismissListener)dismissListener).onDismiss();
        }
        this.dismissListener = null;
        listener = null;
    }

    // OnGlobalLayoutListener

    @Override
    public final void onGlobalLayout() {
        showPopup(0, 0);
    }

    public final int getMaxPopupHeight() {
        int listHeight = 0;

        // The cap is the height available to the popup at the anchor with a y offset of 0.
        int maxHeight = popup.getMaxAvailableHeight(anchorView, listHeight);

        ObjectList elements = this.items;
        int size = elements._size;
        int height;
        compute: {
            if (size != 0) {
                int rowHeight = MyApp.appContext.getResources().getDimensionPixelSize(R.dimen.popup_row_height);

                // Adds one fixed row height per item and stops at the cap. With 48 px rows and a
                // 200 px cap, five items reach 240 and give 200, three items give 144, and an
                // empty list gives 0.
                for (int index = 0; index < size; ++index) {
                    listHeight += rowHeight;
                    if (listHeight >= maxHeight) {
                        height = maxHeight;
                        break compute;
                    }
                }
            }

            height = listHeight;
        }

        return height;
    }

    public final void showPopup(int offsetLeft, int offsetTop) {
        View anchorView = this.anchorView;
        if (anchorView == null) {
            return;
        }
        PopupMenuWindow popupWindow = this.popup;
        if (popupWindow == null) {
            return;
        }
        // This runs again on every layout pass while the popup is showing, so here only the height
        // is refitted; a width of -1 keeps the current width.
        if (popupWindow.isShowing()) {
            if (!anchorView.isAttachedToWindow()) {
                dismissPopup();
            } else {
                int height = getMaxPopupHeight();
                // A negative height is passed as -1, which update reads as keeping the current
                // height.
                if (height < 0) {
                    height = -1;
                }
                popupWindow.update(-1, height);
            }
            return;
        }

        if (!anchorView.isAttachedToWindow()) {
            dismissPopup();
            return;
        }

        this.recyclerView = new RecyclerView(anchorView.getContext(), null);
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // The anchor's context must be a ThemedActivity. Its RecyclerView pool is created once and
        // shared by that activity's popups, keeping up to 6 recycled views of type 0.
        ThemedActivity activity = (ThemedActivity)anchorView.getContext();

        if (activity.sharedViewPool == null) {
            RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
            pool.setMaxRecycledViews(0, 6);
            activity.sharedViewPool = pool;
        }
        recyclerView.setRecycledViewPool(activity.sharedViewPool);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(anchorView.getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(new ChipAdapter(this));

        Rect frame = new Rect();
        View rootView = anchorView.getRootView();
        rootView.getWindowVisibleDisplayFrame(frame);

        ObjectList elements = this.items;
        // The width is capped at 80% of the visible window frame, so a frame 1080 px wide gives
        // 864 px.
        int maxWidth = (int)((float)frame.width() * 0.8F);
        int minWidth = this.minPopupWidth;

        // widest entry, or the full maximum once an entry does not fit
        measure: {
            if (maxWidth >= minWidth) {

                int iconSize = AccountUtils.dpToPx(24.0F);
                int checkSize = AccountUtils.dpToPx(32.0F);
                Paint textPaint = new Paint();
                textPaint.setTextSize(this.textSize);
                int padding = this.itemPadding;

                int sidePadding = padding * 2;
                Object[] entries = elements.content;

                int count = elements._size;

                for (int i = 0; i < count; i++) {

                    MenuEntry item = (MenuEntry)entries[i];
                    CharSequence label = item.label;
                    int labelWidth = (int) textPaint.measureText(label, 0, label.length());
                    // Row width is the label plus padding on both sides. Padding and a 24 dp icon
                    // are added when there is an icon, and 32 dp when the entry can be checked. A
                    // 200 px label with 16 px padding and no icon or check needs 232 px.
                    int width = labelWidth + sidePadding;
                    if (item.iconRes != 0) {
                        width += padding + iconSize;
                    }
                    if (item.checked != null) {
                        width += checkSize;
                    }
                    // The widest entry so far raises minWidth. An entry as wide as the cap ends
                    // the measuring, and the popup takes the full cap.
                    if (width > minWidth) {
                        if (width >= maxWidth) {
                            break measure;
                        }

                        minWidth = width;
                    }
                }
            }

            // Reached when every entry fits, or at once when the cap is below minPopupWidth; in
            // that case the minimum wins over the 80% cap.
            maxWidth = minWidth;
        }

        popupWindow.setWidth(maxWidth);
        popupWindow.setHeight(getMaxPopupHeight());

        recyclerView = this.recyclerView;
        popupWindow.setContentView(recyclerView);
        popupWindow.showAsDropDown(anchorView, offsetLeft, offsetTop);
    }

    public ThemedPopupController(LifecycleOwner owner, View anchor, ObjectList items, OnItemActionListener listener) {
        lifecycleOwner = owner;
        anchorView = anchor;
        this.items = items;
        this.listener = listener;

        PopupMenuWindow popupWindow = new PopupMenuWindow(anchor);
        popupWindow.setOnDismissListener(this);

        this.popup = popupWindow;
        owner.getLifecycle().addObserver(this);
        // The constructor does not show the window. The next global layout of the root view calls
        // showPopup(0, 0), which shows it.
        anchor.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Sizes and colors are read once from the anchor's resources at construction.
        Resources resources = anchor.getResources();
        this.minItemHeight = resources.getDimensionPixelSize(R.dimen.row_min_height);
        this.textSize = resources.getDimension(R.dimen.popup_text_size);
        this.itemPadding = resources.getDimensionPixelSize(R.dimen.margin_normal);

        this.minPopupWidth = resources.getDimensionPixelSize(R.dimen.popup_min_width);
        this.titleColor = AndroidCompat.getColorStateList(anchor.getContext(), R.color.popup_text_normal);
        this.checkColor = AndroidCompat.getColorStateList(anchor.getContext(), R.color.popup_text_active);
    }

}
