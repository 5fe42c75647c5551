/*
 * Runs one of two startup queries on an AppHelper's context, chosen by kind. A kind of 0 refreshes
 * the widgets through WidgetUpdater, and any other value checks whether the app is the default
 * dialer.
 */
package app.startup;

import app.dialer.AccountUtils;

import java.util.concurrent.Callable;

import app.session.WidgetUpdater;

public final class StartupCallable implements Callable
{

    public final int kind;
    public final AppHelper helper;

    public StartupCallable(AppHelper helper, int kind)
    {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final Object call()
    {
        switch (kind)
        {
        case 0:
            return WidgetUpdater.refresh(helper.context);

        default:
            return AccountUtils.isDefaultDialer(helper.context);
        }
    }
}
