/*
 * Bundles several unrelated callbacks into one class that is told apart by an int kind and two
 * untyped slots, first and second. Each method casts those slots to the types it needs, so an
 * instance works only with the methods that match how it was built; any other call throws
 * ClassCastException. create builds Firebase components, execute runs event-store work inside a
 * synchronization guard, attachCompleter bridges coroutines or executor work into a
 * ListenableFuture, and matches filters call log entries. The constructors fix the kind, and every
 * method reads first and second as they set them.
 */
package app.sessions.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Trace;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.DirectExecutor;
import androidx.work.ListenableFutureKt;

import app.dialer.AccountUtils;
import app.dialer.CallLogEntry;
import app.dialer.CallLogViewModel;
import app.dialer.ContactEntry;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import app.contact.data.DataItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import scheduling.EventBackend;

public final class TaggedTask implements ComponentFactory, SynchronizationGuard.CriticalSection, Deferred.DeferredHandler, CallbackToFutureAdapter.Resolver {
    /**
     * Selects the branch in create, execute, attachCompleter and matches; the kind-fixing
     * constructors set 6, 8 or 10, and the general constructor accepts any value.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public TaggedTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public TaggedTask(CoroutineContext context, Function2 block) {
        this.kind = 8;
        this.first = context;
        // The cast throws ClassCastException at construction when block is not a SuspendLambda, so
        // launchFuture in attachCompleter always receives a suspend block.
        this.second = (SuspendLambda) block;
    }

    public TaggedTask(Executor executor, Function0 block) {
        this.kind = 10;
        this.first = executor;
        // The cast throws at construction unless block is a Lambda; attachCompleter later invokes
        // it as a Function0.
        this.second = (Lambda) block;
    }

    public TaggedTask(CallLogViewModel callLogViewModel, String filter) {
        this.kind = 6;
        // The slots are filled in reverse argument order, the view model in second and the filter
        // in first, which is the layout the text-filter branch of matches reads.
        this.second = callLogViewModel;
        this.first = filter;
    }

    /**
     * Loads the next batch of events of the context in second: the requested priority first, up
     * to the per-send limit, then the other priorities, each with its metadata attached.
     */
    public Object loadBatch(Object unused) {
        // first must hold the store and second the transport context; the argument is not read.
        return ((SQLiteEventStore) this.first).loadBatch((TransportContext) this.second);
    }

    /**
     * Passes the same provider to both handlers, first and then second, so each slot must hold a
     * DeferredHandler.
     */
    @Override
    public void handle(Provider deferred) {
        ((Deferred.DeferredHandler) this.first).handle(deferred);
        ((Deferred.DeferredHandler) this.second).handle(deferred);
    }

    /**
     * Any kind other than 5 takes the text-filter branch. Kind 5 must be built with the general
     * constructor, with the view model in first and the contact in second.
     */
    public boolean matches(CallLogEntry entry) {
        // Kind 6 is a text filter. An entry matches when its call type is enabled and either both
        // filter and number are empty or the text matches.
        if (this.kind != 5) {
            CallLogViewModel callLogViewModel = (CallLogViewModel) this.second;
            String filter = (String) this.first;
            boolean enabled = matchesCallType(callLogViewModel.callTypeFilters, entry.callType);
            // Because && binds tighter than ||, an empty filter against an empty number matches
            // directly; every other case, such as a non-empty filter with an empty number, is
            // decided by matchesText.
            return enabled && (filter.length() == 0 && entry.number.length() == 0 || AccountUtils.matchesText(filter, entry.number));
        }

        CallLogViewModel callLogViewModel = (CallLogViewModel) this.first;
        ContactEntry contact = (ContactEntry) this.second;
        boolean enabled = matchesCallType(callLogViewModel.callTypeFilters, entry.callType);
        // Kind 5 requires an enabled call type and a non-empty number, and matches against the
        // phone data items of the given contact.
        if (!enabled || entry.number.length() <= 0) {
            return false;
        }

        // The loop reads the list's backing array and its _size field directly and visits only the
        // first count slots, not the array's full capacity.
        String number = entry.number;
        Object[] items = contact.dataItems.content;
        int count = contact.dataItems._size;

        for (int i = 0; i < count; i++) {
            DataItem item = (DataItem) items[i];
            if (item.isPhone() && AccountUtils.matchesText(item.getValue(), number)) {
                // Only the first matching phone item is used. The entry is marked resolved and
                // given its contact under the entry's own lock, so this call writes to the entry
                // as well as testing it.
                synchronized (entry.lock) {
                    entry.resolved = true;
                    entry.contact = contact;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Maps each call type to one filter bit: 1 to 1, 2 to 2, 3 to 4, 5 to 8, 6 to 16, and 7 reuses
     * bit 1. For example, callType 5 with filters 8 is tested against bit 8. Type 4 and any
     * unlisted type pass regardless of the filters.
     */
    public boolean matchesCallType(int callTypeFilters, int callType) {
        if (callType == 1) {
            return AccountUtils.hasFlag(callTypeFilters, 1);
        }
        if (callType == 2) {
            return AccountUtils.hasFlag(callTypeFilters, 2);
        }
        if (callType == 3) {
            return AccountUtils.hasFlag(callTypeFilters, 4);
        }
        if (callType == 5) {
            return AccountUtils.hasFlag(callTypeFilters, 8);
        }
        if (callType == 6) {
            return AccountUtils.hasFlag(callTypeFilters, 16);
        }
        if (callType != 7) {
            return true;
        }
        return AccountUtils.hasFlag(callTypeFilters, 1);
    }

    @Override
    public Object create(ComponentContainer container) {
        // Kind 0 reports a device or app attribute as a library-version component; any other kind
        // runs a wrapped component's factory inside a trace section.
        switch (this.kind) {
            case 0: {
                Context context = (Context) container.get(Context.class);
                // second must be a non-null Integer; unboxing a null throws NullPointerException.
                int attributeCode = (Integer) this.second;
                String version;
                // The code in second decides which attribute is reported. When the value is
                // unavailable, each branch falls back to an empty string rather than null.
                if (attributeCode == 18) {
                    PackageManager packageManager = context.getPackageManager();
                    int sdkInt = Build.VERSION.SDK_INT;

                    // The feature checks run in order and the first hit wins, so a device that
                    // reports both television and watch is reported as "tv". The automotive check
                    // needs API 23 or newer and the embedded check API 26 or newer.
                    version = packageManager.hasSystemFeature("android.hardware.type.television") ? "tv"
                            : packageManager.hasSystemFeature("android.hardware.type.watch") ? "watch"
                            : sdkInt >= 23 && packageManager.hasSystemFeature("android.hardware.type.automotive") ? "auto"
                            : sdkInt >= 26 && packageManager.hasSystemFeature("android.hardware.type.embedded") ? "embedded"
                            : "";

                } else if (attributeCode == 17) {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    // The minSdkVersion field on ApplicationInfo exists only from API 24, so older
                    // devices report an empty string.
                    if (applicationInfo == null || Build.VERSION.SDK_INT < 24) {
                        version = "";
                    } else {
                        version = String.valueOf(applicationInfo.minSdkVersion);
                    }

                } else if (attributeCode == 16) {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    if (applicationInfo == null) {
                        version = "";
                    } else {
                        version = String.valueOf(applicationInfo.targetSdkVersion);
                    }

                } else {
                    // Any code other than 16, 17 or 18 reports the installer package name.
                    String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    // Spaces and slashes become underscores, as FirebaseCommonRegistrar does.
                    version = installerPackageName != null ? installerPackageName.replace(' ', '_').replace('/', '_') : "";
                }

                // first is the library name; the version component's own factory is then run
                // against the same container.
                return LibraryVersionComponent.create((String) this.first, version).getFactory().create(container);
            }
            default: {
                String sectionName = (String) this.first;
                Component component = (Component) this.second;
                try {
                    // The finally block pairs endSection with beginSection even when the factory
                    // throws, which keeps the trace sections balanced.
                    Trace.beginSection(sectionName);
                    return component.getFactory().create(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 1: {
                // first is the backend, and its storage must be a SQLiteEventStore.
                SQLiteEventStore store = (SQLiteEventStore) ((EventBackend) this.first).storage;
                Iterable eventIDs = (Iterable) this.second;
                // Deletes the sent events; an empty id list deletes nothing.
                store.recordSuccess(eventIDs);

                return null;
            }
            default: {
                // Every branch other than kind 1 treats first as the backend and second as a map
                // from log source to dropped count.
                EventBackend uploader = (EventBackend) this.first;
                HashMap invalidEvents = (HashMap) this.second;

                for (Map.Entry entry : (Set<Map.Entry>) invalidEvents.entrySet()) {
                    // The map's key is the log source and its value is the number of its events
                    // dropped.
                    long droppedCount = ((Integer) entry.getValue()).intValue();
                    // Every source in the map is recorded with the same reason.
                    LogEventDropped.Reason reason = LogEventDropped.Reason.INVALID_PAYLOD;
                    ((SQLiteEventStore) uploader.clientHealthMetricsStore).recordLogEventDropped(droppedCount, reason, (String) entry.getKey());
                }

                return null;
            }
        }
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.kind) {
            case 8: {
                // first is the coroutine context that launches the block, and its Job is cancelled
                // when the future is cancelled.
                CoroutineContext context = (CoroutineContext) this.first;
                Job job = (Job) context.get(Job.Key);
                Runnable onCancel = () -> job.cancel((java.util.concurrent.CancellationException) null);
                Executor executor = DirectExecutor.INSTANCE;

                // The listener is registered before the coroutine starts, so a cancellation that
                // arrives early still reaches the job.
                completer.addCancellationListener(onCancel, executor);

                ListenableFuture future = ListenableFutureKt.launchFuture(context, CoroutineStart.DEFAULT, (Function2) this.second);
                // Forwards the launched future's outcome. An ExecutionException is unwrapped to
                // its cause, and any other exception from get, such as a cancellation, marks the
                // completer cancelled.
                future.addListener(() -> {
                    try {
                        completer.set(future.get());
                    } catch (ExecutionException e) {
                        completer.setException(e.getCause());
                    } catch (Exception e) {
                        completer.setCancelled();
                    }
                }, executor);
                // CallbackToFutureAdapter uses the returned object only as a label in the future's
                // toString.
                return job;
            }
            case 9: {
                // The flag is set when the future is cancelled; runUnlessCancelled reads it before
                // starting the block.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                Runnable onCancel = () -> atomicBoolean.set(true);
                Executor executor = DirectExecutor.INSTANCE;

                completer.addCancellationListener(onCancel, executor);

                Runnable foreground = runUnlessCancelled(atomicBoolean, completer, (Function0) this.second);
                ((Executor) this.first).execute(foreground);
                // This branch differs from the default only in its returned label.
                return "setForegroundAsync";
            }
            default: {
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                Runnable onCancel = () -> atomicBoolean.set(true);
                Executor executor = DirectExecutor.INSTANCE;

                completer.addCancellationListener(onCancel, executor);

                Runnable task = runUnlessCancelled(atomicBoolean, completer, (Function0) this.second);
                ((Executor) this.first).execute(task);
                // The default branch is used by the Executor constructor (kind 10) and by any
                // other kind not listed above.
                return Unit.INSTANCE;
            }
        }
    }

    /** Runs block and completes the future with its result or failure, unless it was cancelled. */
    public static Runnable runUnlessCancelled(AtomicBoolean cancelled, CallbackToFutureAdapter.Completer completer, Function0 block) {
        // The flag is checked once, before block starts. A cancellation that arrives while block
        // runs does not stop it, and the completer's own state then decides whether the late
        // result is kept.
        return () -> {
            if (cancelled.get()) {
                return;
            }
            try {
                // A result of null still completes the future normally.
                completer.set(block.invoke());
            } catch (Throwable t) {
                // Catching Throwable also routes Errors into the future instead of letting them
                // escape on the executor thread.
                completer.setException(t);
            }
        };
    }
}
