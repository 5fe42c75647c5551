package app.result;

/**
 * Starts the request behind a registered key with an input.
 */
public abstract class ResultTask {
  /**
   * The input must be of the type the key's contract accepts.
   */
  public abstract void launch(Object input);
}
