package app.state.holder;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;

/**
 * Holds a single PackageManagerWrapper; instance is the shared holder, whose packageManagerWrapper starts null.
 */
public final class DefaultStateHolder
{
    public static final DefaultStateHolder instance;
    public PackageManagerWrapper packageManagerWrapper;
    
    static {
        (instance = new DefaultStateHolder()).packageManagerWrapper = null;
    }
}
