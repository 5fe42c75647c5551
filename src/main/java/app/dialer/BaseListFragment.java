/*
 * Builds a settings screen whose whole view is a single vertically scrolling RecyclerView over the
 * theme's day/night background colour pair. Subclasses reach the list through recyclerView to
 * attach their adapter once onCreateView has returned it.
 */
package app.dialer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.decor.ColorPairDrawable;

/**
 * A settings screen that is one vertical list: the view is the recyclerView, which subclasses
 * fill in onViewCreated.
 */
public abstract class BaseListFragment extends Fragment {
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field lets the destroyed view be collected while the fragment itself lives
        // on, so recyclerView is null between onDestroyView and the next onCreateView.
        recyclerView = null;
    }
}
