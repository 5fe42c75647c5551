/*
 * Runnable posted to the search field of a SearchFragment, with its work chosen by action. Action
 * 0 focuses the field and, if focus was gained, posts a task that shows the keyboard. Any other
 * value pops the "fragmentSearch" back stack entry, inclusively, but only while the field is
 * empty.
 */
package app.search;

import app.dialer.KeyboardShowTask;

import android.view.View;

import androidx.fragment.app.FragmentManager;

public final class SearchBarAction
    implements Runnable {

  public final int action;
  public final SearchFragment fragment;

  public SearchBarAction(SearchFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

@Override
  public final void run() {
    switch (this.action) {
      case 0:
        final View editText = this.fragment.searchBarViews.editText;

        if (editText.requestFocus())
         {
          editText.post(new KeyboardShowTask(editText, 0));
        }
        return;
      default:
        final SearchFragment fragment = this.fragment;
        if (fragment.searchBarViews.editText.getEditableText().length() == 0) {
          fragment
            .getParentFragmentManager()
            .popBackStack("fragmentSearch", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
  }
}
