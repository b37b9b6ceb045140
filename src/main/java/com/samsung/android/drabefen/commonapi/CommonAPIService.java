/*
 * An Android bound service hands client apps one of two binder stubs, chosen by the bind action.
 * Each stub returns manager objects that register per-package callbacks, and onCreate builds all
 * of them around one shared CommonApiSvcManagerUtil. Native code calls back through static entry
 * points that hold a weak reference to that util: some return a blocking result at once, others
 * post a message that NativeEvtHandler applies to VncCore. setTmsEngine attaches or detaches the
 * engine, which runs native setup and tells the listed managers that the service started or
 * stopped.
 */
package com.samsung.android.drabefen.commonapi;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.view.Surface;
import android.widget.RemoteViews;

import com.drabefen.android.commonapi.ICertificationListener;
import com.drabefen.android.commonapi.ICertificationListener_2;
import com.drabefen.android.commonapi.ICertificationManager;
import com.drabefen.android.commonapi.ICertificationManager_2;
import com.drabefen.android.commonapi.ICommonAPIService;
import com.drabefen.android.commonapi.IConnectionListener;
import com.drabefen.android.commonapi.IConnectionListener_2;
import com.drabefen.android.commonapi.IConnectionManager;
import com.drabefen.android.commonapi.IConnectionManager_2;
import com.drabefen.android.commonapi.IContextListener;
import com.drabefen.android.commonapi.IContextListener_2;
import com.drabefen.android.commonapi.IContextManager;
import com.drabefen.android.commonapi.IContextManager_2;
import com.drabefen.android.commonapi.IDataServicesListener;
import com.drabefen.android.commonapi.IDataServicesListener_2;
import com.drabefen.android.commonapi.IDataServicesManager;
import com.drabefen.android.commonapi.IDataServicesManager_2;
import com.drabefen.android.commonapi.IDeviceInfoListener;
import com.drabefen.android.commonapi.IDeviceInfoListener_2;
import com.drabefen.android.commonapi.IDeviceInfoManager;
import com.drabefen.android.commonapi.IDeviceInfoManager_2;
import com.drabefen.android.commonapi.IDeviceStatusListener;
import com.drabefen.android.commonapi.IDeviceStatusListener_2;
import com.drabefen.android.commonapi.IDeviceStatusManager;
import com.drabefen.android.commonapi.IDeviceStatusManager_2;
import com.drabefen.android.commonapi.IDisplayListener;
import com.drabefen.android.commonapi.IDisplayListener_2;
import com.drabefen.android.commonapi.IDisplayManager;
import com.drabefen.android.commonapi.IDisplayManager_2;
import com.drabefen.android.commonapi.IEventMappingListener;
import com.drabefen.android.commonapi.IEventMappingListener_2;
import com.drabefen.android.commonapi.IEventMappingManager;
import com.drabefen.android.commonapi.IEventMappingManager_2;
import com.drabefen.android.commonapi.IDrabeFenService_2;
import com.drabefen.android.commonapi.INotificationListener;
import com.drabefen.android.commonapi.INotificationListener_2;
import com.drabefen.android.commonapi.INotificationManager;
import com.drabefen.android.commonapi.INotificationManager_2;
import com.drabefen.android.service.ILauncherEventListener;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;
import com.samsung.android.drabefen.appmanager.NotificationEventListener;
import com.samsung.android.drabefen.appmanager.TMSAppInfo;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.service.TMProcessMonitor;
import com.samsung.android.drabefen.upnpdevice.ClientprofileNode;
import com.samsung.android.drabefen.upnpdevice.IClientProfileSetListener;
import com.samsung.android.drabefen.upnpdevice.TMApplicationServerService;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.upnpdevice.TMNotificationServerService;
import com.samsung.android.drabefen.upnpdevice.UpnpCommonApiUtil;
import com.samsung.android.drabefen.upnpdevice.UpnpCurrentSessionSettings;
import com.samsung.android.drabefen.upnpdevice.UpnpNotification;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.PriorityTask;
import com.samsung.android.drabefen.util.ThreadTaskManager;
import com.samsung.mlupnp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the client profile listener in initTMSObjs, so clientProfileSet only arrives after
 * an engine has been attached.
 */
public class CommonAPIService extends Service implements IClientProfileSetListener {

    /**
     * Message codes that postEventFromNative passes as msg_type and NativeEvtHandler selects on
     * through msg.what; each case is chosen purely by number, so the values must stay distinct.
     */
    public static final int EVENT_UPDATE_DATASERVICE_LIST = 15;
    public static final int REMOTE_DISPLAY_CONN = 14;
    public static final int VNC_CLIENT_DISPLAY_CONFIG_RECV = 1;
    public static final int VNC_CLIENT_PIXEL_FORMAT = 2;
    public static final int VNC_SERVER_SCALING_CONFIG = 3;
    public static final int VNC_FB_ORIENATION = 4;
    public static final int VNC_CLIENT_EVENT_CONFIG = 5;
    public static final int VNC_EVENT_MAPPING = 6;
    public static final int VNC_VIRTUAL_KEYBOARD_TEXT_ENTRY = 7;

    /**
     * More codes from the same numbering, not in declaration order (VNC_DISP_SURFACE is 16,
     * EVENT_ML_VERSION 17, VNC_PREPARE_VOICE 18), so a new code must avoid every number already
     * used in both groups.
     */
    public static final int VNC_FB_BLOCKING = 8;
    public static final int VNC_FB_OREINTATION_BLOCKING = 9;
    public static final int VNC_AUDIO_BLOCKING = 10;
    public static final int VNC_PREPARE_VOICE = 18;
    public static final int VNC_DRIVE_MODE = 11;
    public static final int VNC_NIGHT_MODE = 12;
    public static final int VNC_OPEN_MIC = 13;
    public static final int VNC_DISP_SURFACE = 16;

    public static final int EVENT_ML_VERSION = 17;

    /**
     * onBind and onUnbind compare against string literals rather than this constant; the first
     * literal there has the same value, so changing only this constant does not change which binds
     * are accepted.
     */
    public static final String ACTION_BIND = "com.drabefen.android.service.BIND";

    public static final String NOT_AVAILABLE = "Not Available";

    public static final String LOG_TAG = "TMSCommonAPIService";

    /**
     * Shared helper passed to every manager and core constructor in initCommonAPIObjs; it is also
     * the object wrapped in the weak reference handed to native_ca_setup, which is how native
     * callbacks find this service again.
     */
    public CommonApiSvcManagerUtil mCommonApiSvcManagerUtil = null;
    /**
     * Binder stubs returned by onBind: this one for the BIND and BIND.1 actions, the _2 one for
     * BIND.2; both are created in onCreate and nulled in onDestroy.
     */
    public CommonApiSvcManager mCommonApiSvcManager = null;

    public CommonApiSvcManager_2 mCommonApiSvcManager_2 = null;
    /**
     * Each manager exists in a level-1 form, served by CommonApiSvcManager, and a _2 form, served
     * by CommonApiSvcManager_2. All are created in initCommonAPIObjs and nulled in
     * deinitCommonApiObjs, so they are null outside that window and the getters null-check them.
     */
    public DeviceInfoManager mDeviceInfoManager = null;
    public DeviceInfoManager_2 mDeviceInfoManager_2 = null;
    public CertificationManager mCertificationManager = null;
    public CertificationManager_2 mCertificationManager_2 = null;
    public ConnectionManager mConnectionManager = null;
    public ConnectionManager_2 mConnectionManager_2 = null;
    public DataServicesManager mDataServicesManager = null;
    public DataServicesManager_2 mDataServicesManager_2 = null;
    public DeviceStatusManager mDeviceStatusManager = null;
    public DeviceStatusManager_2 mDeviceStatusManager_2 = null;
    public NotificationManager mNotificationManager = null;
    public NotificationManager_2 mNotificationManager_2 = null;
    public ContextManager mContextManager = null;
    public ContextManager_2 mContextManager_2 = null;
    public DisplayManager mDisplayManager = null;
    public DisplayManager_2 mDisplayManager_2 = null;
    public EventMappingManager mEventMappingManager = null;
    public EventMappingManager_2 mEventMappingManager_2 = null;
    public android.app.NotificationManager mAndroidNotificationManager = null;

    /**
     * Replaced in each of the three inner-class constructors, so after onCreate it holds the
     * handler built by CommonApiSvcManager_2's constructor; a Handler made with no Looper argument
     * binds to the Looper of the thread that creates it, here the thread running onCreate.
     */
    public NativeEvtHandler mNativeEvtHandler = null;
    public VncCore mVncCore = null;
    public AudioConnMngr mAudioConnMngr = null;

    /**
     * Silent-audio player created lazily in setAudioCtxtInfo, paused and flushed in
     * stopSilencePacket and released in deinitCommonApiObjs.
     */
    public AudioTrack mAudioTrack = null;
    /**
     * Set true by setAudioInForeground and false by stopSilencePacket; while it is true,
     * setAudioCtxtInfo on minor version 3 or more notifies foreground audio instead of starting
     * the silent track.
     */
    public boolean isAudioRunning = false;

    public DataConnMngr mDataConnMngr = null;

    /**
     * Static, so the util and both stubs share one value; each onBind sets it to 1 or 2 and
     * updateCommonApiLevel can restore a recorded level, so it reflects the latest bind or
     * foreground switch and not necessarily the app making the current binder call.
     */
    public static int currentTopAppApiLevel = 1; // minimum value is 1

    /**
     * Set in onCreate and cleared in onDestroy; native callbacks reach the service only through
     * CommonApiSvcManagerUtil.getCommonAPIService, which reads this field, so it is null before
     * creation and after destruction.
     */
    public static CommonAPIService sCommonAPIService;

    /**
     * Stored by registerCarmodeListener; the VNC_PREPARE_VOICE case calls prepareVoiceEngine on it
     * only while it is non-null and the engine reports car mode working.
     */
    public ILauncherEventListener mCarmodeListener = null;

    public long mNativeContext = 0;

    /**
     * Objects told SERVICE_STARTED or SERVICE_STOPPED when the util receives or loses an engine;
     * initCommonAPIObjs fills it in a fixed order and deinitCommonApiObjs empties it.
     */
    public List<ITMServerListener> list = new ArrayList<ITMServerListener>();

    public TMClientProfileService mTmClientProfileService = null;

    public TMSAppManager mTmsAppManager = null;
    public TMNotificationServerService mTMNotificationObject = null;
    public NotificationEventListener mNotificationEventListener = null;

    public UpnpCommonApiUtil mUpnpCommonApiUtil = null;
    public TmsEngine mTmsEngine = null;

    /**
     * Count of accepted binds: raised by onBind (and so by onRebind) for the three known actions,
     * lowered by onUnbind for the same actions; stopCommonService only stops the service when it
     * is zero or below.
     */
    public int mNumBounded = 0;
    /**
     * Last audioInForeground value given to setAudioCtxtInfo, where 1 means foreground; only a
     * change of this value triggers the foreground checks or the false notification there.
     */
    public int mIsAudioInForeground = 0;

    public Context mServiceContext = null;
    /**
     * Set last in initCommonAPIObjs and cleared in deinitCommonApiObjs, so a second deinit call
     * returns early instead of releasing native state and dereferencing nulled managers again.
     */
    public boolean isInitialised = false;

    /**
     * Package name to API level. addRunningAppInfo writes it during incoming binder calls, which
     * run on binder threads, and updateCommonApiLevel reads it, hence the synchronized wrapper;
     * onDestroy clears it.
     */
    public Map<String, Integer> appToApiLvelMap =
            Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * Both connection managers are told the session changed to true before any version data is
     * sent. For a client reporting version 1.3, the bundle carries VERSION_MAJOR=1 and
     * VERSION_MINOR=3 and goes to both device info managers. A null client still triggers the
     * session notification, but no bundle.
     */
    @Override
    public void clientProfileSet(ClientprofileNode client) {
        AcsLog.d(LOG_TAG, "ClientProfileSet");
        if (mConnectionManager != null) {
            mConnectionManager.notifyDrabeFenSessionChanged(true);
        }
        if (mConnectionManager_2 != null) {
            mConnectionManager_2.notifyDrabeFenSessionChanged(true);
        }

        if (client != null) {

            AcsLog.d(LOG_TAG, "ClientProfileSet : To notifyDeviceInfoChanged ");
            int major = client.mDrabeFenVersionMajor;
            Bundle mlNewBundle = new Bundle();
            mlNewBundle.putInt("VERSION_MAJOR", major);
            mlNewBundle.putInt("VERSION_MINOR", client.mDrabeFenVersionMinor);
            if (mDeviceInfoManager != null) {
                mDeviceInfoManager.notifyDeviceInfoChanged(mlNewBundle);
            }
            if (mDeviceInfoManager_2 != null) {
                mDeviceInfoManager_2.notifyDeviceInfoChanged(mlNewBundle);
            }
        }

    }

    /**
     * Resolves the package from the binder caller's PID, so it must run inside an incoming call;
     * if no running process matches, the stored key is null. Example: after a BIND.2 bind, a call
     * from package p stores p→2, which updateCommonApiLevel(p) can later restore.
     */
    private void addRunningAppInfo(int apiLevel) {
        String packageName = mCommonApiSvcManagerUtil.getAppPackageName();
        appToApiLvelMap.put(packageName, apiLevel);
        AcsLog.d(LOG_TAG, "addRunningAppInfo" + " " + "packageName, apiLevel:" + packageName + " "
                + apiLevel);
    }

    /**
     * This function handles command from sink
     *
     * @param id
     *            -handler id
     * @param session
     *            -session number
     * @param channel
     *            -channel id
     * @param cmd
     *            -command
     */
    public void commandFromSink(int id, int session, int channel, Object cmd) {
        // Forwards the sink command unchanged; only valid between initCommonAPIObjs and
        // deinitCommonApiObjs, since mDataConnMngr is null outside that span.
        mDataConnMngr.commandFromSink(id, session, channel, cmd);
    }

    /**
     * Handle audio blocking event from native
     *
     * @param object_ref
     *            weak reference to the util object
     * @param value
     *            blocking information
     * @return 1 if the blocking information was set, else 0
     */
    public static int audioBlockingEventFromNative(Object object_ref, String value) {
        // Native code passes back the weak reference given to native_ca_setup; once the util has
        // been collected, get() yields null and the call reports 0. The boolean from AudioConnMngr
        // becomes a byte 0 or 1, which widens to the int result.
        AcsLog.d(LOG_TAG, "audioBlockingEventFromNative - Enter :" + value);
        byte ret = 0;
        CommonApiSvcManagerUtil obj_ref =
                (CommonApiSvcManagerUtil) ((WeakReference<?>) object_ref).get();
        if (obj_ref == null) {
            AcsLog.d(LOG_TAG, "audioBlockingEventFromNative- obj_ref is NULL");
            return ret;
        }
        boolean bret = obj_ref.getCommonAPIService().mAudioConnMngr.setNativeAudioBlockInfo(value);
        ret = bret == false ? (byte) 0 : (byte) 1;
        AcsLog.d(LOG_TAG, "audioBlockingEventFromNative - Exit");
        return ret;
    }

    /**
     * Frame-buffer counterpart of audioBlockingEventFromNative with the same weak-reference
     * lookup: the result is 1 when VncCore accepts the blocking string, and 0 when it refuses or
     * the reference is gone.
     */
    public static int fbBlockingEventFromNative(Object object_ref, String value) {
        AcsLog.d(LOG_TAG, "fbBlockingEventFromNative - Enter :" + value);
        byte ret = 0;
        CommonApiSvcManagerUtil obj_ref =
                (CommonApiSvcManagerUtil) ((WeakReference<?>) object_ref).get();
        if (obj_ref == null) {
            AcsLog.d(LOG_TAG, "fbBlockingEventFromNative- obj_ref is NULL");
            return ret;
        }
        boolean bret = obj_ref.getCommonAPIService().mVncCore.setNativeFbBlockInfo(value);
        ret = bret == false ? (byte) 0 : (byte) 1;
        AcsLog.d(LOG_TAG, "fbBlockingEventFromNative - Exit");
        return ret;
    }

    /**
     * Undoes initTMSObjs when the engine is cleared: both connection managers mark the session
     * down, the static UpnpCommonApiUtil state is deinitialised and the cached engine objects are
     * dropped, so getUpnpCommonApiUtil builds a fresh instance for the next engine. The shared
     * notification counter on UpnpNotification goes back to 0.
     */
    public void deInitTMSObjs() {

        AcsLog.d(LOG_TAG, "deInitTMSObjs");
        mTmClientProfileService = null;
        mTmsAppManager = null;
        if (mConnectionManager != null) {
            mConnectionManager.setMlSessionStatus(false);
        }
        if (mConnectionManager_2 != null) {
            mConnectionManager_2.setMlSessionStatus(false);
        }

        UpnpCommonApiUtil.deinit();
        mUpnpCommonApiUtil = null;
        mTmsEngine = null;
        mTMNotificationObject = null;
        mNotificationEventListener = null;
        mTMNotificationObject = null;
        mNotificationEventListener = null;
        UpnpNotification.mNotificationCount = 0;
    }

    /**
     * Teardown mirror of initCommonAPIObjs. Native resources are released first, then the audio
     * and data connection links are cut, every manager's listeners are killed, and all managers,
     * cores and the listener list are cleared. The silent AudioTrack is released last. It relies
     * on every manager being non-null while isInitialised is true.
     */
    public void deinitCommonApiObjs() {

        AcsLog.d(LOG_TAG, "deinitCommonApiObjs");
        if(!isInitialised) {
            AcsLog.d("TMSCommonAPIService", "deinitCommonApiObjs Already deinitialised return");
            return;
        }
        native_ca_release();
        isInitialised = false;
        mIsAudioInForeground = 0;
        mConnectionManager.setAudioConnManager(null);
        mDataServicesManager.setDataConnMngr(null);
        mDataServicesManager_2.setDataConnMngr(null);

        mDeviceInfoManager.killListener();
        mDeviceInfoManager_2.killListener();
        mCertificationManager.killListener();
        mCertificationManager_2.killListener();
        mConnectionManager.killListener();
        mConnectionManager_2.killListener();
        mContextManager.killListener();
        mContextManager_2.killListener();
        mDeviceStatusManager.killListener();
        mDeviceStatusManager_2.killListener();
        mDisplayManager.killListener();
        mDisplayManager_2.killListener();
        mEventMappingManager.killListener();
        mEventMappingManager_2.killListener();
        mDataServicesManager.killListener();
        mDataServicesManager_2.killListener();
        mNotificationManager.killListener();
        mNotificationManager_2.killListener();

        mCertificationManager = null;
        mCertificationManager_2 = null;
        mConnectionManager = null;
        mConnectionManager_2 = null;
        mContextManager = null;
        mContextManager_2 = null;
        mDeviceInfoManager = null;
        mDeviceInfoManager_2 = null;
        mDeviceStatusManager = null;
        mDeviceStatusManager_2 = null;
        mDisplayManager = null;
        mDisplayManager_2 = null;
        mEventMappingManager = null;
        mEventMappingManager_2 = null;
        mDataServicesManager = null;
        mDataServicesManager_2 = null;
        mVncCore = null;
        mAudioConnMngr = null;
        mDataConnMngr = null;
        list.clear();
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * Needs an attached engine; otherwise it returns false and sends nothing. One string goes to
     * both VncCore and the engine: micstatus true with voicestatus false gives
     * "micstatus=1;voicestatus=0".
     */
    public boolean enableMicOnClient(boolean micstatus, boolean voicestatus) {
        if (mTmsEngine != null) {
            String value = String.format("micstatus=%d;voicestatus=%d", micstatus ? 1 : 0,
                    voicestatus ? 1 : 0);
            AcsLog.d(LOG_TAG, "EnableMicOnClient:" + value);
            mVncCore.setNativeMicOpen(value);
            mTmsEngine.setMicrophoneOpen(value);
            return true;
        } else
            return false;
    }

    public int getAudioInForegroundstatus() {
        return mIsAudioInForeground;
    }

    /**
     * @return the mConnectionManager
     */
    public ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    public ContextManager_2 getContextManager_2() {
        return mContextManager_2;
    }

    /**
     * @return the mTmsEngine
     */
    public TmsEngine getTmsEngine() {
        return mTmsEngine;
    }

    /**
     * Builds every core and manager around the shared util, then wires them: the connection
     * manager gets the audio connection manager, the audio manager receives the level-1 and then
     * the level-2 context manager, and both data services managers share one DataConnMngr.
     * isInitialised is set last, so deinitCommonApiObjs only runs once every object exists.
     */
    public void initCommonAPIObjs() {

        AcsLog.d(LOG_TAG, "initCommonAPIObjs");
        mVncCore = new VncCore(mCommonApiSvcManagerUtil);
        mAudioConnMngr = new AudioConnMngr(mCommonApiSvcManagerUtil);
        mDataConnMngr = new DataConnMngr(mCommonApiSvcManagerUtil);
        mDeviceInfoManager = new DeviceInfoManager(mCommonApiSvcManagerUtil);
        mDeviceInfoManager_2 = new DeviceInfoManager_2(mCommonApiSvcManagerUtil);
        mCertificationManager = new CertificationManager(mCommonApiSvcManagerUtil);
        mCertificationManager_2 = new CertificationManager_2(mCommonApiSvcManagerUtil);
        mConnectionManager = new ConnectionManager(mCommonApiSvcManagerUtil);
        mConnectionManager_2 = new ConnectionManager_2(mCommonApiSvcManagerUtil);
        mContextManager = new ContextManager(mCommonApiSvcManagerUtil);
        mContextManager_2 = new ContextManager_2(mCommonApiSvcManagerUtil);
        mDeviceStatusManager = new DeviceStatusManager(mCommonApiSvcManagerUtil);
        mDeviceStatusManager_2 = new DeviceStatusManager_2(mCommonApiSvcManagerUtil);
        mDisplayManager = new DisplayManager(mCommonApiSvcManagerUtil);
        mDisplayManager_2 = new DisplayManager_2(mCommonApiSvcManagerUtil);
        mEventMappingManager = new EventMappingManager(mCommonApiSvcManagerUtil);
        mEventMappingManager_2 = new EventMappingManager_2(mCommonApiSvcManagerUtil);
        mNotificationManager = new NotificationManager(mCommonApiSvcManagerUtil);
        mNotificationManager_2 = new NotificationManager_2(mCommonApiSvcManagerUtil);
        mDataServicesManager = new DataServicesManager(mCommonApiSvcManagerUtil);
        mDataServicesManager_2 = new DataServicesManager_2(mCommonApiSvcManagerUtil);
        // Eleven objects enter the listener list, the audio connection manager first. The context,
        // device status, display and event mapping managers, VncCore and DataConnMngr are not
        // added, so they receive no SERVICE_STARTED or SERVICE_STOPPED events.
        list.add(mAudioConnMngr);
        list.add(mDeviceInfoManager);
        list.add(mDeviceInfoManager_2);
        list.add(mConnectionManager);
        list.add(mConnectionManager_2);
        list.add(mCertificationManager);
        list.add(mCertificationManager_2);
        list.add(mDataServicesManager);
        list.add(mDataServicesManager_2);
        list.add(mNotificationManager);
        list.add(mNotificationManager_2);
        mConnectionManager.setAudioConnManager(mAudioConnMngr);
        mAudioConnMngr.setContextManager(mContextManager);
        mAudioConnMngr.setContextManager(mContextManager_2);
        mDataServicesManager.setDataConnMngr(mDataConnMngr);
        mDataServicesManager_2.setDataConnMngr(mDataConnMngr);
        isInitialised = true;
        mIsAudioInForeground = 0;
    }

    /**
     * Precondition: mTmsEngine is non-null, which setTmsEngine ensures before calling. Registers
     * this service for client profile events, pushes certificate status for all packages through
     * both certification managers, caches the engine's app manager and lets both notification
     * managers pick up the engine objects. It runs before the util receives the engine, so native
     * setup and SERVICE_STARTED follow it.
     */
    public void initTMSObjs() {

        mTmClientProfileService = mTmsEngine.getmTMSServrDevc().getClientProfileSrvc();
        mTmClientProfileService.registerProfileSetListener(this);
        AcsLog.d(LOG_TAG, "initTMSObjs : To notifyCertStatusForAllPackage ");
        if (mCertificationManager != null) {
            mCertificationManager.notifyCertStatusForAllPackage();
        }
        if (mCertificationManager_2 != null) {
            mCertificationManager_2.notifyCertStatusForAllPackage();
        }
        mTmsAppManager = mTmsEngine.getTMSAppManager();
        if (mNotificationManager != null) {
            mNotificationManager.setTmsObjects();
        }
        if (mNotificationManager_2 != null) {
            mNotificationManager_2.setTmsObjects();
        }
    }

    /**
     * JNI methods implemented in a native library; calling one before that library is loaded
     * throws UnsatisfiedLinkError. The Java wrappers pass their int and String results on
     * unchanged.
     */
    public final native int native_ca_enableMicOnClient(int state, int voicestate);

    public final native String native_ca_getClientDisplayInfo();

    public final native String native_ca_getClientPixelFormat();

    public final native String native_ca_getEventMapping();

    public final native int native_ca_getKeyEventListSupport();

    public final native int native_ca_getMicStatus();

    public final native String native_ca_getServerScalingConfig();

    public final native String native_ca_getServerVKBSupport();

    public final native int native_ca_getOrientationSwitchSupport();

    public final native int native_ca_getRemoteDisplayConnection();

    public final native int native_ca_getDriveMode();

    public final native int native_ca_getNightMode();

    public final native String native_ca_getEventConfig();

    public final native int native_ca_release();

    public final native int native_ca_reSetAudioCtxtInfo(int ctxtInfo);

    public final native int native_ca_resetCtxtInfo(int b, int channel, int session);

    public final native int native_ca_setAudioCtxtInfo(int b, int[] audioContext, int musicContext, int channel,
                                                  int session);

    public final native int native_ca_setEventMapping(Object MappingList);

    public final native int native_ca_setFbCtxtInfo(String value);

    public final native int native_ca_setFbOrientationSupported(int value);

    public final native int native_ca_setKeyEventList(long[] keyList);

    /**
     * Set up the native side with a weak reference to the util object
     *
     * @param weak_this
     *            - This object.
     */
    public final native int native_ca_setup(Object weak_this);

    public final native int native_ca_switchFbOrientation(int orientation);

    /**
     * Called to set silent packet status
     */
    public final native int native_ca_setSilentPacketStatus(int defaultVal);

    /**
     * Chooses the stub by action: BIND or BIND.1 return the level-1 stub and set the shared level
     * to 1, BIND.2 returns the level-2 stub and sets it to 2, and each accepted bind raises
     * mNumBounded. Any other action, or a null intent, returns null, so that client gets no
     * binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            AcsLog.d(LOG_TAG, "Enter onBind " + intent.getAction());
            if ("com.drabefen.android.service.BIND".equals(intent.getAction())
                    || "com.drabefen.android.service.BIND.1".equals(intent
                    .getAction())) {
                currentTopAppApiLevel = 1;
                AcsLog.d(LOG_TAG, "onBind api 1 ");
                mNumBounded++;
                return mCommonApiSvcManager;
            } else if ("com.drabefen.android.service.BIND.2"
                    .equals(intent.getAction())) {
                currentTopAppApiLevel = 2;
                mNumBounded++;
                AcsLog.d(LOG_TAG,"onBind api 2 ");
                return mCommonApiSvcManager_2;
            }
        }
        AcsLog.d(LOG_TAG, "Bind intent action is not matching");
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        // The static instance is set before anything else, so code reaching the service through
        // getCommonAPIService finds it. The util is created before initCommonAPIObjs because every
        // manager takes it in its constructor. The process monitor counter raised here is lowered
        // in onDestroy.
        super.onCreate();
        TMProcessMonitor.incrementCounter();
        sCommonAPIService = this;
        mServiceContext = getApplicationContext();
        AcsLog.d(LOG_TAG, "Creating common api svc manager");
        mCommonApiSvcManagerUtil = new CommonApiSvcManagerUtil(getApplicationContext());
        mCommonApiSvcManager = new CommonApiSvcManager(getApplicationContext());
        mCommonApiSvcManager_2 = new CommonApiSvcManager_2(getApplicationContext());
        initCommonAPIObjs();
        mAndroidNotificationManager =
                (android.app.NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Reverses onCreate. It empties the level map, tears down the common API objects and
        // native state, and clears the static instance and both stubs. It lowers the monitor
        // counter before the base class and the monitor's kill call run last.
        AcsLog.d(LOG_TAG, "onDestroy CommonAPI service killed");
        appToApiLvelMap.clear();
        deinitCommonApiObjs();
        sCommonAPIService = null;
        mCommonApiSvcManager = null;
        mCommonApiSvcManager_2 = null;
        TMProcessMonitor.decrementCounter();
        super.onDestroy();
        TMProcessMonitor.killTMServiceProcess();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent intent) {
        // Because onUnbind returns true, the system calls onRebind for later binds. Routing it
        // through onBind counts the bind again and resets the shared API level; the binder
        // returned there is discarded.
        AcsLog.d(LOG_TAG, "Enter onRebind ");
        onBind(intent);
        super.onRebind(intent);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service after its process was
        // killed; START_NOT_STICKY then stops further automatic restarts, while normal starts keep
        // the base class's default result.
        AcsLog.d(LOG_TAG, "onStartCommand");
        if (intent != null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            return Service.START_NOT_STICKY;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Lowers the bind count only for the three actions onBind accepts, so the count stays
        // balanced; returning true asks the system to call onRebind on the next bind.
        AcsLog.d(LOG_TAG, "onUnbind Called");
        if (intent != null) {
            if ("com.drabefen.android.service.BIND".equals(intent.getAction())
                    || "com.drabefen.android.service.BIND.1".equals(intent.getAction())
                    || "com.drabefen.android.service.BIND.2".equals(intent
                    .getAction())) {
                mNumBounded--;
            }
        }
        return true;
    }

    /**
     * Register for in car mode service notifications
     *
     * @param carmodeListener
     *            - Car Mode launcher listener
     */
    public void registerCarmodeListener(ILauncherEventListener carmodeListener) {

        // The listener is stored even when the engine has no device manager, so VNC_PREPARE_VOICE
        // can still reach it; mTmsEngine must be non-null here, since getAcsDeviceMngr is called
        // on it.
        ILauncherEventListener listen = (ILauncherEventListener) carmodeListener;
        mCarmodeListener = listen;
        if (mTmsEngine.getAcsDeviceMngr() != null) {
            mTmsEngine.getAcsDeviceMngr().registerCarmodeListener(listen);
        } else {
            AcsLog.e(LOG_TAG, "AcsDevMngr is not exists");
        }

    }

    /**
     * This function handles response from source
     *
     * @param command
     *            -command
     * @param serviceId
     *            -service id
     * @param objectId
     *            -object id
     * @param success
     *            -whether the source succeeded
     * @param value
     *            -response value
     */

    public void responseFromSource(int command, int serviceId, int objectId, boolean success, Object value) {
        // Passes the source's reply to DataConnMngr.responseFromService; only valid while
        // mDataConnMngr is set.
        mDataConnMngr.responseFromService(command, serviceId, objectId, success, value);
    }

    /**
     * Set the audio context info, this information is used on transmitter to forward audio
     *
     * @param audioInForeground
     *            - audio in foreground or not
     * @param audioContext
     *            - music or call
     * @param musicContext
     *            - info of the app playing audio
     * @param channel
     *            - channel id
     * @param session
     *            - session id
     * @return - Native return value
     */
    public int setAudioCtxtInfo(int audioInForeground, int[] audioContext, TMSAppInfo musicContext,
                                int channel, int session) {
        // Works in three stages: record a change in foreground state, push the context to native
        // code unless the session settings report IsMiracastSession(), then either notify apps or
        // play silence. Apps are notified only with audioInForeground 1 and a non-zero native
        // result. That result needs the native path with a non-null musicContext, so musicContext
        // is non-null where the notifications read its package name.
        int result = 0;

        AcsLog.d(LOG_TAG, "set audio context info");

        // Only a transition is acted on here. A change to 1 needs an app manager and a non-null
        // musicContext, or the call returns 0 early with mIsAudioInForeground already updated. A
        // change to any other value tells level-2 status listeners that audio left the foreground.
        if (mIsAudioInForeground != audioInForeground) {
            mIsAudioInForeground = audioInForeground;
            TMSAppInfo audioInFgAppInfo = musicContext;
            if (audioInForeground == 1) {
                if (mCommonApiSvcManagerUtil.getTmsAppManager() == null) {
                    AcsLog.e(LOG_TAG, "setNativeAudioBlockInfo : AppManager is null");
                    return result;
                }
                if (audioInFgAppInfo == null) {
                    AcsLog.e(LOG_TAG, "setNativeAudioBlockInfo : appInfo is null");
                    return result;
                }
            } else {
                mDeviceStatusManager_2.notifyAudioInForegroundStatusChanged(false);
            }
        }

        // The settings singleton may be null, for example outside a session; then the native path
        // is taken and the minor-version branch below is skipped.
        UpnpCurrentSessionSettings settings = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings();
        if (settings != null && settings.IsMiracastSession()) {
            AcsLog.d(LOG_TAG, "set audio context info to UIBC");
            // Audio context is not forwarded in a Miracast session
            result = 0;
        } else {
            AcsLog.d(LOG_TAG, "set audio context info to VNC");
            if (musicContext == null) {
                AcsLog.e(LOG_TAG, "setAudioCtxtInfo : appInfo is null");
                return result;
            }
            result = native_ca_setAudioCtxtInfo(audioInForeground, audioContext, musicContext.mAppId, channel, session);
        }
        // On minor version 3 or more, a foreground report with a non-zero result while
        // isAudioRunning is false starts silence and returns without notifying. Once
        // setAudioInForeground has set isAudioRunning, the same input falls through to the
        // notifications. Example: minor 3, foreground 1, result 1, not running: silence plays and
        // 1 is returned.
        if (settings != null && settings.getMLMinorVersion() >= 3) {
            if (audioInForeground == 1 && result != 0 && !isAudioRunning) {
                // Audio is not running yet: play a silence packet instead of notifying the apps
                if(mAudioTrack == null) {
                    // The track is built once and reused; its buffer is the minimum size for 48000
                    // Hz mono 16-bit PCM, and 1 is passed as the session id argument.
                    int bufferSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    AudioAttributes.Builder aabuilder = new AudioAttributes.Builder();
                    AudioAttributes aaobj = aabuilder.build();
                    AudioFormat.Builder afBuilder = new AudioFormat.Builder();
                    AudioFormat format = afBuilder.setSampleRate(48000).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
                    mAudioTrack = new AudioTrack(aaobj, format, bufferSize, AudioTrack.MODE_STREAM, 1);
                }

                // Skipped if the track failed to initialise or is already playing, so repeated
                // calls do not restart it. native_ca_setSilentPacketStatus(1) is set before play,
                // and stopSilencePacket sets it back to 0.
                if(mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED
                        && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
                    AcsLog.d(LOG_TAG, "playing silence packet");
                    native_ca_setSilentPacketStatus(1);

                    // At 48000 samples per second with 2-byte samples, one second is 96000 bytes,
                    // so this zero-filled buffer of 144000 bytes holds about 1.5 seconds of
                    // silence.
                    byte[] buffer = new byte[144000];
                    mAudioTrack.play();
                    mAudioTrack.write(buffer, 0, buffer.length - 1);
                }
                return result;
            } else if (audioInForeground != 1 || result == 0 || !isAudioRunning) {
                return result;
            }
            AcsLog.d(LOG_TAG, "music already running case");
        } else if (audioInForeground != 1 || result == 0) {
            return result;
        }

        mContextManager_2.notifyOnAudioInForeground(musicContext.mPackageName);
        mDeviceStatusManager_2.notifyAudioInForegroundStatusChanged(true);
        return result;
    }

    /**
     * Notify that audio of the given package is in foreground
     *
     * @param packageName
     *            - Packagename
     */
    public void setAudioInForeground(String packageName) {
        // Notifies level-2 listeners directly and marks audio running, which makes later
        // setAudioCtxtInfo calls on minor version 3 or more notify instead of starting silence.
        AcsLog.d(LOG_TAG, "setting audio in foreground");
        mContextManager_2.notifyOnAudioInForeground(packageName);
        mDeviceStatusManager_2.notifyAudioInForegroundStatusChanged(true);
        isAudioRunning = true;
    }

    /**
     * Set media out type.
     */
    public void setMediaOutType(int outType) {
        // The util's getter returns this service's mAudioConnMngr; this path always passes true as
        // the first argument.
        mCommonApiSvcManagerUtil.getAudioConnMngr().setRtpServerInfo(true, outType);
    }

    /**
     * Set the remote display connection type
     *
     * @param value
     *            - connection type
     */
    public void setRemoteDisplayConType(int value) {
        AcsLog.d(LOG_TAG, "setRemoteDisplayConType REMOTE_DISPLAY_CONN: " + value);
        mVncCore.setNativeRemoteDisplayConnection(value);
    }

    /**
     * With null, the util is told first, which fires SERVICE_STOPPED to the listener list, and
     * then the TMS objects are dropped. With an engine, initTMSObjs runs first because it reads
     * mTmsEngine, and then the util runs native setup and fires SERVICE_STARTED. The util is
     * recreated here if it is missing.
     */
    public void setTmsEngine(TmsEngine tmsEngine) {

        AcsLog.d(LOG_TAG, "Setting tmsengine for common api");
        mTmsEngine = tmsEngine;

        if (mTmsEngine == null) {
            AcsLog.d(LOG_TAG, "Deinit common api");
            if (mCommonApiSvcManagerUtil != null) {
                mCommonApiSvcManagerUtil.setTmsEngine(null);
            }
            deInitTMSObjs();
        } else {
            AcsLog.d(LOG_TAG, "Setting tmsengine in commonapi");
            if (mCommonApiSvcManagerUtil == null) {
                mCommonApiSvcManagerUtil = new CommonApiSvcManagerUtil(getApplicationContext());
            }
            initTMSObjs();
            mCommonApiSvcManagerUtil.setTmsEngine(mTmsEngine);
        }
    }

    /**
     * The UIBC twins of the native events: on the Wi-Fi display path the input back channel
     * reports what the engine reports otherwise, in the same "key=value;..." strings.
     */
    public void setUibcAudioBlockInfo(String value) {
        mAudioConnMngr.setNativeAudioBlockInfo(value);
    }

    /**
     * Same effect as a VNC_DRIVE_MODE message: VncCore is updated and the drive mode broadcast is
     * sent.
     */
    public void setUibcDriveMode(boolean enabled) {
        mVncCore.setNativeDriveMode(enabled);
        sendDriveModeIntent(enabled);
    }

    public void setUibcFbBlockInfo(String value) {
        mVncCore.setNativeFbBlockInfo(value);
    }

    public void setUibcNightMode(boolean enabled) {
        mVncCore.setNativeNightMode(enabled);
    }

    /**
     * Switch to Native UI on Transmitter.
     */
    public void setUibcSwitchToNativeUI() {
        // No-op until initTMSObjs has cached the app manager, and again after deInitTMSObjs clears
        // it.
        if (mTmsAppManager != null) {
            mTmsAppManager.switchToNativeUI();
        }
    }

    public void setUibcVoiceAndMicMode(String value) {
        mVncCore.setNativeMicOpen(value);
    }

    public void stopCommonService() {
        AcsLog.d(LOG_TAG, "stopCommonService  Status=" + mNumBounded);
        // Returns while any bind counted by onBind remains open; a bound service is not destroyed
        // by stopService until its clients unbind anyway.
        if (mNumBounded > 0) {
            return;
        }
        AcsLog.d(LOG_TAG, "stopCommonService Stop called");
        Intent intent = new Intent();
        intent.setClass(mServiceContext, CommonAPIService.class);
        mServiceContext.stopService(intent);
    }

    /**
     * Acts only on minor version 3 or more, matching where setAudioCtxtInfo starts silence. Pause
     * then flush drops any queued silence, and clearing isAudioRunning means the next qualifying
     * foreground report starts silence again.
     */
    public void stopSilencePacket() {
        UpnpCurrentSessionSettings settings = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings();
        if(settings != null) {
            if(settings.getMLMinorVersion() >= 3) {

                AcsLog.d(LOG_TAG, "stopping silence packet");
                if(mAudioTrack != null) {
                    mAudioTrack.pause();
                    mAudioTrack.flush();
                }
                isAudioRunning = false;
                native_ca_setSilentPacketStatus(0);
            }
        }

    }

    /**
     * UnRegister for in car mode service notifications
     *
     * @param carmodeListener
     *            - Car Mode launcher listener
     */
    public void unregisterCarmodeListener(ILauncherEventListener carmodeListener) {
        // Only the stored listener is removed, compared with equals, so a different listener is
        // logged and ignored; a listener must already be stored and an engine attached.
        if (mCarmodeListener.equals(carmodeListener)) {
            mCarmodeListener = null;
            if (mTmsEngine.getAcsDeviceMngr() != null) {
                ILauncherEventListener listen = (ILauncherEventListener) carmodeListener;
                mTmsEngine.getAcsDeviceMngr().unregisterCarmodeListener(listen);
            } else {
                AcsLog.e(LOG_TAG, "AcsDevMngr is not exists");
            }
        } else {
            AcsLog.e(LOG_TAG, "could not find same object with called carmodeListener");
        }
    }

    /**
     * Update Client Service List
     *
     * @param cdbServiceList
     *            - List of services client
     */

    public void updateCdbServices(List<Bundle> cdbServiceList) {
        // DataConnMngr is shared by both data services managers, so one update serves clients of
        // both API levels.
        mDataConnMngr.updateClientServiceList(cdbServiceList);
    }

    /**
     * 1 maps to true; 0, 2 or any other value maps to false.
     */
    public boolean convertEnabledToBoolean(int integerEnabled) {
        return integerEnabled == 1;
    }

    /**
     * Level-1 binder stub. Each getter registers the caller's callback with the matching level-1
     * manager when that manager exists, then returns it, so callers get null outside the init
     * window.
     */
    public class CommonApiSvcManager extends ICommonAPIService.Stub {

        public static final String LOG_TAG = "TMSCommonApiSvcManager";

        public Context mContext = null;

        public CommonApiSvcManager(Context context) {

            AcsLog.d(LOG_TAG, "Enter Constructor CommonAPIService");

            mContext = context;
            // Replaces the service-wide handler again; in onCreate the util constructor ran before
            // this one and CommonApiSvcManager_2's runs after.
            mNativeEvtHandler = new NativeEvtHandler();
            AcsLog.d(LOG_TAG, "Exit Constructor CommonAPIService");
        }

        @Override
        public void applicationStarted(String packageName, int api) {
            AcsLog.d(LOG_TAG, "CommonAPIService.applicationStarted(), do nothing ");
        }

        /**
         * Application stopping for the package name
         *
         * @param packageName
         *            - Package Name
         */
        @Override
        public void applicationStopping(String packageName) {
            AcsLog.d(LOG_TAG, "CommonAPIService.applicationStopping(), do nothing");
        }

        /**
         * Return object for application server Service
         *
         * @return object of type TMApplicationServerService
         */
        public TMApplicationServerService getAppServerService() {
            // Null whenever no engine is attached.
            if (mTmsEngine != null) {
                return mTmsEngine.getmTMSServrDevc().getAppServerSrvc();
            }
            return null;
        }

        /**
         * Return object for Certification Manager
         *
         * @param packageName
         *            - Package Name
         * @param loCb
         *            - Listener Ubject
         * @return - Returns CertificationManager
         */
        @Override
        public ICertificationManager getCertificationManager(String packageName,
                                                             ICertificationListener loCb) {
            // packageName and loCb are passed on as given, without the null checks that the device
            // info, device status and event mapping getters apply.
            AcsLog.d(LOG_TAG, "CommonAPIService.getCertificationManager(): enter");
            if (mCertificationManager != null) {
                mCertificationManager.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "getCertificationManager():.exit()");
            return mCertificationManager;
        }

        @Override
        public int getCommonAPIServiceApiLevel() {
            AcsLog.d(LOG_TAG, "CommonAPIService.getCommonAPIServiceApiLevel()");
            // This stub reports 1; CommonApiSvcManager_2 reports 2.
            return 1;
        }

        /**
         * Return object for Connection Manager
         *
         * @param packageName
         *            - Package Name
         * @param loCb
         *            - Listener Ubject
         * @return - Returns ConnectionManager
         */
        @Override
        public IConnectionManager getConnectionManager(String packageName,
                                                       IConnectionListener loCb) {
            AcsLog.d(LOG_TAG, "CommonAPIService.getConnectionManager(): enter");
            if (mConnectionManager != null) {
                mConnectionManager.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "CommonAPIService.getConnectionManager(): exit");
            return mConnectionManager;
        }

        /**
         * Return object for Context Manager
         *
         * @param packageName
         *            - Package Name
         * @param loCb
         *            - Listener Ubject
         * @return - Returns ContextManager
         */
        @Override
        public IContextManager getContextManager(String packageName, IContextListener loCb) {
            AcsLog.d(LOG_TAG, "CommonAPIService.getContextManager()");

            if (mContextManager != null) {
                mContextManager.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "CommonAPIService.getContextManager():exit");
            return mContextManager;
        }

        public DataConnMngr getDataConnMngr() {

            return mDataConnMngr;

        }

        /**
         * Return object for Data Services Manager
         *
         * @param packageName
         *            - Package Name
         * @param loCb
         *            - Listener Ubject
         * @return - Returns DataServicesManager
         */
        @Override
        public IDataServicesManager getDataServicesManager(String packageName,
                                                           IDataServicesListener loCb) {
            AcsLog.d(LOG_TAG, "CommonAPIService.getDataServicesManager() Enter");
            // Returns null while no engine is attached. After registering, it records the caller's
            // package with currentTopAppApiLevel, which holds the level from the latest onBind or
            // updateCommonApiLevel rather than one read from this call.
            if (!mCommonApiSvcManagerUtil.isTmsEngineStarted()) {
                AcsLog.d(LOG_TAG, "TmsEngine Not Started return");
                return null;
            }
            if ((mDataServicesManager != null) && (packageName != null) && (loCb != null)) {
                mDataServicesManager.registerCallBack(packageName, loCb);
            }

            addRunningAppInfo(currentTopAppApiLevel);
            AcsLog.d(LOG_TAG, "CommonAPIService.getDataServicesManager():exit");
            return mDataServicesManager;
        }

        /**
         * Return object for Device Info Manager
         *
         * @param packageName
         *            - Package Name
         * @param loCb
         *            - Listener Ubject
         * @return - Returns DeviceInfoManager
         */
        @Override
        public IDeviceInfoManager getDeviceInfoManager(String packageName, IDeviceInfoListener loCb) {
            AcsLog.d(LOG_TAG, "CommonAPIService.getDeviceInfoManager()");
            // Registration needs a manager, a package name and a listener; if any is missing, the
            // manager is still returned without registering.
            if ((mDeviceInfoManager != null) && (packageName != null) && (loCb != null)) {
                mDeviceInfoManager.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "CommonAPIService.getDeviceInfoManager():exit");
            return mDeviceInfoManager;
        }

        /**
         * Return object for Device Status Manager
         *
         * @param packageName
         *            - Package Name
         * @param loCb
         *            - Listener Ubject
         * @return - Returns DeviceStatusManager
         */
        @Override
        public IDeviceStatusManager getDeviceStatusManager(String packageName,
                                                           IDeviceStatusListener loCb) {
            AcsLog.d(LOG_TAG, "CommonAPIService.getDeviceStatusManager():Enter");
            if ((mDeviceStatusManager != null) && (packageName != null) && (loCb != null)) {
                mDeviceStatusManager.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "CommonAPIService.getDeviceStatusManager():exit");
            return mDeviceStatusManager;
        }

        /**
         * Return object for Display Manager
         *
         * @param packageName
         *            - Package Name
         * @param loCb
         *            - Listener Ubject
         * @return - Returns DisplayManager
         */
        @Override
        public IDisplayManager getDisplayManager(String packageName, IDisplayListener loCb) {
            AcsLog.d(LOG_TAG, "CommonAPIService.getDisplayManager()");
            if (mDisplayManager != null) {
                mDisplayManager.registerCallBack(packageName, loCb);
            }

            AcsLog.d(LOG_TAG, "CommonAPIService.getDisplayManager():exit");
            return mDisplayManager;
        }

        /**
         * Return object for Event Mapping Manager
         *
         * @param packageName
         *            - Package Name
         * @param loCb
         *            - Listener Ubject
         * @return - Returns EventMappingManager
         */
        @Override
        public IEventMappingManager getEventMappingManager(String packageName,
                                                           IEventMappingListener loCb) {
            AcsLog.d(LOG_TAG, "CommonAPIService.getEventMappingManager()");
            if ((mEventMappingManager != null) && (packageName != null) && (loCb != null)) {
                mEventMappingManager.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "CommonAPIService.getEventMappingManager():exit");
            return mEventMappingManager;
        }

        /**
         * Return object for NotificationManager Manager
         *
         * @param packageName
         *            - Package Name
         * @param loCb
         *            - Listener Ubject
         * @return - Returns NotificationManager
         */

        @Override
        public INotificationManager getNotificationManager(String packageName, INotificationListener loCb) {
            // Null unless an engine is attached and reports notifications enabled; after that, the
            // same non-null, package and listener checks as the other getters decide whether to
            // register.
            if(mTmsEngine != null && mTmsEngine.getNotificationStatus()){
                if (!mCommonApiSvcManagerUtil.isTmsEngineStarted()) {
                    AcsLog.d(LOG_TAG, "TmsEngine Not Started return");
                    return null;
                }
                if ((mNotificationManager != null) && (packageName != null) && (loCb != null)) {
                    mNotificationManager.registerCallBack(packageName, loCb);
                }
                AcsLog.d(LOG_TAG, "CommonAPIService.getNotificationManager()");
                return mNotificationManager;
            } else {
                return null;
            }
        }
    }

    /**
     * Level-2 stub mirroring CommonApiSvcManager with the _2 managers and listener types, plus
     * getServerDeviceIdentifier.
     */
    public class CommonApiSvcManager_2 extends IDrabeFenService_2.Stub {

        public static final String LOG_TAG = "TMSCommonApiSvcManager_2";

        public Context mContext = null;

        public CommonApiSvcManager_2(Context context) {

            AcsLog.d(LOG_TAG, "Enter Constructor CommonAPIService_2");
            mContext = context;
            mNativeEvtHandler = new NativeEvtHandler();
            AcsLog.d(LOG_TAG, "Exit Constructor CommonAPIService_2");
        }

        @Override
        public void applicationStarted(String packageName, int api) {
            AcsLog.d(LOG_TAG, "applicationStarted(), do nothing");
        }

        @Override
        public void applicationStopping(String packageName) {
            AcsLog.d(LOG_TAG, "applicationStopping(), do nothing");
        }

        public TMApplicationServerService getAppServerService() {
            AcsLog.d(LOG_TAG, "getAppServerService(): enter");
            if (mTmsEngine != null) {
                AcsLog.d(LOG_TAG, "getAppServerService(): exit");
                return mTmsEngine.getmTMSServrDevc().getAppServerSrvc();
            }
            AcsLog.d(LOG_TAG, "getAppServerService(): exit");
            return null;
        }

        @Override
        public ICertificationManager_2 getCertificationManager(String packageName,
                                                               ICertificationListener_2 loCb) {
            // packageName and loCb pass unchecked here, as in the level-2 connection, context and
            // display getters.
            AcsLog.d(LOG_TAG, "getCertificationManager(): enter");
            if (mCertificationManager_2 != null) {
                mCertificationManager_2.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "getCertificationManager(): exit");
            return mCertificationManager_2;
        }

        @Override
        public int getCommonAPIServiceApiLevel() {
            AcsLog.d(LOG_TAG, "getCommonAPIServiceApiLevel2()");
            // This stub reports 2.
            return 2;
        }

        @Override
        public IConnectionManager_2 getConnectionManager(String packageName,
                                                         IConnectionListener_2 loCb) {
            AcsLog.d(LOG_TAG, "getConnectionManager(): enter");
            if (mConnectionManager_2 != null) {
                mConnectionManager_2.registerCallBack(packageName, loCb);
            }

            AcsLog.d(LOG_TAG, "getConnectionManager(): exit");
            return mConnectionManager_2;
        }

        @Override
        public IContextManager_2 getContextManager(String packageName, IContextListener_2 loCb) {
            AcsLog.d(LOG_TAG, "getContextManager(): enter");

            if (mContextManager_2 != null) {
                mContextManager_2.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "getContextManager(): exit");
            return mContextManager_2;

        }

        public DataConnMngr getDataConnMngr() {
            AcsLog.d(LOG_TAG, "getDataConnMngr");
            return mDataConnMngr;

        }

        @Override
        public IDataServicesManager_2 getDataServicesManager(String packageName,
                                                             IDataServicesListener_2 loCb) {
            AcsLog.d(LOG_TAG, "getDataServicesManager(): enter");

            if (!mCommonApiSvcManagerUtil.isTmsEngineStarted()) {
                AcsLog.d(LOG_TAG, "getDataServicesManager(): TmsEngine Not Started");
                return null;
            }
            if ((mDataServicesManager_2 != null) && (packageName != null) && (loCb != null)) {
                mDataServicesManager_2.registerCallBack(packageName, loCb);
            }
            // Records the caller's package at the shared level, as the level-1 data services
            // getter does.
            addRunningAppInfo(currentTopAppApiLevel);
            AcsLog.d(LOG_TAG, "getDataServicesManager():exit");
            return mDataServicesManager_2;
        }

        @Override
        public IDeviceInfoManager_2 getDeviceInfoManager(String packageName,
                                                         IDeviceInfoListener_2 loCb) {
            AcsLog.d(LOG_TAG, "getDeviceInfoManager(): enter");
            if ((mDeviceInfoManager_2 != null) && (packageName != null) && (loCb != null)) {
                mDeviceInfoManager_2.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "getDeviceInfoManager(): exit");
            return mDeviceInfoManager_2;
        }

        @Override
        public IDeviceStatusManager_2 getDeviceStatusManager(String packageName,
                                                             IDeviceStatusListener_2 loCb) {
            AcsLog.d(LOG_TAG, "getDeviceStatusManager(): enter");
            if ((mDeviceStatusManager_2 != null) && (packageName != null) && (loCb != null)) {
                mDeviceStatusManager_2.registerCallBack(packageName, loCb);
            }
            AcsLog.d(LOG_TAG, "getDeviceStatusManager(): exit");
            return mDeviceStatusManager_2;
        }

        @Override
        public IDisplayManager_2 getDisplayManager(String packageName, IDisplayListener_2 loCb) {
            AcsLog.d(LOG_TAG, "getDisplayManager(): enter");

            if (mDisplayManager_2 != null) {
                mDisplayManager_2.registerCallBack(packageName, loCb);
            }

            AcsLog.d(LOG_TAG, "getDisplayManager(): exit");

            return mDisplayManager_2;
        }

        @Override
        public IEventMappingManager_2 getEventMappingManager(String packageName,
                                                             IEventMappingListener_2 loCb) {
            AcsLog.d(LOG_TAG, "getEventMappingManager(): enter");
            if ((mEventMappingManager_2 != null) && (packageName != null) && (loCb != null)) {
                mEventMappingManager_2.registerCallBack(packageName, loCb);
            }

            AcsLog.d(LOG_TAG, "getEventMappingManager(): exit");

            return mEventMappingManager_2;
        }

        @Override
        public INotificationManager_2 getNotificationManager(String packageName, INotificationListener_2 loCb) {
            AcsLog.d(LOG_TAG, "getNotificationManager(): enter");

            // Same gate as the level-1 notification getter: an attached engine that reports
            // notifications enabled.
            if(mTmsEngine != null && mTmsEngine.getNotificationStatus()) {
                if (!mCommonApiSvcManagerUtil.isTmsEngineStarted()) {
                    AcsLog.d(LOG_TAG, "getNotifcationManger(): TmsEngine Not Started");
                    return null;
                }
                if ((mNotificationManager_2 != null) && (packageName != null) && (loCb != null)) {
                    mNotificationManager_2.registerCallBack(packageName, loCb);
                }

                AcsLog.d(LOG_TAG, "getNotificationManager(): exit");

                return mNotificationManager_2;
            } else {
                return null;
            }
        }

        /**
         * The radio serial property is tried first, and the build serial is used when it is null
         * or equals the fixed string checked here. AcmsUtil.getDeviceUUID derives the identifier
         * from the serial. That value is returned only when the development settings flag reads
         * non-zero; otherwise, or when derivation yields null, the fixed identifier string is
         * returned.
         */
        @Override
        public String getServerDeviceIdentifier() {
            int devSettings = 0;
            String serialnumber = SemSystemProperties.get("ril.serialnumber");
            if (serialnumber == null || serialnumber.equals("00000000000")) {
                serialnumber = SemSystemProperties.get("ro.serialno");
                if (serialnumber == null) {
                    AcsLog.e(LOG_TAG, "serialnumber is null! so exit");
                    return "00000000-0000-0000-0000-000000000000";
                }
            }
            /* Server id */
            String serverID = AcmsUtil.getDeviceUUID(serialnumber);
            // A missing setting throws SettingNotFoundException; it is swallowed, so devSettings
            // stays 0 and the fixed identifier is used.
            try {
                devSettings =
                        Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
            } catch (Settings.SettingNotFoundException e) {
            }
            if (serverID == null || devSettings == 0) {
                serverID = "00000000-0000-0000-0000-000000000000";
            }
            AcsLog.d(LOG_TAG, "Server ID is: " + serverID);
            return serverID;
        }

    }

    /**
     * Provides an util class on top of the common ApiService
     */
    public class CommonApiSvcManagerUtil {

        public static final String LOG_TAG = "TMSCommonApiSvcManagerUtil";

        public Context mContext = null;

        public CommonApiSvcManagerUtil(Context context) {
            AcsLog.d(LOG_TAG, "Constructor(): enter");
            mContext = context;
            // Replaces the service-wide handler too; onCreate builds this util before the two
            // stubs, whose constructors replace it again.
            mNativeEvtHandler = new NativeEvtHandler();
            AcsLog.d(LOG_TAG, "Constructor(): exit");
        }

        /**
         * Get Package Name of application who has call current function
         *
         * @return Packagename
         */
        public String getAppPackageName() {

            // Matches Binder.getCallingPid against the running processes, so it only identifies a
            // client during an incoming binder call; outside one the PID is this process's own.
            // Returns null when there is no process list, no match or no package list.
            String pack = null;
            ActivityManager am =
                    (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = am
                    .getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo processInfo = null;

            if (apps == null) {
                return null;
            }
            int mYourPID = Binder.getCallingPid();
            for (ActivityManager.RunningAppProcessInfo appProcess : apps) {
                if (appProcess.pid == mYourPID) {
                    processInfo = appProcess;
                    break;
                }
            }
            if (processInfo != null) {
                AcsLog.d(LOG_TAG, "getAppPackageName successful Pid " + mYourPID);
                AcsLog.d(LOG_TAG, "getAppPackageName successful processinfo " + processInfo);
                if (processInfo.pkgList != null) {
                    AcsLog.d(LOG_TAG, "getAppPackageName processInfo.pkgList is present ");
                    // A process can host several packages; only the first entry is used.
                    pack = processInfo.pkgList[0];
                    AcsLog.d(LOG_TAG, "getAppPackageName (util)" + pack);
                } else {
                    AcsLog.d(LOG_TAG, "getAppPackageName packageList is null PID "
                            + processInfo.pid + " " + processInfo.processName);
                }
            } else {
                AcsLog.d(LOG_TAG, "getAppPackageName No matching processl PID " + mYourPID);
            }
            return pack;
        }

        /**
         * Get Object Pointer of AudioConnetcion Manager
         *
         * @return AudioConnectio Manager Pointer
         */
        public AudioConnMngr getAudioConnMngr() {
            return mAudioConnMngr;
        }

        /**
         * Get Client Profile Manager Instance
         *
         * @return Client Profile Service
         */
        public TMClientProfileService getClientProfileService() {
            // Each link from engine to server device is null-checked, so this returns null rather
            // than throwing while no engine is attached.
            if (mTmsEngine == null) {
                return null;
            }

            if (mTmsEngine.getmTMSServrDevc() == null) {
                return null;
            }

            return mTmsEngine.getmTMSServrDevc().getClientProfileSrvc();
        }

        /**
         * Get CommonApiService instance
         *
         * @return CommonApiService Pointer
         */
        public CommonAPIService getCommonAPIService() {
            // Reads the static instance, so it is null before onCreate and after onDestroy; the
            // static native entry points reach the service through this call.
            AcsLog.d(LOG_TAG, "getCommonAPIService()");
            return CommonAPIService.getCommonAPIService();
        }

        /**
         * Get the current consumer application package name
         *
         * @return - Packagename
         */
        public String[] getConsumerAppPackageName() {

            // A shared UID can map to several packages, hence the array; outside a binder call the
            // UID is this process's own.
            PackageManager pm = mContext.getPackageManager();
            String consumerPackageName[] = pm.getPackagesForUid(Binder.getCallingUid());
            AcsLog.d(LOG_TAG,
                    "getConsumerAppPackageName: PackNames = "
                            + Arrays.toString(consumerPackageName));

            return consumerPackageName;
        }

        /**
         * Get current APi Level of application who has called
         *
         * @return currentTopAppApiLevel
         */

        public int getCurrentCommonApiLevel() {
            return currentTopAppApiLevel;
        }

        /**
         * Get Notification Server Service Instance
         *
         * @return Instance of TMNotificationServerService
         */
        public TMNotificationServerService getNotificationService() {
            if (mTmsEngine == null) {
                return null;
            }

            if (mTmsEngine.getmTMSServrDevc() == null) {
                return null;
            }

            return mTmsEngine.getmTMSServrDevc().getNotificationSrvc();
        }

        /**
         * Returns the instance of the TmsAppManager
         *
         * @return - TMSAppManager Instance, null if no TmsEngine is set
         */
        public TMSAppManager getTmsAppManager() {
            // Returns null while no engine is attached, so setAudioCtxtInfo treats the app manager
            // as unavailable then.
            if (mTmsEngine == null) {
                return null;
            }
            return mTmsAppManager;
        }

        /**
         * returns the instance of the TmsEngine
         *
         * @return - TMSEngine Instance
         */
        public TmsEngine getTmsEngine() {
            return mTmsEngine;
        }

        /**
         * Returns the instance of UpnpCoomonAPIUtil
         *
         * @return - UpnpCommonApiUtil Instance
         */
        public UpnpCommonApiUtil getUpnpCommonApiUtil() {
            // Created lazily from the cached app manager on the first call after initTMSObjs and
            // kept; deInitTMSObjs clears the cache, so the next engine gets a new instance.
            if (mTmsAppManager != null && mUpnpCommonApiUtil == null) {
                mUpnpCommonApiUtil = UpnpCommonApiUtil.getUpnpCommonApiUtil(mTmsAppManager);
            }
            return mUpnpCommonApiUtil;
        }

        /**
         * Get Vnc Core object instance
         *
         * @return Instance of VncCore
         */
        public VncCore getVncCore() {
            return mVncCore;
        }

        /**
         * Whether DrabeFen Session Established or not
         *
         * @return true if session established else false
         */
        public boolean isMLSessionEstablished() {
            // The level-1 connection manager answers when it exists and the level-2 one only when
            // the first is null; initCommonAPIObjs and deinitCommonApiObjs set and clear both
            // together.
            if (mConnectionManager != null) {
                return mConnectionManager.isDrabeFenSessionEstablished();
            } else if (mConnectionManager_2 != null) {
                return mConnectionManager_2.isDrabeFenSessionEstablished();
            }
            return false;
        }

        /**
         * Returns whether rtp client supported or not
         *
         * @return - True if supported or else false
         */
        public boolean isSupportRTPClient() {
            if (mTmsEngine == null) {
                return false;
            } else {
                return mTmsEngine.isSupportRtpClient();
            }
        }

        /**
         * Return whether a TmsEngine is set
         *
         * @return - True if set
         */
        public boolean isTmsEngineStarted() {
            // True means only that mTmsEngine is non-null.
            boolean ret = false;
            if (mTmsEngine != null) {
                ret = true;
            }

            return ret;
        }

        /**
         * Set TMS Engine Instance
         *
         * @param tmsEngine
         *            - TmsEngine Instance
         */

        public void setTmsEngine(TmsEngine tmsEngine) {
            // Writes the service's engine field. With an engine, native setup receives a new weak
            // reference to this util, which later returns as object_ref in the static native entry
            // points, and then every listed object gets SERVICE_STARTED in list order. With null,
            // they get SERVICE_STOPPED and no native call is made.
            AcsLog.d(LOG_TAG, "Stub's : setTmsEngine");
            mTmsEngine = tmsEngine;

            if (mTmsEngine != null) {
                AcsLog.d(LOG_TAG, "setTmsEngine");
                native_ca_setup(new WeakReference<CommonApiSvcManagerUtil>(this));
                if (list.size() != 0) {
                    Iterator<ITMServerListener> it = list.iterator();
                    while (it.hasNext()) {
                        ITMServerListener tm = it.next();
                        tm.handleEvent(ITMServerListener.Event.SERVICE_STARTED);
                    }
                }
            } else {
                AcsLog.d(LOG_TAG, "resetTmsEngine");
                if (list.size() != 0) {
                    Iterator<ITMServerListener> it = list.iterator();
                    while (it.hasNext()) {
                        ITMServerListener tm = it.next();
                        tm.handleEvent(ITMServerListener.Event.SERVICE_STOPPED);
                    }
                }
            }
        }

        /**
         * Update applications API Level
         *
         * @param packageName
         */

        public void updateCommonApiLevel(String packageName) {
            // Unknown packages leave the level unchanged. Example: p was recorded at level 2, a
            // later BIND.1 bind set the level to 1, and updateCommonApiLevel(p) sets it back to 2.
            AcsLog.d(LOG_TAG, "updateCommonApiLevel(): enter" + ": packageName= " + packageName);

            if (appToApiLvelMap.containsKey(packageName)) {
                currentTopAppApiLevel = appToApiLvelMap.get(packageName);
                AcsLog.d(LOG_TAG, "current forground app's api level: " + currentTopAppApiLevel);
            }
            AcsLog.d(LOG_TAG, "updateCommonApiLevel(): exit");
        }

    }

    /**
     * Runs native events on the Looper of the thread that built it, so VncCore updates, virtual
     * display requests and the foreground notification happen there and not on the native caller's
     * thread.
     */
    private class NativeEvtHandler extends Handler {

        public NativeEvtHandler() {
            AcsLog.d(LOG_TAG, "NativeEvtHandler.NativeEvtHandler - Enter");

            AcsLog.d(LOG_TAG, "NativeEvtHandler.NativeEvtHandler - Exit");
        }

        @Override
        public void handleMessage(Message msg) {
            AcsLog.d(LOG_TAG, "NativeEvtHandler.handleMessage - Enter - msg.what:" + msg.what);
            switch (msg.what) {
                case VNC_EVENT_MAPPING:
                    if (msg == null || msg.obj == null) {
                        AcsLog.d(LOG_TAG,
                                "NativeEvtHandler.handleMessage Error data in VNC_EVENT_MAPPING");
                        break;
                    }
                    String maplist = (String) msg.obj;
                    AcsLog.d(LOG_TAG, "VNC_EVENT_MAPPING:" + maplist);
                    mVncCore.setNativeEventMapping(maplist);
                    break;

                // Whether or not a config string arrived, the stored display config and surface
                // decide the outcome. With both present and a device manager, creation of a
                // virtual display at the config's horizontal and vertical resolution is queued as
                // a PriorityTask(0); otherwise the virtual display is released. A surface must
                // already have come through VNC_DISP_SURFACE for a display to be created.
                case VNC_CLIENT_DISPLAY_CONFIG_RECV:
                    if (msg.obj == null) {
                        AcsLog.d(LOG_TAG,
                                "NativeEvtHandler.handleMessage Error data in VNC_CLIENT_DISPLAY_CONFIG_RECV");
                    } else {
                        String displayInfo = (String) msg.obj;

                        if (displayInfo == null) {
                            AcsLog.d(LOG_TAG,
                                    "NativeEvtHandler.handleMessage Error data");
                        }
                        AcsLog.d(LOG_TAG, "VNC_CLIENT_DISPLAY_CONFIG_RECV:" + displayInfo);
                        mVncCore.setNativeClientDisplayConfig(displayInfo);

                    }
                    // Final so the queued task can capture it; the surface is read from VncCore
                    // again when the task runs.
                    final DisplayConfig dispConfig = mVncCore.getDisplayConfig();
                    if (mTmsEngine.getAcsDeviceMngr() != null) {
                        if (dispConfig != null && mVncCore.getDisplaySurface() != null) {
                            ThreadTaskManager.executePriorityTask(new PriorityTask(0) {
                                @Override
                                public void run() {
                                    mTmsEngine.getAcsDeviceMngr().createVirtualDisplay(
                                            dispConfig.sHoriRes,
                                            dispConfig.sVertRes,
                                            mVncCore.getDisplaySurface());
                                }
                            });
                        } else {
                            mTmsEngine.getAcsDeviceMngr().releaseVirtualDisplay();
                        }
                    }
                    break;
                // Only stores the surface; it takes effect at the next display config message.
                case VNC_DISP_SURFACE:
                    final Surface dispSurface = (Surface) msg.obj;
                    AcsLog.d(LOG_TAG, "VNC_DISP_SURFACE:" + dispSurface);
                    mVncCore.setDisplaySurface(dispSurface);
                    break;
                case VNC_CLIENT_PIXEL_FORMAT:
                    if (msg == null || msg.obj == null) {
                        AcsLog.d(LOG_TAG,
                                "NativeEvtHandler.handleMessage Error data in VNC_CLIENT_PIXEL_FORMAT");
                        break;
                    }

                    String pixelFormat = (String) msg.obj;
                    AcsLog.d(LOG_TAG, "VNC_CLIENT_PIXEL_FORMAT:" + pixelFormat);
                    mVncCore.setNativeClientPixelFormat(pixelFormat);
                    break;
                case VNC_SERVER_SCALING_CONFIG:
                    if (msg == null || msg.obj == null) {
                        AcsLog.d(LOG_TAG,
                                "NativeEvtHandler.handleMessage Error data in VNC_SERVER_SCALING_CONFIG");
                        break;
                    }

                    String serverScaling = (String) msg.obj;
                    if (serverScaling == null) {
                        AcsLog.d(LOG_TAG, "NativeEvtHandler.handleMessage Error data");
                    }
                    AcsLog.d(LOG_TAG, "VNC_SERVER_SCALING_CONFIG:" + serverScaling);
                    mVncCore.setNativeServerScalingConfig(serverScaling);
                    break;
                case VNC_CLIENT_EVENT_CONFIG:
                    String eventConfig = null;
                    if (msg == null || msg.obj == null) {
                        AcsLog.d(LOG_TAG,
                                "NativeEvtHandler.handleMessage Error data in VNC_CLIENT_EVENT_CONFIG");
                        break;
                    }
                    eventConfig = (String) msg.obj;
                    if (eventConfig == null) {
                        AcsLog.d(LOG_TAG, "NativeEvtHandler.handleMessage Error data");
                    }
                    AcsLog.d(LOG_TAG, "VNC_CLIENT_EVENT_CONFIG:" + eventConfig);
                    mVncCore.setNativetEventConfig(eventConfig);
                    break;
                // arg1 carries the state, where 1 turns drive mode on and any other value turns it
                // off; VncCore is updated and the broadcast sent, as in setUibcDriveMode.
                case VNC_DRIVE_MODE:
                    int nativeDriveMode = msg.arg1;
                    boolean driveModeOn = convertEnabledToBoolean(nativeDriveMode);

                    AcsLog.d(LOG_TAG, "NativeEvtHandler.handleMessage VNC_DRIVE_MODE: "
                            + driveModeOn);
                    mVncCore.setNativeDriveMode(driveModeOn);

                    sendDriveModeIntent(driveModeOn);
                    break;
                // Needs the stored car mode listener and an engine reporting car mode working; a
                // RemoteException from the listener's process is printed and otherwise ignored.
                case VNC_PREPARE_VOICE:

                    if (mCarmodeListener != null && mTmsEngine.isCarmodeWorking()) {
                        try {
                            mCarmodeListener.prepareVoiceEngine();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    } else {
                        AcsLog.e(LOG_TAG, "carmode listener is null or carmode is not working");
                    }

                    break;
                // Same 1-means-on rule as drive mode, but no broadcast is sent.
                case VNC_NIGHT_MODE:
                    int nativeNightMode = msg.arg1;
                    boolean nightModeOn = convertEnabledToBoolean(nativeNightMode);

                    AcsLog.d(LOG_TAG, "NativeEvtHandler.handleMessage VNC_NIGHT_MODE: "
                            + nightModeOn);
                    mVncCore.setNativeNightMode(nightModeOn);
                    break;

                // The string goes only to VncCore, whereas enableMicOnClient also passes it to the
                // engine.
                case VNC_OPEN_MIC:
                    if (msg == null || msg.obj == null) {
                        AcsLog.d(LOG_TAG,
                                "NativeEvtHandler.handleMessage Error data in VNC_OPEN_MIC");
                        break;
                    }
                    String value = (String) msg.obj;
                    AcsLog.d(LOG_TAG, "NativeEvtHandler.VNC_OPEN_MIC value:" + value);
                    mVncCore.setNativeMicOpen(value);
                    break;
                // An arg1 of 1 sends the show-black-screen broadcast and moves the service to the
                // foreground with notification id 1 and a disconnect button. Any other value sends
                // the dismiss broadcast, leaves the foreground and cancels id 1. VncCore receives
                // the value in both cases.
                case REMOTE_DISPLAY_CONN:
                    int conntype = msg.arg1;
                    AcsLog.d(LOG_TAG, "NativeEvtHandler.handleMessage REMOTE_DISPLAY_CONN: "
                            + conntype);
                    if (conntype == 1) {
                        Intent i = new Intent("com.samsung.android.drabefen.action.SHOW_BLACK_SCREEN_NOIMAGE");
                        getApplicationContext().sendBroadcast(i);
                        Notification notification;
                        String appName = getApplicationContext().getString(
                                R.string.app_name);
                        String channelId = "DrabeFen";
                        // Creating a channel with an existing id does not make a duplicate, so it
                        // can be created on every connect.
                        NotificationChannel channel = new NotificationChannel(channelId, appName,
                                android.app.NotificationManager.IMPORTANCE_DEFAULT);
                        mAndroidNotificationManager.createNotificationChannel(channel);

                        Intent discon = new Intent();
                        discon.setAction("com.samsung.android.drabefen.action.DISCONNECT_ML");
                        // FLAG_IMMUTABLE stops the notification host from altering the disconnect
                        // intent; with request code 0 and the same intent, repeated connects get
                        // the same PendingIntent back.
                        PendingIntent pdiscon = PendingIntent.getBroadcast(getApplicationContext(), 0, discon,
                                PendingIntent.FLAG_IMMUTABLE);
                        RemoteViews mContentView = new RemoteViews(getPackageName(),
                                com.samsung.android.app.drabefen.R.layout.custom_notification);
                        Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId);
                        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                                .setSmallIcon(com.samsung.android.app.drabefen.R.drawable.icon)
                                .setCustomBigContentView(mContentView);
                        mContentView.setOnClickPendingIntent(
                                com.samsung.android.app.drabefen.R.id.noti_discon_button, pdiscon);
                        notification = builder.build();
                        // Assigning replaces any flags the builder set with FLAG_AUTO_CANCEL
                        // alone; startForeground with id 1 ties the service's foreground state to
                        // this notification, and cancel(1) in the other branch removes it.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        startForeground(1,
                                notification);
                    } else {
                        Intent i = new Intent("com.samsung.android.drabefen.action.DISMISS_BLACK_SCREEN")
                                .putExtra("IS_DISCONNECT", false)
                                .putExtra("VNC_DISCONNECT", true);
                        getApplicationContext().sendBroadcast(i);
                        stopForeground(true);
                        if (mAndroidNotificationManager != null) {
                            AcsLog.d(LOG_TAG, "Cancel CommonAPIService Notification");
                            mAndroidNotificationManager.cancel(1);
                        }
                    }
                    mVncCore.setNativeRemoteDisplayConnection(conntype);

                    break;
                // The version string is passed unparsed to VncCore.cbMLVersion.
                case EVENT_ML_VERSION:
                    if (msg == null || msg.obj == null) {
                        AcsLog.d(LOG_TAG,
                                "NativeEvtHandler.handleMessage Error data in EVENT_ML_VERSION");
                        break;
                    }

                    String mlVersion = (String) msg.obj;
                    AcsLog.d(LOG_TAG, "EVENT_ML_VERSION:" + mlVersion);
                    mVncCore.cbMLVersion(mlVersion);
                    break;

                default:
                    AcsLog.d(LOG_TAG, "NativeEvtHandler.handleMessage - Unknown message type");
            }
            AcsLog.d(LOG_TAG, "NativeEvtHandler.handleMessage - Exit");
        }

    }

    /**
     * Sent with a receiver permission, so only receivers holding that permission get the
     * drive_mode extra.
     */
    private void sendDriveModeIntent(boolean enabledMode) {

        final Intent intent = new Intent("com.samsung.android.drabefen.DRIVE_MODE").putExtra("drive_mode", enabledMode);
        getApplicationContext().sendBroadcast(intent, "com.samsung.android.permission.TMS_SERVICE_PERMISSION");
    }

    public static CommonAPIService getCommonAPIService() {
        return sCommonAPIService;
    }

    public static void postEventFromNative(Object object_ref, int msg_type, int arg1, int arg2,
                                            Object data) {
        // Called from native code with the weak reference registered by native_ca_setup. The event
        // becomes a Message with msg_type as what, arg1, arg2 and data as obj, and goes to the
        // service's handler, so no Java state is changed on the calling thread here. A collected
        // reference or a missing handler drops the event.
        CommonApiSvcManagerUtil obj_ref =
                (CommonApiSvcManagerUtil) ((WeakReference<?>) object_ref).get();
        if (obj_ref == null) {
            AcsLog.d(LOG_TAG, "postEventFromNative- obj_ref is NULL");
            return;
        }
        NativeEvtHandler mEvtHandler = obj_ref.getCommonAPIService().mNativeEvtHandler;
        if (mEvtHandler != null) {
            Message m = mEvtHandler.obtainMessage(msg_type, arg1, arg2, data);
            mEvtHandler.sendMessage(m);
        } else {
            AcsLog.e(LOG_TAG, "postEventFromNative - mNativeHandler is null");
        }
    }
}
