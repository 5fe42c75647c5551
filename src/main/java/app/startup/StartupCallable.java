package app.startup;

import app.dialer.AccountUtils;

import android.content.Context;

import java.util.concurrent.Callable;

import app.session.WidgetUpdater;

/**
 * Runs one startup job chosen by kind: 0 refreshes widgets, any other value checks the default
 * dialer.
 */
public final class StartupCallable implements Callable
{

    public final int kind;
    public final AppHelper owner;

    public StartupCallable(AppHelper helper, int kind)
    {
        this.kind = kind;
        owner = helper;
    }

    @Override
    public final Object call()
    {
        AppHelper helper = owner;
        switch (kind)
        {
        case 0:
            return WidgetUpdater.refresh((Context) helper.context);

        default:
            return AccountUtils.isDefaultDialer((Context) helper.context);
        }
    }
}
