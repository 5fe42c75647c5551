/*
 * Hosts the contact picker in a single fragment container, but only after the needed runtime
 * permissions are granted. onCreate first installs the splash screen, hooks window theming and
 * insets, and paints a day/night background, all before super.onCreate. When AccountUtils reports
 * missing permissions, the activity starts with no saved state and launches permissionRequest with
 * one combined permission array. Otherwise initMainContainer builds the container and, on a fresh
 * start, adds ContactPickerFragment with the FLAGS and GROUP_ITEM_EXCLUDE extras copied from the
 * launching intent.
 */
package zendevex.zendevex.contacts;

import results.ResultCallback;

import insets.InsetsListener;

import androidx.core.view.ViewCompat;

import androidx.core.splashscreen.SplashScreen;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.dialer.NavBarContrastListener;
import app.dialer.WindowThemeObserver;

import app.contacts.ui.ContactPickerFragment;
import app.contacts.ui.GroupKey;
import app.contacts.ui.ResultContracts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentContainerView;

import zendevex.zendevex.R;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.widget.decor.ColorPairDrawable;

import androidx.activity.result.ActivityResultLauncher;

import androidx.core.content.IntentCompat;

public final class ActivityChooseContact extends FragmentActivity
{
	/**
	 * Registered in a field initializer so the launcher exists before onCreate runs.
	 */
	public final ActivityResultLauncher permissionRequest =
			this.registerForActivityResult(new ResultContracts(2), new ResultCallback(12, this));
	
	public ActivityChooseContact()
	{
	}
	
	/**
	 * Makes a FragmentContainerView the whole content view. showFragment must be false when the
	 * fragment manager will restore the picker itself, because adding it again would place a
	 * second copy under the same tag.
	 */
	public final void initMainContainer(boolean showFragment)
	{
		final FragmentContainerView fragContainer = new FragmentContainerView(this);
		// The transaction below and state restoration both find this container by this id.
		fragContainer.setId(R.id.main);
		
		ViewCompat.setOnApplyWindowInsetsListener(fragContainer, new InsetsListener(15)); // apply insets
		this.setContentView(fragContainer);
		
		if (showFragment)
		{
			final FragmentManager fm = this.getSupportFragmentManager();
			final Intent intent = this.getIntent();
			
			// The extras are copied into the fragment's arguments, so the fragment does not read
			// the intent itself. A missing group extra gives null, and a missing FLAGS extra gives
			// 0.
			final GroupKey excludedGroup = (GroupKey) IntentCompat.getParcelableExtra(intent, "GROUP_ITEM_EXCLUDE", GroupKey.class);
			final int flags = intent.getIntExtra("FLAGS", 0);
			
			final Bundle args = new Bundle(2);
			args.putInt("FLAGS", flags);
			args.putParcelable("GROUP_ITEM_EXCLUDE", excludedGroup);
			
			final ContactPickerFragment fragChooseContact = new ContactPickerFragment();
			fragChooseContact.setArguments(args);
			
			final FragmentTransaction fragTransaction = fm.beginTransaction();
			fragTransaction.add(R.id.main, fragChooseContact, "FragmentChooseContact");
			fragTransaction.commit();
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Android 12+ uses the platform implementation, older versions use the fallback
		SplashScreen.installSplashScreen(this);
		
		final Window window = this.getWindow();
		
		// The observer is registered with this activity as lifecycle owner, so LiveData drops it
		// when the activity is destroyed.
		final WindowThemeObserver wtObserver = new WindowThemeObserver(this, window, 0); // window theme observer
		ThemeManager.instance.progressLiveData.observe(this, wtObserver);
		AccountUtils.configureWindow(window);
		
		// The decor-view insets listener is installed only on API 30 (R) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			final View decorView = window.getDecorView();
			final NavBarContrastListener insetsListener = new NavBarContrastListener(window, 1); // navigation bar contrast
			ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsListener);
		}
		
		final ColorPairDrawable background =
				new ColorPairDrawable(Integer.valueOf(ThemeColors.dayBackgroundColor), Integer.valueOf(ThemeColors.nightBackgroundColor));
		window.setBackgroundDrawable(background);
		
		if (AccountUtils.needsPermissions(this))
		{
			// Saved state is discarded here, so fragments from an earlier instance are not
			// restored while permissions are pending.
			super.onCreate(null);
			
			final String[] callLogPermissions;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				callLogPermissions = new String[]{"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"};
			else
				callLogPermissions = new String[0];
			final String[] phonePermissions = AccountUtils.getPhonePermissions();
			final String[] accountPermissions = AccountUtils.getGroupPermissions();
			
			// The size is 3 fixed contact permissions plus the call-log, phone and group arrays.
			// For example, on API 28 with two phone permissions and one group permission it holds
			// 3 + 2 + 2 + 1 = 8 entries: phone entries start at index 5 and the group entry sits
			// at index 7.
			String[] permissions = new String[callLogPermissions.length + 3 + phonePermissions.length + accountPermissions.length];
			System.arraycopy(new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"}, 0, permissions, 0, 3);
			
			System.arraycopy(callLogPermissions, 0, permissions, 3, callLogPermissions.length);
			int phoneOffset;
			phoneOffset = 3 + callLogPermissions.length;
			System.arraycopy(phonePermissions, 0, permissions, phoneOffset, phonePermissions.length);
			System.arraycopy(accountPermissions, 0, permissions, phoneOffset + phonePermissions.length, accountPermissions.length);
			// Returns without building any container; what follows the user's answer is left to
			// the callback registered with permissionRequest.
			this.permissionRequest.launch(permissions);
			return;
		}
		
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh start, so the picker fragment is added; after recreation the
		// fragment manager restores it instead.
		this.initMainContainer(savedInstanceState == null);
	}
}
