/*
 * Lets the user pick contacts from a searchable, indexed list and hands the choice back to the
 * hosting activity. ExcludeGroupContactsLoader loads the contacts, optionally for a group named in
 * the arguments, and its LiveData is observed on behalf of ContactFilterLoader.
 * ContactFilterLoader also listens to the search box text, and this fragment observes its results.
 * The selection lives in the adapter's selectedIds and survives recreation under "SELECTED_STATE".
 * onSelectionUpdated turns the selection into the title text, the count badge and the back
 * callback. Tapping the badge passes the selection to handleSelection, which sets a result that
 * depends on the intent action and finishes the activity.
 */
package app.contacts.ui;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.ContactInfo;
import app.dialer.ListActionsListener;
import app.dialer.SectionIndexLoader;
import app.dialer.SearchResult;
import app.dialer.ThemeColors;
import app.launcher.LauncherIcons;
import compat.AndroidCompat;
import app.search.bar.SearchBarViews;
import app.selection.ui.EdgeSwipeInterceptor;
import app.selection.ui.ItemProvider;
import app.selection.ui.SectionHeaderDecoration;
import app.selection.ui.SelectionAdapter;
import app.dialer.ArgsRunnable;
import app.text.StringFormatter;
import app.widget.decor.ColorPairDrawable;
import app.widget.decor.MenuIconDrawable;
import app.widget.decor.ThemedRippleDrawable;

import insets.InsetsListener;

import navigation.BackPressCallback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.collection.LongSparseArray;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.core.content.IntentCompat;
import androidx.core.os.BundleCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import reporting.ErrorReporter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.contactCard.ActivityContact;
import zendevex.zendevex.views.RecyclerViewIndex;
import zendevex.zendevex.views.themed.TextViewEmojiThemedAnim;

public final class ContactPickerFragment extends Fragment implements ItemProvider, View.OnClickListener, ListActionsListener {
	public final InsetsListener insetsListener = new InsetsListener(15);
	/**
	 * One layout manager lives as long as the fragment; onDestroyView detaches it from the old
	 * list so it can be attached to the next view's list.
	 */
	public final LinearLayoutManager layoutManager = new LinearLayoutManager(null);
	public final SimpleContactAdapter adapter;
	public final SectionHeaderDecoration sectionHeaderDecoration;
	public final SearchBarViews searchController;
	public RecyclerViewIndex indexView;
	/**
	 * Enabled only while at least one contact is selected, so a back press then clears the
	 * selection instead of leaving.
	 */
	public final BackPressCallback backCallback;
	public TextViewEmojiThemedAnim titleView;
	public View badgeView;

	public ContactPickerFragment() {
		super(R.layout.dialer_with_picker);
		SimpleContactAdapter adapter = new SimpleContactAdapter();
		// Stable ids let RecyclerView keep item views matched to contacts across list updates.
		adapter.setHasStableIds(true);
		// Starts with an empty list so the adapter never holds a null list before the first
		// results arrive.
		adapter.items = ObjectListKt.emptyObjectList();
		adapter.host = this;
		getLifecycle().addObserver(adapter);
		this.adapter = adapter;
		this.sectionHeaderDecoration = new SectionHeaderDecoration();
		this.searchController = new SearchBarViews(this);
		this.backCallback = new BackPressCallback(2, (Object) this);
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The fragment must be created with an arguments bundle; getInt on a null bundle would
		// throw.
		final Bundle arguments = getArguments();
		final GroupKey excludeGroup = BundleCompat.getParcelable(arguments, "GROUP_ITEM_EXCLUDE", GroupKey.class);
		final int flags = arguments.getInt("FLAGS", 0);
		// FLAGS bit 1 enables long press and bit 2 shows all contacts; for example, FLAGS 3 turns
		// on both.
		final boolean longPressEnabled = AccountUtils.hasFlag(flags, 1);
		final SelectionAdapter selection = this.adapter;
		selection.longPressEnabled = longPressEnabled;
		final ContactFilterLoader searchViewModel = this.getSearchViewModel();
		final ExcludeGroupContactsLoader excludeViewModel = this.getPickerViewModel();
		final boolean showAllContacts = AccountUtils.hasFlag(flags, 2);
		GroupKey current;
		// The view model outlives configuration changes, so it reloads only when showAllContacts
		// changed, it holds no group, or its group key differs from the argument. With no exclude
		// group its group stays null, so every onCreate schedules a load.
		if (excludeViewModel.showAllContacts != showAllContacts || (current = excludeViewModel.group) == null || !current.sameKeyAs(excludeGroup)) {
			excludeViewModel.group = excludeGroup;
			excludeViewModel.showAllContacts = showAllContacts;
			excludeViewModel.scheduleLoad();
		}
		final app.dialer.ObserverAdapter contactsObserver = new app.dialer.ObserverAdapter(4, searchViewModel);
		// Both observers are bound to the fragment lifecycle, not the view lifecycle, so they stay
		// registered while the view is destroyed and recreated.
		excludeViewModel.liveData.observe(this, contactsObserver);
		final app.dialer.ObserverAdapter resultsObserver = new app.dialer.ObserverAdapter(5, this);
		searchViewModel.liveData.observe(this, resultsObserver);
		// The back callback is enabled only while something is selected (see onSelectionUpdated), so
		// it intercepts back only then.
		this.requireActivity().getOnBackPressedDispatcher().addCallback(this, this.backCallback);
		if (bundle != null) {
			final long[] selectedIds = bundle.getLongArray("SELECTED_STATE");
			if (selectedIds != null) {
				for (int length = selectedIds.length, i = 0; i < length; ++i) {
					selection.selectedIds.put(selectedIds[i], null);
				}
			}
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// A LinearLayoutManager can belong to only one RecyclerView at a time, so it is detached
		// here before a later onViewCreated reattaches it.
		this.indexView.setAdapter(null);
		this.indexView.setLayoutManager(null);
		this.indexView = null;
		this.titleView = null;
		this.badgeView = null;
	}

	@Override
	public final void onStop() {
		this.indexView.stopScroll();
		super.onStop();
	}

	@Override
	public final void onSaveInstanceState(final Bundle bundle) {
		final LongSparseArray selected = this.adapter.selectedIds;
		if (selected.size() > 0) {
			bundle.putLongArray("SELECTED_STATE", AccountUtils.toLongArray(selected));
		}
	}

	@Override
	public final void onViewCreated(final View view, final Bundle bundle) {
		// The background is built from the theme's night and day colours.
		view.findViewById(R.id.root).setBackground(new ColorPairDrawable(ThemeColors.nightColor, ThemeColors.dayColor));
		final RecyclerViewIndex indexView = (RecyclerViewIndex) view.findViewById(R.id.list);
		indexView.setHasFixedSize(true);
		indexView.setLayoutManager(this.layoutManager);
		indexView.setAdapter(this.adapter);
		indexView.addOnItemTouchListener(new EdgeSwipeInterceptor());
		final LifecycleOwner viewOwner = this.getViewLifecycleOwner();
		// The list keeps a reference to this fragment and follows the view lifecycle, which ends
		// before the fragment's.
		indexView.baseFragment = this;
		viewOwner.getLifecycle().addObserver(indexView);
		this.indexView = indexView;
		final ImageButton button = (ImageButton) view.findViewById(R.id.nav_back);
		button.setOnClickListener(this);
		button.setBackground(AndroidCompat.selectableBackground());
		final MenuIconDrawable navIcon = new MenuIconDrawable(this.getViewLifecycleOwner());
		navIcon.setBackArrow(true);
		button.setImageDrawable(navIcon);
		final View badgeView = view.findViewById(R.id.count_digit);
		badgeView.setOnClickListener(this);
		badgeView.setBackground(AndroidCompat.selectableBackground());
		this.badgeView = badgeView;
		this.titleView = (TextViewEmojiThemedAnim) view.findViewById(R.id.title);
		final SearchBarViews searchController = this.searchController;
		searchController.bind(this, view);
		final ContactFilterLoader loader = this.getSearchViewModel();
		// The search loader receives every edit of the search box text.
		searchController.editText.addTextChangedListener(loader);
		this.getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleCallbackAdapter(0, this, loader));
		ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener);
	}

	/**
	 * The key is built the same way as ViewModelProvider's default key, so repeated calls return
	 * the one instance stored in this fragment's ViewModelStore. It fails for local and anonymous
	 * classes, whose qualified name is null.
	 */
	public final ExcludeGroupContactsLoader getPickerViewModel() {
		final ViewModelProvider provider = new ViewModelProvider(this.getViewModelStore(), this.getDefaultViewModelProviderFactory(), this.getDefaultViewModelCreationExtras());
		final KClass classRef = Reflection.getOrCreateKotlinClass(ExcludeGroupContactsLoader.class);
		final String name = classRef.getQualifiedName();
		if (name == null) {
			throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
		}
		return (ExcludeGroupContactsLoader) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name), classRef);
	}

	/**
	 * Uses the same default-key lookup as getPickerViewModel, so every call returns the same
	 * search model.
	 */
	public final ContactFilterLoader getSearchViewModel() {
		final ViewModelProvider provider = new ViewModelProvider(this.getViewModelStore(), this.getDefaultViewModelProviderFactory(), this.getDefaultViewModelCreationExtras());
		final KClass classRef = Reflection.getOrCreateKotlinClass(ContactFilterLoader.class);
		final String name = classRef.getQualifiedName();
		if (name == null) {
			throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
		}
		return (ContactFilterLoader) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name), classRef);
	}

	/**
	 * With an empty selection it only finishes the activity and sets no result. Otherwise the
	 * result uses the first entry, valueAt(0); LongSparseArray orders by key, so that is the
	 * contact with the smallest id.
	 */
	public final void handleSelection(final LongSparseArray selected) {
		final FragmentActivity host = this.requireActivity();
		if (selected.size() > 0) {
			final ContactInfo contact = (ContactInfo) selected.valueAt(0);
			final Intent intent = host.getIntent();
			// For insert-or-edit, the phone extra of the launching intent is passed along, and the
			// common result below is still set before finishing.
			if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.INSERT_OR_EDIT")) {
				AccountUtils.insertOrEdit(host, contact, intent.getCharSequenceExtra("phone"));
			}
			else if (Intrinsics.areEqual(intent.getAction(), "android.appwidget.action.APPWIDGET_CONFIGURE")) {
				final String lookupKey = contact.lookupKey;
				AppExecutors.executor.execute(new ArgsRunnable(16, intent, lookupKey));
			}
			else {
				// For shortcut creation, the result is the shortcut itself, and the method returns
				// early, so the common result below is not set. The launch intent opens
				// ActivityContact with the contact's lookup key.
				if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.CREATE_SHORTCUT")) {
					final String lookupKey = contact.lookupKey;
					final Intent launchIntent = new Intent(MyApp.instance, ActivityContact.class).setAction("android.intent.action.MAIN").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("lookup", lookupKey);
					// From API 26 the result comes from ShortcutManager with an adaptive icon. The
					// square side is the smaller of the limits, so for example 192x176 gives 176.
					if (Build.VERSION.SDK_INT >= 26) {
						final ShortcutManager shortcutManager = host.getSystemService(ShortcutManager.class);
						final int iconMaxWidth = shortcutManager.getIconMaxWidth();
						final int iconMaxHeight = shortcutManager.getIconMaxHeight();
						if (iconMaxWidth > iconMaxHeight) {
							ErrorReporter.get().report(new Exception(StringFormatter.format(iconMaxWidth, iconMaxHeight, "ACTION_CREATE_SHORTCUT_1 DELME ", ">")));
						}
						final Bitmap bitmap = AccountUtils.createAvatarBitmap(contact, Math.min(iconMaxWidth, iconMaxHeight));
						host.setResult(Activity.RESULT_OK, shortcutManager.createShortcutResultIntent(new ShortcutInfo.Builder(host, contact.lookupKey).setShortLabel(contact.getTitle()).setLongLabel(contact.getTitle()).setIcon(Icon.createWithAdaptiveBitmap(bitmap)).setIntent(launchIntent).build()));
					}
					else {
						// Below API 26 the legacy shortcut extras are used. The icon limits come
						// from ShortcutManager on API 25 and from LauncherIcons before that.
						final int iconWidth = (Build.VERSION.SDK_INT >= 25) ? host.getSystemService(ShortcutManager.class).getIconMaxWidth() : LauncherIcons.iconSize(host, true);
						final int iconHeight = (Build.VERSION.SDK_INT >= 25) ? host.getSystemService(ShortcutManager.class).getIconMaxHeight() : LauncherIcons.iconSize(host, false);
						if (iconWidth > iconHeight) {
							ErrorReporter.get().report(new Exception(StringFormatter.format(iconWidth, iconHeight, "ACTION_CREATE_SHORTCUT_2 DELME ", ">")));
						}
						final Bitmap bitmap = AccountUtils.createAvatarBitmap(contact, Math.min(iconWidth, iconHeight));
						host.setResult(Activity.RESULT_OK, new Intent().putExtra("android.intent.extra.shortcut.INTENT", launchIntent).putExtra("android.intent.extra.shortcut.NAME", contact.getTitle()).putExtra("android.intent.extra.shortcut.ICON", bitmap));
					}
					host.finish();
					return;
				}
				// For any other action, if the launching intent names a group, task 13 receives
				// the whole selection and that group, not just the first contact.
				final GroupKey excludeGroup = IntentCompat.getParcelableExtra(intent, "GROUP_ITEM_EXCLUDE", GroupKey.class);
				if (excludeGroup != null) {
					AppExecutors.executor.execute(new ArgsRunnable(13, selected, excludeGroup));
				}
			}
			// The result carries the action, the contact's lookup URI with a read grant, and the
			// display name.
			host.setResult(Activity.RESULT_OK, new Intent(intent.getAction(), contact.getLookupUri()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("display_name", contact.displayName));
		}
		host.finish();
	}

	@Override
	public final SectionIndexLoader getSource() {
		final ContactFilterLoader loader = this.getSearchViewModel();
		if (loader.resultLoader == null) {
			final SectionIndexLoader source = loader.resultLoader = new SectionIndexLoader();
			final SearchResult listState = (SearchResult) loader.liveData.getValue();
			ObjectList items;
			if (listState == null || (items = listState.items) == null) {
				items = ObjectListKt.emptyObjectList();
			}
			if (items != source.items) {
				source.items = items;
				source.requestLoad();
			}
		}
		return loader.resultLoader;
	}

	@Override
	public final void onSelectionUpdated() {
		// The badge becomes INVISIBLE rather than GONE, so it keeps its layout space when nothing
		// is selected.
		final boolean hasSelection = this.adapter.selectedIds.size() > 0;
		final BackPressCallback backCallback = this.backCallback;
		int visibility;
		if (hasSelection) {
			visibility = View.VISIBLE;
		}
		else {
			visibility = View.INVISIBLE;
		}
		final boolean noAnimationEmpty = false;
		final boolean noAnimation = false;
		if (hasSelection) {
			final View badge = this.badgeView;
			if (badge != null) {
				badge.setVisibility(visibility);
			}
			final String count = String.valueOf(this.adapter.selectedIds.size());
			boolean animate = noAnimation;
			if (this.isAdded()) {
				animate = noAnimation;
				// The count animates only at exactly one selected item, which is the switch from
				// the header to a count. Going from 2 to 3 changes the text without animation.
				if (this.adapter.selectedIds.size() == 1) {
					animate = true;
				}
			}
			final TextViewEmojiThemedAnim title = this.titleView;
			if (title != null) {
				title.setTextAnimated(count, animate);
			}
			backCallback.setEnabled(true);
		}
		else {
			final View badge = this.badgeView;
			if (badge != null) {
				badge.setVisibility(visibility);
			}
			// With nothing selected, the title falls back to the header string, animated while the
			// fragment is added.
			final String headerTitle = this.getResources().getString(R.string.header_title);
			boolean animateEmpty = noAnimationEmpty;
			if (this.isAdded()) {
				animateEmpty = true;
			}
			final TextViewEmojiThemedAnim title = this.titleView;
			if (title != null) {
				title.setTextAnimated(headerTitle, animateEmpty);
			}
			backCallback.setEnabled(false);
		}
	}

	@Override
	public final void onClick(final View view) {
		final int id = view.getId();
		final SelectionAdapter selection = this.adapter;
		// With a selection, back only clears it; the activity finishes only when nothing is
		// selected.
		if (id == R.id.nav_back) {
			if (selection.selectedIds.isEmpty()) {
				this.requireActivity().finish();
			}
			else {
				selection.clearSelection();
			}
		}
		else if (id == R.id.create_new_contact) {
			// The new contact is opened for the picker model's current group, which may be null.
			AccountUtils.openNewContact(this.getPickerViewModel().group, null);
		}
		else if (id == R.id.count_digit) {
			// Tapping the count badge confirms the current selection.
			this.handleSelection(selection.selectedIds);
		}
	}
}
