package app.startup;

import model.AppHelper;

import app.dialer.AccountUtils;

import android.content.Context;

import zendevex.zendevex.widget.Widget2x2;

import java.util.concurrent.Callable;

import widgetutil.WidgetHelper;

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
            // The read of Widget2x2.version is kept so that class is initialized before the
            // refresh.
            int widgetVer = Widget2x2.version;
            return WidgetHelper.refresh((Context) helper.context);

        default:
            return AccountUtils.isDefaultDialer((Context) helper.context);
        }
    }
}
