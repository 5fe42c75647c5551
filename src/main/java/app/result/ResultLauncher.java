package app.result;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Launches the contract registered in the {@link ResultRegistry} under a key.
 */
public final class ResultLauncher extends ResultTask {

  /**
   * type selects a switch branch. Both branches launch in the same way.
   */
  public ResultLauncher(ResultRegistry activityResult, String str, ActivityResultContract activityResultContract, int type) {
    this.type = type;
    this.registry = activityResult;
    this.key = str;
    this.contract = activityResultContract;
  }
  public final ResultRegistry registry;
  public final String key;
  public final ActivityResultContract contract;
  public final int type;

  /**
   * Launches the contract with the given input.
   *
   * @param obj the input of the contract.
   */
  @Override
  public void launch(Object obj) {
    int requestCode;
    switch (this.type) {
      case 0:
        ResultRegistry registrar = this.registry;
        LinkedHashMap linkedHashMap = registrar.codeByKey;
        String key = this.key;
        Object obj2 = linkedHashMap.get(key);
        // A key without a request code has not been registered, and launching it throws
        // IllegalStateException.
        if (obj2 != null) {
          requestCode = ((Number) obj2).intValue();
          ArrayList linkedHashSet = registrar.pendingKeys;
          // pendingKeys is a list, so each launch adds one entry. If dispatch throws, that entry
          // is removed again and the exception is rethrown, so a failed launch leaves nothing
          // pending.
          linkedHashSet.add(key);
          try {
            registrar.dispatch(requestCode, this.contract, obj);
            return;
          } catch (Exception e) {
            linkedHashSet.remove(key);
            throw e;
          }
        } else {
          throw new IllegalStateException(("Attempting to launch an unregistered ActivityResultLauncher with contract " + this.contract + " and input " + obj + ". You must ensure the ActivityResultLauncher is registered before calling launch().").toString());
        }
      default:
        registrar = this.registry;
        linkedHashMap = registrar.codeByKey;
        key = this.key;
        obj2 = linkedHashMap.get(key);
        if (obj2 != null) {
          requestCode = ((Number) obj2).intValue();
          ArrayList linkedHashSet = registrar.pendingKeys;
          linkedHashSet.add(key);
          try {
            registrar.dispatch(requestCode, this.contract, obj);
            return;
          } catch (Exception e) {
            linkedHashSet.remove(key);
            throw e;
          }
        } else {
          throw new IllegalStateException(("Attempting to launch an unregistered ActivityResultLauncher with contract " + this.contract + " and input " + obj + ". You must ensure the ActivityResultLauncher is registered before calling launch().").toString());
        }
    }
  }

  /** Unregister this launcher. */
  public void unregister() {
    // Releases the key in the registry, the same call the observer makes on destroy.
    this.registry.release(this.key);
  }
}
