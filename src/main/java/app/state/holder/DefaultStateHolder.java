package app.state.holder;

import app.graphics.ColorUtils;

/**
 * Holds a single ColorUtils reference; EMPTY is the shared instance whose target is null.
 */
public final class DefaultStateHolder
{
    public static final DefaultStateHolder EMPTY;
    public ColorUtils target;
    
    static {
        (EMPTY = new DefaultStateHolder()).target = null;
    }
}
