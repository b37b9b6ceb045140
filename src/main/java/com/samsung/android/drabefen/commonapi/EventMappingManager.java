/*
 * Serves event-mapping queries and change notifications to clients holding IEventMappingListener
 * callbacks. Construction registers this object with the getVncCore() object when one exists, so
 * that object can push changes back through notifyEventConfigurationChanged and
 * notifyEventMappingChanged. Every query and notification is delegated to one
 * EventMappingManagerImpl, which owns the listener list. Queries return live values or defaults
 * depending on engine state, and notifications fan out to the listeners registered through
 * registerCallBack.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IEventMappingListener;
import com.drabefen.android.commonapi.IEventMappingManager;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.List;

/**
 * This API defines a functionality to provide event mapping and configuration functionality to remote device where required
 */
public class EventMappingManager extends IEventMappingManager.Stub implements
		IEventMappingMgr {

	public static final String LOG_TAG = "TMSEventMappingManager";

	/**
	 * Final and created once in the constructor; it holds the RemoteCallbackList of
	 * IEventMappingListener callbacks that every method below uses.
	 */
	public final EventMappingManagerImpl<IEventMappingListener> mEventMappingManagerImpl;

	public EventMappingManager(CommonAPIService.CommonApiSvcManagerUtil commonApiSvcMgr) {
		AcsLog.d(LOG_TAG, "Entered Constructor EventMappingManager");
		// When getVncCore() returns null, registration is skipped instead of failing construction;
		// the impl is still created, so queries work and fall back to defaults.
		if (commonApiSvcMgr.getVncCore() != null) {
			commonApiSvcMgr.getVncCore().setEventMappingManager(this);
		}
		mEventMappingManagerImpl = new EventMappingManagerImpl<IEventMappingListener>(
				commonApiSvcMgr);
		AcsLog.d(LOG_TAG, "Exit Constructor EventMappingManager");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.drabefen.android.commonapi.IEventMappingManager#getEventConfiguration
	 * ()
	 */
	@Override
	public Bundle getEventConfiguration() {
		AcsLog.d(LOG_TAG, "getEventConfiguration() Enter");

		return mEventMappingManagerImpl.getEventConfiguration();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.drabefen.android.commonapi.IEventMappingManager#getEventMappings()
	 */
	@Override
	public List<Bundle> getEventMappings() {
		AcsLog.d(LOG_TAG, "getEventMappings() Enter");
		return mEventMappingManagerImpl.getEventMappings();
	}

	/**
	 * Kills all registered listeners.
	 */
	public void killListener() {
		AcsLog.d(LOG_TAG, "EventMappingManager.killListener() : Enter");
		mEventMappingManagerImpl.killListener();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.samsung.android.drabefen.commonapi.IEventMappingMgr#
	 * notifyEventConfigurationChanged(android.os.Bundle)
	 */
	@Override
	public void notifyEventConfigurationChanged(Bundle eventConfig) {
		AcsLog.d(LOG_TAG,
				"EventMappingManager.notifyEventConfigurationChanged() -- Enter");
		mEventMappingManagerImpl.notifyEventConfigurationChanged(eventConfig);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.samsung.android.drabefen.commonapi.IEventMappingMgr#notifyEventMappingChanged
	 * (android.os.Bundle)
	 */
	@Override
	public void notifyEventMappingChanged(Bundle eventMapping) {
		AcsLog.d(LOG_TAG,
				"EventMappingManager.notifyEventMappingChanged() -- Enter");
		mEventMappingManagerImpl.notifyEventMappingChanged(eventMapping);
	}

	/**
	 * Removes listeners whose registration package name matches one of the consumer package names
	 * supplied by CommonApiSvcManagerUtil.
	 */
	@Override
	public void unregister() {
		mEventMappingManagerImpl.unregister();
	}

	/**
	 * Registers a listener under the given package name.
	 */
	public void registerCallBack(String packageName,
			IEventMappingListener listener) {

		AcsLog.d(LOG_TAG, " EventMappingManager.registerCallBack()");
		// The package name is stored as the callback cookie, which unregister later compares
		// against consumer package names.
		mEventMappingManagerImpl.registerCallBack(packageName, listener);
		AcsLog.d(LOG_TAG, "EventMappingManager.registerCallBack() exit");
	}

}
