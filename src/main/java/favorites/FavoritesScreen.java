package favorites;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.contacts.ui.GroupKey;
import app.contacts.ui.StarredGridFragment;
import zendevex.zendevex.R;

/**
 * Opens the favourites grid (StarredGridFragment) over the lists, as the bottom bar's favourites
 * button does; without a group it shows every starred contact.
 */
public final class FavoritesScreen {
    public static void show(FragmentManager fragmentManager, GroupKey group) {
        Bundle args = new Bundle(1);
        // A null group becomes a new GroupKey, so the grid always finds a GROUP argument.
        args.putParcelable("GROUP", group != null ? group : new GroupKey());
        StarredGridFragment fragment = new StarredGridFragment();
        fragment.setArguments(args);
        // This replaces search_fragment_root, not center_frame as the contact card does. Back
        // returns to what was shown before.
        fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.search_fragment_root, fragment, "fragmentFavorites")
                .addToBackStack("fragmentFavorites")
                .commitAllowingStateLoss();
    }
}
