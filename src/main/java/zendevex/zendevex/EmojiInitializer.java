package zendevex.zendevex;

import app.dialer.StartupObserver;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.t_2;
import androidx.lifecycle.v_2;

import java.util.Collections;
import java.util.List;

import appstartup.AppInitializer;
import appstartup.Initializer;

public final class EmojiInitializer implements Initializer
{

    public EmojiInitializer()
    {
    }

    @Override
    public final Object create(Context context) {
        // Hooks a StartupObserver into the process lifecycle obtained through the app initializer.
        v_2 lifecycle = ((t_2) AppInitializer.getInstance(context).d()).k();
        lifecycle.a(new StartupObserver(lifecycle));
        return null;
    }

    @Override
    public final List dependencies() {
        // Must run after ProcessLifecycleInitializer, since create reads the process lifecycle.
        return Collections.singletonList(ProcessLifecycleInitializer.class);
    }
}
