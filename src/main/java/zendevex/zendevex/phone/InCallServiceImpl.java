/*
 * Telecom in-call service that publishes call and audio state through static fields and LiveData
 * for the rest of the app. onBind records the instance and starts a background task and a
 * ScreenStateMonitor. onUnbind finishes recording, detaches the monitor and resets the shared call
 * and audio holders to empty or null values. onCallAdded may reject an incoming call, depending on
 * the EmptyNumbersBlock setting, before refreshing the calls. onCallAudioStateChanged rebuilds the
 * list of usable audio routes, finds the active one, and re-requests the remembered fallback route
 * when the two differ.
 */
package zendevex.zendevex.phone;

import app.tasks.TaskRunner;

import calls.CallManagerHolder;

import scheduling.ClearListTask;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;

import app.call.notify.AudioDevice;
import app.call.notify.AudioRouteSelector;
import app.call.notify.BackgroundTask;
import app.call.notify.CallRecorder;
import app.call.notify.CallRejector;
import app.call.notify.CallTracker;
import app.call.notify.AudioStateHolder;
import app.call.notify.ScreenStateMonitor;

import compat.AndroidCompat;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.InCallService;
import android.telecom.TelecomManager;

import androidx.lifecycle.MutableLiveData;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;

import app.telecom.CallStates;

import ui.CallScreenLauncher;

import java.util.Collection;

/**
 * @see android.telecom.InCallService
 */
public final class InCallServiceImpl extends InCallService
{
	/**
	 * Set in onBind and cleared in onUnbind; onCallAudioStateChanged reads it to issue route
	 * requests.
	 */
	public static InCallServiceImpl instance;
	
	public static final MutableLiveData callState = new MutableLiveData(null);
	
	/**
	 * Reset to an empty list in onUnbind; findAccountSelectingCall reads its elements as
	 * CallTracker.
	 */
	public static ObjectList callList = ObjectListKt.emptyObjectList();
	
	public static boolean isInCall;
	
	public static final ClearListTask stateUpdateTask = new ClearListTask(7);
	
	public static ScreenStateMonitor screenMonitor;
	
	public boolean contactsPermitted;
	public boolean callCapable;
	
	/**
	 * Sampled once in onBind; onUnbind schedules BackgroundTask only when it was true.
	 */
	public boolean userUnlocked;
	
	public boolean multipleCallAccounts = true;
	
	public long timestamp;
	public Uri redialAddress;
	// CALL_PHONE found granted once (auto-redial), and when the last redial was placed
	public boolean permissionGranted;
	public long lastRedialTime;
	
	// first call that is waiting for a phone account selection
	public static final CallTracker findAccountSelectingCall()
	{
		final ObjectList calls = InCallServiceImpl.callList;
		
		for (int i = 0, size = calls._size; i < size; i++)
		{
			final CallTracker tracker = (CallTracker) calls.content[i];
			
			if (CallStates.getState(tracker.call) == Call.STATE_SELECT_PHONE_ACCOUNT)
				return tracker;
		}
		
		return null;
	}
	
	public InCallServiceImpl()
	{
	}
	
	@Override
	public final IBinder onBind(Intent intent)
	{
		final Context context = this.getApplicationContext();
		
		this.userUnlocked = AccountUtils.isUserUnlocked(context);
		
		InCallServiceImpl.instance = this;
		
		// Runs on the shared executor, so onBind returns without waiting for it.
		final Runnable accountCheck = new TaskRunner(19, this);
		AppExecutors.executor.execute(accountCheck);
		
		// A new monitor is created for each bind and released in onUnbind.
		InCallServiceImpl.screenMonitor = new ScreenStateMonitor(context);
		
		return super.onBind(intent);
	}
	
	@Override
	public final void onBringToForeground(boolean showDialpad)
	{
		CallScreenLauncher.show(showDialpad);
	}
	
	@Override
	public final boolean onUnbind(Intent intent)
	{
		// Recording is finished before the recorder's executor reference is cleared.
		CallRecorder.finishRecording();
		
		CallRecorder.executor = null;
		
		final ScreenStateMonitor monitor = InCallServiceImpl.screenMonitor;
		
		// Releases the monitor's wake lock and detaches its orientation, audio-route, call-state
		// and display listeners and its pending display check, so none outlive the binding.
		if (monitor != null)
		{
			monitor.releaseWakeLock();
			
			monitor.orientationListener.setListening(false);
			
			AudioStateHolder.audioRoute.removeObserver(monitor.stateListener);
			
			InCallServiceImpl.callState.removeObserver(monitor.stateListener);
			
			monitor.displayManager.unregisterDisplayListener(monitor);
			
			AppExecutors.mainHandler.removeCallbacks(monitor.displayCheckTask);
		}
		
		InCallServiceImpl.screenMonitor = null;
		
		InCallServiceImpl.callState.setValue(null);
		InCallServiceImpl.callList = ObjectListKt.emptyObjectList();
		
		InCallServiceImpl.instance = null;
		
		// The audio config's device list points at the same fresh empty list just assigned to
		// callList.
		AudioStateHolder.config.devices = InCallServiceImpl.callList;
		
		AudioStateHolder.config.preferredDevice = null;
		AudioStateHolder.config.fallbackDevice = null;
		
		AudioStateHolder.audioRoute.setValue(null);
		
		AudioStateHolder.muted.setValue(Boolean.FALSE);
		
		// BackgroundTask is scheduled only if the user was unlocked at bind time.
		if (this.userUnlocked)
		{
			final Context context = this.getApplicationContext();
			AppExecutors.executor.execute(new BackgroundTask(context, 0));
		}
		
		return super.onUnbind(intent);
	}
	
	@Override
	public final void onCallAdded(Call call)
	{
		// The setting acts as a level. At 0 or less nothing is filtered. At 1, only calls that
		// failed number verification are blocked, and only on API 30+. At 2, empty-number calls
		// with restricted presentation are also blocked. At 3 or more, unknown and unavailable
		// presentation are blocked too. For example, an empty-number call with
		// PRESENTATION_UNKNOWN passes at level 2 and is rejected at level 3.
		int emptyNumberFilter = AppSettings.getEmptyNumbersBlock();
		
		if (emptyNumberFilter > 0 && AndroidCompat.isIncomingState(CallStates.getState(call)))
		{
			boolean shouldBlockCall;
			
			// 2 = VERIFICATION_STATUS_FAILED
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && call.getDetails().getCallerNumberVerificationStatus() == Connection.VERIFICATION_STATUS_FAILED)
				shouldBlockCall = true;
			else if (emptyNumberFilter < 2)
				shouldBlockCall = false;
			else
			{
				// At levels 2 and above, a call with a non-empty number is not blocked at this
				// step.
				final String number = CallStates.getNumber(call.getDetails());
				
				if (number != null && !number.isEmpty())
					shouldBlockCall = false;
				else
				{
					final int presentationType = call.getDetails().getHandlePresentation();
					
					// 2 = PRESENTATION_RESTRICTED, 3 = PRESENTATION_UNKNOWN, 5 = PRESENTATION_UNAVAILABLE
					shouldBlockCall = presentationType == TelecomManager.PRESENTATION_RESTRICTED
							|| (emptyNumberFilter >= 3 && (presentationType == TelecomManager.PRESENTATION_UNKNOWN || presentationType == TelecomManager.PRESENTATION_UNAVAILABLE));
				}
			}
			
			if (shouldBlockCall)
				this.rejectOrScreenCall(call);
		}
		
		// Runs whether or not the call was rejected.
		CallManagerHolder.refreshCalls();
	}
	
	private void rejectOrScreenCall(Call call)
	{
		// On R and later the call is rejected as unwanted. Older versions reject it plainly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			call.reject(Call.REJECT_REASON_UNWANTED);
		else
			CallRejector.rejectCall(call);
	}
	
	@Override
	public final void onCallAudioStateChanged(CallAudioState audioState)
	{
		final MutableLiveData muteState = AudioStateHolder.muted;
		
		// A null LiveData value counts as not muted.
		final boolean wasMuted = Boolean.TRUE.equals(muteState.getValue());
		
		final boolean muted = audioState.isMuted();
		
		// Only changes are posted, so observers do not receive repeated identical values.
		if (wasMuted != muted)
			muteState.setValue(muted);
		
		/** BEGIN route */
		final AudioRouteSelector config = AudioStateHolder.config;
		
		// The route count from before this update, compared below to detect that the set of routes
		// changed.
		final int oldDeviceCount = config.devices._size;
		// A new list is built and swapped in on each update; the previous list object is left
		// unchanged.
		final MutableObjectList deviceList = new MutableObjectList(4);
		
		// collect the routes that can be used for call audio
		if (AccountUtils.hasFlag(audioState.getSupportedRouteMask(), CallAudioState.ROUTE_SPEAKER))
		{
			final AudioDevice speaker = new AudioDevice(CallAudioState.ROUTE_SPEAKER);
			deviceList.add(speaker);
		}
		if (AccountUtils.hasFlag(audioState.getSupportedRouteMask(), CallAudioState.ROUTE_EARPIECE))
		{
			final AudioDevice earpiece = new AudioDevice(CallAudioState.ROUTE_EARPIECE);
			deviceList.add(earpiece);
		}
		if (AccountUtils.hasFlag(audioState.getSupportedRouteMask(), CallAudioState.ROUTE_WIRED_HEADSET))
		{
			final AudioDevice headSet = new AudioDevice(CallAudioState.ROUTE_WIRED_HEADSET);
			deviceList.add(headSet);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			final Collection<BluetoothDevice> bluetoothDevices = audioState.getSupportedBluetoothDevices();
			for (BluetoothDevice bluetoothDevice : bluetoothDevices)
				deviceList.add(new AudioDevice(bluetoothDevice));
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
		{
			if (AccountUtils.hasFlag(audioState.getSupportedRouteMask(), CallAudioState.ROUTE_STREAMING))
			{
				final AudioDevice streaming = new AudioDevice(CallAudioState.ROUTE_STREAMING);
				deviceList.add(streaming);
			}
		}
		
		AccountUtils.sortRoutes(deviceList);
		
		config.devices = deviceList;
		
		final int currentRoute = audioState.getRoute();
		
		AudioDevice match = null;
		
		// Bluetooth entries all carry the ROUTE_BLUETOOTH type, so the active one is matched by
		// device identity; other routes match on type alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && currentRoute == CallAudioState.ROUTE_BLUETOOTH)
		{
			final BluetoothDevice activeBluetoothDevice = audioState.getActiveBluetoothDevice();
			
			if (activeBluetoothDevice == null)
				;
			else
			{
				for (int i = 0, size = deviceList._size; i < size; ++i)
				{
					final AudioDevice device = (AudioDevice) deviceList.get(i);
					
					if (device.type == CallAudioState.ROUTE_BLUETOOTH && activeBluetoothDevice.equals(device.bluetoothDevice))
					{
						match = device;
						break;
					}
				}
			}
		}
		else
		{
			for (int i = 0, size = deviceList._size; i < size; ++i)
			{
				final AudioDevice device = (AudioDevice) deviceList.get(i);
				if (currentRoute == device.type)
				{
					match = device;
					break;
				}
			}
		}
		
		// Null when no listed device matches the reported route.
		config.preferredDevice = match;
		
		// The fallback is dropped when the number of routes changed or it is no longer listed. For
		// example, unplugging a wired headset shrinks three routes to two, which clears any
		// remembered fallback.
		if (config.fallbackDevice != null && (oldDeviceCount != config.devices._size || !config.devices.contains(config.fallbackDevice)))
			config.fallbackDevice = null;
		
		if (config.fallbackDevice != null && config.preferredDevice != null && !config.fallbackDevice.equals(config.preferredDevice))
		{
			// switch back to the previously chosen route
			final AudioDevice requested = config.fallbackDevice;
			final InCallService service = InCallServiceImpl.instance;
			
			if (service != null)
			{
				// A Bluetooth target is requested by its device; other routes are set by their
				// route type.
				final BluetoothDevice device = requested.bluetoothDevice;
				if (device == null)
					service.setAudioRoute(requested.type);
				else
					service.requestBluetoothAudio(device);
			}
		}
		
		// Posted after the preferred and fallback devices are settled, so observers see the final
		// config for this update.
		AudioStateHolder.audioRoute.setValue(config);
	}
	
	@Override
	public final void onMuteStateChanged(boolean isMuted)
	{
		final MutableLiveData muteState = AudioStateHolder.muted;
		
		final boolean wasMuted = Boolean.TRUE.equals(muteState.getValue());
		
		// Same skip-if-unchanged rule as onCallAudioStateChanged, which writes the same
		// AudioStateHolder.muted holder.
		if (isMuted == wasMuted)
			return;
		
		muteState.setValue(Boolean.valueOf(isMuted));
	}
}
