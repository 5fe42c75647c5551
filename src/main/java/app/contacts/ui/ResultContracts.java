/*
 * Implements several activity-result contracts in one class, selected by kind. Kind 0 launches
 * ActivityChooseContact as an app-widget configuration for a widget id and returns the chosen
 * display name. Kind 1 launches an IntentSenderRequest and returns the raw ActivityResult. Kind 2
 * requests several permissions and returns a map from permission to granted; it answers
 * synchronously when all are already granted. Any other kind passes an Intent through and returns
 * an ActivityResult.
 */
package app.contacts.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;
import androidx.core.app.NotificationManagerCompat;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
                // An empty request is answered at once with an empty map, so no activity is
                // launched.
                if (permissions.length == 0) {
                    return new SynchronousResult(MapsKt.emptyMap());
                }
                for (String permission : permissions) {
                    if (permission == null) {
                        throw new NullPointerException("permission must be non-null");
                    }
                    int sdkInt = Build.VERSION.SDK_INT;
                    int grant = PackageManager.PERMISSION_DENIED;
                    // Every permission except POST_NOTIFICATIONS below API 33 is checked against
                    // this process's pid and uid.
                    if (sdkInt >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                        grant = (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
                    } else {
                        // Before API 33 notifications need no runtime permission, only the app-op state
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                        // From API 24 the notifications-enabled flag stands in for the grant.
                        if (sdkInt >= 24) {
                            boolean enabled = notificationManager.areNotificationsEnabled();
                            if (enabled) {
                                grant = PackageManager.PERMISSION_GRANTED;
                            } else {
                                grant = PackageManager.PERMISSION_DENIED;
                            }
                        } else {
                            AppOpsManager appOps = (AppOpsManager) context.getSystemService("appops");
                            ApplicationInfo info = context.getApplicationInfo();
                            String pkg = context.getApplicationContext().getPackageName();
                            int myUid = info.uid;
                            try {
                                // Below API 24 the app-op is checked through reflection on
                                // checkOpNoThrow and the OP_POST_NOTIFICATION field.
                                Class opClass = Class.forName(AppOpsManager.class.getName());
                                Method method = opClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                                Field postNotification = opClass.getDeclaredField("OP_POST_NOTIFICATION");
                                Integer op = (Integer) postNotification.get(Integer.class);
                                Integer mode = (Integer) method.invoke(appOps, op, Integer.valueOf(myUid), pkg);
                                boolean allow = (mode == AppOpsManager.MODE_ALLOWED);
                                if (!allow) {
                                    grant = PackageManager.PERMISSION_DENIED;
                                } else {
                                    grant = PackageManager.PERMISSION_GRANTED;
                                }
                            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                                // When the reflective lookup or call fails, notifications are
                                // treated as granted.
                                grant = PackageManager.PERMISSION_GRANTED;
                            }
                        }
                    }
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        // A single missing grant returns null, which makes the caller launch the
                        // real request for the whole array.
                        return null;
                    }
                }
                // Sizes the map for the expected count and raises small sizes to 16. Example: 20
                // permissions give mapCapacity 27, while 3 give 5, raised to 16.
                int capacity = MapsKt.mapCapacity(permissions.length);
                int initialCapacity = capacity < 16 ? 16 : capacity;
                // LinkedHashMap keeps the map in the order the permissions were requested.
                Map allGranted = new LinkedHashMap(initialCapacity);
                for (String permission : permissions) {
                    allGranted.put(permission, Boolean.TRUE);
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
                // A cancel gives null; an OK without a name gives an empty
                // string, so callers can tell the two apart.
                if (resultCode != Activity.RESULT_OK) {
                    name = null;
                } else if (intent == null || (name = intent.getStringExtra("display_name")) == null) {
                    name = "";
                }
                return name;
            case 1:
                return new ActivityResult(resultCode, intent);
            case 2:
                // A cancelled result, a null intent or missing extras all give an empty map rather
                // than null.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                    int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                    if (grantResults != null && permissions != null) {
                        List grants = new ArrayList(grantResults.length);
                        for (int grantResult : grantResults) {
                            // Each int result becomes a Boolean. Example: names ["a","b"] with
                            // results [0, -1] give {a=true, b=false}.
                            boolean isGranted = grantResult == PackageManager.PERMISSION_GRANTED;
                            grants.add(Boolean.valueOf(isGranted));
                        }
                        List names = ArraysKt.toList(permissions);
                        Iterator nameIterator = names.iterator();
                        Iterator grantIterator = grants.iterator();
                        // Capacity is the smaller of the two sizes, since pairs are formed only
                        // while both lists have items.
                        List pairs = new ArrayList(Math.min(CollectionsKt.collectionSizeOrDefault(names, 10), CollectionsKt.collectionSizeOrDefault(grants, 10)));
                        while (true) {
                            // Zips names with results and stops at the shorter list, so extra
                            // entries on either side are dropped.
                            if (!nameIterator.hasNext() || !grantIterator.hasNext()) {
                                break;
                            }
                            Object permission = nameIterator.next();
                            Object granted = grantIterator.next();
                            pairs.add(new Pair(permission, granted));
                        }
                        // toMap keeps the last value when a permission name occurs twice.
                        Map results = MapsKt.toMap(pairs);
                        return results;
                    }
                }
                return MapsKt.emptyMap();
            default:
                return new ActivityResult(resultCode, intent);
        }
    }

    @Override
    public final Intent createIntent(Context context, Object input) {
        int widgetId;
        String[] permissions;
        Intent intent;

        switch (this.kind) {
            case 0:
                Intent chooseIntent;
                // Input is a Number holding the widget id, which goes into the appWidgetId extra.
                widgetId = ((Number) input).intValue();
                chooseIntent = new Intent(context, ActivityChooseContact.class);
                chooseIntent.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
                chooseIntent.putExtra("appWidgetId", widgetId);
                return chooseIntent;
            case 1:
                IntentSenderRequest intentSenderRequest = (IntentSenderRequest) input;
                intent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                Intent fillInIntent = intentSenderRequest.getFillInIntent();
                if (fillInIntent != null) {
                    // The activity options bundle is moved from the fill-in intent to the outer
                    // launch intent.
                    Bundle bundleExtra = fillInIntent.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                    if (bundleExtra != null) {
                        intent.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", bundleExtra);
                        fillInIntent.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                        // When the fragment flag is set, the request is rebuilt without its
                        // fill-in intent, keeping the sender and flags.
                        if (fillInIntent.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
                            intentSenderRequest = new IntentSenderRequest(intentSenderRequest.getIntentSender(), null, intentSenderRequest.getFlagsMask(), intentSenderRequest.getFlagsValues());
                        }
                    }
                }
                intent.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", intentSenderRequest);
                // Logging is done only when verbose logging is enabled for the FragmentManager
                // tag.
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "CreateIntent created the following intent: " + intent);
                }
                return intent;
            case 2:
                permissions = (String[]) input;
                // The permission array travels in the extra that parseResult later reads back
                // together with the grant results.
                intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
                return intent;
            default:
                // For any other kind the input must already be an Intent; it is returned as is.
                return (Intent) input;
        }
    }
}
