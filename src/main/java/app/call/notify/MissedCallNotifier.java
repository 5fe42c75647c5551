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

/**
 * One Runnable with three jobs chosen by kind: 0 sets up notification channels, 1 posts or cancels
 * the missed-call notification, any other value shows a message. The mode value means something
 * different for each kind.
 */
public final class MissedCallNotifier implements Runnable {
    public final int kind;
    public final Object payload;
    public final int mode;

    /**
     * This constructor always yields kind 2, so run() goes to the default branch and shows the
     * text with the given mode.
     */
    public MissedCallNotifier(int mode, CharSequence charSequence) {
        this.kind = 2;
        this.mode = mode;
        this.payload = charSequence;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CallNotificationManager callNotificationManager = (CallNotificationManager) this.payload;
                NotificationManager notificationManager = callNotificationManager.getNotificationManager();
                ArrayList<NotificationChannel> arrayList = new ArrayList<>(3);
                int mode = this.mode;
                // Mode 0 creates only the channels that are missing. Mode 1 recreates all three.
                // Mode 2 only renames existing channels, so their names follow the current
                // language.
                if (mode == 0) {
                    if (CallNotificationHelper.getMissedCallsChannel(notificationManager) == null) {
                        arrayList.add(callNotificationManager.createIncomingChannel());
                    }
                    if (CallNotificationHelper.getOngoingCallsChannel(notificationManager) == null) {
                        arrayList.add(callNotificationManager.createOngoingChannel());
                    }
                    if (CallNotificationHelper.getActiveCallsChannel(notificationManager) == null) {
                        arrayList.add(callNotificationManager.createActiveChannel());
                    }
                } else if (mode == 1) {
                    arrayList.add(callNotificationManager.createActiveChannel());
                    arrayList.add(callNotificationManager.createOngoingChannel());
                    arrayList.add(callNotificationManager.createIncomingChannel());
                } else if (mode == 2) {
                    NotificationChannel missedCallsChannel = CallNotificationHelper.getMissedCallsChannel(notificationManager);
                    Context context = callNotificationManager.context;
                    if (missedCallsChannel != null) {
                        missedCallsChannel.setName(context.getString(R.string.missed_call));
                        arrayList.add(missedCallsChannel);
                    }
                    NotificationChannel activeCallsChannel = CallNotificationHelper.getActiveCallsChannel(notificationManager);
                    if (activeCallsChannel != null) {
                        activeCallsChannel.setName(context.getString(R.string.incoming_call));
                        arrayList.add(activeCallsChannel);
                    }
                    NotificationChannel ongoingCallsChannel = CallNotificationHelper.getOngoingCallsChannel(notificationManager);
                    if (ongoingCallsChannel != null) {
                        ongoingCallsChannel.setName(context.getString(R.string.ongoing_call));
                        arrayList.add(ongoingCallsChannel);
                    }
                }
                // An empty list is skipped, so the system is not called when nothing needs
                // creating.
                if (!arrayList.isEmpty()) {
                    notificationManager.createNotificationChannels(arrayList);
                    return;
                }
                return;
            }
            case 1: {
                CallNotificationManager callNotificationManager2 = (CallNotificationManager) this.payload;
                int mode = this.mode;
                Context context2 = callNotificationManager2.context;
                String[] strArr = {"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"};
                // Without call-log read and write access the missed-call list cannot be read, so
                // the notification is cancelled at the end of this method.
                if (AccountUtils.hasPermissions(context2, strArr)) {
                    int enabled;
                    if (Build.VERSION.SDK_INT >= 24) {
                        enabled = callNotificationManager2.getNotificationManager().areNotificationsEnabled() ? 1 : 0;
                    } else {
                        // Before API 24 the AppOps service tells whether notifications may be posted
                        enabled = 1;
                        Context context3 = callNotificationManager2.context;
                        AppOpsManager appOpsManager = (AppOpsManager) context3.getSystemService("appops");
                        ApplicationInfo applicationInfo = context3.getApplicationInfo();
                        String packageName = context3.getPackageName();
                        try {
                            Class<?> cls = Class.forName(AppOpsManager.class.getName());
                            Class cls2 = Integer.TYPE;
                            // OP_POST_NOTIFICATION and checkOpNoThrow are reached by reflection.
                            // Any result other than 0 means notifications are blocked. If
                            // reflection fails, the exception is ignored and enabled stays 1.
                            if (((Integer) cls.getMethod("checkOpNoThrow", cls2, cls2, String.class).invoke(appOpsManager, (Integer) cls.getDeclaredField("OP_POST_NOTIFICATION").get(cls2), Integer.valueOf(applicationInfo.uid), packageName)).intValue() != 0) {
                                enabled = 0;
                            }
                        } catch (Exception unused) {
                        }
                    }
                    if (enabled != 0) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationChannel missedCallsChannel2 = CallNotificationHelper.getMissedCallsChannel(callNotificationManager2.getNotificationManager());
                            // On API 26 and later, a missing channel or one with importance 0
                            // (turned off) also counts as disabled, so nothing is built.
                            enabled = (missedCallsChannel2 == null || missedCallsChannel2.getImportance() == 0) ? 0 : 1;
                        }
                        if (enabled != 0) {
                            // When call details may not be shown, a generic notification without
                            // caller data is posted. Its public version is a copy of itself, so
                            // the lock screen shows nothing more.
                            if (!AccountUtils.isUserUnlocked(context2)) {
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context2, "MISSED_CALLS");
                                notificationBuilder.setPriority(1);
                                notificationBuilder.setSmallIcon(R.drawable.ic_phone_missed_24dp);
                                notificationBuilder.setContentTitle(context2.getString(R.string.missed_call));
                                notificationBuilder.setCategory("missed_call");
                                notificationBuilder.setColor(TelecomUtils.getMissedColor(context2));
                                notificationBuilder.setShowWhen(false);
                                notificationBuilder.setPublicVersion(notificationBuilder.build());
                                // Flag 16 is auto-cancel, so a tap dismisses the notification.
                                notificationBuilder.setAutoCancel(true);
                                PendingIntent showMissedIntent = PendingIntents.forAction("ACTION_SHOW_MISSED");
                                notificationBuilder.setContentIntent(showMissedIntent);
                                callNotificationManager2.getNotificationManager().notify(101, notificationBuilder.build());
                                return;
                            }
                            ObjectList missedCalls;
                            try {
                                // A failed read is reported and treated as no missed calls, which
                                // cancels the notification instead of crashing.
                                missedCalls = CallLogReader.loadUnreadEntries();
                            } catch (Exception e) {
                                ErrorReporter.getInstance().report(e);
                                missedCalls = ObjectListKt.emptyObjectList();
                            }
                            if (missedCalls.isEmpty()) {
                                callNotificationManager2.getNotificationManager().cancel(101);
                                return;
                            }
                            long[] callIds = AccountUtils.getCallIds(missedCalls);
                            // Identifies this set of missed calls, so an unchanged notification is not posted again
                            int hashCode = Arrays.hashCode(callIds) + (31 * LocaleTracker.locale.hashCode());
                            // Mode 2 always reposts. Other modes skip posting when the
                            // notification already shown carries the same EXTRA_ID.
                            if (mode != 2) {
                                StatusBarNotification findNotification = callNotificationManager2.findNotification(101);
                                if (findNotification != null && hashCode == findNotification.getNotification().extras.getInt("EXTRA_ID")) {
                                    return;
                                }
                            }
                            Bundle bundle = new Bundle(1);
                            bundle.putInt("EXTRA_ID", hashCode);
                            // Note that more than one call takes R.string.missed_call and a single
                            // call takes call_missed_description.
                            String string = context2.getString(callIds.length > 1 ? R.string.missed_call : R.string.call_missed_description);
                            int secondaryColor = TelecomUtils.getMissedColor(context2);
                            // Builder 2 is the redacted public version for the lock screen.
                            // Builder 3 is the full notification.
                            NotificationCompat.Builder notificationBuilder2 = new NotificationCompat.Builder(context2, "MISSED_CALLS");
                            notificationBuilder2.setPriority(1);
                            notificationBuilder2.setSmallIcon(R.drawable.ic_phone_missed_24dp);
                            notificationBuilder2.setContentTitle(string);
                            notificationBuilder2.setColor(secondaryColor);
                            notificationBuilder2.setCategory("missed_call");
                            notificationBuilder2.setShowWhen(false);
                            NotificationCompat.Builder notificationBuilder3 = new NotificationCompat.Builder(context2, "MISSED_CALLS");
                            notificationBuilder3.setPriority(1);
                            notificationBuilder3.setSmallIcon(R.drawable.ic_phone_missed_24dp);
                            // 67108864 is FLAG_IMMUTABLE, which newer Android versions require for
                            // PendingIntents.
                            notificationBuilder3.setContentIntent(PendingIntent.getActivity(MyApp.instance, 0, new Intent(MyApp.instance, ActivityTabs.class).setAction("android.intent.action.VIEW").setType("vnd.android.cursor.dir/calls"), 67108864));
                            notificationBuilder3.setAutoCancel(true);
                            // The badge count is the number of call ids.
                            notificationBuilder3.setNumber(callIds.length);
                            notificationBuilder3.setCategory("missed_call");
                            notificationBuilder3.setColor(secondaryColor);
                            notificationBuilder3.setPublicVersion(notificationBuilder2.build());
                            PendingIntent cancelAllIntent = PendingIntents.forAction("ACTION_CANCEL_ALL_MISSED_CALLS");
                            notificationBuilder3.setDeleteIntent(cancelAllIntent);
                            ConcurrentHashMap concurrentHashMap = CallLogReader.cache;
                            // The notification time is the oldest of the last dates of all missed calls
                            CallLogEntry firstEntry = (CallLogEntry) (missedCalls.isEmpty() ? null : missedCalls.get(0));
                            long oldestDate;
                            if (firstEntry != null) {
                                long[] firstDates = firstEntry.dates;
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
                            notificationBuilder3.setWhen(oldestDate);
                            Bundle bundle2 = notificationBuilder3.getExtras();
                            // Keeps any extras already set and adds EXTRA_ID, the value the
                            // duplicate check above compares.
                            if (bundle2 == null) {
                                notificationBuilder3.setExtras(new Bundle(bundle));
                            } else {
                                bundle2.putAll(bundle);
                            }
                            boolean hasContactsPermission = AccountUtils.hasPermissions(context2, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"});
                            StringBuilder sb = new StringBuilder();
                            // Exactly one entry gets the detailed layout with photo and actions;
                            // any other count gets an inbox list.
                            if (missedCalls._size == 1) {
                                CallLogEntry callLogEntry2 = (CallLogEntry) missedCalls.get(0);
                                // formatEntry looks the contact up, for the photo and actions below.
                                // One StringBuilder is shared by every buildCallText call.
                                notificationBuilder3.setContentTitle(CallNotificationManager.formatEntry(sb, callLogEntry2, hasContactsPermission));
                                ContactInfo contactInfo = callLogEntry2.contact;
                                if (contactInfo != null && contactInfo.hasPhoto()) {
                                    int dimensionPixelSize = context2.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                                    Bitmap photo = AccountUtils.loadContactPhoto(contactInfo.lookupKey, contactInfo.getPhotoUri(), dimensionPixelSize, null);
                                    if (photo != null) {
                                        Bitmap scaledPhoto = AccountUtils.scaleBitmap(photo, dimensionPixelSize, dimensionPixelSize, AppSettings.createUniformArray(62));
                                        IconCompat iconCompat = null;
                                        if (scaledPhoto != null) {
                                            // Before API 27 the large icon is shrunk to the max
                                            // size, keeping aspect ratio. Example: a 256x128 image
                                            // with max 128x128 gives min 0.5 and becomes 128x64.
                                            // Math.max(1, …) guards against division by zero.
                                            if (Build.VERSION.SDK_INT < 27) {
                                                Resources resources = notificationBuilder3.mContext.getResources();
                                                int dimensionPixelSize2 = resources.getDimensionPixelSize(R.dimen.notification_large_icon_max_width);
                                                int dimensionPixelSize3 = resources.getDimensionPixelSize(R.dimen.notification_large_icon_max_height);
                                                if (scaledPhoto.getWidth() > dimensionPixelSize2 || scaledPhoto.getHeight() > dimensionPixelSize3) {
                                                    double min = Math.min((double) dimensionPixelSize2 / Math.max(1, scaledPhoto.getWidth()), (double) dimensionPixelSize3 / Math.max(1, scaledPhoto.getHeight()));
                                                    scaledPhoto = Bitmap.createScaledBitmap(scaledPhoto, (int) Math.ceil(scaledPhoto.getWidth() * min), (int) Math.ceil(scaledPhoto.getHeight() * min), true);
                                                }
                                            }
                                            iconCompat = IconCompat.createWithBitmap(scaledPhoto);
                                        }
                                        notificationBuilder3.setLargeIcon(iconCompat != null ? iconCompat.getBitmap() : null);
                                    }
                                }
                                // Actions are added only when there is a number. The request code
                                // is the number's hash, so intents for different numbers stay
                                // separate PendingIntents.
                                if (callLogEntry2.number.length() > 0) {
                                    String number = callLogEntry2.number;
                                    Intent callBackIntent = new Intent("ACTION_CALL_MISSED_CALL", null, MyApp.instance, MissedCallReceiver.class);
                                    callBackIntent.putExtra("android.intent.extra.PHONE_NUMBER", number);
                                    PendingIntent broadcast = PendingIntent.getBroadcast(MyApp.instance, number.hashCode(), callBackIntent, 67108864);
                                    IconCompat callBackIcon = IconCompat.createWithResource(context2.getResources(), context2.getPackageName(), R.drawable.ic_phone_missed_24dp);
                                    callBackIcon.mTintList = ColorStateList.valueOf(secondaryColor);
                                    // Call back: the intent action is
                                    // ACTION_CALL_MISSED_CALL. What it does is decided by
                                    // MissedCallReceiver.
                                    SpannableString callBackLabel = new SpannableString(context2.getText(R.string.call));
                                    callBackLabel.setSpan(new ForegroundColorSpan(secondaryColor), 0, callBackLabel.length(), 0);
                                    Bundle callBackExtras = new Bundle();
                                    CharSequence callBackTitle = callBackLabel;
                                    if (broadcast == null) {
                                        throw new NullPointerException("Contextual Actions must contain a valid PendingIntent");
                                    }
                                    ArrayList<RemoteInput> dataInputs = new ArrayList<>();
                                    ArrayList<RemoteInput> inputs = new ArrayList<>();
                                    RemoteInput[] dataInputArray = dataInputs.isEmpty() ? null
                                            : dataInputs.toArray(new RemoteInput[dataInputs.size()]);
                                    RemoteInput[] inputArray = inputs.isEmpty() ? null
                                            : inputs.toArray(new RemoteInput[inputs.size()]);
                                    notificationBuilder3.addAction(new NotificationCompat.Action.Builder(callBackIcon, callBackTitle, broadcast).addExtras(callBackExtras).setAllowGeneratedReplies(true).setSemanticAction(10).setShowsUserInterface(true).setContextual(true).build());
                                    String lookupKey = contactInfo != null ? contactInfo.lookupKey : null;
                                    // A link to open the contact is added only for a non-empty
                                    // lookup key. The request code is the key's hash. 335544320
                                    // combines the NEW_TASK and CLEAR_TOP intent flags.
                                    if (!(lookupKey == null || lookupKey.length() == 0)) {
                                        PendingIntent openContactIntent = PendingIntent.getActivity(MyApp.instance, lookupKey.hashCode(), new Intent(MyApp.instance, ActivityContact.class).setAction("android.intent.action.MAIN").addFlags(335544320).putExtra("lookup", lookupKey), 67108864);
                                        int tertiaryColor = TelecomUtils.getIncomingDayColor(context2);
                                        IconCompat contactIcon = IconCompat.createWithResource(context2.getResources(), context2.getPackageName(), R.drawable.ic_call_24dp);
                                        contactIcon.mTintList = ColorStateList.valueOf(tertiaryColor);
                                        SpannableString contactLabel = new SpannableString(context2.getText(R.string.open_contact));
                                        contactLabel.setSpan(new ForegroundColorSpan(tertiaryColor), 0, contactLabel.length(), 0);
                                        Bundle contactExtras = new Bundle();
                                        CharSequence contactTitle = contactLabel;
                                        ArrayList<RemoteInput> contactDataInputs = new ArrayList<>();
                                        ArrayList<RemoteInput> contactInputs = new ArrayList<>();
                                        RemoteInput[] contactDataInputArray = contactDataInputs.isEmpty() ? null
                                                : contactDataInputs.toArray(new RemoteInput[contactDataInputs.size()]);
                                        RemoteInput[] contactInputArray = contactInputs.isEmpty() ? null
                                                : contactInputs.toArray(new RemoteInput[contactInputs.size()]);
                                        notificationBuilder3.addAction(new NotificationCompat.Action.Builder(contactIcon, contactTitle, openContactIntent).addExtras(contactExtras).setAllowGeneratedReplies(true).setSemanticAction(10).setShowsUserInterface(true).setContextual(true).build());
                                    }
                                }
                                notificationBuilder3.setContentText(string);
                            } else {
                                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                                // More than four calls: three lines followed by an ellipsis
                                int lineCount = missedCalls._size;
                                // Up to four calls are all listed. Five or more show three lines
                                // plus " . . .", so the inbox never has more than four lines.
                                // Example: 7 calls give 3 lines and the ellipsis.
                                if (lineCount > 4) {
                                    lineCount = 3;
                                }
                                for (int index = 0; index < lineCount; index++) {
                                    CallLogEntry callLogEntry3 = (CallLogEntry) missedCalls.get(index);
                                    inboxStyle.addLine(CallNotificationManager.formatEntry(sb, callLogEntry3, hasContactsPermission));
                                }
                                if (missedCalls._size > 4) {
                                    inboxStyle.addLine("\n . . .");
                                }
                                notificationBuilder3.setStyle(inboxStyle);
                                // The title carries the total count, including calls left out of
                                // the list.
                                notificationBuilder3.setContentTitle(context2.getString(R.string.description_missed_calls, Integer.valueOf(callIds.length)));
                            }
                            callNotificationManager2.getNotificationManager().notify(101, notificationBuilder3.build());
                            return;
                        }
                        return;
                    }
                    return;
                }
                callNotificationManager2.getNotificationManager().cancel(101);
                return;
            }
            default:
                AccountUtils.showMessage(this.mode, (CharSequence) this.payload);
                return;
        }
    }

    /**
     * The kind selects the branch in run(); 0 and 1 expect a CallNotificationManager as payload.
     */
    public MissedCallNotifier(CallNotificationManager callNotificationManager, int mode, int kind) {
        this.kind = kind;
        this.payload = callNotificationManager;
        this.mode = mode;
    }
}
