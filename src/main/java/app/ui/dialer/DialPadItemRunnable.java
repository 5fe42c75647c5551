package app.ui.dialer;

import zendevex.zendevex.views.themed.DialPadItemView;

/**
 * Posted task that refreshes a dial pad item's labels; kind 0 picks refreshLabelItemName, any other
 * value refreshCallItemName.
 */
public final class DialPadItemRunnable implements Runnable {

    public final int kind;
    public final DialPadItemView item;

    public DialPadItemRunnable(DialPadItemView item, int kind) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                DialPadItemView.refreshLabelItemName(item);
                break;
            default:
                DialPadItemView.refreshCallItemName(item);
                break;
        }
    }
}
