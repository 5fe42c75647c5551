/*
 * Holds one activity result, a result code plus an optional Intent, and flattens it into a Parcel
 * so it can sit in a Bundle and be read back later. Note the constructor takes the Intent first
 * and the code second.
 */
package app.result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult implements Parcelable {
  /** The result code; -1 is RESULT_OK and 0 is RESULT_CANCELED. */
  public final int resultCode;
  /** The result data, may be null. */
  public final Intent data;

  public ActivityResult(Intent data, int resultCode) {
    this.data = data;
    this.resultCode = resultCode;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final String toString() {
    // -1 and 0 are printed by name and any other code as a number, so code 5 prints as
    // resultCode=5.
    return "ActivityResult{resultCode=" + (resultCode != -1 ? resultCode != 0 ? String.valueOf(resultCode) : "RESULT_CANCELED" : "RESULT_OK") + ", data=" + this.data + '}';
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    out.writeInt(this.resultCode);
    // A 0 or 1 flag comes before the Intent so a reader knows whether one follows; reading must
    // use the same order.
    out.writeInt(this.data == null ? 0 : 1);
    if (this.data != null) {
      this.data.writeToParcel(out, flags);
    }
  }

  public static final Parcelable.Creator<ActivityResult> CREATOR = new ActivityResultCreator(7);
}
