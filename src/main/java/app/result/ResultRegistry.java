package app.result;

import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps, per registered key, the request code, the callback and the results still to deliver.
 * dispatch starts the contract for a request code.
 */
public abstract class ResultRegistry {
  public final LinkedHashMap codeByKey = new LinkedHashMap();
  public final ArrayList pendingKeys = new ArrayList();
  public final LinkedHashMap callbacks = new LinkedHashMap();
  public final LinkedHashMap parsedPendingResults = new LinkedHashMap();
  public final Bundle pendingBundle = new Bundle();

  public abstract void dispatch(int requestCode, ActivityResultContract contract, Object input);

  /**
   * Forgets the key: its callback and undelivered results go, and its request code too unless a
   * launch under the key still waits for its result.
   */
  public final void release(String key) {
    // A key still awaiting a result keeps its request code so the late result can still be
    // matched.
    if (!this.pendingKeys.contains(key)) {
      this.codeByKey.remove(key);
    }
    this.callbacks.remove(key);
    this.parsedPendingResults.remove(key);
    // Results held in the bundle are dropped too, so none is delivered after release.
    this.pendingBundle.remove(key);
  }
}
