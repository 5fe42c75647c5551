/*
 * Lists contact data mimetypes as checkable rows and keeps the adapter's hidden set in
 * preferences. A view-model loader queries the contacts data table in the background, yielding the
 * built-in kinds and then custom kinds some activity can view, and reloads on each change to that
 * table. Its live data reaches updateSelection, which diffs each new list against the adapter's
 * items. The hidden set is written back when the fragment pauses.
 */
package app.dialer;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.ContactsContract;
import android.view.View;

import androidx.collection.ArraySet;
import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;

import app.contacts.ui.ItemDiffCallback;
import app.contacts.ui.TopBarFragment;
import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Reflection;

import java.util.List;

public final class MimetypeFragment
	extends BaseListFragment
	implements Observer
{
	/**
	 * Lives in the fragment's view model store, so it outlasts view recreation; its data observer
	 * is registered at construction and must be unregistered in onCleared.
	 */
	public static final class MimetypeLoader
		extends AsyncLoaderViewModel
	{
		public final LoaderObserver observer;

		public MimetypeLoader()
		{
			observer = new LoaderObserver(this, handler);
			MyApp.instance.getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI,
				true, observer);
			// The first load starts at once, so live data may already hold a list by the time the
			// view is created.
			scheduleLoad();
		}
		
		@Override
		public final void onCleared()
		{
			super.onCleared();
			MyApp.instance.getContentResolver().unregisterContentObserver(observer);
		}
		
		// Built-in data kinds first, then the custom ones that some activity can view
		@Override
		public final Object loadInBackground(CancellationSignal signal)
		{
			ContentResolver resolver = MyApp.instance.getContentResolver();
			Uri dataUri = ContactsContract.Data.CONTENT_URI;
			// Only vnd.* subtypes are queried, since the built-in kinds are added by hand; the
			// sort groups rows by account type and data set, then mimetype.
			Cursor cursor = resolver.query(dataUri
					,new String[] {
					"mimetype"
				},
				"mimetype like 'vnd.android.cursor.item/vnd.%'",
				null,
				"account_type_and_data_set,mimetype", signal);
			// With a null cursor this empty list is returned, never null.
			MutableObjectList types = new MutableObjectList(0);
			if (cursor != null)
			{
			  try
			  {	
				int count = cursor.getCount();
				// Capacity is the row count plus the ten built-in kinds; 5 rows gives 15.
				types = new MutableObjectList(count + 10);
				types.add(new ContactDataType("vnd.android.cursor.item/sip_address"));
				types.add(new ContactDataType("vnd.android.cursor.item/email_v2"));
				types.add(new ContactDataType("vnd.android.cursor.item/contact_event"));
				types.add(new ContactDataType("vnd.android.cursor.item/im"));
				types.add(new ContactDataType("vnd.android.cursor.item/nickname"));
				types.add(new ContactDataType("vnd.android.cursor.item/organization"));
				types.add(new ContactDataType("vnd.android.cursor.item/note"));
				types.add(new ContactDataType("vnd.android.cursor.item/website"));
				types.add(new ContactDataType("vnd.android.cursor.item/relation"));
				types.add(new ContactDataType("vnd.android.cursor.item/postal-address_v2"));
				// A custom mimetype is listed only when some activity can view it; one found in
				// several rows is queried and added once.
				if (count != 0)
				{
					// One intent is reused; only its data and type change per row.
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					while (cursor.moveToNext() )
					{
						String mimeType = cursor.getString(0);
						if (types.contains(new ContactDataType(mimeType)))
							continue;
						intent.setDataAndType(ContactsContract.Data.CONTENT_URI, mimeType);
						List activities =
							  AccountUtils.queryActivities(MyApp.instance.getPackageManager(), intent);
						if (!activities.isEmpty())
						{
							ContactDataType type = new ContactDataType(mimeType);
							types.add(type);
						}
					}
				}
			  }
			  catch (Throwable e)
			  {
				// The cursor is closed with the failure attached and the failure is rethrown, so
				// the loader gets no partial list.
				try
				{
					throw e;
				}
				finally
				{
					CloseableKt.closeFinally(cursor, e);
				}
			  }
			  CloseableKt.closeFinally(cursor, null);
			}
			return types;
		}
		
	}
	
	public MimetypeFragment()
	{
		adapter = new MimetypeAdapter();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// The key fixes which loader this store returns; onViewCreated uses the same key to get
		// the same instance.
		MimetypeLoader loader 
		  = (MimetypeLoader) new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras()).get("MimetypeFragment", Reflection.getOrCreateKotlinClass(MimetypeLoader.class));
		super.onCreate(savedInstanceState);
		// Observed against the fragment's lifecycle; each delivered list is passed to
		// updateSelection through onChanged.
		loader.liveData.observe(this, this);
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		ArraySet<String> set = adapter.hidden;
		// Persist the hidden mimetypes only when they changed
		if (!AppSettings.getMimeTypesHidden().equals(set))
		{
			// Stores a copy of the adapter's set, so a later edit still differs from the setting.
			AppSettings.mimeTypesHidden = new ArraySet<>(set);
			SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
			editor.putStringSet("mimetype_hide", set);
			editor.apply();
		}
	}
	
	@Override
	public final void onViewCreated(View view, Bundle bundle)
	{
		TopBarFragment topBar 
		 = (TopBarFragment) getParentFragmentManager()
		.findFragmentByTag("FragmentTopBar");
		topBar.setTitleRes(R.string.mimetype_title);
		topBar.setVisibilityState(1);
		topBar.bindRecyclerScroll(this.recyclerView, this.getViewLifecycleOwner());
		this.recyclerView.setAdapter(adapter);
		MimetypeLoader loader 
		 = (MimetypeLoader) new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras())
		 .get("MimetypeFragment", Reflection.getOrCreateKotlinClass(MimetypeLoader.class));
		// Applies any list already loaded; if the observer delivered the same instance,
		// updateSelection ignores it.
		ObjectList list = (ObjectList)
		  (loader.liveData.getValue());
		if (list != null)
		{
			updateSelection(list);
		}
	}
	
	/**
	 * Null becomes empty and the same instance is ignored. From empty, every item is inserted; to
	 * empty, every item is removed; otherwise DiffUtil without move detection dispatches the
	 * changes. Example: 0 old and 12 new items give notifyItemRangeInserted(0, 12).
	 */
	public final void updateSelection(ObjectList list)
	{
		if (list == null)
			list = ObjectListKt.emptyObjectList();
		MimetypeAdapter adapter = this.adapter;
		ObjectList oldItems = adapter.items;
		if (list != oldItems)
		{
			if (oldItems.isEmpty())
			{
				adapter.notifyItemRangeInserted(0, list._size);
			}
			else if (list.isEmpty())
			{
				// Reads the old size, which is why items is replaced only after notifying.
				adapter.notifyItemRangeRemoved(0, adapter.items._size);
			}
			else
			{
				if (adapter.diffCallback == null)
					adapter.diffCallback = new ItemDiffCallback(0, false);
				ItemDiffCallback callback = adapter.diffCallback;
				callback.oldItems = adapter.items;
				callback.newItems = list;
				DiffUtil.DiffResult diff = DiffUtil.calculateDiff(callback, false);
				// Releases both lists from the reused callback once the diff is computed.
				callback.newItems = callback.oldItems = ObjectListKt.emptyObjectList();
				diff.dispatchUpdatesTo(adapter);
			}
			adapter.items = list;
		}
	}
	
	public final MimetypeAdapter adapter;

	
	

	@Override
	public final void onChanged(Object value)
	{
		updateSelection((ObjectList)value);
	}
	
}
