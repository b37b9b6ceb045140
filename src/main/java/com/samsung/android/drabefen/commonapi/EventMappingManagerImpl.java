/*
 * Holds the shared logic for the event-mapping binder services, generic over the listener
 * interface type T. Queries read from the getVncCore() object only when isTmsEngineStarted() is
 * true and that object is non-null; otherwise they build default bundles. Listeners live in a
 * RemoteCallbackList with their package name as cookie. Each notify method wraps its fan-out in
 * beginBroadcast and finishBroadcast, and a RemoteException from one listener is printed and
 * skipped so the rest are still called.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabefen.android.commonapi.IEventMappingListener;
import com.drabefen.android.commonapi.IEventMappingListener_2;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This API defines a functionality to provide event mapping and configuration functionality to remote device where required
 */
public class EventMappingManagerImpl<T extends IInterface> {

	/**
	 * Tag for the logs
	 */
	public static final String LOG_TAG = "EventMappingManagerImpl";
	/**
	 * RemoteCallbackList of event mapping listeners
	 */
	public final RemoteCallbackList<T> mListenerList;

	/**
	 * Supplies engine state, the getVncCore() object and the consumer package names; it is set
	 * once by the constructor.
	 */
	public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

	public EventMappingManagerImpl(CommonAPIService.CommonApiSvcManagerUtil commonApiSvcMgr) {
		AcsLog.d(LOG_TAG, "Entered Constructor EventMappingManager");
		mListenerList = new RemoteCallbackList<T>();
		mCommonAPIService = commonApiSvcMgr;
		AcsLog.d(LOG_TAG, "Exit Constructor EventMappingManager");
	}

	/**
	 * Handles getEventConfiguration()
	 */
	public Bundle getEventConfiguration() {
		AcsLog.d(LOG_TAG, "getEventConfiguration() Enter");
		Bundle eventConfig = new Bundle();
		// Both conditions must hold: the engine flag alone would not guard the dereference of a
		// null core. For example, if the engine is started but getVncCore() returns null, the
		// defaults below are returned.
		if (mCommonAPIService.isTmsEngineStarted() == true
				&& mCommonAPIService.getVncCore() != null) {
			eventConfig = mCommonAPIService.getVncCore().getEventConfig();
		} else {
			AcsLog.d(
					LOG_TAG,
					"getEventConfiguration(): Tmsengine is null. So, returning default values for event config");
			// Fallback values are empty strings for languages and countries, 0 for each support
			// and mask int, and false for ITU_KEY_SUPPORT, so every key is present either way.
			eventConfig.putString("KEYBOARD_LANGUAGE", "");
			eventConfig.putString("KEYBOARD_COUNTRY", "");
			eventConfig.putString("UI_LANGUAGE", "");
			eventConfig.putString("UI_COUNTRY", "");
			eventConfig.putInt("KNOB_KEY_SUPPORT", 0);
			eventConfig.putInt("DEVICE_KEY_SUPPORT", 0);
			eventConfig.putInt("MULTIMEDIA_KEY_SUPPORT", 0);
			eventConfig.putInt("FUNC_KEY_SUPPORT", 0);
			eventConfig.putBoolean("ITU_KEY_SUPPORT", false);
			eventConfig.putInt("TOUCH_SUPPORT", 0);
			eventConfig.putInt("PRESSURE_MASK", 0);

		}
		AcsLog.d(LOG_TAG, "getEventConfiguration() Exit");
		return eventConfig;
	}

	/**
	 * Handles getEventMappings()
	 */
	public List<Bundle> getEventMappings() {
		AcsLog.d(LOG_TAG, "getEventMappings() Enter");
		List<Bundle> eventMapping;

		// Uses the same gating as getEventConfiguration: live data only when the engine is started
		// and the core is non-null.
		if (mCommonAPIService.isTmsEngineStarted() == true
				&& mCommonAPIService.getVncCore() != null) {
			eventMapping = mCommonAPIService.getVncCore().getEventMapping();
		} else {
			Bundle evntMap = new Bundle();
			AcsLog.d(LOG_TAG,
					"getEventMappings(): Tmsengine is null. So, returning default values for EventMappings");
			evntMap.putInt("LOCAL_EVENT", 0);
			evntMap.putInt("REMOTE_EVENT", 0);
			// The fallback is a one-element list whose bundle has LOCAL_EVENT and REMOTE_EVENT set
			// to int 0, never an empty list.
			eventMapping = new ArrayList<Bundle>();
			eventMapping.add(evntMap);
		}

		return eventMapping;
	}

	/**
	 * Handles killListener()
	 */
	public void killListener() {
		AcsLog.d(LOG_TAG, "EventMappingManager.killListener() : Enter");
		mListenerList.kill();
	}

	/**
	 * Handles notifyEventConfigurationChanged()
	 */
	public void notifyEventConfigurationChanged(Bundle eventConfig) {
		T candidate;

		AcsLog.d(LOG_TAG,
				"EventMappingManager.notifyEventConfigurationChanged() -- Enter");
		// beginBroadcast snapshots the registered callbacks and returns their count. The snapshot
		// must be closed by finishBroadcast at the end, because RemoteCallbackList does not allow
		// a second broadcast to begin while one is open.
		int numClients = mListenerList.beginBroadcast();
		AcsLog.d(LOG_TAG,
				"EventMappingManager.notifyEventConfigurationChanged():length"
						+ numClients);

		for (int i = 0; i < numClients; i++) {

			try {
				candidate = mListenerList.getBroadcastItem(i);

				// The IEventMappingListener_2 branch is tested first, so an object matching both
				// types gets only that call; a candidate matching neither is passed over.
				if (candidate instanceof IEventMappingListener_2) {
					IEventMappingListener_2 listener = (IEventMappingListener_2) candidate;
					listener.onEventConfigurationChanged(eventConfig);
				} else if (candidate instanceof IEventMappingListener) {
					IEventMappingListener listener = (IEventMappingListener) candidate;
					listener.onEventConfigurationChanged(eventConfig);
				}
			} catch (RemoteException e) {
				// The exception is caught inside the loop, so a dead or failing listener does not
				// stop delivery to the remaining indexes.
				e.printStackTrace();
			}

		}
		mListenerList.finishBroadcast();
	}

	/**
	 * Handles notifyEventMappingChanged()
	 */
	public void notifyEventMappingChanged(Bundle eventMapping) {
		T candidate;
		AcsLog.d(LOG_TAG,
				"EventMappingManager.notifyEventMappingChanged() -- Enter");
		int numClients = mListenerList.beginBroadcast();
		AcsLog.d(LOG_TAG,
				"EventMappingManager.notifyEventMappingChanged():length"
						+ numClients);

		// A null mapping is replaced with LOCAL_EVENT and REMOTE_EVENT stored as long 0, so
		// listeners always receive a non-null bundle.
		if (eventMapping == null) {
			eventMapping = new Bundle();
			eventMapping.putLong("LOCAL_EVENT", 0);
			eventMapping.putLong("REMOTE_EVENT", 0);
		}
		for (int i = 0; i < numClients; i++) {

			try {
				candidate = mListenerList.getBroadcastItem(i);

				// Only listeners that are IEventMappingListener instances receive mapping changes;
				// any other candidate gets no callback.
				if (candidate instanceof IEventMappingListener) {
					IEventMappingListener listener = (IEventMappingListener) candidate;
					listener.onEventMappingChanged(eventMapping);
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
		mListenerList.finishBroadcast();

	}

	/**
	 * Handles registerCallBack()
	 */
	public void registerCallBack(
            String packageName,T listener) {

		AcsLog.d(LOG_TAG, " EventMappingManager.registerCallBack()");
		mListenerList.register(listener, packageName);
		AcsLog.d(LOG_TAG, "EventMappingManager.registerCallBack() exit");
	}

	/**
	 * Handles unregister()
	 */
	public void unregister() {

		String[] packname = mCommonAPIService.getConsumerAppPackageName();
		AcsLog.d(LOG_TAG,
				"EventMappingManagerImpl.unregister():packname= "
						+ Arrays.toString(packname));
		// With no consumer package names, nothing is removed and no broadcast is opened.
		if (packname == null)
			return;

		if (mListenerList == null)
			return;
		// The broadcast snapshot is opened only to read cookies by index. For each package name,
		// the inner loop stops at the first matching listener, so at most one listener per name is
		// removed per call. For example, with names [a, b] and cookies [a, a, b], the first a and
		// the b are removed.
		int length = mListenerList.beginBroadcast();
		for (int i = 0; i < packname.length; i++) {
			for (int j = 0; j < length; j++) {
				// The cookie is cast to String because RemoteCallbackList stores cookies as
				// Object, and registerCallBack always passes a package name.
				if (packname[i].equals((String) mListenerList
						.getBroadcastCookie(j))) {
					mListenerList.unregister(mListenerList
							.getBroadcastItem(j));
					break;
				}
			}
		}
		// Closes the snapshot opened above.
		mListenerList.finishBroadcast();
	}
}
