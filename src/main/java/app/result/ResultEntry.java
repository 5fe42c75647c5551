package app.result;

import app.session.CallManagerHolder;

/** A registered callback together with the contract that parses its results. */
public final class ResultEntry {
  public final ResultCallback callback;
  public final CallManagerHolder contract;

  /**
   * The contract comes first in the argument order. Both fields are final.
   */
  public ResultEntry(CallManagerHolder contract, ResultCallback callback) {
    this.callback = callback;
    this.contract = contract;
  }
}
