/*
 * Serves as one Parcelable.ClassLoaderCreator for five saved-state types, chosen by kind: 0 for
 * AbsSavedState, 1 for Fragment.SavedState, 2 for RecyclerView.SavedState, 3 for
 * Toolbar.SavedState, and any other value for CoordinatorLayout's SavedState. Both
 * createFromParcel overloads and newArray switch on the same kind, so one instance reads and
 * allocates only one type. The overload without a class loader mirrors the other one and passes
 * null as the loader.
 */
package compat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.view.AbsSavedState;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Fixed at construction. Every value outside 0 to 3 selects the CoordinatorLayout state.
     */
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (this.kind) {
            case 0:
                // Kind 0 accepts only a parcel whose nested super state was written as null. It
                // then returns the shared empty-state singleton rather than building a new object.
                if (parcel.readParcelable(classLoader) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            case 1:
                // Delegates to the type's own creator, cast so that the class loader is passed
                // through to it.
                return ((Parcelable.ClassLoaderCreator) Fragment.SavedState.CREATOR).createFromParcel(parcel, classLoader);
            case 2:
                return ((Parcelable.ClassLoaderCreator) RecyclerView.SavedState.CREATOR).createFromParcel(parcel, classLoader);
            case 3:
                return new Toolbar.SavedState(parcel, classLoader);
            default:
                return LayoutStates.create(parcel, classLoader);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                // Each array is typed to match what createFromParcel returns for the same kind.
                return new AbsSavedState[size];
            case 1:
                return new Fragment.SavedState[size];
            case 2:
                return new RecyclerView.SavedState[size];
            case 3:
                return new Toolbar.SavedState[size];
            default:
                return LayoutStates.newArray(size);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                if (parcel.readParcelable(null) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            case 1:
                return ((Parcelable.ClassLoaderCreator) Fragment.SavedState.CREATOR).createFromParcel(parcel, null);
            case 2:
                return ((Parcelable.ClassLoaderCreator) RecyclerView.SavedState.CREATOR).createFromParcel(parcel, null);
            case 3:
                return new Toolbar.SavedState(parcel, null);
            default:
                return LayoutStates.create(parcel, null);
        }
    }

    /** CoordinatorLayout.SavedState is a protected member type, reachable from a subclass only. */
    static final class LayoutStates extends CoordinatorLayout {
        LayoutStates(Context context) {
            super(context);
        }

        static Object create(Parcel parcel, ClassLoader classLoader) {
            return new SavedState(parcel, classLoader);
        }

        static Object[] newArray(int size) {
            return new SavedState[size];
        }
    }
}
