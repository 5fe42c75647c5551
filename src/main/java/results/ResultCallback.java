package results;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.Editable;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.call.notify.ChoiceClickListener;
import app.call.notify.DialpadFragment2;
import app.dialer.AccountUtils;
import app.dialer.AvatarSettingsFragment;
import app.dialer.PermissionsFragment;

import java.util.Map;

import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityChooseContact;
import zendevex.zendevex.phone.SimChooser;
import zendevex.zendevex.views.themed.TextViewEmojiThemed;

/**
 * One activity-result callback for several screens; kind picks the screen and target is it.
 * 9: PermissionsFragment's permission request. 10: AvatarSettingsFragment's widget contact pick.
 * 12: ActivityChooseContact's permission request. 13: DialpadFragment2's contact pick. 14:
 * SimChooser's permission request.
 */
public final class ResultCallback implements ActivityResultCallback {
    public final int kind;
    public final Object target;

    public ResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 9: {
                // The permission screen shows the new grants.
                ((PermissionsFragment) target).refreshRows();
                break;
            }
            case 10: {
                // A contact picked for the widget: the lookup row shows its name.
                if (result != null) {
                    ((AvatarSettingsFragment) target).updateLookupName();
                }
                break;
            }
            case 12: {
                // Without the contact permissions there is nothing to choose from.
                ActivityChooseContact activity = (ActivityChooseContact) target;
                // The permissions are checked again here rather than read from the result, so
                // grants made earlier count too.
                if (AccountUtils.needsPermissions(activity)) {
                    activity.finish();
                } else {
                    activity.initMainContainer(true);
                }
                break;
            }
            case 13: {
                // A phone number picked for the dial pad replaces what the number field holds.
                DialpadFragment2 fragment = (DialpadFragment2) target;
                ActivityResult pick = (ActivityResult) result;
                Intent data = pick.getData();
                // A cancelled pick or missing data does nothing. So does a null numberField, since
                // there is no field to write into.
                if (pick.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null
                        || fragment.numberField == null) {
                    break;
                }
                Cursor cursor = fragment.requireContext().getContentResolver()
                        .query(data.getData(), new String[] {"data1"}, null, null, null);
                if (cursor != null) {
                    // Only the first row is used. A null number leaves the field as it was.
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        Editable number = fragment.numberField.getEditableText();
                        number.clear();
                        number.append(cursor.getString(0));
                    }
                    // The cursor is closed whether or not a number was read.
                    cursor.close();
                }
                break;
            }
            case 14: {
                // One row per call-capable account; a tap selects it for the waiting call. Without
                // the phone permissions the accounts can't be listed and the chooser closes.
                SimChooser chooser = (SimChooser) target;
                // One denied permission closes the chooser, even if the others were granted.
                if (((Map) result).containsValue(Boolean.FALSE)) {
                    chooser.finish();
                    break;
                }
                TelecomManager telecom = chooser.getSystemService(TelecomManager.class);
                int rowHeight = chooser.getResources().getDimensionPixelSize(R.dimen.selection_row_height);
                int pad = chooser.getResources().getDimensionPixelSize(R.dimen.default_div_16_21);
                LinearLayout list = new LinearLayout(chooser);
                list.setOrientation(LinearLayout.VERTICAL);
                // The rows follow telecom's order. With no call-capable account, the chooser shows
                // an empty list.
                for (PhoneAccountHandle handle : telecom.getCallCapablePhoneAccounts()) {
                    PhoneAccount account = telecom.getPhoneAccount(handle);
                    TextViewEmojiThemed row = new TextViewEmojiThemed(chooser);
                    row.setSingleLine();
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setMinimumHeight(rowHeight);
                    row.setPadding(pad, 0, pad, 0);
                    // When telecom has no PhoneAccount for a handle, the row falls back to the
                    // handle's id.
                    row.setText(account != null ? account.getLabel() : handle.getId());
                    row.setOnClickListener(new ChoiceClickListener(chooser, handle, 1));
                    list.addView(row);
                }
                chooser.setContentView(list);
                break;
            }
        }
    }
}
