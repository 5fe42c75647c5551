package app.call.notify;

/**
 * Holds a fixed reference to a CallTracker.
 */
public final class StateHolder
{
    public final CallTracker call;
    
    public StateHolder(final CallTracker call)
    { this.call = call; }
    
}
