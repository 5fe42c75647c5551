/*
 * Main tabbed screen built around a start-side navigation drawer. onCreate takes one of three
 * paths. A saved HAS_HELLO flag restores the hello screen. Missing permissions add HelloFragment
 * over the content. Otherwise initViews and then setupFragments build the drawer, the top bar and
 * the contacts list. The drawer listener callbacks switch drawerBackCallback on only while the
 * drawer is open, and the back-stack listener locks the drawer closed whenever entries exist.
 * onSaveInstanceState and onTrimMemory close the drawer and detach its content fragment.
 */
package zendevex.zendevex.contacts;

import insets.InsetsListener;

import androidx.core.view.ViewCompat;

import app.dialer.AccountUtils;
import app.dialer.HelloFragment;
import app.dialer.ThemeColors;

import navigation.BackPressCallback;

import app.contacts.ui.ContactsFragment;
import app.contacts.ui.TopBarFragment;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;
import app.selection.ui.ThemedActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import zendevex.zendevex.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.OnBackStackChangedListener;
import androidx.fragment.app.FragmentTransaction;

import app.widget.decor.ColorPairDrawable;

import zendevex.zendevex.views.DrawerLayout2;

public final class ActivityTabs extends ThemedActivity implements DrawerListener, OnBackStackChangedListener
{
	/**
	 * Assigned in initViews and null before that, which is why the drawer helpers check it.
	 */
	public DrawerLayout2 drawerLayout;
	
	public View contentView;
	
	/**
	 * Registered with the back dispatcher only in setupFragments, and enabled between
	 * onDrawerOpened and onDrawerClosed.
	 */
	public final BackPressCallback drawerBackCallback = new BackPressCallback(1, this);
	
	/**
	 * Returns false when the layout is not built yet or has no start-gravity drawer, so it can be
	 * called at any point in the lifecycle.
	 */
	public final boolean isDrawerOpen()
	{
		final DrawerLayout2 layout = this.drawerLayout;
		boolean result = false;
		
		if (layout != null)
		{
			final View drawer = layout.findDrawerWithGravity(Gravity.START);
			
			if (drawer != null)
			{
				// the opened flag of the drawer's layout params
				if (layout.isDrawerOpen(drawer))
					result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * isFirstLaunch decides whether TopBarFragment is added; on recreation the fragment manager
	 * restores the one already present.
	 */
	public final void initViews(boolean isFirstLaunch)
	{
		this.setContentView(R.layout.main_tabs);
		
		this.drawerLayout = (DrawerLayout2) this.findViewById(R.id.drawer_layout);
		
		this.contentView = this.findViewById(R.id.content_view);
		
		this.drawerLayout.addDrawerListener(this);
		
		this.contentView.setBackground(new ColorPairDrawable(Integer.valueOf(ThemeColors.dayBackgroundColor), Integer.valueOf(ThemeColors.nightBackgroundColor)));
		
		ViewCompat.setOnApplyWindowInsetsListener(this.drawerLayout, new InsetsListener(15));
		
		if (isFirstLaunch)
			TopBarFragment.show(this.getSupportFragmentManager());
	}
	
	/**
	 * Must run after initViews, because the onBackStackChanged call at the end applies the lock
	 * mode to the drawerLayout set there.
	 */
	public final void setupFragments(boolean isFirstLaunch)
	{
		final FragmentManager fm = this.getSupportFragmentManager();
		fm.addOnBackStackChangedListener(this);
		
		// With this activity as lifecycle owner, the callback is removed when the activity is
		// destroyed.
		this.getOnBackPressedDispatcher().addCallback(this, this.drawerBackCallback);
		
		if (isFirstLaunch)
		{
			final ContactsFragment contactsFragment = new ContactsFragment();
			final FragmentTransaction fragTransaction = fm.beginTransaction();
			
			fragTransaction.setReorderingAllowed(true);
			fragTransaction.replace(R.id.obv_main, contactsFragment, "FragmentContactsNew");
			fragTransaction.commit();
			
			// Only the launching intent on a fresh start is handled here; later intents arrive
			// through onNewIntent.
			AccountUtils.handleIntent(this, this.getIntent());
		}
		
		// Called directly once so the lock mode matches a back stack restored from saved state,
		// since the listener fires only on later changes.
		this.onBackStackChanged();
	}
	
	@Override
	public void onDrawerClosed(View drawerView)
	{
		final boolean isOpen = false;
		this.drawerBackCallback.setEnabled(isOpen);
	}
	
	@Override
	public void onDrawerOpened(View drawerView)
	{
		final boolean isOpen = true;
		this.drawerBackCallback.setEnabled(isOpen);
	}
	
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset)
	{
	}
	
	@Override
	public void onDrawerStateChanged(int newState)
	{
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// onSaveInstanceState writes HAS_HELLO only while HelloFragment is present on API 23 and
		// later.
		boolean hasHello = false;
		if (savedInstanceState != null)
			hasHello = savedInstanceState.getBoolean("HAS_HELLO");
		
		// Both hello paths lock the drawer closed and skip setupFragments, so no back-stack
		// listener or back callback is registered while the hello screen is up.
		if (hasHello || AccountUtils.needsPermissions(this))
		{
			if (hasHello)
			{
				// Keeping the saved state lets the fragment manager restore HelloFragment and the
				// top bar, and initViews(false) avoids adding a second top bar.
				super.onCreate(savedInstanceState);
				this.initViews(false);
				
				this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			else
			{
				// Saved state is dropped so stale fragments are not restored beneath the newly
				// added HelloFragment.
				super.onCreate(null);
				this.initViews(true);
				
				this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				final FragmentManager fm = this.getSupportFragmentManager();
				final HelloFragment helloFragment = new HelloFragment();
				final FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.add(R.id.obv_main, helloFragment, "FragmentHello");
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
		
		final FragmentManager fm = this.getSupportFragmentManager();
		// Below API 23 this check is skipped, so intents are handled even while HelloFragment is
		// shown.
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
	public final void onSaveInstanceState(Bundle outState)
	{
		final boolean isHelloActive = this.getSupportFragmentManager().findFragmentByTag("FragmentHello") != null;
		
		// condition is based on the actual presence of HelloFragment via FragmentManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isHelloActive)
		{
			// Below API 23 the flag is not saved, so a recreated activity runs the permission
			// check in onCreate again.
			outState.putBoolean("HAS_HELLO", true);
		}
		else
		{
			// Done before super.onSaveInstanceState, so the saved state reflects a closed drawer
			// and a detached drawer fragment.
			this.closeDrawer(false);
			trimFragments(this.getSupportFragmentManager());
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public final void onTrimMemory(int level)
	{
		// Levels of TRIM_MEMORY_BACKGROUND (40) and above close and trim unconditionally. Levels
		// from TRIM_MEMORY_RUNNING_CRITICAL (15) up to 39 trim only when the drawer is closed, so
		// an open drawer keeps its content.
		if (level >= TRIM_MEMORY_BACKGROUND)
		{
			this.closeDrawer(false);
			trimFragments(this.getSupportFragmentManager());
		}
		else if (level >= TRIM_MEMORY_RUNNING_CRITICAL)
		{
			if (!this.isDrawerOpen())
				trimFragments(this.getSupportFragmentManager());
		}
		
		super.onTrimMemory(level);
	}
	
	@Override
	public final void onBackStackChanged()
	{
		final FragmentManager fm = this.getSupportFragmentManager();
		
		// undefined without back stack entries, locked closed otherwise
		final int state = fm.getBackStackEntryCount() == 0 ? DrawerLayout.LOCK_MODE_UNDEFINED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
		
		DrawerLayout2 layout = this.drawerLayout;
		
		if (layout != null)
		{
			this.drawerLayout.setDrawerLockMode(state);
		}
	}
	
	/**
	 * Does nothing when the drawer is closed or absent; animate=false closes it without the slide
	 * animation.
	 */
	public final void closeDrawer(boolean animate)
	{
		if (!this.isDrawerOpen())
		{
			return;
		}
		final DrawerLayout2 layout = this.drawerLayout;
		if (layout != null)
		{
			layout.closeDrawer(this.contentView, animate);
		}
	}
	
	/**
	 * Detaches the drawer's content fragment ("FragmentDrawer2") to free its views; the top bar's
	 * menu button attaches it again when the drawer is next opened.
	 */
	private static void trimFragments(FragmentManager fm)
	{
		// The fragment is detached only if it exists and is still attached, so repeated trims add
		// no empty transactions; commitAllowingStateLoss lets this run from onSaveInstanceState.
		final Fragment drawerContent = fm.findFragmentByTag("FragmentDrawer2");
		if (drawerContent != null && !drawerContent.isDetached())
			fm.beginTransaction().setReorderingAllowed(true).detach(drawerContent).commitAllowingStateLoss();
	}
}
