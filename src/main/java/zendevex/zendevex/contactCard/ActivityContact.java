/*
 * Shows a contact card for a lookup key taken from the launching intent. onCreate stacks three
 * fragment containers in a FrameLayout: the card, then the call log, then the top bar. On a first
 * creation only, it adds TopBarFragment and a ContactDetailFragment whose arguments carry the key.
 * On recreation the fragment manager restores those fragments itself, so the intent is not read
 * again.
 */
package zendevex.zendevex.contactCard;

import insets.InsetsListener;

import androidx.core.view.ViewCompat;

import scheduling.ClearListTask;

import app.contacts.ui.TopBarFragment;
import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.selection.ui.ThemedActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import contacts.ui.ContactDetailFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;

import zendevex.zendevex.R;
import zendevex.zendevex.widget.Widget2x2;

import reporting.ErrorReporter;

public final class ActivityContact extends ThemedActivity
{
    @Override
    public final void finish()
    {
        // The intent is cleared before the activity finishes, so getIntent() returns null
        // afterwards.
        setIntent(null);
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {

        // Until the user unlocks the device the contacts can't be read, so the card isn't shown: a
        // message is displayed, the activity closes, and the widgets are redrawn.
        if (!AccountUtils.isUserUnlocked(this))
        {
            // Passing null skips restoring saved fragment state, since no fragment is added on
            // this path.
            super.onCreate(null);
            AccountUtils.showMessage(R.string.error_not_available, null);
            finish();
            int defaultZero = Widget2x2.DEFAULT_ZERO;
            // The widget list is cleared on the shared background executor after finish() has been
            // requested.
            AppExecutors.executor.execute(new ClearListTask(0xb));
            return;
        }

        // Runs before any view or fragment work, because the fragment manager restores saved
        // fragments here.
        super.onCreate(savedInstanceState);
        // The container ids must match those used in transactions; the card fragment is added to
        // center_frame below.
        FragmentContainerView cardContainer = new FragmentContainerView(this);
        cardContainer.setId(R.id.center_frame);
        FragmentContainerView topBarContainer = new FragmentContainerView(this);
        topBarContainer.setId(R.id.fragment_top_bar);
        // A third one, between them, takes the contact's call log (the card menu's call history).
        FragmentContainerView callLogContainer = new FragmentContainerView(this);
        callLogContainer.setId(R.id.wrap_right);
        // The top bar, stacked last, is over them: the card and its call log lie below it.
        TopBarFragment.layBelow(cardContainer);
        TopBarFragment.layBelow(callLogContainer);

        // Children are added as card, call log, then top bar, and a FrameLayout draws later
        // children on top.
        FrameLayout root = new FrameLayout(this);
        root.addView(cardContainer);
        root.addView(callLogContainer);
        root.addView(topBarContainer);
        InsetsListener insetsListener = new InsetsListener(15);
        // Window insets that reach the root are handled by the InsetsListener.
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
        setContentView(root);

        // Only on a first creation; after recreation the restored fragments are reused, and adding
        // them again would duplicate them.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            // displayName is never assigned, so the "display_name" argument is always null.
            String displayName = null;
            String contactLookupKey = null;
            BaseBundle extras = intent.getExtras();

            // The lookup key comes from the extras, else from the intent's data URI.
            if (extras != null)
            {
                // If reading the extra throws, the exception is reported, the key stays null, and
                // the URI path is tried instead.
                try
                {
                    contactLookupKey = extras.getString("lookup");
                } catch (Exception e)
                {
                    ErrorReporter.getInstance().report(e);
                }
            }
            if (contactLookupKey == null)
            {
                Uri contactUri = intent.getData();
                if (contactUri != null)
                {
                    // A failed lookup is tried once more with the same URI. Either outcome of the
                    // second try is reported, and a second failure leaves the key null.
                    try
                    {
                        contactLookupKey = AccountUtils.getContactLookupKey(contactUri);
                    } catch (Exception firstError)
                    {
                        try
                        {
                            contactLookupKey = AccountUtils.getContactLookupKey(contactUri);
                            ErrorReporter.getInstance().report(new Exception("getContactLookupKey second try WORKING. DEL IT", firstError));
                        } catch (Exception secondError)
                        {
                            ErrorReporter.getInstance().report(new Exception("getContactLookupKey second try NOT WORKING. DEL IT", secondError));
                            contactLookupKey = null;
                        }
                    }
                }
            }
            // If neither source gives a key, the generic error is shown and no fragment is added.
            if (contactLookupKey == null)
            {
                AccountUtils.showMessage(R.string.error_generic, null);
                finish();
                return;
            }
            // The top bar is shown before the card fragment's transaction is committed.
            TopBarFragment.show(getSupportFragmentManager());
            // 6 is only a capacity hint; three entries are put.
            Bundle arguments = new Bundle(6);
            arguments.putString("lookup", contactLookupKey);
            arguments.putString("display_name", displayName);
            // The "photo_id" key carries a boolean true, not a numeric id.
            arguments.putBoolean("photo_id", true);

            ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
            contactDetailFragment.setArguments(arguments);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.getClass();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The tag "fragmentContact" lets the fragment be found later with findFragmentByTag.
            fragmentTransaction.add(R.id.center_frame, contactDetailFragment, "fragmentContact");

            // commit() schedules the transaction, so the fragment is attached after onCreate
            // returns, not at this line.
            fragmentTransaction.commit();
        }
    }

    public static final int INITIAL_FLAGS = 0;
}
