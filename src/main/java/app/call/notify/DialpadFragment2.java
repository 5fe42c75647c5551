/*
 * Dial pad screen. Digit buttons feed an EditText whose edits the ContactSearchLoader view model
 * also watches, a list shows that view model's adapter, and buttons place a call, open contacts or
 * launch a contact picker. onCreate obtains the two view models and routes PhoneContactsLoader's
 * live data into the search model's change observer. onViewCreated binds the views, and
 * onDestroyView unbinds them and nulls the view fields, so those fields hold views only between
 * these two calls. Each digit press goes both to the view model's KeyPressHandler and into the
 * text at the cursor. The last dialled number is kept under "LastOutgoingNumber" so that pressing
 * Call with an empty field refills it.
 */
package app.call.notify;

import app.contacts.ui.ObserverWrapper;
import app.contacts.ui.ResultContracts;
import app.contacts.ui.TopBarFragment;
import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.PlaceCallTask;
import app.dialer.KeyPressHandler;
import app.dialer.ObserverAdapter;
import app.dialer.ThemeColors;
import app.selection.ui.EdgeSwipeInterceptor;
import app.selection.ui.PressableView;
import app.selection.ui.PressedCallback;
import app.selection.ui.ThemedActivity;
import app.widget.decor.ColorPairDrawable;
import app.widget.decor.EdgeShadowDecoration;
import app.widget.decor.ThemedRippleDrawable;
import callbacks.LiveDataCallback;
import compat.AndroidCompat;
import results.ResultCallback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.R;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import scheduling.ClearListTask;

public final class DialpadFragment2
extends Fragment
implements TextWatcher, View.OnClickListener, View.OnLongClickListener, PressedCallback
{
    /**
     * Set in onCreate. It supplies the list adapter, the text watcher and the key handler that the
     * view code uses, and it outlives each view instance.
     */
    public ContactSearchLoader viewModel;
    /**
     * numberField, backspaceView and recyclerView are set in onViewCreated and nulled in
     * onDestroyView. The click, long-click and press handlers dereference them without null
     * checks.
     */
    public EditText numberField;
    public View backspaceView;
    public RecyclerView recyclerView;
    /**
     * Registered in the constructor because registerForActivityResult must be called before the
     * fragment is created. The picker result goes to ResultCallback(13, this).
     */
    public final ActivityResultLauncher pickerLauncher;
    
    public DialpadFragment2()
    {
        // The default onCreateView inflates R.layout.dialer.
        super(R.layout.dialer);
        this.pickerLauncher = registerForActivityResult(new ResultContracts(3), new ResultCallback(13, this));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The key built below repeats the default key that androidx ViewModelProvider uses, so the
        // same instance is returned that a plain get(Class) on this fragment's store would return.
        // The model therefore survives configuration changes.
        ViewModelProvider viewModelProvider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(ContactSearchLoader.class);
        String viewModelName = viewModelClass.getQualifiedName();
        
        // getQualifiedName returns null for local and anonymous classes, which cannot be keyed
        // this way.
        if(viewModelName == null)
        { throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels"); }
        
        viewModel = (ContactSearchLoader) viewModelProvider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(viewModelName), viewModelClass);
        
        ViewModelProvider contactsProvider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClass contactsClass = Reflection.getOrCreateKotlinClass(PhoneContactsLoader.class);
        String contactsName = contactsClass.getQualifiedName();
        
        if(contactsName == null)
        { throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels"); }
        
        AsyncLoaderViewModel contactsViewModel = (PhoneContactsLoader) contactsProvider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(contactsName), contactsClass);
        ObserverAdapter observerAdapter = viewModel.changeObserver;
        // The dialer view model's change observer watches the contacts view model, tied to this
        // fragment's lifecycle.
        contactsViewModel.liveData.observe(this, observerAdapter);
        
        // Observed with the fragment rather than the view lifecycle, so the subscription lasts
        // until the fragment itself is destroyed.
        viewModel.liveData.observe(this, new ObserverWrapper(new LiveDataCallback(1), 1));
        
        // The handler is rebuilt on every onCreate, so it always references the current fragment
        // instance.
        viewModel.keyHandler = new KeyPressHandler(this);
    }
    
    @Override
    public void onDestroyView()
    {
        // The view model outlives the view, so its watcher is detached from the old EditText here
        // and is added again to the next one in onViewCreated.
        numberField.removeTextChangedListener(viewModel.textWatcher);
        numberField.removeTextChangedListener(this);
        numberField = null;
        
        // The adapter belongs to the view model and the pool comes from the activity, and both
        // outlive this RecyclerView, so they are detached from the old view before it is dropped.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.setRecycledViewPool(null);
        recyclerView = null;
        backspaceView = null;
        
        super.onDestroyView();
    }
    
    @Override
    public void onPause()
    {
        // Stops any running fling before the fragment pauses.
        recyclerView.stopScroll();
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        Editable numberEntry = numberField.getEditableText();
        int[] selection = AccountUtils.getSelection(numberEntry);
        
        // If the cursor is not at the end, the field gets focus so the cursor is shown. For
        // example, "123" with the cursor at 1 gives 1 != 3. A start of -1, meaning no cursor, also
        // gets focus.
        if(selection[0] != numberEntry.length())
        { numberField.requestFocus(); }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Expects a fragment tagged "FragmentTopBar" to be in the parent fragment manager.
        final TopBarFragment top = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
        top.setVisibilityState(2);
        final CallSummaryAdapter summaryAdapter = viewModel.adapter;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        
        final View pickButton = view.findViewById(R.id.button_pick_contact);
        pickButton.setOnClickListener(this);
        pickButton.setBackground(AndroidCompat.selectableBackground());
        
        final RecyclerView recycler = view.findViewById(R.id.call_log_recycler);
        // No item animator means list updates apply without change animations. The view pool is
        // taken from the host, which must be a ThemedActivity for the cast to succeed.
        recycler.setItemAnimator(null);
        recycler.setHasFixedSize(true);
        recycler.setRecycledViewPool(((ThemedActivity) view.getContext()).getListViewPool());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(summaryAdapter);
        recycler.addOnItemTouchListener(new EdgeSwipeInterceptor());
        recyclerView = recycler;
        
        final View dialPad = view.findViewById(R.id.dialer);
        final ColorPairDrawable background = new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor);
        dialPad.setBackground(background);
        
        final PressableView digit1 = dialPad.findViewById(R.id.button_digit_1);
        final PressableView digit2 = dialPad.findViewById(R.id.button_digit_2);
        final PressableView digit3 = dialPad.findViewById(R.id.button_digit_3);
        final PressableView digit4 = dialPad.findViewById(R.id.button_digit_4);
        final PressableView digit5 = dialPad.findViewById(R.id.button_digit_5);
        final PressableView digit6 = dialPad.findViewById(R.id.button_digit_6);
        final PressableView digit7 = dialPad.findViewById(R.id.button_digit_7);
        final PressableView digit8 = dialPad.findViewById(R.id.button_digit_8);
        final PressableView digit9 = dialPad.findViewById(R.id.button_digit_9);
        final PressableView digit0 = dialPad.findViewById(R.id.button_digit_0);
        final PressableView digitAsterisk = dialPad.findViewById(R.id.button_digit_asterisk);
        final PressableView digitHash = dialPad.findViewById(R.id.button_digit_hash);
        
        backspaceView = dialPad.findViewById(R.id.button_backspace);
        final View callButton = dialPad.findViewById(R.id.button_call);
        final View contactsButton = dialPad.findViewById(R.id.button_contacts);
        
        // Each digit reports presses and releases to onPressChanged, bound to the view lifecycle
        // so events stop when the view is destroyed.
        digit1.bindListener(this, getViewLifecycleOwner());
        digit2.bindListener(this, getViewLifecycleOwner());
        digit3.bindListener(this, getViewLifecycleOwner());
        digit4.bindListener(this, getViewLifecycleOwner());
        digit5.bindListener(this, getViewLifecycleOwner());
        digit6.bindListener(this, getViewLifecycleOwner());
        digit7.bindListener(this, getViewLifecycleOwner());
        digit8.bindListener(this, getViewLifecycleOwner());
        digit9.bindListener(this, getViewLifecycleOwner());
        digit0.bindListener(this, getViewLifecycleOwner());
        digitAsterisk.bindListener(this, getViewLifecycleOwner());
        digitHash.bindListener(this, getViewLifecycleOwner());
        backspaceView.setOnClickListener(this);
        callButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
        // Long clicks are handled only on 1, backspace, 0, * and #. The other digits have no
        // long-click action.
        digit1.setOnLongClickListener(this);
        backspaceView.setOnLongClickListener(this);
        digit0.setOnLongClickListener(this);
        digitAsterisk.setOnLongClickListener(this);
        digitHash.setOnLongClickListener(this);
        
        numberField = view.findViewById(R.id.number_field);
        // The view model's watcher is added first, so it receives each edit before
        // afterTextChanged updates the backspace state.
        numberField.addTextChangedListener(this.viewModel.textWatcher);
        numberField.addTextChangedListener(this);
        
        // edge flags for the shadow decoration
        final int edgeFlags;
        
        // Portrait lays the list out bottom-up and uses flags 9. Landscape keeps normal order and
        // uses flags 3.
        if(view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            layoutManager.setReverseLayout(true);
            edgeFlags = 9;
        }else{
            edgeFlags = 3;
        }
        
        final float elevation = getResources().getDimension(R.dimen.callsummary_text_item_edge_elevation);
        
        recyclerView.addItemDecoration(new EdgeShadowDecoration(edgeFlags, elevation));
        
        // The field is cleared and prefilled only on first creation. After recreation the EditText
        // restores its own text, and clearing it here would wipe that text.
        if(savedInstanceState == null)
        {
            final String outgoingNumber;
            Bundle arguments = getArguments();
            
            if(arguments != null)
            { outgoingNumber = arguments.getString(Intent.EXTRA_PHONE_NUMBER); }else{
                outgoingNumber = null;
            }
            
            TextView field = numberField;
            
            if(field != null)
            {
                final Editable numberEntry = field.getEditableText();
                
                if(numberEntry != null)
                {
                    numberEntry.clear();
                    
                    // The field is prefilled only when the arguments carry a non-empty
                    // EXTRA_PHONE_NUMBER. Otherwise it is left empty.
                    if(outgoingNumber != null && outgoingNumber.length() != 0)
                    { numberEntry.append(outgoingNumber); }
                }
            }
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    { }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    { }
    
    /**
     * Runs after every edit, including clear(), so backspace is enabled exactly when the field has
     * text.
     */
    @Override
    public void afterTextChanged(Editable s)
    { backspaceView.setEnabled(s.length() > 0); }
    
    @Override
    public void onPressChanged(PressableView button, final boolean isPressed)
    {
        // A press sends the digit's key code and inserts the character. A release sends -1, so
        // each press is paired with a stop.
        if(isPressed)
        {
            final int id = button.getId();
            
            if(id == R.id.button_digit_1)
            {
                sendKeyCode(1);
                appendDigits("1");
            }else if(id == R.id.button_digit_2)
            {
                sendKeyCode(2);
                appendDigits("2");
            }else if(id == R.id.button_digit_3)
            {
                sendKeyCode(3);
                appendDigits("3");
            }else if(id == R.id.button_digit_4)
            {
                sendKeyCode(4);
                appendDigits("4");
            }else if(id == R.id.button_digit_5)
            {
                sendKeyCode(5);
                appendDigits("5");
            }else if(id == R.id.button_digit_6)
            {
                sendKeyCode(6);
                appendDigits("6");
            }else if(id == R.id.button_digit_7)
            {
                sendKeyCode(7);
                appendDigits("7");
            }else if(id == R.id.button_digit_8)
            {
                sendKeyCode(8);
                appendDigits("8");
            }else if(id == R.id.button_digit_9)
            {
                sendKeyCode(9);
                appendDigits("9");
            }else if(id == R.id.button_digit_0)
            {
                sendKeyCode(0);
                appendDigits("0");
            }else if(id == R.id.button_digit_asterisk)
            {
                // The keys * and # use codes 10 and 11, after the digit codes 0 to 9.
                sendKeyCode(10);
                appendDigits("*");
            }else if(id == R.id.button_digit_hash)
            {
                sendKeyCode(11);
                appendDigits("#");
            }
            
        }else{
            viewModel.keyHandler.press(-1);
        }
        
    }
    
    /**
     * Plays a key-tap haptic, then inserts the digit at the cursor and replaces any selection. For
     * example, "1234" with 1..3 selected and "5" pressed becomes "154".
     */
    public void appendDigits(String digit)
    {
        View container = getView();
        
        if(container != null)
        { container.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); }
        
        Editable numberEntrySpan = numberField.getEditableText();
        
        final int[] selection = AccountUtils.getSelection(numberEntrySpan);
        final int selectionStart = selection[0];
        
        // A negative start means the field has no cursor, so the digit goes at the end.
        if(selectionStart < 0)
        { numberEntrySpan.append(digit); }else{
            numberEntrySpan.replace(selectionStart, selection[1], digit);
        }
        
    }
    
    public void sendKeyCode(int keycode)
    { viewModel.keyHandler.press(keycode); }
    
    @Override
    public void onClick(View view)
    {
        final Editable numberEntrySpan = numberField.getEditableText();
        final int id = view.getId();
        
        if(id == R.id.button_backspace)
        {
            int[] selection = AccountUtils.getSelection(numberEntrySpan);
            final int start = selection[0];
            
            // Handles the cases of no cursor or an empty selection; a non-empty selection is
            // deleted as a whole below.
            if(start < 0 || start == selection[1])
            {
                // Covers a cursor at 0 (nothing before it) and no cursor (-1); both return before
                // the haptic.
                if(start <= 0)
                { return; }
                
                int deleteStart = start;
                // Only at the end of the text are trailing separators removed along with the last
                // digit.
                if(start == numberEntrySpan.length())
                {
                    // at the end, also drop the separators in front of the last digit
                    deleteStart = 0;
                    // Scans back to the last non-separator, so for "12-" the delete starts at
                    // index 1 and removes "2-". If there is none, deleteStart stays 0 and the
                    // separators alone are removed.
                    for(int i = numberEntrySpan.length() - 1; i >= 0; i--)
                    {
                        int c = numberEntrySpan.charAt(i);
                        if(PhoneNumberUtils.isNonSeparator((char) c))
                        {
                            deleteStart = i;
                            break;
                        }
                        
                    }
                    
                    numberEntrySpan.delete(deleteStart, selection[0]);
                }else{
                    // Inside the text, only the one character before the cursor goes. For example,
                    // "123" with the cursor at 2 becomes "13".
                    numberEntrySpan.delete(start - 1, start);
                }
                
            }else{
                numberEntrySpan.delete(selection[0], selection[1]);
            }
            
            View container = getView();
            if(container != null)
            { container.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); }
            
            return;
        }else if(id == R.id.button_call)
        {
            View container = getView();
            if(container != null)
            { container.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); }
            
            // With an empty field, Call places no call. It refills the last dialled number if
            // there is one, so a second press dials it.
            if(numberEntrySpan.length() == 0)
            {
                String lastNumber = AppSettings.getPreferences().getString("LastOutgoingNumber", null);
                
                if(lastNumber == null)
                { lastNumber = ""; }
                
                if(lastNumber.length() > 0)
                { numberEntrySpan.append(lastNumber); }
                
            }else{
                final String enteredNumber = numberEntrySpan.toString();
                Context context = view.getContext();
                // The call is placed through PlaceCallTask on AppExecutors.executor, not on the
                // click thread.
                AppExecutors.executor.execute(new PlaceCallTask(context, enteredNumber, 0));
                
                String lastNumber = AppSettings.getPreferences().getString("LastOutgoingNumber", null);
                
                if(lastNumber == null)
                { lastNumber = ""; }
                
                // The preference is written only when the number differs from the stored one,
                // which skips a redundant apply().
                if(!lastNumber.equals(enteredNumber))
                {
                    SharedPreferences.Editor preferencesEditor = AppSettings.getPreferences().edit();
                    preferencesEditor.putString("LastOutgoingNumber", enteredNumber);
                    preferencesEditor.apply();
                }
                
            }
            
            return;
            
        }else if(id == R.id.button_contacts)
        {
            View container = getView();
            if(container != null)
            { container.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); }
            
            if(numberEntrySpan.length() == 0)
            {
                // With no typed number, openContacts gets null for both arguments. Otherwise it
                // receives the activity and the current text.
                AccountUtils.openContacts(null, null);
            }else{
                AccountUtils.openContacts(requireActivity(), numberEntrySpan);
            }
            
            return;
            
        }else if(id == R.id.button_pick_contact)
        {
            // Any exception thrown while launching the picker is caught, and the tap then has no
            // effect.
            try
            { pickerLauncher.launch(AccountUtils.pickContactInput()); }
            catch(Exception e)
            { }
        }
        
    }
    
    /**
     * The return value tells the framework whether the long click was consumed. Branches that
     * return false leave it unconsumed.
     */
    @Override
    public boolean onLongClick(View view)
    {
        final Editable numberEntrySpan = numberField.getEditableText();
        final int id = view.getId();
        
        if(id == R.id.button_backspace)
        {
            // A long press on backspace empties the whole field.
            numberEntrySpan.clear();
            
        }else if(id == R.id.button_digit_0)
        {
            // The press-down has already inserted the digit through onPressChanged, so the long
            // press sees text ending in it. replaceLastChar gets '0' and "+", and its result
            // decides whether the long click is consumed.
            return AccountUtils.replaceLastChar(numberEntrySpan, '0', "+");
            
        }else if(id == R.id.button_digit_asterisk)
        {
            // With fewer than 2 characters, for example only the "*" just typed, the long press is
            // not consumed and the text stays.
            if(numberEntrySpan.length() < 2)
            { return false; }
            
            return AccountUtils.replaceLastChar(numberEntrySpan, '*', ",");
            
        }else if(id == R.id.button_digit_hash)
        {
            if(numberEntrySpan.length() < 2)
            { return false; }
            
            return AccountUtils.replaceLastChar(numberEntrySpan, '#', ";");
            
        }else if(id == R.id.button_digit_1)
        {
            // Acts only when the field holds at most one character, typically the "1" just typed.
            // It sends -1 to the key handler, clears the field and queues ClearListTask(4).
            if(numberEntrySpan.length() > 1)
            { return false; }
            
            viewModel.keyHandler.press(-1);
            numberEntrySpan.clear();
            AppExecutors.executor.execute(new ClearListTask(4));
        }
        
        return true;
    }
    
    
}
