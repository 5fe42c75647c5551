package app.call.notify;

/**
 * Holds a fixed reference to a CallWrapper.
 */
public final class StateHolder
{
    public final CallWrapper viewModel;
    
    public StateHolder(final CallWrapper viewModel)
    { this.viewModel = viewModel; }
    
}
