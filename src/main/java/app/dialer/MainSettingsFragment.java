/*
 * Builds the main settings screen and turns each row click into a choice dialog, a system settings
 * screen or another settings fragment. On Android 6.0 (API 23) and later it wires the dialer rows.
 * Those rows show only while DefaultDialerViewModel reports this app as default dialer; otherwise
 * only the default-app permission row shows. Dialogs use request codes 1–5, and their answers come
 * back through onDialogResult, which updates AppSettings fields and preferences and then refreshes
 * the row text. Below API 23 only the top bar and the call-settings row are set up.
 */
package app.dialer;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.call.notify.CallRecorder;
import compat.AndroidCompat;
import app.contacts.ui.TopBarFragment;
import app.selection.ui.DialogLauncher;
import app.selection.ui.DialogResultListener;
import app.tasks.TaskRunner;
import app.widget.decor.ColorPairDrawable;
import reporting.ErrorReporter;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

public final class MainSettingsFragment extends Fragment implements View.OnClickListener, DialogResultListener {
    /**
     * These views stay null below API 23, and blockedNumbersRow also stays null below API 24.
     */
    public View permissionRow;
    public TextView defaultDialerText;
    public View redialRow;
    public TextView redialValue;
    public View vibroRow;
    public TextView vibroValue;
    public View emptyNumbersRow;
    public TextView emptyNumbersValue;
    public View blockedNumbersRow;
    public View quickSmsRow;
    public TextView githubText;
    public TextView folderText;
    public View simSlotRow;
    public TextView simSelectionText;

    /**
     * Set only on API 23 and later; it is read only from calls and rows that exist on that path.
     */
    public DefaultDialerViewModel dialerViewModel;

    public MainSettingsFragment() {
        super(R.layout.activity_settings);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DefaultDialerViewModel viewModel = DefaultDialerViewModel.obtain(requireActivity());
            viewModel.ensureLoaded();
            dialerViewModel = viewModel;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Mirrors onViewCreated, which assigns these views only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            simSelectionText = null;
            folderText = null;
            githubText = null;
            simSlotRow = null;
            quickSmsRow = null;
            blockedNumbersRow = null;
            emptyNumbersValue = null;
            emptyNumbersRow = null;
            vibroValue = null;
            vibroRow = null;
            redialValue = null;
            redialRow = null;
            defaultDialerText = null;
            permissionRow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        view.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        TopBarFragment topBar = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
        topBar.setTitleRes(R.string.settings);
        topBar.setVisibilityState(1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            simSlotRow = view.findViewById(R.id.sim_slot_row);
            simSlotRow.setBackground(AndroidCompat.selectableBackground());
            simSlotRow.setOnClickListener(this);
            simSelectionText = view.findViewById(R.id.sim_selection_text);
            Resources resources = simSelectionText.getResources();
            // The stored mode is looked up in {-1, 0, 5, 6}, whose order follows the sim_slots
            // labels used by the dialog. Math.max(0, …) turns a negative index into the first
            // label.
            simSelectionText.setText(resources.getStringArray(R.array.sim_slots)[Math.max(0, DialerUtils.indexOf(new int[]{-1, 0, 5, 6}, AppSettings.getRecordingCallMode()))]);
            folderText = view.findViewById(R.id.folder_pathname);
            folderText.setBackground(AndroidCompat.selectableBackground());
            // The row shows relativeDirectory, while a click opens recordingDirectory.
            folderText.setText(CallRecorder.relativeDirectory);
            folderText.setOnClickListener(this);
            githubText = view.findViewById(R.id.github_pathname);
            githubText.setBackground(AndroidCompat.selectableBackground());
            githubText.setOnClickListener(this);

            quickSmsRow = view.findViewById(R.id.quick_sms_row);
            quickSmsRow.setBackground(AndroidCompat.selectableBackground());
            quickSmsRow.setOnClickListener(this);

            // The blocked-numbers row is wired only on Android 7.0 (API 24) and later. Below that
            // the field stays null, which updatePermissionViews checks for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                blockedNumbersRow = view.findViewById(R.id.blocked_numbers_row);
                blockedNumbersRow.setBackground(AndroidCompat.selectableBackground());
                blockedNumbersRow.setOnClickListener(this);
            }

            emptyNumbersValue = view.findViewById(R.id.sim_slot_text);
            emptyNumbersRow = view.findViewById(R.id.empty_rows_row);
            emptyNumbersRow.setBackground(AndroidCompat.selectableBackground());
            emptyNumbersRow.setOnClickListener(this);
            vibroValue = view.findViewById(R.id.vibro_sub_text);
            vibroRow = view.findViewById(R.id.vibro_row);
            vibroRow.setBackground(AndroidCompat.selectableBackground());
            vibroRow.setOnClickListener(this);
            redialValue = view.findViewById(R.id.auto_redial_sub_text);
            redialRow = view.findViewById(R.id.redial_rows_row);
            redialRow.setBackground(AndroidCompat.selectableBackground());
            redialRow.setOnClickListener(this);

            defaultDialerText = view.findViewById(R.id.default_permission_text);
            permissionRow = view.findViewById(R.id.default_permission_row);
            permissionRow.setBackground(AndroidCompat.selectableBackground());
            permissionRow.setOnClickListener(this);

            new DialerChangeReceiver(getViewLifecycleOwner(), new TaskRunner(7, this));
            // APPEARING is turned off around the first updatePermissionViews, so rows shown at
            // creation appear without animation; later changes animate over 200 ms. The parent
            // must declare a LayoutTransition in its layout, because getLayoutTransition otherwise
            // returns null.
            ViewGroup layout = (ViewGroup) permissionRow.getParent();
            LayoutTransition transition = layout.getLayoutTransition();
            transition.setDuration(200);
            transition.disableTransitionType(LayoutTransition.APPEARING);
            updatePermissionViews();
            transition.enableTransitionType(LayoutTransition.APPEARING);
        }
        // The call-settings row is wired on every API level.
        View interfaceRow = view.findViewById(R.id.interface_row);
        interfaceRow.setOnClickListener(this);
        interfaceRow.setBackground(AndroidCompat.selectableBackground());
        topBar.bindNestedScroll((NestedScrollView) view.findViewById(R.id.scroll_view), getViewLifecycleOwner());
    }

    /**
     * Shows the current hidden-caller blocking mode. Mode 0 or an unknown
     * mode shows "disabled".
     */
    public final void updateEmptyNumbersText() {
        int blockMode = AppSettings.getEmptyNumbersBlock();
        // For example, mode 3 shows block_all_hidden_caller_id on API 30+, the deprecated text on
        // API 24–29 and block_hidden_legacy below 24. Mode 2 splits its text at API 30.
        int labelRes = blockMode == 1 ? R.string.block_all
                : blockMode == 2 ?
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? R.string.block_all_between : R.string.block_all_between_deprecated)
                : blockMode == 3 ?
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? R.string.block_all_hidden_caller_id : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? R.string.block_all_hidden_caller_id_deprecated : R.string.block_hidden_legacy))
                : R.string.screen_disabled;
        emptyNumbersValue.setText(labelRes);
    }

    public final void updatePermissionViews() {
        // The default dialer's app label is set through setTextSafe. The dialer rows and the
        // permission row are always toggled to opposite states.
        String dialerPackage = dialerViewModel.getDefaultDialerPackage();
        AccountUtils.setTextSafe(
                defaultDialerText,
                AccountUtils.getAppLabel(dialerPackage));
        boolean isDefault = dialerViewModel.isDefaultDialer();
        if (isDefault) {
            // Value texts are refreshed only in the branch that makes their rows visible.
            vibroValue.setText(AppSettings.isVibroInCallUi() ? R.string.screen_enabled : R.string.screen_disabled);
            redialValue.setText(AppSettings.isAutoRedial() ? R.string.screen_enabled : R.string.screen_disabled);
            updateEmptyNumbersText();
            if (blockedNumbersRow != null) {
                blockedNumbersRow.setVisibility(View.VISIBLE);
            }
            quickSmsRow.setVisibility(View.VISIBLE);
            simSlotRow.setVisibility(View.VISIBLE);
            folderText.setVisibility(View.VISIBLE);
            githubText.setVisibility(View.VISIBLE);
            vibroRow.setVisibility(View.VISIBLE);
            redialRow.setVisibility(View.VISIBLE);
            emptyNumbersRow.setVisibility(View.VISIBLE);
            permissionRow.setVisibility(View.GONE);
        } else {
            if (blockedNumbersRow != null) {
                blockedNumbersRow.setVisibility(View.GONE);
            }
            quickSmsRow.setVisibility(View.GONE);
            simSlotRow.setVisibility(View.GONE);
            folderText.setVisibility(View.GONE);
            githubText.setVisibility(View.GONE);
            vibroRow.setVisibility(View.GONE);
            redialRow.setVisibility(View.GONE);
            emptyNumbersRow.setVisibility(View.GONE);
            permissionRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDialogResult(int request, int result, Bundle bundle) {
        // Request codes: 1 recording mode, 2 default dialer, 3 vibration, 4 auto redial, 5
        // hidden-caller blocking. ArgDef carries the index picked in the dialog.
        if (request == 1) {
            if (result == Activity.RESULT_OK) {
                Bundle valuesBundle = bundle.getBundle("ARG_DATA");
                int[] values = valuesBundle.getIntArray("DATA_VALUES");
                if (values != null) {
                    // The index selects from the modes onClick sent; for example, index 2 stores
                    // mode 5. The label is then recomputed from the stored mode.
                    AppSettings.setRecordingCallMode(values[bundle.getInt("ArgDef", 0)]);
                    Resources resources = simSelectionText.getResources();
                    simSelectionText.setText(resources.getStringArray(R.array.sim_slots)[Math.max(0, DialerUtils.indexOf(new int[]{-1, 0, 5, 6}, AppSettings.getRecordingCallMode()))]);
                }
            }
        } else if (request == 2) {
            if (result == Activity.RESULT_OK) {
                int which = bundle.getInt("ArgDef", 0);
                // This expects the dialog opened by PermissionsFragment.showDefaultCallApp to
                // return ARG_DATA holding a DATA_VALUES string array, indexed by ArgDef.
                String[] strings = bundle.getBundle("ARG_DATA")
                        .getStringArray("DATA_VALUES");
                AccountUtils.setDefaultDialer(strings[which]);
            }
        } else if (request == 3) {
            if (result == Activity.RESULT_OK) {
                // Index 0 of on_off means enabled, matching the preselection in onClick. The
                // static field and the preference are written only when the value actually
                // changes.
                boolean enabled = bundle.getInt("ArgDef", 0) == 0;
                if (AppSettings.isVibroInCallUi() != enabled) {
                    AppSettings.vibroInCallUi = enabled;
                    AppSettings.getPreferences().edit().putBoolean("VibroInCallUI", enabled).apply();
                }
                vibroValue.setText(AppSettings.isVibroInCallUi() ? R.string.screen_enabled : R.string.screen_disabled);
            }
        } else if (request == 4) {
            if (result == Activity.RESULT_OK) {
                boolean enabled = bundle.getInt("ArgDef", 0) == 0;
                if (AppSettings.isAutoRedial() != enabled) {
                    AppSettings.autoRedial = enabled;
                    AppSettings.getPreferences().edit().putBoolean("AutoRedial", enabled).apply();
                }
                redialValue.setText(AppSettings.isAutoRedial() ? R.string.screen_enabled : R.string.screen_disabled);
            }
        } else if (request == 5) {
            if (result == Activity.RESULT_OK) {
                Bundle valuesBundle = bundle.getBundle("ARG_DATA");
                int[] values = valuesBundle.getIntArray("DATA_VALUES");
                if (values != null) {
                    int mode = values[bundle.getInt("ArgDef", 0)];
                    // On API 24+, a system app also queues BlockPrivateCallsRunnable(mode) before
                    // the new mode is stored. Other apps only store the mode.
                    if (AppSettings.getEmptyNumbersBlock() != mode) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if ((MyApp.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                AppExecutors.executor.execute(new BlockPrivateCallsRunnable(mode));
                            }
                        }
                        AppSettings.emptyNumbersBlock = mode;
                        AppSettings.getPreferences().edit().putInt("EmptyNumbersBlock", AppSettings.emptyNumbersBlock).apply();
                    }
                    updateEmptyNumbersText();
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sim_slot_row) {
            // Same mode array as the label lookup; the dialog answer comes back as request 1.
            int []modes = {-1, 0, 5, 6};
            int which = DialerUtils.indexOf(modes, AppSettings.getRecordingCallMode());
            Bundle data = new Bundle(1);
            data.putIntArray("DATA_VALUES", modes);
            DialogLauncher.show(getChildFragmentManager(), R.string.sim_slot_title,
                    R.array.sim_slots, which, data, 1);
        } else if (id == R.id.folder_pathname) {
            Context context = view.getContext();
            // The folder is opened as ACTION_VIEW with MIME type resource/folder through
            // startActivitySafely.
            Uri uri = Uri.parse(CallRecorder.recordingDirectory);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "resource/folder");
            AccountUtils.startActivitySafely(context, intent);
        } else if (id == R.id.github_pathname) {
            DialerUtils.openUrl("https://github.com/example-dev/example-app");
        } else if (id == R.id.vibro_row) {
            // Preselects index 0 when enabled and 1 when disabled; the answers return as requests
            // 3 and 4.
            DialogLauncher.show(getChildFragmentManager(), R.string.vibro_on_ringing, R.array.on_off,
                    !AppSettings.isVibroInCallUi() ? 1:0, null, 3);
        } else if (id == R.id.redial_rows_row) {
            DialogLauncher.show(getChildFragmentManager(), R.string.redial_recursion_tips, R.array.on_off,
                    !AppSettings.isAutoRedial() ? 1:0, null, 4);
        } else if (id == R.id.default_permission_row) {
            // Request code 2 routes the chosen default app back to onDialogResult.
            PermissionsFragment.showDefaultCallApp(this, dialerViewModel, 2);
        } else if (id == R.id.interface_row) {
            FragmentActivity activity = requireActivity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelephonyManager manager = (TelephonyManager) MyApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
                // With more than one modem (getPhoneCount before API 30, getActiveModemCount from
                // API 30), the phone-accounts screen opens instead of call settings.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? manager.getPhoneCount() :
                        manager.getActiveModemCount()) > 1) {
                    Intent intent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    DialerUtils.tryStartActivity(activity, intent);
                    return;
                }
            }
            Intent intent = new Intent(TelecomManager.ACTION_SHOW_CALL_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (DialerUtils.tryStartActivity(activity, intent)) {
                return;
            }
            // If call settings can't be started, API 23+ retries the same intent as the
            // phone-accounts screen. Any failure shows unsupported_api, and unexpected exceptions
            // are also reported. A successful start is reported through ErrorReporter as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean succeeded = true;
                intent.setAction(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
                try {
                    activity.startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    succeeded = false;
                    AccountUtils.showMessage(R.string.unsupported_api, null);
                } catch (Exception e) {
                    succeeded = false;
                    ErrorReporter.getInstance().report(e);
                    AccountUtils.showMessage(R.string.unsupported_api, null);
                }
                if (succeeded) {
                    ErrorReporter.getInstance().report(new Exception("ACTION_CHANGE_PHONE_ACCOUNTS work"));
                }
            }
        } else if (id == R.id.quick_sms_row) {
            FragmentManager fm = getParentFragmentManager();
            FragmentTransaction trx = fm.beginTransaction();
            trx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Added to the back stack so Back returns to this screen.
            trx.replace(R.id.main, new QuickReplyFragment(), "FragmentSettingsQuickSms");
            trx.addToBackStack("FragmentSettingsQuickSms");
            trx.commitAllowingStateLoss();
        } else if (id == R.id.blocked_numbers_row) {
            DefaultDialerViewModel viewModel = this.dialerViewModel;
            boolean defaultDialer;
            viewModel.ensureLoaded();
            try {
                // get() waits for the dialer check and blocks the click thread until it finishes.
                // If get() throws, hasDialerRole decides instead.
                defaultDialer = (Boolean) viewModel.dialerCheckFuture.get();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
                defaultDialer = DialerUtils.hasDialerRole();
            }
            if (defaultDialer) {
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction trx = fm.beginTransaction();
                trx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                trx.replace(R.id.main, new BlockedNumbersFragment(), "BlockedNumbersFragment");
                trx.addToBackStack("BlockedNumbersFragment");
                trx.commitAllowingStateLoss();
            } else {
                AccountUtils.showMessage(R.string.action_cant_be_performed, null);
            }
        } else if (id == R.id.empty_rows_row) {
            // The offered modes depend on API level: all four on API 30+, {0, 2, 3} on 24–29 and
            // {0, 3} below 24. For example, on API 28 picking index 1 stores mode 2.
            int []modes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    new int[]{0, 1, 2, 3}
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? new int[]{0, 2, 3}
                    : new int[]{0, 3};
            Bundle data = new Bundle(1);
            data.putIntArray("DATA_VALUES", modes);
            int which = DialerUtils.indexOf(modes, AppSettings.getEmptyNumbersBlock());
            DialogLauncher.show(getChildFragmentManager(), R.string.hidden_calls,
                    R.array.hidden_calls_options, which, data, 5);
        }
    }

}
