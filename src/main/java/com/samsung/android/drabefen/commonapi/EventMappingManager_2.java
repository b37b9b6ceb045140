/*
 * Serves event-configuration notifications to clients holding IEventMappingListener_2 callbacks.
 * It is built like the other event-mapping manager: construction registers with the getVncCore()
 * object when present, and each call is delegated to its own EventMappingManagerImpl. Its listener
 * list is therefore separate from the one held by EventMappingManager. Configuration changes are
 * fanned out to every registered IEventMappingListener_2 through the impl's broadcast loop.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IEventMappingListener_2;
import com.drabefen.android.commonapi.IEventMappingManager_2;
import com.samsung.android.drabefen.util.AcsLog;

/**
 * This API defines a functionality to provide event mapping and configuration functionality to remote device where required
 */
public class EventMappingManager_2 extends IEventMappingManager_2.Stub implements IEventMappingMgr {

    public static final String LOG_TAG = "TMSEventMappingManager_2";

    /**
     * Typed to IEventMappingListener_2, so the impl's first instanceof branch handles these
     * listeners during configuration broadcasts.
     */
    public final EventMappingManagerImpl<IEventMappingListener_2> mEventMappingManagerImpl;

    public EventMappingManager_2(CommonAPIService.CommonApiSvcManagerUtil commonApiSvcMgr) {
        AcsLog.d(LOG_TAG, "Entered Constructor EventMappingManager_2");
        // A null core skips registration; construction still completes and getEventConfiguration
        // falls back to defaults.
        if (commonApiSvcMgr.getVncCore() != null) {
            commonApiSvcMgr.getVncCore().setEventMappingManager(this);
        }
        mEventMappingManagerImpl = new EventMappingManagerImpl<IEventMappingListener_2>(
                commonApiSvcMgr);
        AcsLog.d(LOG_TAG, "Exit Constructor EventMappingManager_2");
    }

    /*
     *  (non-Javadoc)
     * @see com.drabefen.android.commonapi.IEventMappingManager_2#
     * getEventConfiguration()
     */
    @Override
    public Bundle getEventConfiguration() {
        AcsLog.d(LOG_TAG, "getEventConfiguration() Enter");

        return mEventMappingManagerImpl.getEventConfiguration();
    }

    /**
     * Kills all registered listeners.
     */
    public void killListener() {
        AcsLog.d(LOG_TAG, "EventMappingManager_2.killListener() : Enter");
        mEventMappingManagerImpl.killListener();
    }

    /*
     *  (non-Javadoc)
     * @see com.samsung.android.drabefen.commonapi.IEventMappingMgr#
     * notifyEventConfigurationChanged(android.os.Bundle)
     */
    @Override
    public void notifyEventConfigurationChanged(Bundle eventConfig) {
        AcsLog.d(LOG_TAG,
                "EventMappingManager_2.notifyEventConfigurationChanged() -- Enter");
        mEventMappingManagerImpl.notifyEventConfigurationChanged(eventConfig);
    }

    @Override
    public void notifyEventMappingChanged(Bundle eventMapping) {

    }

    @Override
    public void unregister() {
        // Removes this manager's listeners whose package-name cookie matches a consumer package
        // name; listeners held by the other manager are unaffected.
        mEventMappingManagerImpl.unregister();
    }

    /**
     * Registers a listener under the given package name.
     */
    public void registerCallBack(String packageName,IEventMappingListener_2 listener) {

        AcsLog.d(LOG_TAG, " EventMappingManager_2.registerCallBack()");
        // The package name becomes the listener's cookie, which unregister matches against
        // consumer package names.
        mEventMappingManagerImpl.registerCallBack(packageName, listener);
        AcsLog.d(LOG_TAG, "EventMappingManager_2.registerCallBack() exit");
    }

}
