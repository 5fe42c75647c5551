/*
 * Dialog fragment that creates a contact group from a typed name and, when more than one account
 * is known, an account picked from a popup. The constructor builds the account list once, in a
 * fixed order. onCreateDialog restores or chooses selectedAccount and builds the views.
 * afterTextChanged and onButtonStyled keep OK enabled only while the name has text. onResume
 * routes the OK button to onClick, which dismisses the dialog and runs AccountSaveTask on a shared
 * executor. The chosen account survives recreation through the STATE_ACCOUNT key and is kept only
 * if it is still in the list.
 */
package app.contacts.ui;

import app.dialer.AccountHolder;
import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.MenuEntry;
import app.dialer.OnItemActionListener;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.dialer.ThemedPopupController;
import app.dialer.WindowThemeObserver;
import app.selection.ui.ButtonDialogFragment;
import app.ui.dialer.ThresholdEditText;
import app.widget.decor.RoundRectDrawable;
import app.task.AccountSaveTask;
import app.util.ListUtils;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.collection.ArraySet;
import androidx.collection.MutableObjectList;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.TextViewThemed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public final class CreateGroupDialog extends ButtonDialogFragment implements TextWatcher, View.OnClickListener, OnItemActionListener {
    /**
     * Null until it is picked in the popup, restored, or defaulted in onCreateDialog. onClick
     * falls back to the last account in the list while it is null.
     */
    public Account selectedAccount;
    /**
     * MenuEntry ids are indexes into this list, so its order must not change after the constructor
     * has filled it.
     */
    public final ArrayList accounts;
    /**
     * Created in onCreateDialog and cleared in onDestroyView. accountSelector stays null when the
     * list holds one account or fewer.
     */
    public ThresholdEditText nameInput;
    public TextViewThemed accountSelector;

    public CreateGroupDialog() {
        Account[] allAccounts = AccountUtils.getAccounts();
        ArrayList list = new ArrayList<>(allAccounts.length + 1);
        Object previousAccounts = AccountHolder.accounts;
        Set contactAccounts = AccountUtils.getAccountSet();
        // As a side effect, the constructor replaces the shared AccountHolder.accounts with the
        // current contact account set.
        AccountHolder.accounts = contactAccounts;
        list.addAll(contactAccounts);
        // Contact accounts first, then the sign-in accounts of the listed types, then accounts from contact settings.
        for (Account account : allAccounts) {
            // From the full device list, only accounts of type "com.google" or
            // "com.osp.app.signin" that are not already present are added.
            if (!list.contains(account) && (Intrinsics.areEqual(account.type, "com.google") || Intrinsics.areEqual(account.type, "com.osp.app.signin"))) {
                list.add(account);
            }
        }
        // Accounts found through ContactsContract.Settings are appended last, skipping any already
        // in the list.
        ArraySet settingsAccounts = AccountUtils.queryAccounts(ContactsContract.Settings.CONTENT_URI, null);
        Iterator settingsIterator = settingsAccounts.iterator();
        while (settingsIterator.hasNext()) {
            Account next = (Account) settingsIterator.next();
            if (!list.contains(next)) {
                list.add(next);
            }
        }
        this.accounts = list;
    }

    @Override
    public final void onButtonStyled(Button button) {
        // OK is enabled only when the name is non-empty. nameInput must already exist here, so
        // this relies on onCreateDialog having run.
        button.setEnabled(this.nameInput.getEditableText().length() > 0);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The watcher is removed before the reference is dropped, so the EditText no longer calls
        // back into this fragment.
        this.nameInput.removeTextChangedListener(this);
        this.nameInput = null;
        this.accountSelector = null;
    }

    @Override
    public final void onItemAction(MenuEntry menuEntry) {
        // menuEntry.id is the list index assigned in onClick, so it selects the same account that
        // the popup showed.
        this.selectedAccount = (Account) this.accounts.get((int) menuEntry.id);
        this.accountSelector.setText(menuEntry.label);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // onCreateDialog reads this key back and drops the account if it is no longer in the list.
        bundle.putParcelable("STATE_ACCOUNT", this.selectedAccount);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onResume() {
        // After super.onResume the dialog exists, and the OK button's listener is then set to this
        // fragment. OK therefore runs onClick, which dismisses the dialog itself, instead of the
        // builder's default close-on-click.
        super.onResume();
        // onCreateDialog sets buttonsNeedStyling, so this focus call only runs when the dialog was not
        // created by this fragment's onCreateDialog.
        if (!this.buttonsNeedStyling) {
            this.nameInput.requestFocus();
        }
        ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Two views arrive here: the account selector opens the popup, and any other id, meaning
        // the OK button, saves the group.
        int id = view.getId();
        ArrayList accounts = this.accounts;
        if (id == R.id.group_account_selector) {
            MutableObjectList itemList = new MutableObjectList(accounts.size());
            int index = 0;
            for (Object item : accounts) {
                int next = index + 1;
                // index overflow guard
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                Account account = (Account) item;
                // Device-type accounts show a fixed string in place of their name. The selector
                // text in onCreateDialog uses the same rule, and the two must stay in step.
                itemList.add(new MenuEntry(index, AccountUtils.isLocalAccountType(account.type) ? MyApp.instance.getString(R.string.device_account) : account.name, null));
                index = next;
            }
            // This fragment is passed as the item listener, so the choice returns through
            // onItemAction.
            ThemedPopupController themedPopupController = new ThemedPopupController(this, view, itemList, this);
            themedPopupController.showPopup(0, 0);
            return;
        }
        Account selected = this.selectedAccount;
        // With no selection, the last account in the list is used, or null if the list is empty.
        // Example: a list [contactA, googleB] with nothing selected saves to googleB.
        Account account = selected == null ? (Account) (!accounts.isEmpty() ? accounts.get(accounts.size() - 1) : null) : selected;
        // The name is not trimmed. OK is enabled by length alone, so a name made only of spaces is
        // accepted.
        String name = this.nameInput.getEditableText().toString();
        FragmentManager fragmentManager = this.getParentFragmentManager();
        // The manager and callback are read before dismiss, while the fragment is still
        // attached.
        Fragment callback = this.getParentFragment();
        this.dismiss();
        // The save runs off the main thread with the values captured above, after the dialog has
        // been dismissed.
        AppExecutors.executor.execute(new AccountSaveTask(name, account, fragmentManager, callback, 1));
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Context context = this.requireContext();
        Resources resources = context.getResources();
        int sideMargin = resources.getDimensionPixelSize(R.dimen.row_padding_horizontal);
        int titlePadding = resources.getDimensionPixelSize(R.dimen.margin_normal);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ArrayList accounts = this.accounts;
        // A non-null bundle means the dialog is being recreated, so the saved account is restored
        // first.
        if (bundle != null) {
            Account account = BundleCompat.getParcelable(bundle, "STATE_ACCOUNT", Account.class);
            this.selectedAccount = account;
            // A restored account that is no longer listed is dropped, so the default selection
            // below applies instead.
            if (account != null && accounts.indexOf(account) == -1) {
                this.selectedAccount = null;
            }
        }
        // The selector is shown only when there are two or more accounts. With fewer, only the
        // name field appears and onClick picks the account.
        if (accounts.size() > 1) {
            int selectorPadding = resources.getDimensionPixelSize(R.dimen.row_padding_vertical);
            this.accountSelector = new TextViewThemed(context);
            this.accountSelector.setId(R.id.group_account_selector);
            this.accountSelector.setPadding(selectorPadding, selectorPadding, selectorPadding, selectorPadding);
            this.accountSelector.setElegantTextHeight(true);
            this.accountSelector.setBackground(new RoundRectDrawable());
            this.accountSelector.setOnClickListener(this);
            this.accountSelector.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.edit_text_size));
            if (this.selectedAccount == null) {
                // The default comes from the AppSettings cache. Otherwise it is parsed from the
                // "DefaultGoogleAccount" preference JSON, using its type and name keys, and then
                // cached back.
                Account defaultAccount = AppSettings.defaultAccount;
                if (defaultAccount == null) {
                    String stored = AppSettings.getPreferences().getString("DefaultGoogleAccount", null);
                    if (stored != null && stored.length() != 0) {
                        try {
                            JSONObject object = new JSONObject(stored);
                            defaultAccount = AccountUtils.makeAccount(object.getString("SaveLastGroupAccountType2"),
                                    object.getString("SaveLastGroupAccountName2"));
                            AppSettings.defaultAccount = defaultAccount;
                        } catch (Exception e) {
                            // Any failure while parsing or building the account is treated as
                            // having no stored default.
                            defaultAccount = null;
                        }
                    } else {
                        defaultAccount = null;
                    }
                }
                // The stored default is used only if it is in the list. Otherwise
                // ListUtils.pickDefault chooses from the list.
                this.selectedAccount = defaultAccount == null || accounts.indexOf(defaultAccount) == -1 ? (Account) ListUtils.pickDefault(accounts) : defaultAccount;
            }
            Account account = this.selectedAccount;
            this.accountSelector.setText(AccountUtils.isLocalAccountType(account.type) ? MyApp.instance.getString(R.string.device_account) : account.name);
            LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            selectorParams.leftMargin = sideMargin;
            selectorParams.rightMargin = sideMargin;
            // Half the side margin below the selector separates it from the name field.
            selectorParams.bottomMargin = sideMargin / 2;
            linearLayout.addView(this.accountSelector, selectorParams);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        this.nameInput = new ThresholdEditText(context);
        this.nameInput.setId(R.id.group_name_input);
        this.nameInput.setGravity(Gravity.LEFT);
        this.nameInput.setHint(R.string.create_group);
        this.nameInput.setSingleLine();
        this.nameInput.addTextChangedListener(this);
        // Single-line input with a GO action, which the DialogEditorAction set below handles.
        this.nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO);
        linearLayout.addView(this.nameInput, params);
        this.nameInput.requestFocus();
        TextViewThemed title = new TextViewThemed(context);
        title.setText(R.string.create_group);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.button_text_max_size));
        title.setPadding(sideMargin, titlePadding, sideMargin, titlePadding);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        AlertDialog dialog = new AlertDialog.Builder(context).setCustomTitle(title).setView(linearLayout)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, null).create();
        Window window = dialog.getWindow();
        // ADJUST_PAN pans the window rather than resizing it, and ALWAYS_VISIBLE opens the
        // keyboard when the dialog shows.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        int surfaceColor = ThemeColors.dayBackgroundColor;
        int outlineColor = ThemeColors.nightBackgroundColor;
        float cornerRadius = resources.getDimension(R.dimen.dialog_corner_radius);
        window.setBackgroundDrawable(new RoundRectDrawable(cornerRadius, surfaceColor, outlineColor));
        // The observer is bound to this fragment's lifecycle and receives the window so it can
        // restyle it as the theme progress changes.
        ThemeManager.instance.progressLiveData.observe(this, new WindowThemeObserver(window, this, 1));
        this.buttonsNeedStyling = true;
        this.nameInput.setOnEditorActionListener(new DialogEditorAction(this, dialog, 0));
        return dialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Edits can arrive while there is no dialog, or while the dialog is not an AlertDialog. In
        // that case the button state is left as it is.
        Dialog current = this.getDialog();
        AlertDialog alertDialog;
        if (current instanceof AlertDialog) {
            alertDialog = (AlertDialog) current;
        } else {
            alertDialog = null;
        }
        if (alertDialog == null) {
            return;
        }
        // The OK button is enabled only while the name is non-empty. onButtonStyled applies
        // the same rule.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(editable.length() > 0);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
