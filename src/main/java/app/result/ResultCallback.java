package app.result;

/**
 * The callback that receives the result delivered for a registered key.
 */
public interface ResultCallback {

  /**
   * Called once the result is available.
   *
   * @param result the result
   */
  void onResult(Object result);
}
