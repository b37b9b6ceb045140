/*
 * Runs a command loop for CDB services on a dedicated sink thread: launchCdb, stopCdb and the
 * static request methods only post Message commands to mSbpHandler, and the handler's switch
 * carries each command out on that thread. launchCdb creates the two endpoints, starts the sink
 * thread, waits on mLock until the handler exists and then posts CMD_LAUNCH. Handling CMD_LAUNCH
 * builds the source services and starts a second looper thread that hosts their handlers. Sink
 * services are attached when CMD_UPDATE_SERVICE_LIST arrives with arg1 of 1, and each list update
 * is pushed to CommonAPIService as Bundles. CMD_QUIT, sent by stopCdb or after a bye-bye, tears
 * down both lists, the endpoint and both loopers.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;

public class SbpManager {

    public static final String TAG = "SbpManager";
    /**
     * Command codes 0x01 to 0x0B go in Message.what, and the sink handler's switch dispatches on
     * them; any other value only logs "Unknown msg".
     */
    public static final int CMD_LAUNCH = 0x01;
    public static final int CMD_QUIT = 0x02;
    public static final int CMD_UPDATE_SERVICE_LIST = 0x03;
    public static final int CMD_RECEIVED_BYE_BYE = 0x04;
    public static final int CMD_START_SERVICE = 0x05;
    public static final int CMD_STOP_SERVICE = 0x06;
    public static final int CMD_GET_OBJECT = 0x07;
    public static final int CMD_SET_OBJECT = 0x08;
    public static final int CMD_SUBSCRIBE_OBJECT = 0x09;
    public static final int CMD_UNSUBSCRIBE_OBJECT = 0x0A;
    public static final int CMD_SET_DATA_OBJECT_RESPONSE = 0x0B;
    /**
     * The endpoints, the handler and both service lists are static, so one launched instance is
     * shared by the static request methods; launchCdb refuses a second launch while mSbpHandler is
     * set.
     */
    public static CdbSinkEndPoint mCdbSink;
    public static CdbSourceEndPoint mCdbSource;
    public static Handler mSbpHandler;
    /**
     * Keyed by service id; this list is replaced wholesale by the endpoint's list when
     * CMD_UPDATE_SERVICE_LIST carries arg1 == 1, so it can be null afterwards, which
     * addServicesToBundle checks for.
     */
    public static SparseArray<CdbServiceInfo> mSinkServiceList =
                                                    new SparseArray<CdbServiceInfo>(5);
    /**
     * Filled by initSourceServices with the four built-in source services and cleared by CMD_QUIT.
     */
    public static SparseArray<CdbServiceInfo> mSourceServiceList =
                                                    new SparseArray<CdbServiceInfo>(5);

    /**
     * Guards the handoff between threads: the sink thread publishes mSbpHandler under it for
     * launchCdb, and the source thread publishes its looper under it for initSourceServices, each
     * followed by notifyAll.
     */
    public final Object mLock = new Object();

    /**
     * Counts the entries added by the current initSourceServices pass, which then uses it as the
     * bound for walking mSourceServiceList by position.
     */
    public int mSupportedSrcServiceCnt;

    public SbpSourceThread mSourceThread;

    /**
     * Owns the looper on which every command handled by mSbpHandler runs; it lives from launchCdb
     * until CMD_QUIT quits its looper.
     */
    class SbpSinkThread extends Thread {
        public Looper looper;

        public SbpSinkThread() {
            super("SbpSinkThread");
        }

        @Override
        public void run() {
            AcsLog.d(TAG, "running SbpThread");
            // Looper.prepare must precede building the Handler, since the handler is bound to this
            // thread's looper.
            Looper.prepare();

            looper = Looper.myLooper();
            // The handler is assigned and notifyAll is called while mLock is held, so launchCdb,
            // which checks mSbpHandler under the same lock before waiting, cannot miss the wakeup.
            synchronized (mLock) {
                mSbpHandler = new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        AcsLog.d(TAG, "received cmd:" + msg.what);
                        switch (msg.what) {
                            case CMD_LAUNCH:
                                AcsLog.d(TAG, "launching CDB");
                                // The launch config string and trigger arrive in obj and arg1 as
                                // posted by launchCdb; source services are set up only after the
                                // endpoint launch call returns.
                                CdbEndPoint.launchCdbEndPoint(this, mCdbSource,
                                                mCdbSink, (String)msg.obj, msg.arg1);
                                initSourceServices();
                                break;
                            case CMD_QUIT:

                                // Teardown order: detach every sink and source object from its
                                // service info, clear both lists, stop the endpoint, deinit the
                                // sink side, quit the source looper, then quit this thread's own
                                // looper last so this case finishes.
                                final int sinkCnt = mSinkServiceList.size();
                                if (sinkCnt > 0) {
                                    for (int i = 0; i < sinkCnt; i++) {
                                        CdbServiceInfo infoSink = mSinkServiceList
                                                .valueAt(i);
                                        if (infoSink.mSbpSink != null) {
                                            infoSink.mSbpSink.setServiceInfo(null);
                                        }
                                    }
                                    mSinkServiceList.clear();
                                }

                                final int sourceCnt = mSourceServiceList
                                        .size();
                                if (sourceCnt > 0) {
                                    for (int i = 0; i < sourceCnt; i++) {
                                        CdbServiceInfo serviceInfo = mSourceServiceList
                                                .valueAt(i);
                                        if (serviceInfo.mSbpSource != null) {
                                            serviceInfo.mSbpSource.setServiceInfo(null);
                                        }
                                    }
                                    mSourceServiceList.clear();
                                }

                                CdbEndPoint.stopCdbEndPoint();
                                SbpSink.deinitSbpSink();
                                mSourceThread.quitLooper();
                                // The handler is cleared only if it still refers to this one, so a
                                // handler installed by a later launchCdb, after stopCdb already
                                // nulled the field, is left in place.
                                if (mSbpHandler == this) {
                                    mSbpHandler = null;
                                }
                                // Quitting makes Looper.loop in run return, ending the sink
                                // thread; stopCdb joins on exactly this thread.
                                looper.quit();
                                break;
                            case CMD_UPDATE_SERVICE_LIST:
                                AcsLog.d(TAG, "Update sink service list");
                                // arg1 == 1 means the sink list is re-read from the endpoint and
                                // sink objects are attached; any other value only republishes the
                                // current lists.
                                if (msg.arg1 == 1) {
                                    mSinkServiceList = mCdbSink.getServiceList();
                                    initializeSupportedServices();
                                }
                                ArrayList<Bundle> bndList = addServicesToBundle();
                                CommonAPIService.getCommonAPIService()
                                        .updateCdbServices(bndList);
                                break;
                            case CMD_RECEIVED_BYE_BYE:
                                AcsLog.d(TAG, "client sent BYE BYE");
                                // CMD_QUIT is posted to the back of the queue instead of tearing
                                // down inline, so commands already queued before the bye-bye are
                                // still handled first.
                                sendMessage(Message.obtain(this, CMD_QUIT));
                                break;
                            case CMD_START_SERVICE:
                                AcsLog.d(TAG, "CMD_START_SERVICE");
                                // conf[0] true selects the source path; an empty or false conf
                                // selects the sink path.
                                MsgObj obj = (MsgObj)msg.obj;
                                boolean isStartResponse = false;
                                if ((obj.conf.length > 0) && obj.conf[0]) {
                                    CdbServiceInfo serviceInfo = mSourceServiceList
                                            .get(obj.uid);
                                    if (serviceInfo != null) {
                                        // Only the first registration for a source service
                                        // notifies the endpoint through handleRegisterApp; later
                                        // ones just register again. Either way the source then
                                        // fetches its meta info objects.
                                        if (!serviceInfo.isAppRegistered()) {
                                            serviceInfo.registerApp();
                                            mCdbSource.handleRegisterApp(
                                                    obj.uid, serviceInfo);
                                        } else {
                                            serviceInfo.registerApp();
                                        }
                                        serviceInfo.mSbpSource
                                                .getMetaInfoObjects();
                                    } else {
                                        AcsLog.e(TAG,
                                                "ERROR couldn't find sbp source service in list");
                                        // On the source path a response is sent only on failure,
                                        // with isStartResponse still false.
                                        CommonAPIService.getCommonAPIService()
                                                .responseFromSource(1,
                                                obj.uid, -1, isStartResponse, null);
                                    }
                                } else {
                                    CdbServiceInfo svcInfo = mSinkServiceList
                                            .get(obj.uid);
                                    // A sink service without an attached mSbpSink, that is one
                                    // whose name initializeSupportedServices did not match, is
                                    // treated like a missing id.
                                    if (svcInfo != null && svcInfo.mSbpSink != null) {
                                        AcsLog.d(TAG,
                                                "register app for service:"
                                                        + obj.uid);
                                        svcInfo.mSbpSink.startService(obj.uid,
                                                obj.major, obj.minor);
                                        svcInfo.registerApp();

                                        isStartResponse = true;
                                    } else {
                                        AcsLog.e(TAG,
                                                "Couldn't find service ID in Map:"
                                                        + obj.uid);
                                    }
                                    // The sink path always answers through responseFromSource,
                                    // with true only when the service was found and started.
                                    CommonAPIService.getCommonAPIService()
                                            .responseFromSource(1, obj.uid, -1,
                                                    isStartResponse, null);
                                }
                                break;
                            case CMD_STOP_SERVICE:
                                // The sink list is tried first and the source list only when the
                                // id has no usable sink; in both, the service is stopped or
                                // unregistered at the endpoint only once isAppRegistered turns
                                // false after this unregister.
                                CdbServiceInfo svcStop = mSinkServiceList
                                        .get(msg.arg1);
                                if (svcStop != null && svcStop.mSbpSink != null) {
                                    svcStop.unregisterApp();
                                    if (!svcStop.isAppRegistered()) {
                                        AcsLog.d(TAG,
                                                "as no app registerd stopping service:"
                                                        + Integer
                                                                .toHexString(svcStop.mServiceId));

                                        svcStop.mSbpSink.stopService(msg.arg1);
                                    }
                                } else {
                                    CdbServiceInfo svcSStop = mSourceServiceList
                                            .get(msg.arg1);
                                    if (svcSStop != null) {
                                        svcSStop.unregisterApp();
                                        if (!svcSStop.isAppRegistered()) {
                                            mCdbSource
                                                    .handleUnRegisterApp(msg.arg1);
                                        }
                                    } else {
                                        AcsLog.e(
                                                TAG,
                                                "Couldn't find service id in list:"
                                                        + msg.arg1);
                                    }

                                }
                                break;
                            case CMD_GET_OBJECT:
                                // Get, subscribe and unsubscribe reach sink services only; arg1 is
                                // the service id and arg2 the object id.
                                CdbServiceInfo si = mSinkServiceList
                                        .get(msg.arg1);
                                if (si != null && si.mSbpSink != null) {
                                    si.mSbpSink
                                            .getObject(msg.arg2);
                                } else {
                                    AcsLog.e(TAG,
                                            " CMD_GET_OBJECT Couldn't find service ID in Map:"
                                                    + msg.arg1);
                                }
                                break;
                            case CMD_SET_OBJECT:
                                CdbServiceInfo siSink = mSinkServiceList
                                        .get(msg.arg1);
                                if (siSink != null && siSink.mSbpSink != null) {
                                    // The sink is passed the service id as well, while a source
                                    // service gets only the object id and data.
                                    siSink.mSbpSink.setObject(msg.arg1, msg.arg2,
                                            (Bundle)msg.obj);
                                } else {
                                    CdbServiceInfo siSrc = mSourceServiceList.get(msg.arg1);
                                    if (siSrc != null) {
                                        siSrc.mSbpSource.setObject(msg.arg2, (Bundle)msg.obj);
                                    } else {
                                        AcsLog.e(TAG,
                                            "CMD_SET_OBJECT Couldn't find service id in list:"
                                            + msg.arg1);

                                    }
                                }
                                break;
                            case CMD_SUBSCRIBE_OBJECT:
                                CdbServiceInfo svcSubscribe = mSinkServiceList
                                        .get(msg.arg1);
                                if (svcSubscribe != null && svcSubscribe.mSbpSink != null) {
                                    svcSubscribe.mSbpSink
                                            .subscribeObject(msg.arg2);
                                } else {
                                    AcsLog.e(TAG,
                                            " STOP_SERVICE Couldn't find service ID in Map:"
                                                    + msg.arg1);
                                }
                                break;
                            case CMD_UNSUBSCRIBE_OBJECT:
                                CdbServiceInfo svcUnSubscribe = mSinkServiceList
                                        .get(msg.arg1);
                                if (svcUnSubscribe != null && svcUnSubscribe.mSbpSink != null) {
                                    svcUnSubscribe.mSbpSink
                                            .unSubscribeObject(msg.arg2);
                                } else {
                                    AcsLog.e(TAG,
                                            " STOP_SERVICE Couldn't find service ID in Map:"
                                                    + msg.arg1);
                                }
                                break;
                            case CMD_SET_DATA_OBJECT_RESPONSE:
                                AcsLog.d(TAG, "CMD_SET_DATA_OBJECT_RESPONSE");
                                // Data object responses go only to source services; obj carries
                                // the boxed long from setDataObjectResponse.
                                CdbServiceInfo csi = mSourceServiceList.get(msg.arg1);
                                if (csi != null) {
                                    csi.mSbpSource.setDataObjectResponse(msg.arg2,
                                            (Long)msg.obj);
                                } else {
                                    AcsLog.e(TAG,
                                        "CMD_SET_DATA_OBJECT_RESPONSE "
                                        + "Couldn't find service id in list:"
                                        + msg.arg1);
                                }
                                break;
                            default:
                                AcsLog.d(TAG, "Unknown msg");
                                break;
                        }
                    }
                };
                mLock.notifyAll();
            }
            Looper.loop();
            AcsLog.d(TAG, "Quitting SbpThread");
        }
    }

    /**
     * Hosts the looper that the source service objects build their handlers on, separate from the
     * sink command thread.
     */
    class SbpSourceThread extends Thread {

        /**
         * Shadows the outer TAG so this thread's log lines carry its own tag.
         */
        public static final String TAG = "SbpSourceThread";
        public Looper looper = null;

        public SbpSourceThread() {
            super("SbpSourceThread");
        }

        /**
         * Ends Looper.loop in run so the thread exits; it assumes run has already set looper,
         * which initSourceServices waits for.
         */
        public void quitLooper() {
            AcsLog.d(TAG, "Quitting Looper");
            looper.quit();
        }

        @Override
        public void run() {
            AcsLog.d(TAG, "thread started");
            // prepare and the looper assignment happen under mLock with notifyAll, which wakes the
            // wait loop in initSourceServices.
            synchronized (mLock) {
                Looper.prepare();
                looper = Looper.myLooper();
                mLock.notifyAll();
            }
            Looper.loop();
        }
    }

    /**
     * Carries four values for CMD_START_SERVICE because a Message offers only two int arguments;
     * conf is replaced by the caller's array in startService.
     */
    private static class MsgObj {
        public boolean[] conf = new boolean[2];
        public int major, minor, uid;

    }

    /**
     * A service is added and counted only when prepareCdbServiceInfo returns non-null; a second
     * entry with the same mServiceId overwrites the first in the list but is still counted.
     */
    private void addSourceServices(String serviceId, int majorVersion,
            int minorVersion, int trigger, int accessControl) {
        CdbServiceInfo info = CdbServiceInfo.prepareCdbServiceInfo(serviceId,
                majorVersion, minorVersion, trigger, accessControl);
        if (info != null) {
            mSourceServiceList.put(info.mServiceId, info);
            mSupportedSrcServiceCnt++;
        }
    }

    private ArrayList<Bundle> addServicesToBundle() {

        // Built only on the sink thread in CMD_UPDATE_SERVICE_LIST; each service becomes one
        // Bundle with name, both version numbers, id and access control.
        ArrayList<Bundle> svcList = null;
        // pass 0 covers the sink service list (if present), pass 1 the
        // source service list

        int firstLoop = 1;

        // firstLoop becomes 2 only when a sink list exists, so the loop runs pass 0 for sinks and
        // pass 1 for sources; with 3 sinks and 4 sources the capacity is 7 and the result lists
        // the 3 sink Bundles before the 4 source Bundles.
        if (mSinkServiceList != null) {
            firstLoop++;
            svcList = new ArrayList<Bundle>(mSinkServiceList.size()
                    + mSourceServiceList.size());
        } else {
            svcList = new ArrayList<Bundle>(mSourceServiceList.size());
        }

        for (int i = 0; i < firstLoop; i++) {
            int serviceCounter;
            SparseArray<CdbServiceInfo> serviceArray;
            if (i == 0) {
                if (mSinkServiceList != null) {
                    serviceCounter = mSinkServiceList.size();
                    serviceArray = mSinkServiceList;
                } else {
                    // Unreachable while firstLoop is derived from the same null check, but it
                    // keeps pass 0 from touching a null list.
                    continue;
                }
            } else {
                serviceCounter = mSourceServiceList.size();
                serviceArray = mSourceServiceList;
            }

            // valueAt walks the SparseArray in ascending service id order, so Bundles within each
            // list come out sorted by id.
            for (int j = 0; j < serviceCounter; j++) {
                Bundle bnd = new Bundle();
                CdbServiceInfo info = serviceArray.valueAt(j);
                bnd.putString("SERVICE_NAME", info.mServiceName);
                bnd.putInt("VERSION_MAJOR", info.mMajorVersion);
                bnd.putInt("VERSION_MINOR", info.mMinorVersion);
                bnd.putInt("SERVICE_ID", info.mServiceId);
                bnd.putInt("ACCESS_CONTROL", info.mServiceAccessControl);
                svcList.add(bnd);
            }
        }
        return svcList;
    }

    /**
     * The long is boxed because Message.obj holds an Object; the handler unboxes it with a Long
     * cast.
     */
    public static void setDataObjectResponse(int serviceId,
            int objectId, long longValue) {
        // Each static request method silently drops the call when no handler exists, before launch
        // or after stopCdb; Handler.sendMessage sets the message target, so Message.obtain with a
        // null handler is enough.
        if (mSbpHandler != null) {
            mSbpHandler.sendMessage(Message.obtain(null,
                    CMD_SET_DATA_OBJECT_RESPONSE, serviceId, objectId,
                    Long.valueOf(longValue)));
        }
    }

    public static void setObject(int serviceId, int objectId, Bundle objectData) {
        if (mSbpHandler != null) {
            mSbpHandler.sendMessage(Message.obtain(null, CMD_SET_OBJECT, serviceId,
                    objectId, objectData));
        }
    }

    /**
     * The caller's conf array is stored by reference, so changing it before the sink thread
     * handles the message changes which path is taken.
     */
    public static void startService(int uid, int major, int minor, boolean[] conf) {
        if (mSbpHandler != null) {
            MsgObj msgObj = new MsgObj();
            msgObj.uid = uid;
            msgObj.conf = conf;
            msgObj.major = major;
            msgObj.minor = minor;
            mSbpHandler.sendMessage(Message.obtain(null, CMD_START_SERVICE, msgObj));
        }
    }

    public static void stopService(int uid) {
        if (mSbpHandler != null) {
            // The uid goes in arg1, which CMD_STOP_SERVICE looks up first in the sink list and
            // then in the source list.
            mSbpHandler.sendMessage(Message.obtain(null, CMD_STOP_SERVICE, uid, 0));
        }
    }

    public static void getObject(int serviceId, int objectId) {
        if (mSbpHandler != null) {
            mSbpHandler.sendMessage(Message.obtain(null, CMD_GET_OBJECT, serviceId,
                    objectId));
        }
    }

    public static void subscribeObject(int serviceId, int objectId) {
        if (mSbpHandler != null) {
            mSbpHandler.sendMessage(Message.obtain(null, CMD_SUBSCRIBE_OBJECT,
                    serviceId, objectId));
        }
    }

    public static void unSubscribeObject(int serviceId, int objectId) {
        if (mSbpHandler != null) {
            mSbpHandler.sendMessage(Message.obtain(null, CMD_UNSUBSCRIBE_OBJECT, serviceId,
                    objectId));
        }
    }

    /**
     * Attaches a sink object to each service whose name matches one of three exact names, reusing
     * one already attached; other services get no sink object and are skipped by the continue, so
     * setServiceInfo runs only for matched ones.
     */
    private void initializeSupportedServices() {
        final int servicesCount = mSinkServiceList.size();

        for (int i = 0; i < servicesCount; i++) {
            CdbServiceInfo info = mSinkServiceList.valueAt(i);
            final String serviceName = info.mServiceName;
            if ("com.drabefen.GPS".equals(serviceName)) {
                AcsLog.d(TAG, "found GPS service");
                if (info.mSbpSink == null) {
                    // The handler is initialized before the object is stored, so any later command
                    // that finds it through mSbpSink sees it ready.
                    GpsSinkService gpsSink = new GpsSinkService(info.mServiceId);
                    gpsSink.initializeHandler();
                    info.mSbpSink = gpsSink;
                }
            } else if ("com.drabefen.location".equals(serviceName)) {
                AcsLog.d(TAG, "Found location service");
                if (info.mSbpSink == null) {
                    LocationSinkService locationSink = new LocationSinkService(info.mServiceId);
                    locationSink.initializeHandler();
                    info.mSbpSink = locationSink;
                }
            } else if("com.drabefen.cardataservice".equals(serviceName)) {
                AcsLog.d(TAG, "found CarDataService");
                if(info.mSbpSink == null) {
                    CarDataService carDataSink = new CarDataService(info.mServiceId);
                    carDataSink.initializeHandler();
                    info.mSbpSink = carDataSink;
                }
            } else {
                continue;
            }

            info.mSbpSink.setServiceInfo(info);
        }

        // Called after every matched sink is attached, even when the list held none of the three
        // names.
        SbpSink.initializeSbpSink(mCdbSink);
    }

    /**
     * Runs on the sink thread while handling CMD_LAUNCH; it resets the counter, adds the four
     * built-in services, then blocks until the source thread's looper exists before creating
     * source objects on it.
     */
    private void initSourceServices() {
        mSupportedSrcServiceCnt = 0;
        addSourceServices("com.drabefen.meta.media", 1, 0, 1, 0x4003);
        addSourceServices("com.drabefen.meta.weather", 1, 0, 1, 0x4005);
        addSourceServices("com.drabefen.schedule", 1, 0, 1, 0x4004);
        addSourceServices("com.drabefen.meta.navigation", 1, 0, 1, 0x4006);
        mSourceThread = new SbpSourceThread();
        mSourceThread.start();
        synchronized (mLock) {
            // The loop re-waits in 5 second slices, logging any interrupt, until the looper is
            // set; a single wait would not do if it timed out or woke without the looper in place.
            while (mSourceThread.looper == null) {
                try {
                    AcsLog.d(TAG, "going to wait for looper");
                    mLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            AcsLog.d(TAG, "wait over for SbpSourceThread");

            // Walks positions 0 up to mSupportedSrcServiceCnt - 1 of the id-sorted list; names
            // here are compared ignoring case except the messaging one, which needs an exact
            // match.
            for (int i = 0; i < mSupportedSrcServiceCnt; i++) {
                CdbServiceInfo info = mSourceServiceList.valueAt(i);
                final String serviceName = info.mServiceName;
                if ("com.drabefen.messagingMetaInfo".equals(serviceName)) {
                    info.mSbpSource = new MessageMetaInfoSourceService(
                            info.mServiceId);
                } else if ("com.drabefen.meta.media".equalsIgnoreCase(serviceName)) {
                    info.mSbpSource = new MediaMetaDataService(info.mServiceId);
                } else if ("com.drabefen.meta.weather".equalsIgnoreCase(serviceName)) {
                    info.mSbpSource = new WeatherDataService(info.mServiceId);
                } else if ("com.drabefen.schedule".equalsIgnoreCase(serviceName)) {
                    info.mSbpSource = new ScheduleMetaDataService(info.mServiceId);
                } else if("com.drabefen.meta.navigation".equalsIgnoreCase(serviceName)) {
                    info.mSbpSource = new NavigationMetaData(info.mServiceId);
                }

                if (info.mSbpSource != null) {
                    /*
                     * Call SbpSource initializeHandler to pass on Source
                     * server's mLooper, so that SbpSource could initialize it's
                     * Handler
                     */
                    info.mSbpSource.initializeHandler(mSourceThread.looper);
                    info.mSbpSource.setServiceInfo(info);
                }

            }
            // Called with mLock still held, after every matched source has its handler and service
            // info.
            SbpSource.initializeSbpSource(mCdbSource);
        }
    }

    /**
     * config and trigger are carried through CMD_LAUNCH to launchCdbEndPoint on the sink thread.
     */
    public void launchCdb(String config, int trigger) {
        if (mSbpHandler == null) {
            /*
             * create Source and Sink end Point here
             */
            mCdbSink = new CdbSinkEndPoint();
            mCdbSource = new CdbSourceEndPoint();

            SbpSinkThread bgt = new SbpSinkThread();
            bgt.start();
            // Waits at most one 5 second slice; if the handler still does not exist after that,
            // CMD_LAUNCH is never posted and launchCdb returns without launching.
            synchronized (mLock) {
                if (mSbpHandler == null) {
                    try {
                        mLock.wait(5000);
                    } catch (InterruptedException e) {
                        AcsLog.d(TAG, "InterruptedException happened");
                    }
                }
                if (mSbpHandler != null) {
                    mSbpHandler.sendMessage(Message.obtain(null,
                                    CMD_LAUNCH, trigger, 0, config)
                                    );
                }
            }
        } else {
            AcsLog.d(TAG,
                            "It seems CDB is already launched, Can't run two instances of CDB");
        }
    }

    /**
     * mSbpHandler is cleared at once, even though CMD_QUIT still has to run on the sink thread.
     * From this point the static request methods drop new calls. When called from another thread,
     * this waits for the sink thread to finish teardown before returning. Messages already queued
     * before CMD_QUIT are still handled first.
     */
    public void stopCdb() {
        Handler handler = mSbpHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(null, CMD_QUIT));
        }
        mSbpHandler = null;
        if (handler != null) {
            // The join target is the thread owning the handler's looper; joining is skipped when
            // stopCdb runs on that thread itself, since a thread joining itself would never
            // return.
            Thread sinkThread = handler.getLooper().getThread();
            if (sinkThread != Thread.currentThread()) {
                try {
                    sinkThread.join();
                } catch (InterruptedException e) {
                    AcsLog.d(TAG, "InterruptedException happened");
                    // The interrupt flag is restored so callers further up can still see that this
                    // thread was interrupted.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

}
