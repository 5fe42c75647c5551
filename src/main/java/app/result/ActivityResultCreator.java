package app.result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an ActivityResult back: the code, a 0/1 flag, then the Intent when the flag is 1.
 */
public final class ActivityResultCreator implements Parcelable.Creator<ActivityResult> {
  public final int kind;

  public ActivityResultCreator(int kind) {
    this.kind = kind;
  }

  @Override
  public final ActivityResult createFromParcel(Parcel in) {
    int resultCode = in.readInt();
    // The flag is read even when no Intent follows, keeping reads in step with the written layout.
    Intent data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
    // The constructor takes the Intent first and the code second.
    return new ActivityResult(data, resultCode);
  }

  @Override
  public final ActivityResult[] newArray(int size) {
    return new ActivityResult[size];
  }
}
