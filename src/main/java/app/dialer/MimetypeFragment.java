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
	public static final class MimetypeLoader
		extends AsyncLoaderViewModel
	{
		public final LoaderObserver observer;

		public MimetypeLoader()
		{
			// The observer is unregistered in onReset, tying its lifetime to this view model.
			observer = new LoaderObserver(this, handler);
			MyApp.instance.getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI,
				true, observer);
			// The first load starts as soon as the loader is created.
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
		public final Object loadInBackground(CancellationSignal sig)
		{
			ContentResolver resolver = MyApp.instance.getContentResolver();
			Uri alluri = ContactsContract.Data.CONTENT_URI;
			// Sorting by account type, then mimetype, keeps the custom kinds grouped by account.
			Cursor mc = resolver.query(alluri
					,new String[] {
					"mimetype"
				},
				"mimetype like 'vnd.android.cursor.item/vnd.%'",
				null,
				"account_type_and_data_set,mimetype", sig);
			MutableObjectList mts = new MutableObjectList(0);
			if (mc != null)
			{
			  try
			  {	
				int a = mc.getCount();
				// Room for the ten built-in kinds plus every cursor row, so adding normally needs
				// no growth.
				mts = new MutableObjectList(a + 10);
				mts.add(new ContactDataType("vnd.android.cursor.item/sip_address"));
				mts.add(new ContactDataType("vnd.android.cursor.item/email_v2"));
				mts.add(new ContactDataType("vnd.android.cursor.item/contact_event"));
				mts.add(new ContactDataType("vnd.android.cursor.item/im"));
				mts.add(new ContactDataType("vnd.android.cursor.item/nickname"));
				mts.add(new ContactDataType("vnd.android.cursor.item/organization"));
				mts.add(new ContactDataType("vnd.android.cursor.item/note"));
				mts.add(new ContactDataType("vnd.android.cursor.item/website"));
				mts.add(new ContactDataType("vnd.android.cursor.item/relation"));
				mts.add(new ContactDataType("vnd.android.cursor.item/postal-address_v2"));
				// A custom mimetype is listed only when some activity can view it; one found in
				// several rows is queried and added once.
				if (a != 0)
				{
					// One intent is reused; only its data type changes per row.
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					while (mc.moveToNext() )
					{
						String mt = mc.getString(0);
						if (mts.contains(new ContactDataType(mt)))
							continue;
						intent.setDataAndType(ContactsContract.Data.CONTENT_URI, mt);
						List acteds =
							  AccountUtils.queryActivities(MyApp.instance.getPackageManager(), intent);
						if (!acteds.isEmpty())
						{
							ContactDataType ct2 = new ContactDataType(mt);
							mts.add(ct2);
						}
					}
				}
			  }
			  catch (Throwable e)
			  {
				try
				{
					// Rethrows the original failure after closing the cursor, with the failure
					// passed to the close call.
					throw e;
				}
				finally
				{
					CloseableKt.closeFinally(mc, e);
				}
			  }
			  CloseableKt.closeFinally(mc, null);
			}
			return mts;
		}
		
	}
	
	public MimetypeFragment()
	{
		adapter = new MimetypeAdapter();
	}
	
	@Override
	public final void onCreate(Bundle bn)
	{
		// The view model is fetched before super.onCreate so it exists when the saved state is
		// restored.
		MimetypeLoader loader 
		  = (MimetypeLoader) new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras()).get("MimetypeFragment", Reflection.getOrCreateKotlinClass(MimetypeLoader.class));
		super.onCreate(bn);
		// Each new list delivered by the loader goes to onChanged and from there to
		// updateSelection.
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
		TopBarFragment tbb 
		 = (TopBarFragment) getParentFragmentManager()
		.findFragmentByTag("FragmentTopBar");
		tbb.setTitleRes(R.string.mimetype_title);
		tbb.setVisibilityState(1);
		tbb.bindRecyclerScroll(this.recyclerView, this.getViewLifecycleOwner());
		this.recyclerView.setAdapter(adapter);
		MimetypeLoader loader 
		 = (MimetypeLoader) new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras())
		 .get("MimetypeFragment", Reflection.getOrCreateKotlinClass(MimetypeLoader.class));
		// The loader may have finished before this view was created, so its last value is shown
		// right away.
		ObjectList d = (ObjectList)
		  (loader.liveData.getValue());
		if (d != null)
		{
			updateSelection(d);
		}
	}
	
	/**
	 * Swaps in a new list with the cheapest change notice: insert all, remove all, or a computed
	 * diff.
	 */
	public final void updateSelection(ObjectList l)
	{
		// Null is treated as an empty list.
		if (l == null)
			l = ObjectListKt.emptyObjectList();
		MimetypeAdapter mta = adapter;
		ObjectList cds = mta.selected;
		// The same instance again means nothing changed.
		if (l != cds)
		{
			ObjectList oldCds = cds;
			if (oldCds.isEmpty())
			{
				mta.notifyItemRangeInserted(0, l._size);
			}
			else if (l.isEmpty())
			{
				int itemCount = mta.selected._size;
				mta.notifyItemRangeRemoved(0, itemCount);
			}
			else
			{
				if (mta.diffHelper == null)
					mta.diffHelper = new ItemDiffCallback(0, false);
				ItemDiffCallback ds = mta.diffHelper;
				ds.oldItems = mta.selected;
				ds.newItems = l;
				DiffUtil.DiffResult disp = DiffUtil.calculateDiff(ds, false);
				// Drops the references to both lists so the reused helper does not hold them.
				ds.newItems = ds.oldItems = ObjectListKt.emptyObjectList();
				disp.dispatchUpdatesTo(mta);
			}
			// Assigned only after dispatching, so the diff compared old against new.
			mta.selected = l;
		}
	}
	
	public final MimetypeAdapter adapter;

	
	

	@Override
	public final void onChanged(Object newVal)
	{
		updateSelection((ObjectList)newVal);
	}
	
}
