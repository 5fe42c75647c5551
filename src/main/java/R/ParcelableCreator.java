package R;

import android.os.Parcel;
import android.os.Parcelable;

import b0.x_2;

import j0.j0_2;

import l.H0_2;

import y.f_2;

/**
 * One Parcelable creator for five types, chosen by kind. Both createFromParcel overloads and
 * newArray must stay in step for each kind.
 */
public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public ParcelableCreator(int i) {
        this.kind = i;
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (this.kind) {
            // Kind 0 returns a shared singleton. It accepts only a null superState and rejects
            // anything else.
            case 0:
                if (parcel.readParcelable(classLoader) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return c_2.c;
            case 1:
                return new x_2(parcel, classLoader);
            case 2:
                return new j0_2(parcel, classLoader);
            case 3:
                return new H0_2(parcel, classLoader);
            default:
                return new f_2(parcel, classLoader);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.kind) {
            case 0:
                return new c_2[i];
            case 1:
                return new x_2[i];
            case 2:
                return new j0_2[i];
            case 3:
                return new H0_2[i];
            default:
                return new f_2[i];
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                if (parcel.readParcelable(null) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return c_2.c;
            case 1:
                return new x_2(parcel, null);
            case 2:
                return new j0_2(parcel, null);
            case 3:
                return new H0_2(parcel, null);
            default:
                return new f_2(parcel, null);
        }
    }
}
