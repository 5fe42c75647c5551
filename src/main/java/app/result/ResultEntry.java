package app.result;

import androidx.activity.result.contract.ActivityResultContract;

/** A registered callback together with the contract that parses its results. */
public final class ResultEntry {
  public final ResultCallback callback;
  public final ActivityResultContract contract;

  /**
   * The contract comes first in the argument order. Both fields are final.
   */
  public ResultEntry(ActivityResultContract contract, ResultCallback callback) {
    this.callback = callback;
    this.contract = contract;
  }
}
