package app.state.holder;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;

/**
 * Holds a single PackageManagerWrapper; instance is the shared holder, whose contextRef starts null.
 */
public final class DefaultStateHolder
{
    public static final DefaultStateHolder instance;
    public PackageManagerWrapper contextRef;
    
    static {
        (instance = new DefaultStateHolder()).contextRef = null;
    }
}
