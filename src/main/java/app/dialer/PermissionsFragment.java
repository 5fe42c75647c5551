/*
 * Shows a screen of rows for the default dialer and for each permission or special access the app
 * uses. A row is tinted and clickable only while its permission or role is missing, and a click
 * starts a runtime permission request, a role request or the matching system settings screen. The
 * rows are refreshed when the view is created and again on every later resume, so returning from a
 * settings screen shows the new state. Below Android Q the dialer is picked from a radio dialog
 * listing in-call services, and the chosen package comes back through onDialogResult. When the
 * fragment's back-stack entry is committed during first-time setup and no permissions are still
 * needed, the activity is told to set up its fragments.
 */
package app.dialer;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.contacts.ui.ResultContracts;
import app.contacts.ui.TopBarFragment;
import app.selection.ui.DialogResultListener;
import app.selection.ui.RadioDialog;
import app.ui.dialer.ResourceStyles;
import app.tasks.TaskRunner;
import app.widget.decor.DecorColors;
import app.widget.decor.RowBackgroundDrawable;
import app.widget.decor.ColorPairDrawable;
import compat.AndroidCompat;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

import java.util.List;

import results.ResultCallback;

/**
 * Shows whether this app is the default dialer and which of its permissions are granted, and lets
 * the user change them.
 */
public final class PermissionsFragment extends Fragment implements View.OnClickListener,
        DialogResultListener, FragmentManager.OnBackStackChangedListener {

    // For requesting Permissions
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ResultContracts(2),
            new ResultCallback(9, this)
    );
    /**
     * Holds the tint for unresolved rows; updateRowTint puts it on a row's background drawable.
     */
    public DecorColors tintList;
    /**
     * Taken from the host activity in onCreate; it supplies the current default dialer package and
     * whether this app holds that role.
     */
    public DefaultDialerViewModel permissionState;

    /**
     * Found in onViewCreated. Rows for features added in later releases are only looked up on
     * those releases, so their fields stay null on older ones.
     */
    public View mainRow, contactsRow, accountsRow, overlayRow, notificationRow, smsRow,
                 // Added in Android P
                 callLogRow;
    // Added in Android S
    public View bluetoothRow;
    // Added in Android U
    public View fullScreenRow;
    /**
     * Also works as the marker for a live view: isReady tests it, and onDestroyView sets it to
     * null.
     */
    public TextView statusText;

    /**
     * onViewCreated refreshes and then clears this flag, so the onResume that follows view
     * creation only sets it and skips a second refresh; every later resume refreshes.
     */
    public boolean resumedOnce; // used to skip refresh on first onResume


    /**
     * On Android Q and later it opens the default apps settings when this app already holds the
     * dialer role, and requests the role otherwise. Below Q it shows a radio dialog of every
     * in-call service. The chosen index comes back under ArgDef, alongside the ARG_DATA bundle
     * holding the package array, with the given request code.
     */
    public static void showDefaultCallApp(Fragment fragment,
                                          DefaultDialerViewModel dialerViewModel, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            if (dialerViewModel.isAppDefaultDialer())
                AccountUtils.startActivitySafely(fragment.requireActivity(), new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            else
                AccountUtils.requestDefaultDialerRole(fragment.requireActivity());
        else {
            final List<ResolveInfo> services = MyApp.instance.getPackageManager().queryIntentServices(
                    new Intent("android.telecom.InCallService"), PackageManager.MATCH_ALL);
            Context context = MyApp.instance;
            PackageManager pm = context.getPackageManager();
            Resources resources = context.getResources();
            AbsoluteSizeSpan packageSpan = new AbsoluteSizeSpan(resources.getDimensionPixelSize
                    (R.dimen.list_text_size_subhead));
            // Each label has two lines, the service label and then its package name; labels[i] and
            // packages[i] describe the same service.
            CharSequence[] labels = new CharSequence[services.size()];
            for (int i = 0; i < labels.length; ++i) {
                ResolveInfo info = services.get(i);
                CharSequence name = info.loadLabel(pm);
                String packageName = info.serviceInfo.applicationInfo.packageName;
                // Sized to the exact length of label, newline and package name, so the builder
                // never grows.
                StringBuilder builder = new StringBuilder(name.length() + 1 + packageName.length());
                builder.append(name);
                builder.append('\n');
                builder.append(packageName);
                SpannableString text = new SpannableString(builder);
                // The spans run from the newline to the end, so only the package line gets the
                // style and the smaller size. Example: label "Phone" (5 chars) and a 10-character
                // package give a 16-character string with spans over 5..16.
                text.setSpan(ResourceStyles.themedStyle,
                        name.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(packageSpan,
                        name.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                labels[i] = text;
            }
            final String[] packages = new String[services.size()];
            for (int i = 0; i < packages.length; ++i)
                packages[i] = services.get(i).serviceInfo.applicationInfo.packageName;

            // Last entry that matches the current default dialer, -1 if none does
            String defaultPackage = dialerViewModel.getDefaultDialerPackage();
            // Searches backwards from the last package. Example: packages [a, b, c] with default
            // b: index 2 holds c, so index becomes 1, which matches and is the result. With a null
            // default the loop looks for a null entry instead, so it ends at -1 unless a package
            // name is null.
            int selectedIndex = packages.length - 1;
            if (defaultPackage == null) {
                while (selectedIndex > -1 && packages[selectedIndex] != null)
                    --selectedIndex;
            } else {
                while (selectedIndex > -1 && !packages[selectedIndex].equals(defaultPackage))
                    --selectedIndex;
            }

            Bundle data = new Bundle(1);
            data.putStringArray("DATA_VALUES", packages);
            FragmentManager fm = fragment.getChildFragmentManager();
            Bundle arguments = new Bundle(5);
            arguments.putInt("ARG_TITLE_ID", R.string.menuSelect);
            arguments.putBundle("ARG_DATA", data);
            arguments.putCharSequenceArray("ARG_ITEMS", labels);
            // ArgDef carries the preselected index, -1 when nothing is preselected; the dialog
            // returns the chosen index under the same key.
            arguments.putInt("ArgDef", selectedIndex);
            arguments.putInt("ArgRequestCode", requestCode);
            RadioDialog radioFragment = new RadioDialog();
            radioFragment.setArguments(arguments);

            // Shown in the child fragment manager of the fragment passed in.
            radioFragment.show(fm, "DlgRadio");
        }
    }

    /**
     * Replaces the contents of the container and pushes a named back-stack entry, so Back returns
     * to the previous screen. commitAllowingStateLoss lets this run after state has been saved
     * without throwing, at the risk of losing the transaction if the activity is restored.
     */
    public static void showIn(FragmentManager fm) {
        PermissionsFragment permissionsFragment = new PermissionsFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.fragment_top_bars_2, permissionsFragment, "FragmentPermissions");
        ft.addToBackStack("FragmentPermissions");
        ft.commitAllowingStateLoss();
    }

    public PermissionsFragment() { super(R.layout.fragment_info_scroll); }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionState = DefaultDialerViewModel.obtain(requireActivity());
        // Loaded here so that the dialer state is available before onViewCreated calls
        // refreshRows.
        permissionState.ensureLoaded();

        Resources resources = getResources();
        tintList = new DecorColors(
                resources.getColor(R.color.row_needs_action),
                ColorStateList.valueOf(resources.getColor(R.color.dangerous_text)));
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        FragmentManager fm = getParentFragmentManager();
        // Removes the listener that onViewCreated adds for each view, so a recreated view never
        // leaves two registered.
        fm.removeOnBackStackChangedListener(this);

        // Clearing statusText is what makes isReady return false once the view is gone.
        statusText = null;
        mainRow = null;
        contactsRow = null;
        accountsRow = null;
        overlayRow = null;
        fullScreenRow = null;
        notificationRow = null;
        smsRow = null;
        bluetoothRow = null;
    }

    @Override public void onResume() {
        super.onResume();

        if (resumedOnce)
            refreshRows();
        else resumedOnce = true;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        mainRow = view.findViewById(R.id.preference_frame);
        statusText = view.findViewById(R.id.business_status);

        // Every row needs a background made by createRowBackground, because updateRowTint casts it
        // to a LayerDrawable holding a RowBackgroundDrawable at layer 0.
        mainRow.setBackground(AndroidCompat.createRowBackground());

        contactsRow = view.findViewById(R.id.permission_contacts_frame);
        contactsRow.setBackground(AndroidCompat.createRowBackground());
        accountsRow = view.findViewById(R.id.permission_groups_frame);
        accountsRow.setBackground(AndroidCompat.createRowBackground());
        overlayRow = view.findViewById(R.id.permission_overlay_frame);
        overlayRow.setBackground(AndroidCompat.createRowBackground());
        notificationRow = view.findViewById(R.id.permission_notification_frame);
        notificationRow.setBackground(AndroidCompat.createRowBackground());
        smsRow = view.findViewById(R.id.permission_sms_frame);
        smsRow.setBackground(AndroidCompat.createRowBackground());
        // The call log row is only bound and shown from Android P; refreshRows uses the same
        // checks, so it never binds a row that was not looked up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            callLogRow = view.findViewById(R.id.permission_phone_frame);
            callLogRow.setBackground(AndroidCompat.createRowBackground());
            callLogRow.setVisibility(View.VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            fullScreenRow = view.findViewById(R.id.permission_intent_frame);
            fullScreenRow.setBackground(AndroidCompat.createRowBackground());
            fullScreenRow.setVisibility(View.VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothRow = view.findViewById(R.id.permission_bluetooth_frame);
            bluetoothRow.setBackground(AndroidCompat.createRowBackground());
            bluetoothRow.setVisibility(View.VISIBLE);
        }
        // The general settings row is always clickable and opens the app's system details screen.
        View sectionHolder = view.findViewById(R.id.general_settings);
        sectionHolder.setBackground(AndroidCompat.createRowBackground());
        sectionHolder.setOnClickListener(this);

        Context app = MyApp.instance;
        PackageManager pm = app.getPackageManager();
        // Builds the same explicit intent that the specific_settings click later starts; that row
        // is only shown if the package manager resolves an activity for it.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", app.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Check if device resolves the intent
        if (!pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            // if yes, show section
            sectionHolder = view.findViewById(R.id.specific_settings);
            sectionHolder.setBackground(AndroidCompat.createRowBackground());
            sectionHolder.setOnClickListener(this);
            sectionHolder.setVisibility(View.VISIBLE);
        }

        // Created with the view's lifecycle owner, not the fragment's.
        new DialerChangeReceiver(getViewLifecycleOwner(), new TaskRunner(5, this));
        // Refreshing here and then clearing resumedOnce keeps the next onResume from repeating the
        // refresh.
        refreshRows();
        resumedOnce = false;

        NestedScrollView scrollView = view.findViewById(R.id.table_rows_in);
        // The top bar must already be in the parent fragment manager under this tag.
        TopBarFragment topBar = (TopBarFragment) getParentFragmentManager()
                .findFragmentByTag("FragmentTopBar");
        topBar.setTitleRes(R.string.preferenceTitlePermissions);
        topBar.setVisibilityState(1);
        topBar.bindNestedScroll(scrollView, getViewLifecycleOwner());
        // Registered for each view and removed in onDestroyView.
        getParentFragmentManager().
                addOnBackStackChangedListener(this);
    }
    /**
     * Nothing to do here; the work happens in onBackStackChangeCommitted.
     */
    @Override public void onBackStackChanged() { }

    /**
     * When this fragment leaves during first-time setup and the needed permissions are granted,
     * the activity sets up its fragments.
     */
    @Override public void onBackStackChangeCommitted(Fragment fragment, boolean pop) {
        // Reacts only to commits involving this fragment, whether or not they are pops.
        if (fragment == this) {
            FragmentManager fm = fragment.getParentFragmentManager();
            // The FragmentHello fragment's presence marks first-time setup; setup continues only
            // once needsPermissions reports that nothing is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && fm.findFragmentByTag("FragmentHello") != null)
                if (!AccountUtils.needsPermissions(fragment.requireContext())) {
                    // Posted: the fragment manager is still going through its back-stack
                    // listeners, and setupFragments adds one.
                    ActivityTabs activity = (ActivityTabs) requireActivity();
                    AppExecutors.mainHandler.post(() -> activity
                            .setupFragments(true));
                }
        }
    }

    @Override public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Request code 1 comes from the chooser opened by showDefaultCallApp(this, ..., 1);
            // the index falls back to 0 if ArgDef is missing.
            int selectedIndex = arguments.getInt("ArgDef", 0);

            String[] packages = arguments.getBundle("ARG_DATA").getStringArray("DATA_VALUES");
            // The chosen index indexes the same array the dialog was built from, so it names the
            // package the user picked.
            AccountUtils.setDefaultDialer(packages[selectedIndex]);
        }
    }

    @Override public void onClick(View view) {
        if (view.getId() == R.id.preference_frame) {
            FragmentManager fm = getParentFragmentManager();
            // During first-time setup the main row skips the chooser and asks for this app
            // directly: by role request on Q and later, or by setting this app's package as
            // default below Q.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && fm.findFragmentByTag("FragmentHello") != null) {
                FragmentActivity activity = requireActivity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    AccountUtils.requestDefaultDialerRole(activity);
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    AccountUtils.setDefaultDialer(activity.getPackageName());
            } else showDefaultCallApp(this, permissionState, 1);
        } else if (view.getId() == R.id.general_settings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MyApp app = MyApp.instance;
            intent.setData(Uri.fromParts("package", app.getPackageName(), null));
            AccountUtils.startActivitySafely(app, intent);
        } else if (view.getId() == R.id.permission_contacts_frame) {
            // Must request the same permissions that refreshRows checks for this row, or the row
            // can stay tinted after the request succeeds.
            permissionLauncher.launch(new String[] { Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS });
        } else if (view.getId() == R.id.permission_groups_frame) {
            permissionLauncher.launch(AccountUtils.getGroupPermissions());
        } else if (view.getId() == R.id.permission_phone_frame) {
            permissionLauncher.launch(new String[] { Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG});
        } else if (view.getId() == R.id.permission_overlay_frame) {
            Context app = MyApp.instance;
            // Drawing over other apps is a special access, not a runtime permission, so it is
            // granted on its settings screen; if no activity can be started, the exception is
            // ignored.
            if (!Settings.canDrawOverlays(app)) {
                try {
                    app.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.fromParts("package", app.getPackageName(), null))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (Exception ignored) { }
            }
        } else if (view.getId() == R.id.permission_notification_frame) {
            permissionLauncher.launch(AccountUtils.getNotificationPermissions());
        } else if (view.getId() == R.id.permission_sms_frame) {
            permissionLauncher.launch(new String[] { Manifest.permission.SEND_SMS });
        } else if (view.getId() == R.id.permission_intent_frame) {
            NotificationManager notificationManager = (NotificationManager)
                    MyApp.instance.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // canUseFullScreenIntent needs Android U, and this row is only shown and bound from U
            // on.
            if (!notificationManager.canUseFullScreenIntent()) {
                Context app = MyApp.instance;
                AccountUtils.startActivitySafely(app, new Intent(
                        Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                                Uri.fromParts("package", app.getPackageName(), null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        } else if (view.getId() == R.id.permission_bluetooth_frame) {
            permissionLauncher.launch(new String[] { Manifest.permission.BLUETOOTH_CONNECT });
        } else if (view.getId() == R.id.specific_settings) {
            Context app = MyApp.instance;
            // Opens the vendor permission editor for this package; the row is only visible when
            // onViewCreated found a matching activity.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", app.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                app.startActivity(intent);
            } catch (Exception ignored) { }
        }
    }

    /** The rows exist: the view is created and not yet destroyed. */
    public boolean isReady() {
        return statusText != null;
    }

    /**
     * Needs a live view, since it dereferences statusText and the rows. The main row stops being
     * clickable only when this app is already the default dialer during first-time setup.
     */
    public void refreshRows() {
        View.OnClickListener mainRowListener;
        boolean isAppDefaultDialer = permissionState.isAppDefaultDialer();
        // The status line shows the label of the current default dialer, whichever app that is.
        statusText.setText(AccountUtils
                .getAppLabel(permissionState.getDefaultDialerPackage()));
        mainRowListener = this;
        if (isAppDefaultDialer) {
            FragmentManager fm = getParentFragmentManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && fm.findFragmentByTag("FragmentHello") != null)
                mainRowListener = null;
        }
        mainRow.setOnClickListener(mainRowListener);
        updateRowTint(mainRow, isAppDefaultDialer);

        bindPermissionRow(contactsRow, new String[] { Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS });
        bindPermissionRow(accountsRow, AccountUtils.getGroupPermissions());
        bindPermissionRow(overlayRow, new String[] {
                Manifest.permission.SYSTEM_ALERT_WINDOW });
        bindPermissionRow(notificationRow, AccountUtils.getNotificationPermissions());
        bindPermissionRow(smsRow, new String[] { Manifest.permission.SEND_SMS });
        // Added in Android S
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            bindPermissionRow(bluetoothRow, new String[] { Manifest.permission.BLUETOOTH_CONNECT });
        // Added in Android U
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            bindPermissionRow(fullScreenRow, new String[] {
                    Manifest.permission.USE_FULL_SCREEN_INTENT });
        // Added in Android 9
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            bindPermissionRow(callLogRow,
                    new String[] { Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG });
    }

    public void bindPermissionRow(View row, String[] permissions) {
        boolean enabled = true;
        // The first permission decides how the row is checked: overlay and full-screen intent
        // access are read from Settings and NotificationManager, anything else through
        // hasPermissions. The array therefore needs at least one element.
        if (permissions[0].equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
            enabled = Settings.canDrawOverlays(row.getContext());
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && permissions[0].equals(Manifest.permission.USE_FULL_SCREEN_INTENT)) {
            NotificationManager notificationManager = (NotificationManager) MyApp.instance.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            enabled = notificationManager.canUseFullScreenIntent();
        } else enabled = AccountUtils.hasPermissions(row.getContext(), permissions);
        // Granted rows are not clickable
        row.setOnClickListener(enabled ? null : this);
        updateRowTint(row, enabled);
    }

    public void updateRowTint(View view, boolean resolved) {
        RowBackgroundDrawable backgroundDrawable = (RowBackgroundDrawable)
                ((LayerDrawable) view.getBackground()).
                getDrawable(0);
        // A null tint marks the row as resolved; when a tint is set, the paint also takes
        // tintList's default color, so the first draw is already tinted.
        backgroundDrawable.tint = (resolved ? null : tintList);
        if (backgroundDrawable.tint != null)
            backgroundDrawable.paint.setColor(tintList.getDefaultColor());
        // Invalidating the layer redraws the row with the new tint right away.
        backgroundDrawable.invalidateSelf();
    }
}
