package app.tasks;

/**
 * A piece of work that gives a result; CacheLoader kind 4 runs it.
 */
public interface Task {
    /**
     * The result is an Object; callers cast it to what they expect.
     */
    Object compute();
}
