package zendevex.zendevex.contacts;

import calls.CallManagerHolder;

import insets.InsetsListener;

import viewcompat.ViewCompat;

import app.dialer.AccountUtils;
import app.dialer.MenuFragment;
import app.dialer.ThemeColors;

import navigation.DrawerStateCallback;

import app.contacts.ui.ContactsFragment;
import app.contacts.ui.TopBarFragment;

import drawer.DrawerLayoutParams;
import drawer.DrawerListener;
import app.selection.ui.ThemedActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import zendevex.zendevex.R;

import fragments.BaseFragment;
import fragments.FragmentManager;
import fragments.FragmentTransaction;
import fragments.OnBackStackChangedListener;

import app.widget.decor.ColorPairDrawable;

import zendevex.zendevex.views.DrawerLayout2;

import java.util.ArrayList;

public final class ActivityTabs extends ThemedActivity implements DrawerListener, OnBackStackChangedListener
{
	public DrawerLayout2 drawerLayout;
	
	public View contentView;
	
	public final DrawerStateCallback drawerListener = new DrawerStateCallback(1, this);
	
	/**
	 * Returns false when the layout is not yet inflated or has no start drawer.
	 */
	public final boolean isDrawerOpen()
	{
		final DrawerLayout2 layout = this.drawerLayout;
		boolean result = false;
		
		if (layout != null)
		{
			final View drawer = layout.findDrawerWithGravity(8388611); // Gravity.START
			
			if (drawer != null)
			{
				final DrawerLayoutParams params = (DrawerLayoutParams) drawer.getLayoutParams();
				
				// bit 1 marks an opened drawer
				if ((params.openState & 1) == 1)
					result = true;
			}
		}
		
		return result;
	}
	
	public final void initViews(boolean isFirstLaunch)
	{
		this.setContentView(R.layout.main_tabs);
		
		this.drawerLayout = (DrawerLayout2) this.findViewById(R.id.drawer_layout);
		
		this.contentView = this.findViewById(R.id.content_view);
		
		final DrawerLayout2 layout = this.drawerLayout;
		// The listener list is created lazily, so it may still be null on the first call.
		if (layout.listeners == null)
			layout.listeners = new ArrayList<>(1);
		layout.listeners.add(this);
		
		this.contentView.setBackground(new ColorPairDrawable(Integer.valueOf(ThemeColors.primaryColor), Integer.valueOf(ThemeColors.secondaryColor)));
		
		ViewCompat.setWindowInsetsListener(this.drawerLayout, new InsetsListener(15));
		
		// The top bar is added only on a fresh start; after recreation the fragment manager
		// restores it.
		if (isFirstLaunch)
			TopBarFragment.show(this.fragmentManager());
	}
	
	public final void setupFragments(boolean isFirstLaunch)
	{
		final FragmentManager fm = this.fragmentManager();
		fm.backStackListeners.add(this);
		
		// The back callback is tied to this activity's lifecycle, so it is removed when the
		// activity is destroyed.
		this.backDispatcher().addCallback(this, this.drawerListener);
		
		if (isFirstLaunch)
		{
			final ContactsFragment aitu = new ContactsFragment();
			final FragmentTransaction fragTransaction = new FragmentTransaction(fm);
			
			fragTransaction.reorderingAllowed = true;
			fragTransaction.replace(R.id.obv_main, aitu, "FragmentContactsNew");
			fragTransaction.commit();
			
			// The launch intent is handled only on a fresh start. Handling it again after
			// recreation would repeat its action, and later intents arrive through onNewIntent.
			AccountUtils.handleIntent(this, this.getIntent());
		}
		
		this.updateDrawerLockMode();
	}
	
	@Override
	public final void onBackStackChanged(BaseFragment fromF)
	{
	
	}
	
	@Override
	public void onDrawerClosed(View drawerV)
	{
		final boolean isOpen = false;
		this.drawerListener.dispatch(isOpen);
	}
	
	@Override
	public void onDrawerOpened(View drawerV)
	{
		final boolean isOpen = true;
		this.drawerListener.dispatch(isOpen);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// HAS_HELLO is only written while the hello fragment is showing, so true means the
		// restored state already contains it.
		boolean result = false;
		if (savedInstanceState != null)
			result = savedInstanceState.getBoolean("HAS_HELLO");
		
		if (result || AccountUtils.needsPermissions(this))
		{
			if (result)
			{
				// The real saved state is kept so the restored hello fragment comes back. The
				// fragment is not added again and setupFragments is skipped.
				super.onCreate(savedInstanceState);
				this.initViews(false);
				
				this.drawerLayout.setDrawerLockMode(1); // locked closed
			}
			else
			{
				// Saved state is discarded so no stale fragments are restored underneath the hello
				// screen, which is then added fresh.
				super.onCreate(null);
				this.initViews(true);
				
				this.drawerLayout.setDrawerLockMode(1); // locked closed
				final FragmentManager fm = this.fragmentManager();
				final MenuFragment addFrag = new MenuFragment();
				final FragmentTransaction fragmentTransaction = new FragmentTransaction(fm);
				fragmentTransaction.addOp(R.id.obv_main, addFrag, "FragmentHello", 1);
				fragmentTransaction.commit();
			}
			
			return;
		}
		
		super.onCreate(savedInstanceState);
		this.initViews(savedInstanceState == null);
		this.setupFragments(savedInstanceState == null);
	}
	
	@Override
	public final void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		final FragmentManager fm = this.fragmentManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fm.findFragmentByTag("FragmentHello") != null)
		{
			// intents are ignored while the hello screen is shown
		}
		else
		{
			AccountUtils.handleIntent(this, intent);
		}
	}
	
	@Override
	public final void onSaveInstanceState(Bundle savedInstanceStatee)
	{
		// When the hello screen is showing, the drawer and fragments are left untouched so the
		// flag and hello fragment survive recreation.
		final boolean isHelloActive = this.fragmentManager().findFragmentByTag("FragmentHello") != null;
		
		// condition is based on the actual presence of MenuFragment via FragmentManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isHelloActive)
		{
			savedInstanceStatee.putBoolean("HAS_HELLO", true);
		}
		else
		{
			// Otherwise the drawer is closed without animation and fragments are trimmed before
			// the framework saves state.
			this.closeDrawer(false);
			CallManagerHolder.trimFragments(this.fragmentManager());
		}
		
		super.onSaveInstanceState(savedInstanceStatee);
	}
	
	@Override
	public final void onTrimMemory(int level)
	{
		// In the background, fragments are always trimmed. At critical running levels they are
		// trimmed only while the drawer is closed, so the visible drawer content is kept.
		if (level >= TRIM_MEMORY_BACKGROUND)
		{
			this.closeDrawer(false);
			CallManagerHolder.trimFragments(this.fragmentManager());
		}
		else if (level >= TRIM_MEMORY_RUNNING_CRITICAL)
		{
			if (!this.isDrawerOpen())
				CallManagerHolder.trimFragments(this.fragmentManager());
		}
		
		super.onTrimMemory(level);
	}
	
	@Override
	public final void updateDrawerLockMode()
	{
		final FragmentManager fm = this.fragmentManager();
		
		// undefined without back stack entries, locked closed otherwise
		final int state = fm.backStackCount() == 0 ? 3 : 1;
		
		// Called from setupFragments and possibly before the layout exists, hence the null check.
		DrawerLayout2 dl = this.drawerLayout;
		
		if (dl != null)
		{
			this.drawerLayout.setDrawerLockMode(state);
		}
	}
	
	public final void closeDrawer(boolean animate)
	{
		// Nothing is done when no start drawer is open, which also covers a missing layout.
		if (!this.isDrawerOpen())
		{
			return;
		}
		final DrawerLayout2 d = this.drawerLayout;
		if (d != null)
		{
			d.closeDrawer(this.contentView, animate);
		}
	}
}
