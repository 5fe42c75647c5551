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
        // Clearing the intent first drops its extras and data before the activity goes away.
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
            // Saved state is ignored on this path since no fragments are restored.
            super.onCreate(null);
            AccountUtils.showMessage(0x7f110036, null);
            finish();
            int i = Widget2x2.DEFAULT_ZERO;
            AppExecutors.executor.execute(new ClearListTask(0xb));
            return;
        }

        super.onCreate(savedInstanceState);
        // Two containers are stacked in one FrameLayout; the first receives the contact detail
        // fragment, the second's id is set here as well.
        FragmentContainerView fragmentContainerView = new FragmentContainerView(this);
        fragmentContainerView.setId(0x7f0a0107);
        FragmentContainerView fragmentContainerView1 = new FragmentContainerView(this);
        fragmentContainerView1.setId(0x7f0a01bd);
        // A third one, between them, takes the contact's call log (the card menu's call history).
        FragmentContainerView callLogContainer = new FragmentContainerView(this);
        callLogContainer.setId(R.id.wrap_right);
        // The top bar, stacked last, is over them: the card and its call log lie below it.
        TopBarFragment.layBelow(fragmentContainerView);
        TopBarFragment.layBelow(callLogContainer);

        FrameLayout label1LinearLayout = new FrameLayout(this);
        label1LinearLayout.addView(fragmentContainerView);
        label1LinearLayout.addView(callLogContainer);
        label1LinearLayout.addView(fragmentContainerView1);
        InsetsListener handler = new InsetsListener(15);
        // The insets handler is attached before setContentView so the first inset pass reaches it.
        ViewCompat.setOnApplyWindowInsetsListener(label1LinearLayout, handler);
        setContentView(label1LinearLayout);

        // Only on first creation; after recreation the fragment manager restores the fragments.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            // Stays null, so the fragment always gets a null display name.
            String param = null;
            String contactLookupKey = null;
            BaseBundle bundle1 = intent.getExtras();

            // The lookup key comes from the extras, else from the intent's data URI.
            if (bundle1 != null)
            {
                try
                {
                    // A bundle that fails to unparcel is reported, and the data URI is tried next.
                    contactLookupKey = bundle1.getString("lookup");
                } catch (Exception e)
                {
                    ErrorReporter.getInstance().report(e);
                }
            }
            if (contactLookupKey == null)
            {
                Uri uri1 = intent.getData();
                if (uri1 != null)
                {
                    try
                    {
                        contactLookupKey = AccountUtils.getContactLookupKey(uri1);
                    } catch (Exception localError)
                    {
                        // One retry of the same lookup; either outcome is reported so it can be
                        // tracked.
                        try
                        {
                            contactLookupKey = AccountUtils.getContactLookupKey(uri1);
                            ErrorReporter.getInstance().report(new Exception("getContactLookupKey second try WORKING. DEL IT", localError));
                        } catch (Exception locale2)
                        {
                            ErrorReporter.getInstance().report(new Exception("getContactLookupKey second try NOT WORKING. DEL IT", locale2));
                            contactLookupKey = null;
                        }
                    }
                }
            }
            // Without a lookup key there is no contact to show, so a message is displayed and the
            // activity closes.
            if (contactLookupKey == null)
            {
                AccountUtils.showMessage(0x7f110020, null);
                finish();
                return;
            }
            TopBarFragment.show(getSupportFragmentManager());
            // Initial capacity only; three entries are put.
            Bundle bundle = new Bundle(6);
            bundle.putString("lookup", contactLookupKey);
            bundle.putString("display_name", param);
            bundle.putBoolean("photo_id", true);

            ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
            contactDetailFragment.setArguments(bundle);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.getClass();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Adds the detail fragment to the first container under the tag "fragmentContact".
            fragmentTransaction.add(0x7f0a0107, contactDetailFragment, "fragmentContact");

            fragmentTransaction.commit();
        }
    }

    public static final int INITIAL_FLAGS = 0;
}
