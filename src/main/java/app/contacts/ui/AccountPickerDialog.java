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
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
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
import zendevex.zendevex.views.themed.TextViewThemed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * Dialog that asks for a name and an account, then saves them on a background executor through
 * AccountSaveTask. The account row is shown only when more than one account is known.
 */
public final class AccountPickerDialog extends ButtonDialogFragment implements TextWatcher, View.OnClickListener, OnItemActionListener {
    public Account selectedAccount;
    public final ArrayList accounts;
    public ThresholdEditText nameInput;
    public TextViewThemed accountSelector;

    public AccountPickerDialog() {
        // The list is built once, in the constructor, so accounts added while the dialog is open
        // do not show. Duplicates are skipped by equals, so each account appears once.
        Account[] allAccounts = AccountUtils.getAccounts();
        ArrayList list = new ArrayList<>(allAccounts.length + 1);
        Object previousAccounts = AccountHolder.accounts;
        Set set = AccountUtils.getAccountSet();
        // This replaces the shared AccountHolder.accounts with the fresh contact-account set as a
        // side effect of building the dialog.
        AccountHolder.accounts = set;
        list.addAll(set);
        // Contact accounts first, then the sign-in accounts of the listed types, then accounts from contact settings.
        for (Account account : allAccounts) {
            if (!list.contains(account) && (Intrinsics.areEqual(account.type, "com.google") || Intrinsics.areEqual(account.type, "com.osp.app.signin"))) {
                list.add(account);
            }
        }
        ArraySet accountCursor = AccountUtils.queryAccounts(ContactsContract.Settings.CONTENT_URI, null);
        Iterator accountCursorIterator = accountCursor.iterator();
        while (accountCursorIterator.hasNext()) {
            Account next = (Account) accountCursorIterator.next();
            if (!list.contains(next)) {
                list.add(next);
            }
        }
        this.accounts = list;
    }

    @Override
    public final void onButtonStyled(Button button) {
        button.setEnabled(this.nameInput.getEditableText().length() > 0);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.nameInput.removeTextChangedListener(this);
        this.nameInput = null;
        this.accountSelector = null;
    }

    @Override
    public final void onItemAction(MenuEntry menuEntry) {
        // The menu id is the index into accounts that was assigned when the popup was built, so
        // the list must not be reordered between building and picking.
        this.selectedAccount = (Account) this.accounts.get((int) menuEntry.id);
        this.accountSelector.setText(menuEntry.label);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Only the chosen account is saved here. The typed name is restored by the EditText's own
        // view state.
        bundle.putParcelable("STATE_ACCOUNT", this.selectedAccount);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onCreateDialog sets focusRequested, so this focus call only runs when the dialog was not
        // created by this fragment's onCreateDialog.
        if (!this.buttonsStyled) {
            this.nameInput.requestFocus();
        }
        ((AlertDialog) this.getDialog()).getButton(-1).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        ArrayList accounts = this.accounts;
        if (id == 2131362101) {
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
                // Device-type accounts show a fixed string in place of their name. The row text at
                // line 191 uses the same rule, and the two must stay in step.
                itemList.add(new MenuEntry(index, AccountUtils.isLocalAccountType(account.type) ? MyApp.instance.getString(2131820574) : account.name, null));
                index = next;
            }
            ThemedPopupController themedPopupController = new ThemedPopupController(this, view, itemList, this);
            themedPopupController.showPopup(0, 0);
            return;
        }
        Account selected = this.selectedAccount;
        // With no choice made, the last account is used, which is the last one added in the
        // constructor. With an empty list the account passed on is null.
        Account account = selected == null ? (Account) (!accounts.isEmpty() ? accounts.get(accounts.size() - 1) : null) : selected;
        String string2 = this.nameInput.getEditableText().toString();
        FragmentManager fragmentManager = this.getParentFragmentManager();
        // The manager and callback are read before dismiss, while the fragment is still
        // attached.
        Fragment callback = this.getParentFragment();
        this.dismiss();
        AppExecutors.executor.execute(new AccountSaveTask(string2, account, fragmentManager, callback, 1));
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Context context = this.requireContext();
        Resources resources = context.getResources();
        int n = resources.getDimensionPixelSize(2131165367);
        int n2 = resources.getDimensionPixelSize(2131165337);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        ArrayList accounts = this.accounts;
        if (bundle != null) {
            Account account = (Account) BundleCompat.getParcelable(bundle, "STATE_ACCOUNT", Account.class);
            this.selectedAccount = account;
            // A restored account that is no longer in the list is dropped, so the default choice
            // below applies.
            if (account != null && accounts.indexOf(account) == -1) {
                this.selectedAccount = null;
            }
        }
        // With zero or one account the selector is never created, and accountSelector stays null.
        // onClick with the selector's id can then only come from the selector view.
        if (accounts.size() > 1) {
            int n3 = resources.getDimensionPixelSize(2131165311);
            this.accountSelector = new TextViewThemed(context);
            this.accountSelector.setId(2131362101);
            this.accountSelector.setPadding(n3, n3, n3, n3);
            this.accountSelector.setElegantTextHeight(true);
            this.accountSelector.setBackground(new RoundRectDrawable());
            this.accountSelector.setOnClickListener(this);
            this.accountSelector.setTextSize(0, resources.getDimension(2131165297));
            if (this.selectedAccount == null) {
                Account defaultAccount = AppSettings.defaultAccount;
                if (defaultAccount == null) {
                    // The stored default is a JSON object holding the account type and name.
                    // Malformed JSON or a missing key leaves defaultAccount null, and the result
                    // is cached in AppSettings.defaultAccount only after a successful parse.
                    String string = AppSettings.getPreferences().getString("DefaultGoogleAccount", null);
                    if (string != null && string.length() != 0) {
                        try {
                            JSONObject object = new JSONObject(string);
                            defaultAccount = AccountUtils.makeAccount(object.getString("SaveLastGroupAccountType2"),
                                    object.getString("SaveLastGroupAccountName2"));
                            AppSettings.defaultAccount = defaultAccount;
                        } catch (Exception e) {
                            defaultAccount = null;
                        }
                    } else {
                        defaultAccount = null;
                    }
                }
                // The cached default is used only if it is still in the list. Otherwise
                // ListUtils.pickDefault chooses from the list.
                this.selectedAccount = defaultAccount == null || accounts.indexOf(defaultAccount) == -1 ? (Account) ListUtils.pickDefault(accounts) : defaultAccount;
            }
            Account account = this.selectedAccount;
            // selectedAccount is assumed non-null here. This holds if pickDefault returns an
            // element of a list with more than one entry.
            this.accountSelector.setText(AccountUtils.isLocalAccountType(account.type) ? MyApp.instance.getString(2131820574) : account.name);
            LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(-1, -2);
            selectorParams.leftMargin = n;
            selectorParams.rightMargin = n;
            selectorParams.bottomMargin = n / 2;
            linearLayout.addView(this.accountSelector, selectorParams);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.leftMargin = n;
        params.rightMargin = n;
        this.nameInput = new ThresholdEditText(context);
        this.nameInput.setId(2131361983);
        this.nameInput.setGravity(3);
        this.nameInput.setHint(2131820680);
        this.nameInput.setSingleLine();
        this.nameInput.addTextChangedListener(this);
        this.nameInput.setImeOptions(33554434);
        linearLayout.addView(this.nameInput, params);
        this.nameInput.requestFocus();
        TextViewThemed title = new TextViewThemed(context);
        title.setText(2131820680);
        title.setTextSize(0, resources.getDimension(2131165355));
        title.setPadding(n, n2, n, n2);
        title.setTypeface(Typeface.create("sans-serif-medium", 0));
        AlertDialog dialog = new AlertDialog.Builder(context).setCustomTitle(title).setView(linearLayout)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, null).create();
        Window window = dialog.getWindow();
        window.setSoftInputMode(37);
        int surfaceColor = ThemeColors.primaryColor;
        int outlineColor = ThemeColors.secondaryColor;
        float dimension = resources.getDimension(2131165338);
        window.setBackgroundDrawable(new RoundRectDrawable(dimension, surfaceColor, outlineColor));
        ThemeManager.instance.observers.observe(this, new WindowThemeObserver(window, this, 1));
        // Setting this tells onResume that focus was already requested on the input.
        this.buttonsStyled = true;
        this.nameInput.setOnEditorActionListener(new DialogEditorAction(this, dialog, 0));
        return dialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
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
        // The OK button is enabled only while the name is non-empty. updatePositiveButton applies
        // the same rule.
        alertDialog.getButton(-1).setEnabled(editable.length() > 0);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }
}
