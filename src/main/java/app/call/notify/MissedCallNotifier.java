/*
 * Runs one of three jobs on a thread or handler, chosen by kind: set up or rename the call
 * notification channels, post or remove the missed-call notification with id 101, or show a
 * message through AccountUtils.showMessage. Kinds 0 and 1 get their CallNotificationManager
 * through payload; the message job gets its text the same way, and mode picks the variant inside
 * each job. The missed-call path checks call-log permission, whether notifications are on, the
 * channel's importance and whether the user is unlocked. Only then does it read the unread entries
 * and skip reposting when their fingerprint is unchanged. It then builds a redacted public version
 * and a full notification, either a single-call view with photo and actions or an inbox list.
 */
package app.call.notify;

import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import app.contacts.ui.CallNotificationHelper;
import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.CallLogEntry;
import app.dialer.CallLogReader;
import app.dialer.ContactInfo;
import app.dialer.LocaleTracker;
import intents.PendingIntents;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import reporting.ErrorReporter;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.graphics.drawable.IconCompat;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.contactCard.ActivityContact;
import zendevex.zendevex.contacts.ActivityTabs;
import zendevex.zendevex.phone.MissedCallReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public final class MissedCallNotifier implements Runnable {
    /**
     * 0 manages channels, 1 manages the missed-call notification, and any other value shows a
     * message.
     */
    public final int kind;
    /**
     * Its runtime type must match kind: CallNotificationManager for 0 and 1, CharSequence
     * otherwise. A mismatch throws ClassCastException in run.
     */
    public final Object payload;
    /**
     * For kind 0 it picks the channel operation (0, 1 or 2). For kind 1, the value 2 forces a
     * repost. For the message kind it is passed to showMessage unchanged.
     */
    public final int mode;

    /**
     * Builds the message job: kind is fixed at 2, so run takes the default branch.
     */
    public MissedCallNotifier(int mode, CharSequence text) {
        this.kind = 2;
        this.mode = mode;
        this.payload = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CallNotificationManager manager = (CallNotificationManager) this.payload;
                NotificationManager notificationManager = manager.getNotificationManager();
                ArrayList<NotificationChannel> channels = new ArrayList<>(3);
                int mode = this.mode;
                // Mode 0 adds only the channels the NotificationManager lacks, leaving existing
                // ones as they are. Mode 1 builds all three anew. Mode 2 renames whichever
                // channels exist to the current strings and resubmits them. Any other mode leaves
                // the list empty.
                if (mode == 0) {
                    if (CallNotificationHelper.getMissedCallsChannel(notificationManager) == null) {
                        channels.add(manager.createMissedCallsChannel());
                    }
                    if (CallNotificationHelper.getOngoingCallsChannel(notificationManager) == null) {
                        channels.add(manager.createOngoingChannel());
                    }
                    if (CallNotificationHelper.getActiveCallsChannel(notificationManager) == null) {
                        channels.add(manager.createActiveChannel());
                    }
                } else if (mode == 1) {
                    channels.add(manager.createActiveChannel());
                    channels.add(manager.createOngoingChannel());
                    channels.add(manager.createMissedCallsChannel());
                } else if (mode == 2) {
                    NotificationChannel missedCallsChannel = CallNotificationHelper.getMissedCallsChannel(notificationManager);
                    Context context = manager.context;
                    if (missedCallsChannel != null) {
                        missedCallsChannel.setName(context.getString(R.string.missed_call));
                        channels.add(missedCallsChannel);
                    }
                    NotificationChannel activeCallsChannel = CallNotificationHelper.getActiveCallsChannel(notificationManager);
                    if (activeCallsChannel != null) {
                        activeCallsChannel.setName(context.getString(R.string.incoming_call));
                        channels.add(activeCallsChannel);
                    }
                    NotificationChannel ongoingCallsChannel = CallNotificationHelper.getOngoingCallsChannel(notificationManager);
                    if (ongoingCallsChannel != null) {
                        ongoingCallsChannel.setName(context.getString(R.string.ongoing_call));
                        channels.add(ongoingCallsChannel);
                    }
                }
                // With an empty list the system call is skipped, for example mode 0 when all three
                // channels already exist.
                if (!channels.isEmpty()) {
                    notificationManager.createNotificationChannels(channels);
                    return;
                }
                return;
            }
            case 1: {
                CallNotificationManager manager = (CallNotificationManager) this.payload;
                int mode = this.mode;
                Context context = manager.context;
                // Both call-log permissions are required. Without them the branch falls through to
                // cancelling notification 101.
                String[] callLogPermissions = {"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"};
                if (AccountUtils.hasPermissions(context, callLogPermissions)) {
                    int enabled;
                    // enabled works as a 1/0 flag. From API 24 on, NotificationManager answers
                    // directly.
                    if (Build.VERSION.SDK_INT >= 24) {
                        enabled = manager.getNotificationManager().areNotificationsEnabled() ? 1 : 0;
                    } else {
                        // Before API 24 the AppOps service tells whether notifications may be posted
                        enabled = 1;
                        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        String packageName = context.getPackageName();
                        try {
                            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                            Class intType = Integer.TYPE;
                            // Reflection calls checkOpNoThrow with the OP_POST_NOTIFICATION code,
                            // the app uid and the package name. Any result other than 0 counts as
                            // blocked. Any reflection failure is swallowed and leaves enabled at
                            // 1, so notifications are assumed allowed.
                            if (((Integer) appOpsClass.getMethod("checkOpNoThrow", intType, intType, String.class).invoke(appOpsManager, (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(intType), Integer.valueOf(applicationInfo.uid), packageName)).intValue() != 0) {
                                enabled = 0;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (enabled != 0) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationChannel missedCallsChannel = CallNotificationHelper.getMissedCallsChannel(manager.getNotificationManager());
                            // On API 26+ this replaces the earlier answer: a missing missed-calls
                            // channel, or one at IMPORTANCE_NONE, counts as disabled. When
                            // disabled, run returns without posting or cancelling anything.
                            enabled = (missedCallsChannel == null || missedCallsChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) ? 0 : 1;
                        }
                        if (enabled != 0) {
                            // While the user is locked, the call log is not read and a generic
                            // notification with no caller details is posted.
                            if (!AccountUtils.isUserUnlocked(context)) {
                                NotificationCompat.Builder lockedBuilder = new NotificationCompat.Builder(context, "MISSED_CALLS");
                                lockedBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                                lockedBuilder.setSmallIcon(R.drawable.ic_phone_missed_24dp);
                                lockedBuilder.setContentTitle(context.getString(R.string.missed_call));
                                lockedBuilder.setCategory("missed_call");
                                lockedBuilder.setColor(TelecomUtils.getMissedColor(context));
                                lockedBuilder.setShowWhen(false);
                                // build() takes a snapshot at this point, so the public copy lacks
                                // the auto-cancel and content intent that are set afterwards.
                                lockedBuilder.setPublicVersion(lockedBuilder.build());
                                lockedBuilder.setAutoCancel(true);
                                PendingIntent showMissedIntent = PendingIntents.forAction("ACTION_SHOW_MISSED");
                                lockedBuilder.setContentIntent(showMissedIntent);
                                // Same id 101 as the full notification, so a later run after
                                // unlock replaces this one.
                                manager.getNotificationManager().notify(101, lockedBuilder.build());
                                return;
                            }
                            ObjectList missedCalls;
                            try {
                                // A failed read is reported and treated as no missed calls, which
                                // cancels the notification below.
                                missedCalls = CallLogReader.loadUnreadEntries();
                            } catch (Exception e) {
                                ErrorReporter.getInstance().report(e);
                                missedCalls = ObjectListKt.emptyObjectList();
                            }
                            if (missedCalls.isEmpty()) {
                                manager.getNotificationManager().cancel(101);
                                return;
                            }
                            long[] callIds = AccountUtils.getCallIds(missedCalls);
                            // Identifies this set of missed calls, so an unchanged notification is not posted again
                            int extraId = Arrays.hashCode(callIds) + (31 * LocaleTracker.locale.hashCode());
                            // Mode 2 skips the comparison and always reposts. For ids {5, 7},
                            // Arrays.hashCode gives 31*(31+5)+7 = 1123, and the locale term is
                            // added to that; overflow just wraps.
                            if (mode != 2) {
                                StatusBarNotification existing = manager.findNotification(101);
                                // Compares with the EXTRA_ID stored on the posted notification. An
                                // equal value means the same calls in the same locale, so nothing
                                // is redone.
                                if (existing != null && extraId == existing.getNotification().extras.getInt("EXTRA_ID")) {
                                    return;
                                }
                            }
                            Bundle extras = new Bundle(1);
                            extras.putInt("EXTRA_ID", extraId);
                            // callIds.length, not the entry count, chooses between the singular
                            // and plural title and also feeds setNumber and the inbox title.
                            String title = context.getString(callIds.length > 1 ? R.string.missed_call : R.string.call_missed_description);
                            int missedColor = TelecomUtils.getMissedColor(context);
                            // publicBuilder is the redacted public version for the lock screen.
                            // builder is the full notification.
                            NotificationCompat.Builder publicBuilder = new NotificationCompat.Builder(context, "MISSED_CALLS");
                            publicBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            publicBuilder.setSmallIcon(R.drawable.ic_phone_missed_24dp);
                            publicBuilder.setContentTitle(title);
                            publicBuilder.setColor(missedColor);
                            publicBuilder.setCategory("missed_call");
                            publicBuilder.setShowWhen(false);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MISSED_CALLS");
                            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            builder.setSmallIcon(R.drawable.ic_phone_missed_24dp);
                            // FLAG_IMMUTABLE, which newer Android versions require for
                            // PendingIntents.
                            builder.setContentIntent(PendingIntent.getActivity(MyApp.instance, 0, new Intent(MyApp.instance, ActivityTabs.class).setAction("android.intent.action.VIEW").setType("vnd.android.cursor.dir/calls"), PendingIntent.FLAG_IMMUTABLE));
                            builder.setAutoCancel(true);
                            builder.setNumber(callIds.length);
                            builder.setCategory("missed_call");
                            builder.setColor(missedColor);
                            // Built now, so anything set on publicBuilder after this point would
                            // not reach the lock screen.
                            builder.setPublicVersion(publicBuilder.build());
                            PendingIntent cancelAllIntent = PendingIntents.forAction("ACTION_CANCEL_ALL_MISSED_CALLS");
                            // Dismissing the notification sends ACTION_CANCEL_ALL_MISSED_CALLS
                            // through PendingIntents.forAction.
                            builder.setDeleteIntent(cancelAllIntent);
                            ConcurrentHashMap cache = CallLogReader.cache;
                            // The notification time is the oldest of the last dates of all missed calls
                            CallLogEntry firstEntry = (CallLogEntry) (missedCalls.isEmpty() ? null : missedCalls.get(0));
                            long oldestDate;
                            if (firstEntry != null) {
                                long[] firstDates = firstEntry.dates;
                                // Each entry's last date is the final element of its dates array,
                                // and an empty array counts as 0, which then wins the minimum.
                                // Example: entries with dates [100, 200] and [150] give 200 and
                                // 150, so setWhen gets 150.
                                oldestDate = firstDates.length == 0 ? 0L : firstDates[firstDates.length - 1];
                                int count = missedCalls._size;
                                for (int index = 1; index < count; index++) {
                                    long[] dates = ((CallLogEntry) missedCalls.get(index)).dates;
                                    long date = dates.length == 0 ? 0L : dates[dates.length - 1];
                                    if (date < oldestDate) {
                                        oldestDate = date;
                                    }
                                }
                            } else {
                                oldestDate = 0L;
                            }
                            builder.setWhen(oldestDate);
                            // Merging into the builder's extras puts EXTRA_ID on the built
                            // notification, where the unchanged-set check above reads it on the
                            // next run.
                            Bundle builderExtras = builder.getExtras();
                            if (builderExtras == null) {
                                builder.setExtras(new Bundle(extras));
                            } else {
                                builderExtras.putAll(extras);
                            }
                            // All three contact permissions must be held. The result is passed to
                            // formatEntry for every entry.
                            boolean hasContactsPermission = AccountUtils.hasPermissions(context, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"});
                            StringBuilder textBuilder = new StringBuilder();
                            // Exactly one entry gets a title with the caller, an optional photo
                            // and actions. More entries get an inbox list and a count title
                            // instead.
                            if (missedCalls._size == 1) {
                                CallLogEntry entry = (CallLogEntry) missedCalls.get(0);
                                // formatEntry looks the contact up, for the photo and actions below.
                                // One StringBuilder is shared by every formatEntry call.
                                builder.setContentTitle(CallNotificationManager.formatEntry(textBuilder, entry, hasContactsPermission));
                                ContactInfo contactInfo = entry.contact;
                                if (contactInfo != null && contactInfo.hasPhoto()) {
                                    // The photo is requested at the system large-icon width, then
                                    // scaled to a square of that size.
                                    int iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                                    Bitmap photo = AccountUtils.loadContactPhoto(contactInfo.lookupKey, contactInfo.getPhotoUri(), iconSize, null);
                                    if (photo != null) {
                                        Bitmap scaledPhoto = AccountUtils.scaleBitmap(photo, iconSize, iconSize, AppSettings.createUniformArray(62));
                                        IconCompat largeIcon = null;
                                        if (scaledPhoto != null) {
                                            // Before API 27 the large icon is shrunk to the max
                                            // size, keeping aspect ratio. Example: a 256x128 image
                                            // with max 128x128 gives scale 0.5 and becomes 128x64.
                                            // Math.max(1, …) guards against division by zero.
                                            if (Build.VERSION.SDK_INT < 27) {
                                                Resources resources = builder.mContext.getResources();
                                                int maxWidth = resources.getDimensionPixelSize(R.dimen.notification_large_icon_max_width);
                                                int maxHeight = resources.getDimensionPixelSize(R.dimen.notification_large_icon_max_height);
                                                if (scaledPhoto.getWidth() > maxWidth || scaledPhoto.getHeight() > maxHeight) {
                                                    double scale = Math.min((double) maxWidth / Math.max(1, scaledPhoto.getWidth()), (double) maxHeight / Math.max(1, scaledPhoto.getHeight()));
                                                    scaledPhoto = Bitmap.createScaledBitmap(scaledPhoto, (int) Math.ceil(scaledPhoto.getWidth() * scale), (int) Math.ceil(scaledPhoto.getHeight() * scale), true);
                                                }
                                            }
                                            largeIcon = IconCompat.createWithBitmap(scaledPhoto);
                                        }
                                        // When scaling returns null, setLargeIcon receives null
                                        // and no large icon is shown.
                                        builder.setLargeIcon(largeIcon != null ? largeIcon.getBitmap() : null);
                                    }
                                }
                                // Both actions need a number. An entry with an empty number gets
                                // neither the call-back nor the open-contact action.
                                if (entry.number.length() > 0) {
                                    String number = entry.number;
                                    Intent callBackIntent = new Intent("ACTION_CALL_MISSED_CALL", null, MyApp.instance, MissedCallReceiver.class);
                                    callBackIntent.putExtra("android.intent.extra.PHONE_NUMBER", number);
                                    // Using the number's hash as request code keeps PendingIntents
                                    // for different numbers apart. Posting again for the same
                                    // number reuses the matching one.
                                    PendingIntent callBackPendingIntent = PendingIntent.getBroadcast(MyApp.instance, number.hashCode(), callBackIntent, PendingIntent.FLAG_IMMUTABLE);
                                    IconCompat callBackIcon = IconCompat.createWithResource(context.getResources(), context.getPackageName(), R.drawable.ic_phone_missed_24dp);
                                    callBackIcon.mTintList = ColorStateList.valueOf(missedColor);
                                    // Call back: the intent action is
                                    // ACTION_CALL_MISSED_CALL. What it does is decided by
                                    // MissedCallReceiver.
                                    SpannableString callBackLabel = new SpannableString(context.getText(R.string.call));
                                    callBackLabel.setSpan(new ForegroundColorSpan(missedColor), 0, callBackLabel.length(), 0);
                                    Bundle callBackExtras = new Bundle();
                                    CharSequence callBackTitle = callBackLabel;
                                    if (callBackPendingIntent == null) {
                                        throw new NullPointerException("Contextual Actions must contain a valid PendingIntent");
                                    }
                                    ArrayList<RemoteInput> dataInputs = new ArrayList<>();
                                    ArrayList<RemoteInput> inputs = new ArrayList<>();
                                    RemoteInput[] dataInputArray = dataInputs.isEmpty() ? null
                                            : dataInputs.toArray(new RemoteInput[dataInputs.size()]);
                                    RemoteInput[] inputArray = inputs.isEmpty() ? null
                                            : inputs.toArray(new RemoteInput[inputs.size()]);
                                    // The action gets the given icon, tinted label and extras, the
                                    // CALL semantic action, and is marked contextual and as
                                    // showing a user interface.
                                    builder.addAction(new NotificationCompat.Action.Builder(callBackIcon, callBackTitle, callBackPendingIntent).addExtras(callBackExtras).setAllowGeneratedReplies(true).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_CALL).setShowsUserInterface(true).setContextual(true).build());
                                    // contactInfo can be null here, for example with no contact
                                    // match, and then no contact action is added.
                                    String lookupKey = contactInfo != null ? contactInfo.lookupKey : null;
                                    // A link to open the contact is added only for a non-empty
                                    // lookup key. The request code is the key's hash.
                                    if (!(lookupKey == null || lookupKey.length() == 0)) {
                                        // Opens ActivityContact with the lookup key as an extra.
                                        // NEW_TASK is there because the intent starts outside an
                                        // activity, and CLEAR_TOP reuses an open contact screen.
                                        PendingIntent openContactIntent = PendingIntent.getActivity(MyApp.instance, lookupKey.hashCode(), new Intent(MyApp.instance, ActivityContact.class).setAction("android.intent.action.MAIN").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("lookup", lookupKey), PendingIntent.FLAG_IMMUTABLE);
                                        // The incoming day colour tints both the icon and the
                                        // label of this action.
                                        int iconColor = TelecomUtils.getIncomingDayColor(context);
                                        IconCompat contactIcon = IconCompat.createWithResource(context.getResources(), context.getPackageName(), R.drawable.ic_call_24dp);
                                        contactIcon.mTintList = ColorStateList.valueOf(iconColor);
                                        SpannableString contactLabel = new SpannableString(context.getText(R.string.open_contact));
                                        contactLabel.setSpan(new ForegroundColorSpan(iconColor), 0, contactLabel.length(), 0);
                                        Bundle contactExtras = new Bundle();
                                        CharSequence contactTitle = contactLabel;
                                        ArrayList<RemoteInput> contactDataInputs = new ArrayList<>();
                                        ArrayList<RemoteInput> contactInputs = new ArrayList<>();
                                        RemoteInput[] contactDataInputArray = contactDataInputs.isEmpty() ? null
                                                : contactDataInputs.toArray(new RemoteInput[contactDataInputs.size()]);
                                        RemoteInput[] contactInputArray = contactInputs.isEmpty() ? null
                                                : contactInputs.toArray(new RemoteInput[contactInputs.size()]);
                                        builder.addAction(new NotificationCompat.Action.Builder(contactIcon, contactTitle, openContactIntent).addExtras(contactExtras).setAllowGeneratedReplies(true).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_CALL).setShowsUserInterface(true).setContextual(true).build());
                                    }
                                }
                                // With a single call, the text line is the same string the public
                                // version uses as its title.
                                builder.setContentText(title);
                            } else {
                                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                                // More than four calls: three lines followed by an ellipsis
                                int lineCount = missedCalls._size;
                                // Example: 5 calls give 3 lines plus the ellipsis line, while 4
                                // calls give all 4 lines and no ellipsis.
                                if (lineCount > 4) {
                                    lineCount = 3;
                                }
                                for (int index = 0; index < lineCount; index++) {
                                    CallLogEntry entry = (CallLogEntry) missedCalls.get(index);
                                    inboxStyle.addLine(CallNotificationManager.formatEntry(textBuilder, entry, hasContactsPermission));
                                }
                                if (missedCalls._size > 4) {
                                    inboxStyle.addLine("\n . . .");
                                }
                                builder.setStyle(inboxStyle);
                                // The count in the title comes from callIds.length, matching
                                // setNumber above.
                                builder.setContentTitle(context.getString(R.string.description_missed_calls, Integer.valueOf(callIds.length)));
                            }
                            // Id 101 replaces the locked notification or the previous missed-call
                            // notification.
                            manager.getNotificationManager().notify(101, builder.build());
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Reached only when a call-log permission is missing, so an old notification with
                // stale details is removed.
                manager.getNotificationManager().cancel(101);
                return;
            }
            default:
                // Any kind other than 0 or 1 lands here, which includes every object made with the
                // (mode, text) constructor.
                AccountUtils.showMessage(this.mode, (CharSequence) this.payload);
                return;
        }
    }

    /**
     * Used for kinds 0 and 1, where run casts payload back to CallNotificationManager.
     */
    public MissedCallNotifier(CallNotificationManager manager, int mode, int kind) {
        this.kind = kind;
        this.payload = manager;
        this.mode = mode;
    }
}
