package app.result;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.os.BundleCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedHashMap;

/**
 * A {@link LifecycleEventObserver} for a particular key and contract. On start it registers
 * the callback in the {@link ResultRegistry} and delivers any pending result, on stop it
 * unregisters the callback and on destroy it releases the key.
 */
public final class ActivityResultObserver implements LifecycleEventObserver {
  public final ResultRegistry registry;
  public final String         key;
  public final ResultCallback callback;
  public final ActivityResultContract contract;

  public ActivityResultObserver(ResultRegistry registry, String key, ResultCallback callback, ActivityResultContract contract) {
    this.registry = registry;
    this.key = key;
    this.callback = callback;
    this.contract = contract;
  }

  /**
   * The callback is registered before pending results are delivered. One ON_START can deliver both
   * an already parsed result and a raw one.
   */
  @Override
  public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    Object parseResult;
    if (Lifecycle.Event.ON_START == event) {
      registry.callbacks.put(this.key, new ResultEntry(this.contract, this.callback));
      LinkedHashMap map = this.registry.parsedPendingResults;
      String str = this.key;
      // A parsed result is removed before it is delivered, so a later start does not deliver it
      // again.
      if (map.containsKey(str)) {
        Object codeObject = map.get(str);
        map.remove(str);
        ResultCallback callback = (ResultCallback) this.callback;
        parseResult = codeObject;
        callback.onResult(parseResult);
      }
      Bundle bundle = this.registry.pendingBundle;
      // Raw results saved in the bundle are removed and then parsed with this contract on
      // delivery.
      ActivityResult activityResult = (ActivityResult) BundleCompat.getParcelable(bundle, (String) this.key, ActivityResult.class);
      if (activityResult != null) {
        bundle.remove((String) this.key);
        ResultCallback callback2 = (ResultCallback) this.callback;
        int i = activityResult.resultCode;
        Intent intent = activityResult.data;
        ActivityResultContract typedContract = (ActivityResultContract) this.contract;
        parseResult = typedContract.parseResult(i, intent);
        callback2.onResult(parseResult);
      }
    } else if (Lifecycle.Event.ON_STOP == event) {
      // Between stop and the next start, no callback is registered under this key.
      registry.callbacks.remove(this.key);
    } else if (Lifecycle.Event.ON_DESTROY == event) {
      // Destroy releases the key in the registry, which goes beyond removing the callback.
      this.registry.release(this.key);
    }
  }
}
