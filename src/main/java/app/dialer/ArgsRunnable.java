/*
 * Runs one contacts or widget job whose kind is fixed at construction. The bundle constructor
 * serves kinds 0, 1, 2, 4 and the default, which read an ARG_DATA sub-bundle. The two-object
 * constructor serves kinds 13 and 16, which cast first and second. Each branch reads only its own
 * fields, so the constructor used must match the kind, or run hits a null or a failed cast.
 */
package app.dialer;

import android.accounts.Account;
import android.appwidget.AppWidgetManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.collection.LongSparseArray;
import androidx.core.os.BundleCompat;

import app.contacts.ui.GroupKey;
import utils.WidgetUtils;
import app.widget.WidgetConfigs;

import java.util.ArrayList;

import zendevex.zendevex.MyApp;

/**
 * kind 1 and 2 apply lookup keys to an account; kind 13 adds the picked contacts (first, by id) to
 * a group (second); kind 16 binds a 2x2 widget (first, its configure intent) to a contact (second,
 * lookup key); kind 4 deletes the contacts of the confirmed lookup keys; kind 0 and any other
 * value delete a group.
 */
public final class ArgsRunnable implements Runnable {
	public final Bundle args;
	public final int kind;
	public final Object first;
	public final Object second;

	/**
	 * Leaves first and second null, so it only suits the kinds that read args.
	 */
	public ArgsRunnable(int kind, Bundle args) {
		this.kind = kind;
		this.args = args;
		this.first = null;
		this.second = null;
	}

	/**
	 * Leaves args null, so it only suits kinds 13 and 16.
	 */
	public ArgsRunnable(int kind, Object first, Object second) {
		this.kind = kind;
		this.args = null;
		this.first = first;
		this.second = second;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0: {
				Bundle data = args.getBundle("ARG_DATA");
				// A missing ARG_DATA or ARG_GROUP_ID gives -1, which is still passed to
				// deleteGroup.
				long id = data != null ? data.getLong("ARG_GROUP_ID", -1) : -1;
				AccountUtils.deleteGroup(id);
				break;
			}
			case 1: {
				Bundle data = args.getBundle("ARG_DATA");
				// Unlike kind 0, nothing is null-checked here, so ARG_DATA and its keys must be
				// present.
				String[] keys = data.getStringArray("ARG_LOOKUP_KEY");
				Account account = BundleCompat.getParcelable(data, "ARG_ACCOUNT", Account.class);
				AccountUtils.copyContactsToAccount(keys, account);
				break;
			}
			case 2: {
				Bundle data = args.getBundle("ARG_DATA");
				String[] keys = data.getStringArray("ARG_LOOKUP_KEY");
				Account account = BundleCompat.getParcelable(data, "ARG_ACCOUNT", Account.class);
				AccountUtils.copyContactsToAccount(keys, account);
				break;
			}
			case 4: {
				// Each key gets its own delete through a lookup URI; a missing key array throws
				// before any delete.
				for (String key : args.getBundle("ARG_DATA").getStringArray("ARG_LOOKUP_KEY")) {
					AccountUtils.deleteUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, key), null, null);
				}
				break;
			}
			case 13: {
				LongSparseArray contacts = (LongSparseArray) first;
				GroupKey group = (GroupKey) second;
				// Inserts for all contacts are collected first, then applied in one batch at the
				// end.
				ArrayList<ContentProviderOperation> operations = new ArrayList<>();
				// Only the keys of the LongSparseArray, which are contact ids, are read; its
				// values are ignored.
				for (int i = 0; i < contacts.size(); i++) {
					// The membership goes on the contact's raw contacts in the group's account.
					Cursor cursor = MyApp.instance.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
							new String[] {"_id"}, "contact_id=? AND account_type=? AND account_name=?",
							new String[] {String.valueOf(contacts.keyAt(i)), group.account.type, group.account.name}, null);
					// A null cursor skips that contact, and the remaining contacts are still
					// handled.
					if (cursor == null) {
						continue;
					}
					try {
						while (cursor.moveToNext()) {
							operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValue("raw_contact_id", cursor.getLong(0))
									.withValue("mimetype", "vnd.android.cursor.item/group_membership")
									.withValue("data1", group.groupId).build());
						}
					} finally {
						// Runs in finally, so the cursor is closed even if building an operation
						// throws.
						cursor.close();
					}
				}
				// Example: two contacts with one raw contact each in the group's account give two
				// inserts in one batch; when nothing matches, the batch is empty.
				AccountUtils.applyBatch(ContactsContract.AUTHORITY, operations);
				break;
			}
			case 16: {
				// The preference key joins "lookup" and the widget id, e.g. widget 7 gives
				// "lookup7". commit writes before only that widget is refreshed.
				int widgetId = WidgetConfigs.getWidgetId((Intent) first);
				MyApp.instance.getSharedPreferences("widget_config", Context.MODE_PRIVATE).edit().putString("lookup" + widgetId, (String) second).commit();
				WidgetUtils.updateWidgets(MyApp.instance, AppWidgetManager.getInstance(MyApp.instance), new int[] {widgetId});
				break;
			}
			default:	{
				// Same path as kind 0: it deletes the group named by ARG_GROUP_ID, or passes -1
				// when it is missing.
				Bundle data = args.getBundle("ARG_DATA");
				long id = data != null ? data.getLong("ARG_GROUP_ID", -1) : -1;
				AccountUtils.deleteGroup(id);
				break;
			}

		}
	}
}
