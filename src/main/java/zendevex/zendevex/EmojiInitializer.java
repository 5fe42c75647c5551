/*
 * An androidx.startup initializer that registers a StartupObserver on the process lifecycle and
 * hands the observer that lifecycle. dependencies() names ProcessLifecycleInitializer, so the
 * startup library runs it first. create returns null, so no component value is published.
 */
package zendevex.zendevex;

import app.dialer.StartupObserver;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.Lifecycle;

import java.util.Collections;
import java.util.List;

import androidx.startup.AppInitializer;
import androidx.startup.Initializer;

public final class EmojiInitializer implements Initializer
{

    public EmojiInitializer()
    {
    }

    @Override
    public final Object create(Context context) {
        Lifecycle lifecycle = AppInitializer.getInstance(context).initializeComponent(ProcessLifecycleInitializer.class).getLifecycle();
        lifecycle.addObserver(new StartupObserver(lifecycle));
        return null;
    }

    @Override
    public final List dependencies() {
        return Collections.singletonList(ProcessLifecycleInitializer.class);
    }
}
