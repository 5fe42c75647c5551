package app.contacts.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;
import androidx.core.app.NotificationManagerCompat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import zendevex.zendevex.contacts.ActivityChooseContact;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One class for several contracts: kind 0 picks a contact for a widget, 1 is an intent sender
 * request, 2 requests permissions, and any other value passes intents through.
 */
public final class ResultContracts extends ActivityResultContract {
    public final int kind;

    public ResultContracts(int kind) {
        this.kind = kind;
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        switch (this.kind) {
            case 2: {
                String[] permissions = (String[]) input;
                // An empty request is answered right away with an empty map and no dialog.
                if (permissions.length == 0) {
                    return new SynchronousResult(MapsKt.emptyMap());
                }
                for (String permission : permissions) {
                    if (permission == null) {
                        throw new NullPointerException("permission must be non-null");
                    }
                    int sdkInt = Build.VERSION.SDK_INT;
                    int grant = -1;
                    // Below API 33 only the notification permission takes the app-op path; every
                    // other permission is checked directly.
                    if (sdkInt >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                        grant = (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != 0 ? -1 : 0);
                    } else {
                        // Before API 33 notifications need no runtime permission, only the app-op state
                        NotificationManagerCompat helper = NotificationManagerCompat.from(context);
                        if (sdkInt >= 24) {
                            boolean enabled = helper.areNotificationsEnabled();
                            if (enabled) {
                                grant = 0;
                            } else {
                                grant = -1;
                            }
                        } else {
                            AppOpsManager manager = (AppOpsManager) context.getSystemService("appops");
                            ApplicationInfo info = context.getApplicationInfo();
                            String pkg = context.getApplicationContext().getPackageName();
                            int myUid = info.uid;
                            try {
                                // Reflection reads the hidden op constant and check method on
                                // versions before API 24.
                                Class opClass = Class.forName(AppOpsManager.class.getName());
                                Method method = opClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                                Field postNotification = opClass.getDeclaredField("OP_POST_NOTIFICATION");
                                Integer integer = (Integer) postNotification.get(Integer.class);
                                Integer integer2 = (Integer) method.invoke(manager, integer, Integer.valueOf(myUid), pkg);
                                boolean allow = (integer2 == 0);
                                if (!allow) {
                                    grant = -1;
                                } else {
                                    grant = 0;
                                }
                            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                                // If the reflective lookup fails, the permission counts as
                                // granted, so no dialog is shown.
                                grant = 0;
                            }
                        }
                    }
                    // One denied permission returns null, which sends the whole set through the
                    // system request.
                    if (grant != 0) {
                        return null;
                    }
                }
                int s = MapsKt.mapCapacity(permissions.length);
                // The map is given a capacity of at least 16 even for a few permissions.
                int initialCapacity = s < 16 ? 16 : s;
                Map allGranted = new LinkedHashMap(initialCapacity);
                for (String permission2 : permissions) {
                    allGranted.put(permission2, Boolean.TRUE);
                }
                return new SynchronousResult(allGranted);
            }
            default:
                return super.getSynchronousResult(context, input);
        }
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        String name;
        switch (this.kind) {
            case 0:
                // -1 is RESULT_OK. A cancel gives null; an OK without a name gives an empty
                // string, so callers can tell the two apart.
                if (resultCode != -1) {
                    name = null;
                } else if (intent == null || (name = intent.getStringExtra("display_name")) == null) {
                    name = "";
                }
                return name;
            case 1:
                return new ActivityResult(resultCode, intent);
            case 2:
                if (resultCode == -1 && intent != null) {
                    String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                    int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                    if (grantResults != null && permissions != null) {
                        List list = new ArrayList(grantResults.length);
                        for (int grantResult : grantResults) {
                            boolean z = grantResult == 0;
                            list.add(Boolean.valueOf(z));
                        }
                        List listKeys = ArraysKt.toList(permissions);
                        Iterator iterator1 = listKeys.iterator();
                        Iterator iterator2 = list.iterator();
                        // Names and results are paired up to the shorter list, so extra entries on
                        // either side are dropped.
                        List collection = new ArrayList(Math.min(CollectionsKt.collectionSizeOrDefault(listKeys, 10), CollectionsKt.collectionSizeOrDefault(list, 10)));
                        while (true) {
                            if (!iterator1.hasNext() || !iterator2.hasNext()) {
                                break;
                            }
                            Object obj1 = iterator1.next();
                            Object obj2 = iterator2.next();
                            collection.add(new Pair(obj1, obj2));
                        }
                        Map map2 = MapsKt.toMap(collection);
                        return map2;
                    }
                }
                // A cancel or a missing extra gives an empty map, never null.
                return MapsKt.emptyMap();
            default:
                return new ActivityResult(resultCode, intent);
        }
    }

    @Override
    public final Intent createIntent(Context context, Object obj) {
        int i;
        String[] str;
        Intent intent;

        switch (this.kind) {
            case 0:
                Intent chooseIntent;
                i = ((Number) obj).intValue();
                chooseIntent = new Intent(context, ActivityChooseContact.class);
                chooseIntent.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
                chooseIntent.putExtra("appWidgetId", i);
                return chooseIntent;
            case 1:
                IntentSenderRequest intentSenderRequest = (IntentSenderRequest) obj;
                intent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                Intent intent2 = intentSenderRequest.getFillInIntent();
                if (intent2 != null) {
                    // The options bundle is moved onto the outer intent and removed from the
                    // fill-in intent.
                    Bundle bundleExtra = intent2.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                    if (bundleExtra != null) {
                        intent.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", bundleExtra);
                        intent2.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                        // With the fragment flag set, the request is rebuilt without its fill-in
                        // intent.
                        if (intent2.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
                            intentSenderRequest = new IntentSenderRequest(intentSenderRequest.getIntentSender(), null, intentSenderRequest.getFlagsMask(), intentSenderRequest.getFlagsValues());
                        }
                    }
                }
                intent.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", intentSenderRequest);
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "CreateIntent created the following intent: " + intent);
                }
                return intent;
            case 2:
                str = (String[]) obj;
                intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", str);
                return intent;
            default:
                return (Intent) obj;
        }
    }
}
