/*
 * Search screen fragment. It binds the search bar to the ContactSearchLoader view model, feeds
 * field edits into it and observes its live data. It also handles keyboard visibility and delayed
 * focus. The bar switches between query mode and a selection count as items are selected. The top
 * bar opens a popup of search options that toggle bits of the shared search mask and trigger a
 * reload. Back presses and the back button both go through closeAction.
 */
package app.search;

import compat.AndroidCompat;

import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.KeyboardShowTask;
import app.dialer.MenuEntry;
import app.dialer.ObserverAdapter;
import app.dialer.OnItemActionListener;
import app.dialer.SearchInsetsListener;
import app.dialer.ThemeColors;
import app.dialer.ThemedPopupController;

import app.calllog.CloseAction;
import androidx.collection.MutableObjectList;

import app.contacts.ui.LifecycleCallbackAdapter;
import app.contacts.ui.BasePickerFragment;
import app.contacts.ui.TopBarFragment;

import app.search.bar.SearchBarViews;

import app.widget.decor.ColorPairDrawable;
import app.widget.decor.MenuIconDrawable;
import app.widget.decor.ThemedRippleDrawable;

import app.common.InsetsCallback;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import zendevex.zendevex.R;

public final class SearchFragment extends BasePickerFragment
    implements View.OnClickListener, OnItemActionListener, PopupWindow.OnDismissListener {

  /**
   * When set, onResume posts focusTask after 335 ms and then clears the flag. onViewCreated skips
   * its immediate focus while the flag is set.
   */
  public boolean focusPending;
  /**
   * Set when the view is rebuilt from saved state, in which case the query and SPEECH arguments
   * are not applied again.
   */
  public boolean restoring;
  public TextView searchCount;

  public final SearchBarViews searchBarViews = new SearchBarViews(this);

  public final SearchInsetsListener searchResults =
      new SearchInsetsListener(new InsetsCallback(15, this));

  public MenuIconDrawable clearIcon;
  /**
   * The posted runnables are kept as single instances, so onPause can remove exactly the callbacks
   * that were posted.
   */
  public final SearchBarAction focusTask = new SearchBarAction(this, 0);

  public final SearchBarAction closeIfEmptyTask = new SearchBarAction(this, 1);

  public final CloseAction closeAction = new CloseAction(3, this);
  public final ObserverAdapter viewModelObserver = new ObserverAdapter(7, this);

  public SearchFragment() {
    super(R.layout.fragment_search);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The callback is tied to this fragment's lifecycle, so the dispatcher drops it when the
    // fragment is destroyed.
    requireActivity()
        .getOnBackPressedDispatcher()
        .addCallback(this, closeAction);
    clearIcon = new MenuIconDrawable(this);
    clearIcon.setBackArrow(true);
  }

  @Override
  public final void onDestroyView() {
    // Hides the keyboard on leaving the screen, the counterpart to the visible state requested in
    // onViewCreated.
    requireActivity()
        .getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    super.onDestroyView();
    // Detaching the adapter and pool and nulling the view fields keeps the fragment, which
    // outlives its view, from holding the destroyed hierarchy.
    listView.setAdapter(null);
    listView.setRecycledViewPool(null);
    listView = null;
    searchCount = null;
  }

  @Override
  public final void onPause() {
    super.onPause();
    // On API 27 and below, the keyboard is hidden explicitly on pause.
    if (Build.VERSION.SDK_INT <= 27)
     {
      AccountUtils.hideKeyboard(searchBarViews.editText);
    }

    // Drops any pending focus or close-if-empty callbacks, so neither runs while the fragment is
    // paused.
    searchBarViews.editText.removeCallbacks(focusTask);
    searchBarViews.editText.removeCallbacks(closeIfEmptyTask);
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (focusPending) {
      final View editText = searchBarViews.editText;
      editText.postDelayed(focusTask, 335L);
      focusPending = false;
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    view.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
    final ContactSearchLoader loader = getSearchViewModel();
    // The observer uses the view lifecycle owner, so delivery stops when the view is destroyed. It
    // is attached before super.onViewCreated runs.
    loader.liveData.observe(getViewLifecycleOwner(), viewModelObserver);
    super.onViewCreated(view, savedInstanceState);
    requireActivity()
        .getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    this.searchCount = view.findViewById(R.id.search_count);
    final SearchBarViews views = this.searchBarViews;
    views.bind(this, view);
    // The loader receives every edit, and its afterTextChanged either clears the results or
    // requests a load.
    views.editText.addTextChangedListener(loader);
    getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleCallbackAdapter(4, this, loader));

    // Immediate focus happens only on first creation and only when no delayed focus is pending.
    if (!focusPending && savedInstanceState == null) {
      final View edit = views.editText;
      if (edit.requestFocus()) {
        edit.post(new KeyboardShowTask(edit, 0));
      }
    }
    final ImageButton backButton = view.findViewById(R.id.search_back);

    backButton.setOnClickListener(this);
    final int rippleFlag = ThemedRippleDrawable.DEFAULT_FLAG;
    final Drawable buttonBackground = AndroidCompat.selectableBackground();
    backButton.setBackground(buttonBackground);
    backButton.setImageDrawable(clearIcon);
    final View menuButton = view.findViewById(R.id.topbar);
    menuButton.setOnClickListener(this);
    final Drawable menuBackground = AndroidCompat.selectableBackground();
    menuButton.setBackground(menuBackground);
    final ColorPairDrawable searchBarBackground = new ColorPairDrawable(
        Integer.valueOf(ThemeColors.dayBackgroundColor), Integer.valueOf(ThemeColors.nightBackgroundColor));
    view.findViewById(R.id.search_bar).setBackground(searchBarBackground);

    // Arguments are applied only on first creation: "query" prefills the field, and the SPEECH
    // flag acts as a tap on the clear button. A restored view keeps its saved text instead.
    if (savedInstanceState == null) {
      final Bundle arguments = requireArguments();
      final String query = arguments.getString("query");
      if (query != null) {
        AccountUtils.setTextSafe(views.editText, query);
      }
      if (arguments.getBoolean("SPEECH", false)) {
        views.onClick(views.clearButton);
      }
    } else {
      restoring = true;
    }

    ((TopBarFragment)getParentFragmentManager().findFragmentByTag("FragmentTopBar")).setVisibilityState(2);
    ViewCompat.setOnApplyWindowInsetsListener(view, searchResults);
  }

  /**
   * Builds the key from the DefaultKey prefix plus the class's qualified name, so every call
   * returns the same instance from this fragment's store. A class without a qualified name cannot
   * be keyed and throws.
   */
  public final ContactSearchLoader getSearchViewModel() {
    final ViewModelStore store = getViewModelStore();
    final ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
    final CreationExtras extras = getDefaultViewModelCreationExtras();
    final ViewModelProvider viewModelFactory = new ViewModelProvider(
        store, factory, extras);
    final KClass viewModelClass = Reflection.getOrCreateKotlinClass(ContactSearchLoader.class);
    final String name = viewModelClass.getQualifiedName();
    if (name != null) {
      return (ContactSearchLoader)viewModelFactory.get(
          "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name), viewModelClass);
    }

    throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
  }

  @Override
  public final void onSelectionUpdated() {
    // With items selected, the field and its buttons are hidden and the count is shown, for
    // example "3". With none selected, the field returns, and the search icon stays invisible
    // while the field is empty.
    final int selectedCount = adapter.selectedIds.size();
    int searchIconVisibility = View.VISIBLE;
    final SearchBarViews views = searchBarViews;
    if (selectedCount > 0) {
      final EditText field = views.editText;
      if (field != null) {
        AccountUtils.hideKeyboard(views.editText);
        views.editText.setVisibility(View.GONE);
        views.clearButton.setVisibility(View.INVISIBLE);
        views.searchIcon.setVisibility(View.INVISIBLE);
      }
      this.searchCount.setVisibility(View.VISIBLE);
      final TextView searchCount = this.searchCount;
      final String countText = String.valueOf(selectedCount);
      AccountUtils.setTextSafe(searchCount, countText);
    } else {
      final View field = views.editText;
      if (field != null) {
        field.setVisibility(View.VISIBLE);
        views.clearButton.setVisibility(View.VISIBLE);
        final View searchIcon = views.searchIcon;
        if (views.editText.length() == 0) {
          searchIconVisibility = View.INVISIBLE;
        }
        searchIcon.setVisibility(searchIconVisibility);
      }
      searchCount.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onItemAction(MenuEntry menuItem) {
    final Boolean checked = menuItem.checked;
    final long id = menuItem.id;
    // Only an exact FALSE counts as unchecked. Both null and TRUE leave this false.
    final boolean unchecked = Intrinsics.areEqual(checked, Boolean.FALSE);
    if (id == 1L) {
      final boolean isFlagSet = AccountUtils.hasFlag(AppSettings.getSearchMask(), 2);
      // The bit is toggled and saved only when the entry's unchecked value differs from the
      // current flag. For example, with bit 2 set and checked TRUE, unchecked is false, so bit 2
      // is cleared.
      if (isFlagSet != unchecked) {
        AppSettings.searchMask ^= 2;
        AppSettings.saveSearchMask();
      }
    } else {
      if (menuItem.id == 2L) {
        final boolean isFlagSet2 = AccountUtils.hasFlag(AppSettings.getSearchMask(), 4);
        if (isFlagSet2 != unchecked) {
          AppSettings.searchMask ^= 4;
          AppSettings.saveSearchMask();
        }
      } else {
        if (menuItem.id == 3L) {
          final boolean isFlagSet3 = AccountUtils.hasFlag(AppSettings.getSearchMask(), 8);
          if (isFlagSet3 != unchecked) {
            AppSettings.searchMask ^= 8;
            AppSettings.saveSearchMask();
          }
        }
      }
    }

    // Reloads after every option tap, even when no bit changed, so the results follow the current
    // mask.
    getSearchViewModel().requestLoad();
  }

  @Override
  public final void onClick(View v) {
    MutableObjectList items;
    int id = v.getId();
    if (id == R.id.search_add_contact) {
      AccountUtils.openNewContactScreen(null, null);
      return;
    }
    if (id == R.id.topbar) {
      // The options popup appears only with nothing selected. During a selection, the top bar
      // opens the selection menu instead.
      if (adapter.selectedIds.size() == 0) {
        // The popup is built only while the fragment is attached.
        if (isAdded()) {
          items = new MutableObjectList(4);
          // The title entry uses id -1. Entries 1, 2 and 3 map to mask bits 2, 4 and 8, matching
          // onItemAction.
          final MenuEntry titleEntry = new MenuEntry(-1L, R.string.search_options_title, null);
          titleEntry.isTitle = true;
          items.add(titleEntry);
          final MenuEntry nicknamesEntry = new MenuEntry(1L, R.string.search_option_nicknames, Boolean.valueOf(
          AccountUtils.hasFlag(AppSettings.getSearchMask(), 2)));
          items.add(nicknamesEntry);
          final MenuEntry allGroupsEntry = new MenuEntry(2L, R.string.search_option_all_groups, Boolean.valueOf(
          AccountUtils.hasFlag(AppSettings.getSearchMask(), 4)));
          items.add(allGroupsEntry);
          final MenuEntry numbersEntry = new MenuEntry(3L, R.string.search_option_numbers, Boolean.valueOf(
          AccountUtils.hasFlag(AppSettings.getSearchMask(), 8)));
          items.add(numbersEntry);
          final ThemedPopupController popup = new ThemedPopupController(
              this, v, items, this);
          popup.showPopup(0, 0);
        }
      } else {
        showPopupMenu(v, null);
      }
    } else if (id == R.id.search_back) {
      closeAction.handleBack();
    }
  }
}
