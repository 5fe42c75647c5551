/*
 * Starts the contract for a key that is already registered. The key's request code is looked up in
 * the registry, the key is marked pending, and the registry dispatches the contract with the
 * caller's input under that code. Both branches of the type switch do the same work, and
 * unregistering hands the key back to the registry.
 */
package app.result;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Launches the contract registered in the {@link ResultRegistry} under a key.
 */
public final class ResultLauncher extends ResultTask {

  public ResultLauncher(ResultRegistry registry, String key, ActivityResultContract contract, int type) {
    this.type = type;
    this.registry = registry;
    this.key = key;
    this.contract = contract;
  }
  public final ResultRegistry registry;
  public final String key;
  public final ActivityResultContract contract;
  /**
   * Selects the switch branch in launch; any value other than 0 takes the default branch.
   */
  public final int type;

  /**
   * Launches the contract with the given input.
   *
   * @param input the input of the contract.
   */
  @Override
  public void launch(Object input) {
    int requestCode;
    switch (this.type) {
      case 0:
        ResultRegistry registry = this.registry;
        LinkedHashMap codeByKey = registry.codeByKey;
        String key = this.key;
        // A null code means no request code is stored for this key, and launch throws
        // IllegalStateException below.
        Object code = codeByKey.get(key);
        if (code != null) {
          requestCode = ((Number) code).intValue();
          ArrayList pendingKeys = registry.pendingKeys;
          // The key is marked pending before dispatch and taken out again if dispatch throws, so a
          // failed launch leaves no pending key behind; the exception is rethrown unchanged.
          pendingKeys.add(key);
          try {
            registry.dispatch(requestCode, this.contract, input);
            return;
          } catch (Exception e) {
            pendingKeys.remove(key);
            throw e;
          }
        } else {
          throw new IllegalStateException(("Attempting to launch an unregistered ActivityResultLauncher with contract " + this.contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().").toString());
        }
      default:
        registry = this.registry;
        codeByKey = registry.codeByKey;
        key = this.key;
        code = codeByKey.get(key);
        if (code != null) {
          requestCode = ((Number) code).intValue();
          ArrayList pendingKeys = registry.pendingKeys;
          pendingKeys.add(key);
          try {
            registry.dispatch(requestCode, this.contract, input);
            return;
          } catch (Exception e) {
            pendingKeys.remove(key);
            throw e;
          }
        } else {
          throw new IllegalStateException(("Attempting to launch an unregistered ActivityResultLauncher with contract " + this.contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().").toString());
        }
    }
  }

  /** Unregister this launcher. */
  public void unregister() {
    this.registry.release(this.key);
  }
}
