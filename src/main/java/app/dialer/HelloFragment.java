/*
 * Welcome screen inflated from fragment_hello. When its view is created, it sets the shared top
 * bar fragment to visibility state 2 and gives three views a selectable background, with this
 * fragment as their click listener. Clicks are told apart by view id. One opens the permissions
 * fragment, one opens a web page through DialerUtils, and the close action finishes the host
 * activity.
 */
package app.dialer;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import compat.AndroidCompat;
import app.contacts.ui.TopBarFragment;
import zendevex.zendevex.R;

public final class HelloFragment extends Fragment implements View.OnClickListener {

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Assumes the top bar fragment is already attached under this tag. If it is not, the cast
        // result is null and setVisibilityState throws.
        TopBarFragment topBar = (TopBarFragment)this.getFragmentManager().findFragmentByTag("FragmentTopBar");
        topBar.setVisibilityState(2);

        View permissionsView = view.findViewById(R.id.dialer_permissions);
        permissionsView.setBackground(AndroidCompat.selectableBackground());
        permissionsView.setOnClickListener(this);

        View closeView = view.findViewById(R.id.action_close);
        closeView.setBackground(AndroidCompat.selectableBackground());
        closeView.setOnClickListener(this);

        View linkView = view.findViewById(R.id.link0);
        linkView.setBackground(AndroidCompat.selectableBackground());
        linkView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Clicks from any other view id are ignored.
        int id = view.getId();
        if (id == R.id.dialer_permissions) {
            PermissionsFragment.showIn(this.getFragmentManager());
        } else if (id == R.id.link0) {
            DialerUtils.openUrl("https://developer.example/p/blog-page_14.html");
        } else if (id == R.id.action_close) {
            this.requireActivity().finish();
        }

    }

    public HelloFragment() {
        // Passing the layout id to the Fragment constructor lets the default onCreateView inflate
        // it.
        super(R.layout.fragment_hello);
    }
}
