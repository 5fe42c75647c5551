/*
 * Lets a result that arrived while its receiver was stopped reach it once the lifecycle starts
 * again. Two kinds of waiting result are taken from the registry: a value that is already parsed,
 * and a raw ActivityResult kept in a Bundle, which is parsed here with the stored contract. Each
 * is removed from the registry before the callback runs, so it is delivered once.
 */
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

  @Override
  public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    Object result;
    if (Lifecycle.Event.ON_START == event) {
      registry.callbacks.put(this.key, new ResultEntry(this.contract, this.callback));
      LinkedHashMap parsedResults = this.registry.parsedPendingResults;
      String key = this.key;
      // Both sources are checked in turn. If each holds a result for this key, the callback runs
      // twice, with the already parsed value first.
      if (parsedResults.containsKey(key)) {
        Object parsedResult = parsedResults.get(key);
        parsedResults.remove(key);
        ResultCallback callback = this.callback;
        result = parsedResult;
        callback.onResult(result);
      }
      Bundle bundle = this.registry.pendingBundle;
      // getParcelable returns null when the Bundle has no entry for the key, and then nothing is
      // delivered from this path.
      ActivityResult activityResult = BundleCompat.getParcelable(bundle, this.key, ActivityResult.class);
      if (activityResult != null) {
        bundle.remove(this.key);
        ResultCallback callback = this.callback;
        int resultCode = activityResult.resultCode;
        Intent intent = activityResult.data;
        result = this.contract.parseResult(resultCode, intent);
        callback.onResult(result);
      }
    } else if (Lifecycle.Event.ON_STOP == event) {
      // Only the callback entry is dropped here. The registry's release of the key waits for
      // ON_DESTROY.
      registry.callbacks.remove(this.key);
    } else if (Lifecycle.Event.ON_DESTROY == event) {
      this.registry.release(this.key);
    }
  }
}
