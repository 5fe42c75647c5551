package app.search;

import compat.AndroidCompat;

import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.KeyboardShowTask;
import app.dialer.MenuEntry;
import app.dialer.ObserverAdapter;
import app.dialer.OnItemActionListener;
import app.dialer.SearchResultsHolder;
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

import app.common.ResultsCallback;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class SearchFragment extends BasePickerFragment
    implements View.OnClickListener, OnItemActionListener, PopupWindow.OnDismissListener {

  public boolean focusPending;
  public boolean restoring;
  public TextView searchCount;

  public final SearchBarViews searchBarViews = new SearchBarViews(this);

  public final SearchResultsHolder searchResults =
      new SearchResultsHolder(new ResultsCallback(15, this));

  public MenuIconDrawable clearIcon;
  public final SearchBarAction focusTask = new SearchBarAction(this, 0);

  public final SearchBarAction clearTask = new SearchBarAction(this, 1);

  public final CloseAction closeAction = new CloseAction(3, this);
  public final ObserverAdapter viewModelObserver = new ObserverAdapter(7, this);

  public SearchFragment() {
    super(2131558452);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requireActivity()
        .getOnBackPressedDispatcher()
        .addCallback(this, closeAction);
    clearIcon = new MenuIconDrawable(this);
    clearIcon.setBackArrow(true);
  }

  @Override
  public final void onDestroyView() {
    requireActivity()
        .getWindow()
        .setSoftInputMode(3);
    super.onDestroyView();
    listView.setAdapter(null);
    listView.setRecycledViewPool(null);
    listView = null;
    searchCount = null;
  }

  @Override
  public final void onPause() {
    super.onPause();
    if (Build.VERSION.SDK_INT <= 27)
     {
      AccountUtils.hideKeyboard(searchBarViews.editText);
    }

    // Both delayed tasks are dropped so none runs against a paused fragment.
    searchBarViews.editText.removeCallbacks(focusTask);
    searchBarViews.editText.removeCallbacks(clearTask);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Set elsewhere; when set, focus waits for resume and the immediate focus in onViewCreated is
    // skipped.
    if (focusPending) {
      final View editText = searchBarViews.editText;
      // Focus is deferred after resume; the flag is cleared so the post happens once.
      editText.postDelayed(focusTask, 335L);
      focusPending = false;
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    view.setBackground(new ColorPairDrawable(ThemeColors.primaryColor, ThemeColors.secondaryColor));
    final ContactSearchLoader loader = getSearchViewModel();
    // Observes with the view owner so the subscription ends with the view rather than the
    // fragment.
    loader.observerHelper.observe(getViewLifecycleOwner(), viewModelObserver);
    super.onViewCreated(view, savedInstanceState);
    requireActivity()
        .getWindow()
        .setSoftInputMode(4);
    this.searchCount = view.findViewById(2131362231);
    final SearchBarViews views = this.searchBarViews;
    views.bind(this, view);
    views.editText.addTextChangedListener(loader);
    getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleCallbackAdapter(4, this, loader));

    // Only on a first creation; restored state keeps whatever focus it had.
    if (!focusPending && savedInstanceState == null) {
      final View edit = views.editText;
      if (edit.requestFocus()) {
        edit.post(new KeyboardShowTask(edit, 0));
      }
    }
    final ImageButton imageButton = (ImageButton)view.findViewById(2131361900);

    imageButton.setOnClickListener(this);
    final int rippleFlag = ThemedRippleDrawable.DEFAULT_FLAG;
    final Drawable buttonBackground = AndroidCompat.selectableBackground();
    imageButton.setBackground(buttonBackground);
    imageButton.setImageDrawable(clearIcon);
    final View menbtn = view.findViewById(2131362080);
    menbtn.setOnClickListener(this);
    final Drawable menuBackground = AndroidCompat.selectableBackground();
    menbtn.setBackground(menuBackground);
    final ColorPairDrawable bg3 = new ColorPairDrawable(
        Integer.valueOf(ThemeColors.primaryColor), Integer.valueOf(ThemeColors.secondaryColor));
    view.findViewById(2131362193).setBackground(bg3);

    // Arguments apply only on first creation, so a restored query is not overwritten by the
    // original one.
    if (savedInstanceState == null) {
      final Bundle arguments = requireArguments();
      final String string2 = arguments.getString("query");
      if (string2 != null) {
        AccountUtils.setTextSafe(views.editText, string2);
      }
      if (arguments.getBoolean("SPEECH", false)) {
        views.onClick(views.clearButton);
      }
    } else {
      // Marks a restore so code reading this flag can tell the text came from saved state.
      restoring = true;
    }

    ((TopBarFragment)getParentFragmentManager().findFragmentByTag("FragmentTopBar")).setVisibilityState(2);
    ViewCompat.setOnApplyWindowInsetsListener(view, searchResults);
  }

  public final ContactSearchLoader getSearchViewModel() {
    final ViewModelStore store = getViewModelStore();
    final ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
    final CreationExtras extras = getDefaultViewModelCreationExtras();
    final ViewModelProvider viewModelFactory = new ViewModelProvider(
        store, factory, extras);
    final KClass viewModelClass = Reflection.getOrCreateKotlinClass(ContactSearchLoader.class);
    final String name = viewModelClass.getQualifiedName();
    // Classes without a name cannot form the default key, so they are rejected as the provider
    // does.
    if (name != null) {
      return (ContactSearchLoader)viewModelFactory.get(
          "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name), viewModelClass);
    }

    throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
  }

  @Override
  public final void onSelectionUpdated() {
    final int i = adapter.selectedIds.size();
    int n2 = 0;
    final SearchBarViews editText = searchBarViews;
    // With a selection, the count replaces the search field; without one, the field returns and
    // the search icon hides while the text is empty.
    if (i > 0) {
      final EditText editText2 = editText.editText;
      if (editText2 != null) {
        final EditText editText3 = editText.editText;
        AccountUtils.hideKeyboard(editText3);
        editText.editText.setVisibility(8);
        final View clearButton = editText.clearButton;
        clearButton.setVisibility(4);
        final View searchIcon = editText.searchIcon;
        searchIcon.setVisibility(4);
      }
      this.searchCount.setVisibility(0);
      final TextView searchCount = this.searchCount;
      final String string = String.valueOf(i);
      AccountUtils.setTextSafe(searchCount, string);
    } else {
      final View editText4 = editText.editText;
      if (editText4 != null) {
        editText4.setVisibility(0);
        final View clearButton2 = editText.clearButton;
        clearButton2.setVisibility(0);
        final View searchIcon2 = editText.searchIcon;
        if (editText.editText.length() == 0) {
          n2 = 4;
        }
        searchIcon2.setVisibility(n2);
      }
      searchCount.setVisibility(8);
    }
  }

  @Override
  public final void onItemAction(MenuEntry menuItem) {
    final Boolean checked = menuItem.checked;
    final long id = (long)menuItem.id;
    // True when the entry is unchecked; a bit flips only when its stored state differs from this
    // value.
    final boolean equal = Intrinsics.areEqual(checked, Boolean.FALSE);
    if (id == 1L) {
      final boolean isFlagSet = AccountUtils.hasFlag(AppSettings.getSearchMask(), 2);
      if (isFlagSet != equal) {
        // Menu ids 1, 2, 3 map to mask bits 2, 4, 8, matching the entries built in onClick.
        AppSettings.searchMask ^= 2;
        AppSettings.saveSearchMask();
      }
    } else {
      final long id2 = (long)menuItem.id;
      if (id2 == 2L) {
        final boolean isFlagSet2 = AccountUtils.hasFlag(AppSettings.getSearchMask(), 4);
        if (isFlagSet2 != equal) {
          AppSettings.searchMask ^= 4;
          AppSettings.saveSearchMask();
        }
      } else {
        final long id3 = (long)menuItem.id;
        if (id3 == 3L) {
          final boolean isFlagSet3 = AccountUtils.hasFlag(AppSettings.getSearchMask(), 8);
          if (isFlagSet3 != equal) {
            AppSettings.searchMask ^= 8;
            AppSettings.saveSearchMask();
          }
        }
      }
    }

    // Reloads even if no bit changed.
    getSearchViewModel().requestLoad();
  }

  @Override
  public final void onClick(View v) {
    MutableObjectList items;
    int id = v.getId();
    if (id == 2131362023) {
      AccountUtils.performAction(null, null);
      return;
    }
    if (id == 2131362080) {
      // The search options menu shows only with no selection; otherwise the selection menu takes
      // the button.
      if (adapter.selectedIds.size() == 0) {
        if (isAdded()) {
          items = new MutableObjectList(4);
          // Id -1 entry carries no checked value and maps to no mask bit in onItemAction.
          final MenuEntry menuItem = new MenuEntry(-1L, 2131820746, null);
          menuItem.hasExtra = true;
          items.add(menuItem);
          final MenuEntry menuItem98 = new MenuEntry(1L, 2131820607, Boolean.valueOf(
          AccountUtils.hasFlag(AppSettings.getSearchMask(), 2)));
          items.add(menuItem98);
          final MenuEntry menuItem99 = new MenuEntry(2L, 2131820586, Boolean.valueOf(
          AccountUtils.hasFlag(AppSettings.getSearchMask(), 4)));
          items.add(menuItem99);
          final MenuEntry menuItem100 = new MenuEntry(3L, 2131820578, Boolean.valueOf(
          AccountUtils.hasFlag(AppSettings.getSearchMask(), 8)));
          items.add(menuItem100);
          final ThemedPopupController mc = new ThemedPopupController(
              this, v, items, this);
          mc.showPopup(0, 0);
        }
      } else {
        showPopupMenu(v, null);
      }
    } else if (id == 2131361900) {
      closeAction.handleBack();
    }
  }
}
