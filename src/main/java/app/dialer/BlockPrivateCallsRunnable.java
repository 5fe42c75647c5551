/*
 * Applies a change to the private-number blocking setting selected by an action code, writing the
 * setting and then refreshing call blocking.
 */
package app.dialer;

import zendevex.zendevex.MyApp;

public final class BlockPrivateCallsRunnable implements Runnable {

    public final int action;

    public BlockPrivateCallsRunnable(int action) {
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            // Action 0 turns the setting off; actions 2 and 3 turn it on and differ only in the
            // flag passed to updateCallBlocking.
            case 0:
                DialerUtils.writeSetting(MyApp.appContext, "block_private_number_calls_setting", false);
                DialerUtils.updateCallBlocking(false);
                break;
            // Action 1 and any unknown code change nothing.
            case 1:
            default:
                break;
            case 2:
                DialerUtils.writeSetting(MyApp.appContext, "block_private_number_calls_setting", true);
                DialerUtils.updateCallBlocking(false);
                break;
            case 3:
                DialerUtils.writeSetting(MyApp.appContext, "block_private_number_calls_setting", true);
                DialerUtils.updateCallBlocking(true);
                break;
        }
    }
}
