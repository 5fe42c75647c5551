/*
 * Edits avatar style settings for one of three targets chosen by the TYPE argument; type 2 is a
 * widget whose values live in the widget_config preferences. The values array holds the style at
 * index 0 and four slider values at indexes 1–4. A style dialog and four sliders both write into
 * that array, and every change redraws two preview avatars. Edits only set pendingSave, and
 * onPause hands the write to a background task. For widgets, a lookup row shows the contact name
 * stored for the widget and opens a contact picker once permissions are present.
 */
package app.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.collection.MutableObjectList;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.WidgetAvatarTask;
import compat.AndroidCompat;
import app.contacts.ui.ResultContracts;
import app.contacts.ui.TopBarFragment;
import app.selection.ui.DialogLauncher;
import app.selection.ui.DialogResultListener;
import app.selection.ui.PathCache;
import app.tasks.TaskRunner;
import app.widget.WidgetConfigs;
import app.widget.decor.ColorPairDrawable;
import results.ResultCallback;
import scheduling.ClearListTask;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.ContactImageView;
import zendevex.zendevex.widget.ActivityWidget;

/**
 * The fragment is its own click, seek-bar, dialog-result and popup-item listener, so each callback
 * branches on view id or request code.
 */
public final class AvatarSettingsFragment extends Fragment implements DialogResultListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnItemActionListener {
    public View sliderContainer;
    public SeekBar firstSeekBar;
    public SeekBar secondSeekBar;
    public SeekBar thirdSeekBar;
    public SeekBar fourthSeekBar;
    public TextView firstValueText;
    public TextView secondValueText;
    public TextView thirdValueText;
    public TextView fourthValueText;

    public ContactImageView primaryAvatar;
    public ContactImageView secondaryAvatar;
    public TextView typeLabel;
    public View typeRow;
    public TextView lookupText;

    /**
     * Target read from TYPE in onCreate. The title maps 1 to my-photo settings and 0 to
     * call-avatar settings, and any other value gets the widget title; only 2 uses widget storage,
     * the lookup row binding and the contact picker.
     */
    public int avatarType;
    /**
     * Style at index 0 and slider values at indexes 1–4, so at least five entries are needed. The
     * sliders, dialog results, previews and the save task all work on this same array.
     */
    public int[] values;
    /**
     * Set only for type 2 from the host activity's intent; it also forms the lookup preference
     * key.
     */
    public int widgetId;
    /**
     * Stays null until a non-empty contact name is found, which makes onResume try the lookup
     * again.
     */
    public String lookupName;

    /**
     * Registered only for type 2 and null otherwise.
     */
    public ActivityResultLauncher contactPickerLauncher;
    public boolean permissionGranted;
    /**
     * Set by refreshAvatars(true) on any edit and cleared in onPause when the save is queued.
     */
    public boolean pendingSave;
    /**
     * Value of EXTRA_NO_PERMISSION from the widget activity's intent; when true, the first
     * permission success queues ClearListTask(11).
     */
    public boolean permissionExtraSet;


    public AvatarSettingsFragment() {
        super(R.layout.avatardialog);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int type = requireArguments().getInt("TYPE", 0);
        avatarType = type;
        if (type == 2) {
            FragmentActivity activity = requireActivity();
            Intent intent = activity.getIntent();
            // The widget id from the launching intent selects which stored values are loaded from
            // widget_config.
            widgetId = WidgetConfigs.getWidgetId(intent);
            SharedPreferences settings = activity.getSharedPreferences("widget_config", Context.MODE_PRIVATE);
            values = WidgetConfigs.loadValues(settings, widgetId);
            permissionExtraSet = requireActivity().getIntent().getBooleanExtra("EXTRA_NO_PERMISSION", false);
            // AndroidX requires registerForActivityResult to be called before the fragment is
            // started, so the launcher is registered here rather than on click.
            contactPickerLauncher = registerForActivityResult(new ResultContracts(0), new ResultCallback(10, this));
        } else {
            // The clone means slider edits change this fragment's own copy, not the array that
            // getAvatarRoundList returned.
            values = AppSettings.getAvatarRoundList(type).clone();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so view references are dropped here. values,
        // lookupName and the flags are kept for the next view.
        primaryAvatar = null;
        secondaryAvatar = null;
        typeLabel = null;
        typeRow = null;
        lookupText = null;
        firstSeekBar = null;
        secondSeekBar = null;
        thirdSeekBar = null;
        fourthSeekBar = null;
        firstValueText = null;
        secondValueText = null;
        thirdValueText = null;
        fourthValueText = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // However many edits were made, one TaskRunner(6, this) is queued per pause. PathCache is
        // cleared right after queuing, possibly before the task has run.
        if (pendingSave) {
            pendingSave = false;
            AppExecutors.executor.execute(new TaskRunner(6, this));
            PathCache.pathCache.clear();
        }
    }

    @Override
    public final void onResume() {
        // Runs before super.onResume and repeats on each resume until a name has been found, so a
        // name that became available while paused shows on return.
        if (avatarType == 2 && lookupName == null) {
            updateLookupName();
        }
        super.onResume();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        view.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        // The lookup row is wired only under ActivityWidget. Under other hosts lookupText stays
        // null.
        if (requireActivity() instanceof ActivityWidget) {
            lookupText = view.findViewById(R.id.form_row_widget_lookup);
            lookupText.setVisibility(View.VISIBLE);
            lookupText.setOnClickListener(this);
            lookupText.setBackground(AndroidCompat.selectableBackground());
            updateLookupName();
        }
        typeLabel = view.findViewById(R.id.type_text);
        typeRow = view.findViewById(R.id.type_row);
        typeRow.setOnClickListener(this);
        typeRow.setBackground(AndroidCompat.selectableBackground());

        primaryAvatar = view.findViewById(R.id.avatar);
        secondaryAvatar = view.findViewById(R.id.avatar2);
        // The previews are typed and drawn before the sliders exist, and false keeps this first
        // draw from setting pendingSave.
        primaryAvatar.setType(avatarType);
        secondaryAvatar.setType(avatarType);
        refreshAvatars(false);

        sliderContainer = view.findViewById(R.id.slider_container);
        firstValueText = view.findViewById(R.id.first_value_text);
        secondValueText = view.findViewById(R.id.second_value_text);
        thirdValueText = view.findViewById(R.id.third_value_text);
        fourthValueText = view.findViewById(R.id.fourth_value_text);
        firstSeekBar = view.findViewById(R.id.first_seek_bar);
        secondSeekBar = view.findViewById(R.id.second_seek_bar);
        thirdSeekBar = view.findViewById(R.id.third_seek_bar);
        fourthSeekBar = view.findViewById(R.id.fourth_seek_bar);
        // updateViews runs before the seek-bar listeners are attached. Its setMax and setProgress
        // calls therefore do not reach onProgressChanged, and freshly loaded values are not marked
        // for saving.
        updateViews();
        firstSeekBar.setOnSeekBarChangeListener(this);
        secondSeekBar.setOnSeekBarChangeListener(this);
        thirdSeekBar.setOnSeekBarChangeListener(this);
        fourthSeekBar.setOnSeekBarChangeListener(this);
        final int titleId = avatarType == 1 ? R.string.my_photo_settings
                : avatarType == 0 ? R.string.call_avatar_settings
                : R.string.widget_settings;
        TopBarFragment topBar = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
        topBar.setTitleRes(titleId);
        if (avatarType == 2) {
            topBar.bindClickListener(this, getViewLifecycleOwner());
        } else {
            topBar.setVisibilityState(1);
        }
        topBar.bindNestedScroll((NestedScrollView) view.findViewById(R.id.scroll_view), getViewLifecycleOwner());
    }

    /** The context of the host activity (the widget settings are kept in its preferences). */
    public final Context getHostContext() {
        return requireContext();
    }

    /**
     * permissionGranted ends up true when the permissions are present, and it caches
     * that success. After the first success this returns true without checking again. A failure is
     * checked again on every call.
     */
    public final boolean ensurePermission() {
        if (permissionGranted) {
            return true;
        }
        boolean lacksPermissions = AccountUtils.needsPermissions(requireContext());
        permissionGranted = !lacksPermissions;
        // After a success the early return skips this step, so ClearListTask(11) is queued at most
        // once per fragment instance.
        if (permissionExtraSet && !lacksPermissions) {
            AppExecutors.executor.execute(new ClearListTask(11));
        }
        return permissionGranted;
    }

    public final void updateViews() {
        // Any style outside 1–4 gets setText(null), which leaves the type label empty.
        int type = values[0];
        typeLabel.setText(type == 1 ? MyApp.instance.getResources().getText(R.string.type_cat)
                : type == 2 ? MyApp.instance.getResources().getText(R.string.hypnotic_ring)
                : type == 3 ? MyApp.instance.getResources().getText(R.string.drawer_default)
                : type == 4 ? MyApp.instance.getResources().getText(R.string.green)
                : null);

        // Style 3 hides every slider, style 2 shows only the first, and any other style shows all
        // four. INVISIBLE, unlike GONE, keeps their space in the layout.
        if (type == 3) {
            sliderContainer.setVisibility(View.INVISIBLE);
            firstSeekBar.setVisibility(View.INVISIBLE);
            firstValueText.setVisibility(View.INVISIBLE);
            secondSeekBar.setVisibility(View.INVISIBLE);
            secondValueText.setVisibility(View.INVISIBLE);
            thirdSeekBar.setVisibility(View.INVISIBLE);
            thirdValueText.setVisibility(View.INVISIBLE);
            fourthSeekBar.setVisibility(View.INVISIBLE);
            fourthValueText.setVisibility(View.INVISIBLE);
        } else if(type == 2) {
            sliderContainer.setVisibility(View.VISIBLE);
            firstSeekBar.setVisibility(View.VISIBLE);
            firstValueText.setVisibility(View.VISIBLE);
            secondSeekBar.setVisibility(View.INVISIBLE);
            secondValueText.setVisibility(View.INVISIBLE);
            thirdSeekBar.setVisibility(View.INVISIBLE);
            thirdValueText.setVisibility(View.INVISIBLE);
            fourthSeekBar.setVisibility(View.INVISIBLE);
            fourthValueText.setVisibility(View.INVISIBLE);
        } else {
            sliderContainer.setVisibility(View.VISIBLE);
            firstSeekBar.setVisibility(View.VISIBLE);
            firstValueText.setVisibility(View.VISIBLE);
            secondSeekBar.setVisibility(View.VISIBLE);
            secondValueText.setVisibility(View.VISIBLE);
            thirdSeekBar.setVisibility(View.VISIBLE);
            thirdValueText.setVisibility(View.VISIBLE);
            fourthSeekBar.setVisibility(View.VISIBLE);
            fourthValueText.setVisibility(View.VISIBLE);
        }

        // Style 4 limits the sliders to 0–28. All other styles use 0–100. The maximum is set before
        // the progress, so a stored value above the new maximum is clamped by SeekBar, and one
        // that the old maximum clamped comes back. setMax reports the progress it keeps to the
        // listener, which writes it into values, so the progress comes from a copy taken first.
        int[] stored = values.clone();
        if (type == 4) {
            // Different for green
            firstSeekBar.setMax(28);
            secondSeekBar.setMax(28);
            thirdSeekBar.setMax(28);
            fourthSeekBar.setMax(28);
        } else {
            firstSeekBar.setMax(100);
            secondSeekBar.setMax(100);
            thirdSeekBar.setMax(100);
            fourthSeekBar.setMax(100);
        }
        firstSeekBar.setProgress(stored[1]);
        firstValueText.setText(String.valueOf(values[1]));
        secondSeekBar.setProgress(stored[2]);
        secondValueText.setText(String.valueOf(values[2]));
        thirdSeekBar.setProgress(stored[3]);
        thirdValueText.setText(String.valueOf(values[3]));
        fourthSeekBar.setProgress(stored[4]);
        fourthValueText.setText(String.valueOf(values[4]));
    }

    public final void updateLookupName() {
        if (ensurePermission()) {
            String name = null;
            Context context = requireContext();
            SharedPreferences settings = context.getSharedPreferences("widget_config", Context.MODE_PRIVATE);
            // For example, widget 12 reads the key "lookup12". The stored number is turned into a
            // display name by DialerUtils.getContactName.
            String key = "lookup" + widgetId;
            String number = settings.getString(key, null);
            if (number != null) {
                name = DialerUtils.getContactName(number);
            }
            // A missing number, or a number with no name, shows the prompt text and leaves
            // lookupName null.
            if (name == null || name.isEmpty()) {
                lookupText.setText(R.string.widget_lookup_number);
            } else {
                lookupText.setText(name);
                lookupName = name;
            }
        } else {
            // Without permissions the row says the action can't be performed, and a click on it
            // then opens PermissionsFragment.
            lookupText.setText(R.string.action_cant_be_performed);
        }
    }

    /**
     * A null values skips the parameter update, but the name labels are still set. save=true only
     * flags the change; the write happens in onPause.
     */
    public final void refreshAvatars(boolean save) {
        if (values != null) {
            primaryAvatar.setParam(values);
            secondaryAvatar.setParam(values);
        }
        primaryAvatar.setNameOnly("4");
        secondaryAvatar.setNameOnly("5");
        if (save) {
            pendingSave = true;
        }
    }

    @Override
    public final void onDialogResult(int request, int result, Bundle bundle) {
        if (request == 2) {
            if (result == Activity.RESULT_OK) {
                Bundle data = bundle.getBundle("ARG_DATA");
                if (data != null) {
                    int[] styles = data.getIntArray("DATA_VALUES");
                    if (styles != null) {
                        // ArgDef is the picked index into the same style array onClick sent under
                        // DATA_VALUES. For example, the widget form on API 26+ sends {3, 4, 1, 2},
                        // so index 1 gives style 4.
                        int which = bundle.getInt("ArgDef");
                        values[0] = styles[which];
                        // updateViews re-ranges the sliders for the new style first.
                        // refreshAvatars(true) then redraws the previews and marks the change for
                        // saving.
                        updateViews();
                        refreshAvatars(true);
                    }
                }
            }
        }
    }

    @Override
    public final void onItemAction(MenuEntry entry) {
        // The entry is not inspected. The fragment's own values array is handed to
        // WidgetAvatarTask(1, …) on the shared executor.
        AppExecutors.executor.execute(new WidgetAvatarTask(1, values));
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.type_row) {
            if (avatarType == 2) {
                // Style 3 is offered only on Android 8.0 (API 26) and later, and only the widget
                // form offers style 4. onDialogResult maps the chosen index back through this same
                // array.
                int[] styles = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new int[]{3, 4, 1, 2}
                        : new int[]{4, 1, 2};
                Bundle data = new Bundle(1);
                data.putIntArray("DATA_VALUES", styles);
                int which = DialerUtils.indexOf(styles, values[0]);
                // Request code 2 routes the answer to onDialogResult.
                DialogLauncher.show(getChildFragmentManager(), R.string.widget_default_theme_lbl, R.array.widget_avatar_types, which, data, 2);
            } else {
                int[] styles = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new int[]{3, 1, 2}
                        : new int[]{1, 2};
                Bundle data = new Bundle(1);
                data.putIntArray("DATA_VALUES", styles);
                int which = DialerUtils.indexOf(styles, values[0]);
                DialogLauncher.show(getChildFragmentManager(), R.string.widget_default_theme_lbl, R.array.avatar_types, which, data, 2);
            }
        } else if (id == R.id.form_row_widget_lookup) {
            if (ensurePermission()) {
                // The widget id is read again from the activity intent and passed to the picker.
                // Its result goes to ResultCallback(10, this).
                contactPickerLauncher.launch(WidgetConfigs.getWidgetId(requireActivity().getIntent()));
            } else {
                PermissionsFragment.showIn(getParentFragmentManager());
            }
        } else if (id == R.id.form_row_widget_theme) {
            if (isAdded()) {
                // The popup is built only while the fragment is attached, anchored at the clicked
                // view, and has a single entry.
                MutableObjectList list = new MutableObjectList(1);
                list.add(new MenuEntry(0L, R.string.chequed_item, null));
                new ThemedPopupController(this, view, list,this).showPopup(0, 0);
            }
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek-bar ids map to values indexes 1–4. fromUser is ignored, so programmatic changes
        // from updateViews also write values and set pendingSave.
        int id = seekBar.getId();
        if (id == R.id.first_seek_bar) {
            firstValueText.setText(String.valueOf(progress));
            values[1] = progress;
        } else if (id == R.id.second_seek_bar) {
            secondValueText.setText(String.valueOf(progress));
            values[2] = progress;
        } else if (id == R.id.third_seek_bar) {
            thirdValueText.setText(String.valueOf(progress));
            values[3] = progress;
        } else if (id == R.id.fourth_seek_bar) {
            fourthValueText.setText(String.valueOf(progress));
            values[4] = progress;
        }
        refreshAvatars(true);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Replaces the content of R.id.main under the tag FragmentSettingsAvatarForm. With stack false
     * the replacement is not on the back stack, so Back does not restore the replaced fragment.
     * commitAllowingStateLoss lets the call run after state is saved, but such a commit can be
     * lost if the activity is recreated.
     */
    public static void showAvatarForm(FragmentManager fm, int type, boolean stack) {
        Bundle args = new Bundle(1);
        args.putInt("TYPE", type);
        Fragment fragment = new AvatarSettingsFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.main, fragment, "FragmentSettingsAvatarForm");
        if (stack) {
            transaction.addToBackStack("FragmentSettingsAvatarForm");
        }
        transaction.commitAllowingStateLoss();
    }
}
