package app.call.notify;

/**
 * Holds a fixed reference to a CallTracker.
 */
public final class StateHolder
{
    public final CallTracker viewModel;
    
    public StateHolder(final CallTracker viewModel)
    { this.viewModel = viewModel; }
    
}
