/*
 * Keeps a map from package name to app info for the apps that TMSAppManager exposes, and starts,
 * stops and relaunches those apps on a separate display named "DrabeFenDisplay". The map is filled
 * at init from the certified app generator and refreshed by getAppList. It changes through message
 * 11, which is posted with a delay by the package broadcast receiver and by updateCertifiedApps.
 * ActivityMonitor, the device manager and stopApp post activity and display events to
 * ActivityStateHandler, which turns them into status codes for the registered IAppStatusListener.
 * init must run first because it sets the context, managers, map and handlers, and the looper
 * thread and the display listener thread both read and write fields such as mFirstStartAppReq and
 * mTargetDisplayId.
 */
package com.samsung.android.drabefen.appmanager;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.Display;
import android.widget.Toast;

import com.samsung.android.app.drabefen.R;
import com.samsung.android.drabefen.acms.utils.WhitelistManager;
import com.samsung.android.drabefen.portinginterface.AcsDeviceMngr;
import com.samsung.android.drabefen.taskwatcher.AcsTaskWatcherManager;
import com.samsung.android.drabefen.taskwatcher.AcsTaskWatcherUtil;
import com.samsung.android.drabefen.upnpdevice.UpnpCommonApiUtil;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.AppDbInterface;
import com.samsung.android.drabefen.util.CarmodeInstallEventBus;
import com.samsung.android.drabefen.util.DemoPresentation;
import com.samsung.android.drabefen.util.ExternalComponentsListener;
import com.samsung.android.drabefen.util.TmReadSettings;
import com.samsung.android.drabefen.util.TmsDbInfo;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * This class contains the user applications apps.
 */
public class UserAppHolder implements IAppsHolderInterface {

    public static final String LOG_TAG = "TMSUserAppHolder";

    /**
     * STOPPING, PAUSED, RESUMED and DESTROYED are compared with the strings under NEW_APP_STATUS
     * and OLD_APP_STATUS in message 10. Only STOPPING after PAUSED, DESTROYED, or RESUMED produces
     * a status change.
     */
    public static final String STOPPING = "STOPPING";

    public static final String PAUSED = "PAUSED";

    public static final String RESUMED = "RESUMED";

    public static final String DESTROYED = "DESTROYED";

    /**
     * OLD_APP_STATUS and NEW_APP_STATUS are the Bundle keys that message 10 reads to find the
     * previous and new state strings of PACKAGE_NAMES.
     */
    public static final String OLD_APP_STATUS = "oldappStatus";

    public static final String NEW_APP_STATUS = "newappStatus";

    /**
     * This Bundle key holds either one package name or a comma-separated list; message 11 splits
     * it on commas in both the add and remove branches.
     */
    public static final String PACKAGE_NAMES = "PackageNames";

    /**
     * init registers this holder with TMSAppManager under this key.
     */
    public static final String DEFAULT_HOLDER = "defaultholder";

    public PackageManager mPkgMngr;

    /**
     * Set in init and cleared in deinit. mHandler checks it for null to decide whether the holder
     * is live, so messages that arrive after deinit are dropped.
     */
    public ActivityManager mActivtyMngr;

    /**
     * Keyed by package name, and only membership is used. It selects the plain launcher intent in
     * startApp and allows any relaunch in isRelaunchAppAllowed.
     */
    public HashMap<String, WhitelistManager.WhiteListProperty> mWhiteList;

    public PackageStatusReceiver mPackageStatusReceiver = null;

    public Context mCntxt;

    /**
     * Created in init on the constructor's looper. ActivityMonitor, the device manager and stopApp
     * post messages 100 to 103 to it.
     */
    public Handler mActivityStateHandler = null;

    public IAppStatusListener mAppStatusListener;

    /**
     * Created in init as a ConcurrentHashMap, so the diff methods can replace values while
     * iterating. Entries come from the certified generator, findSpecialApps and getAddedApps. They
     * leave through message 11 removals or removeUnsupportedVncApp.
     */
    public Map<String, TMSAppInfo> mAppInfoMap;

    /**
     * Icons keyed by mAppId. The map is created only by loadAppIcons, and getIcon removes each
     * entry after reading it.
     */
    public SparseArray<Drawable> mAppDrawables;

    /**
     * Messages 100 and 101 rotate mPrevTopApp and mCurrentTopApp: each new top app shifts the old
     * value into mPrevTopApp, which is then reported with status 21.
     */
    public String mPrevTopApp = null;

    public String mCurrentTopApp = null;

    /**
     * Set by the bus subscriber on the first SETUPWIZARD_FINISHED event, so later events of that
     * kind neither relaunch carmode nor resend the list.
     */
    public boolean mIsCarmodeLaunched = false;

    public boolean mFirstAppLaunchStatus = false;

    public TMSAppManager mAppMngr = null;

    /**
     * One instance is reused for every insert in findSpecialApps. Its package name and category
     * are overwritten before each insert.
     */
    public TmsDbInfo mDbInfo;

    /**
     * A one-count latch created in init and registered with ExternalComponentsListener.
     */
    public CountDownLatch mTmDisplayPrepared;

    public static final Object mLock = new Object();

    /**
     * Holds the last carmode install event from the bus. startActivity switches on it, and
     * isRelaunchAppAllowed refuses the carmode package unless it is SETUPWIZARD_FINISHED.
     */
    public CarmodeInstallEventBus.CARMODE_INSTALL_EVENT mIsInstallingCarmode =
            CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.SETUPWIZARD_FINISHED;

    /**
     * Subscription to the carmode install bus, created in init and disposed in deinit.
     */
    public Disposable mDisposable = null;

    /**
     * Supplies the certified app map and the ACMS manager. It is null after deinit until the next
     * init.
     */
    public CertifiedAppListGenerator mCertifiedAppListGenerator;

    public ActivityMonitor mActivityMonitor;

    public AcmsAppsManager.AppListChangeCallBack mAppListStatusCb;

    /**
     * Provides the display lock. When it is null, startAppActivity launches nothing.
     */
    public AcsDeviceMngr mDeviceMngr;

    public AcsTaskWatcherManager mAcsTaskWatcherManager = null;

    public boolean mFirstStartAppReq;

    /**
     * Dummy presentation that startAppActivity shows on the target display during a first launch
     * outside CTS mode. It is dismissed on message 103 or in deinit.
     */
    public DemoPresentation mPresentation;

    /**
     * Non-null only while a first launch waits for the target display, or until message 103 or
     * deinit removes it.
     */
    public DisplayManager.DisplayListener mDisplayListener;

    public int mTargetDisplayId;

    /**
     * Packages seen as the top app while they were mPkgNameToWait; stopApp removes them. startApp
     * enables VNC on a first request only when this set is empty.
     */
    public HashSet<String> mLaunchedApps;

    /**
     * Package of the latest launch request. It is passed to ActivityMonitor.start and compared in
     * updateAppLaunched, and it starts as an empty string so equals never sees null.
     */
    public String mPkgNameToWait;

    public Looper mLooper;

    /**
     * Runs on the looper given to the constructor and handles message 11 (package list changes)
     * and message 10 (state strings).
     */
    public Handler mHandler;

    /**
     * Thread that receives display callbacks during a first launch. Each first-launch request
     * replaces it, and deinit quits it.
     */
    public HandlerThread mPreHandlerThread;

    /**
     * Packages currently inside stopApp, which isRelaunchAppAllowed refuses. Because it is a list,
     * a package stopped twice at once appears twice, and each remove takes out one copy.
     */
    public ArrayList<String> mStopInProgressForApps;

    /**
     * The constructor only stores the looper and builds mHandler. The maps and managers stay null
     * until init, and handleMessage drops every message while mActivtyMngr is null.
     */
    public UserAppHolder(Looper looper) {
        AcsLog.d(LOG_TAG, "UserAppHolder() Enter");
        mAppMngr = null;
        mPackageStatusReceiver = null;
        mActivityStateHandler = null;
        mPrevTopApp = null;
        mDbInfo = null;
        mIsInstallingCarmode = CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.SETUPWIZARD_FINISHED;
        mDisposable = null;
        mAcsTaskWatcherManager = null;
        // -1 means no DrabeFen display is known yet. onDisplayAdded sets it, and CTS mode uses
        // the default display.
        mTargetDisplayId = -1;
        mPkgNameToWait = "";
        mDisplayListener = null;
        // This stays true until the first launch reaches the DrabeFen display; message 103 sets
        // it back.
        mFirstStartAppReq = true;
        mLaunchedApps = new HashSet<String>();
        mLooper = looper;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                AcsLog.d(LOG_TAG, "handleMessage enter " + msg.what);
                String pkgName = null;
                if (mActivtyMngr == null) {
                    AcsLog.e(LOG_TAG, "handleMessage mActivtyMngr is null");
                    return;
                }
                switch (msg.what) {
                    // Applies a package change. For ADDED or CHANGED, each package must already be
                    // in mAppInfoMap because getNewTMSPkg only refreshes existing entries. For
                    // REMOVED, the entry is dropped from the map and from the database. All
                    // changed entries go to the listener in one onPackageStatusChange call with
                    // the event string.
                    case 11:
                        pkgName = msg.getData().getString(PACKAGE_NAMES);
                        String event = msg.getData().getString("State");
                        ApplicationInfo appInfo = null;
                        Map<String, TMSAppInfo> addedPkgs = new ConcurrentHashMap<>();
                        if (Intent.ACTION_PACKAGE_ADDED.equals(event) || Intent.ACTION_PACKAGE_CHANGED.equals(event)) {
                            AcsLog.d(LOG_TAG, "handleMessage trying to add new package ");
                            // From a broadcast the string is one package name. From
                            // updateCertifiedApps it is a list such as "a.b,c.d", which gives two
                            // lookups here.
                            String[] addedApps = pkgName.split(",");
                            for (String app : addedApps) {
                                try {
                                    appInfo = mPkgMngr.getApplicationInfo(app, PackageManager.GET_META_DATA);
                                    if (appInfo == null) {
                                        continue;
                                    }
                                    // getNewTMSPkg returns null for packages not in mAppInfoMap,
                                    // so installing an app that is not on the list reports
                                    // nothing.
                                    TMSAppInfo newApp =  getNewTMSPkg(appInfo);
                                    AcsLog.d(LOG_TAG, "handleMessage added new package : " + appInfo.packageName);
                                    /* If a newly added package is carmode, don't add it to the list
                                    and don't send the app list update */
                                    if (event.equals(Intent.ACTION_PACKAGE_ADDED) &&
                                            appInfo.packageName.equals(
                                                "com.sec.android.automotive.drivelink")) {
                                        AcsLog.d(LOG_TAG,
                                                "not adding carmodestub to applistupdate, "
                                                                + "not sending applistupdate");
                                        CarmodeInstallEventBus.getInstance()
                                                              .post(
                                                    CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.INSTALL_FINISHED);
                                        // This return leaves handleMessage, so no
                                        // onPackageStatusChange is sent for any package of this
                                        // message. The posted INSTALL_FINISHED event updates
                                        // mIsInstallingCarmode and the ActivityMonitor through the
                                        // subscriber set up in init.
                                        return;
                                    }
                                    if (newApp != null)    {
                                        addedPkgs.put(app, newApp);
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    AcsLog.d(LOG_TAG, "handleMessage failed to add new package  " +  e);
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                        } else if (event.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                            AcsLog.d(LOG_TAG, "Package removed event obtained " + pkgName);
                            String[] removedApps = pkgName.split(",");
                            for (String app : removedApps) {
                                // Only packages already in the map are handled, so removals of
                                // unknown packages produce no listener call.
                                if (mAppInfoMap.containsKey(app)) {
                                    AcsLog.d(LOG_TAG, "Package removed event obtained " + app);
                                    TMSAppInfo removedApp = mAppInfoMap.get(app);
                                    //remove from TMS app list
                                    mAppInfoMap.remove(app);
                                    //remove app from TMS database
                                    AppDbInterface dbInterface = AppDbInterface
                                        .getAppDbInterface(mCntxt);
                                    dbInterface.delete(app);
                                    // The removed entry goes into the same result map, so the
                                    // listener receives the last known info of each removed
                                    // package.
                                    addedPkgs.put(app, removedApp);
                                }
                            }
                        }
                        AcsLog.d(LOG_TAG, "Calling on PackageStatus change");
                        // The listener is called only with a non-empty map. A REPLACED event falls
                        // into neither branch above, so it leaves the map empty and nothing is
                        // sent.
                        if (addedPkgs.size() > 0) {
                            mAppStatusListener.onPackageStatusChange(event, addedPkgs);
                        }
                        break;
                    // Turns state strings into status codes: STOPPING after PAUSED gives 21,
                    // DESTROYED gives 22 and RESUMED gives 20. Any other pair, such as STOPPING
                    // after RESUMED, leaves 0 and sends nothing. Unlike the other paths, this one
                    // checks that a listener is registered.
                    case 10:
                            pkgName = msg.getData().getString(PACKAGE_NAMES);
                            String newAppStatus = msg.getData().getString(NEW_APP_STATUS);
                            String oldAppStatus = msg.getData().getString(OLD_APP_STATUS);
                            int changedAppStatus = 0;
                            AcsLog.d(LOG_TAG, "handleMessage Status  has changed. "
                                    + "oldAppStatus = " + oldAppStatus + " newAppStatus = "
                                    + newAppStatus);
                            if (mAppStatusListener != null) {
                                if (STOPPING.equals(newAppStatus) && PAUSED.equals(oldAppStatus)) {
                                    changedAppStatus = 21;
                                } else if (DESTROYED.equals(newAppStatus)) {
                                    changedAppStatus = 22;
                                } else if (RESUMED.equals(newAppStatus)) {
                                    changedAppStatus = 20;
                                    AcsLog.d(LOG_TAG, "getRunningApps  is the foreground app");
                                }
                                if (changedAppStatus != 0) {
                                    AcsLog.d(LOG_TAG, "handleMessage Status of    is set to>>>>  "
                                            + changedAppStatus);
                                    mAppStatusListener.onAppStatusChange(pkgName, changedAppStatus);
                                }
                            }
                            break;
                    default:
                        break;
                }
                AcsLog.d(LOG_TAG, "handleMessage exit ");
            }
        };
        AcsLog.d(LOG_TAG, "UserAppHolder() Exit");
    }


    /**
     * Records a top app as launched only if it is the most recently requested package. For
     * example, after startApp("x") a top-app event for "y" is not recorded.
     */
    private void updateAppLaunched(String appName) {
        AcsLog.d(LOG_TAG, "updateAppLaunched enter " + appName);
        if (mPkgNameToWait.equals(appName)) {
            mLaunchedApps.add(appName);
        }
    }

    /**
     * Called from stopApp. Once the set is empty again, the next first launch re-enables VNC.
     */
    private void updateAppTerminated(String appName) {
        AcsLog.d(LOG_TAG, "updateAppTerminated enter " + appName);
        mLaunchedApps.remove(appName);
        AcsLog.d(LOG_TAG, "updateAppTerminated exit");
    }

    /**
     * This class handles the activity and display state events.
     */
    class ActivityStateHandler extends Handler {
        public ActivityStateHandler(Looper looper) {
            super(looper);
        }

        /**
         * Calls mAppStatusListener without a null check, so the listener must be registered before
         * ActivityMonitor or the device manager post events.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A "notrunning" state, posted by stopApp, reports 22 for the named package and
                // leaves the top-app fields unchanged. Any other state makes the named app the top
                // with 20 and reports the previous top with 21.
                case 100:
                    Bundle data = msg.getData();
                    if ("notrunning".equals(data.getString("state"))) {
                        String pkgName = data.getString("AppName");
                        if (pkgName != null) {
                            mAppStatusListener.onAppStatusChange(pkgName, 22);
                        }
                        break;
                    }
                    mPrevTopApp = mCurrentTopApp;
                    mCurrentTopApp = data.getString("AppName");
                    AcsLog.d(LOG_TAG, "ACTIVITY_STATE_CHANGED_EVENT Pkg Name : " + mCurrentTopApp);
                    mAppStatusListener.onAppStatusChange(mCurrentTopApp, 20);
                    if (null != mPrevTopApp) {
                        mAppStatusListener.onAppStatusChange(mPrevTopApp, 21);
                    }
                    // Reports the new top package to the UPnP common API after the listener has
                    // seen the status change.
                    UpnpCommonApiUtil.getUpnpCommonApiUtil(mAppMngr).appPackageChanged(
                            mCurrentTopApp);
                    break;

                // Works like case 100, but skips the listener call when AppName is null, and also
                // marks the new top app as launched if it matches mPkgNameToWait. A null AppName
                // still moves the old top into mPrevTopApp and reports it as 21.
                case 101:

                    //Updates the top app and informs about the package change
                    data = msg.getData();
                    mPrevTopApp = mCurrentTopApp;
                    mCurrentTopApp = data.getString("AppName");
                    if (mCurrentTopApp != null) {
                        mAppStatusListener.onAppStatusChange(mCurrentTopApp, 20);
                        updateAppLaunched(mCurrentTopApp);
                    }
                    if (null != mPrevTopApp) {
                        mAppStatusListener.onAppStatusChange(mPrevTopApp, 21);
                    }
                    UpnpCommonApiUtil.getUpnpCommonApiUtil(mAppMngr).appPackageChanged(
                            mCurrentTopApp);
                    break;

                // Posted by stopAppBeforeRelaunch after it has stopped an app that started outside
                // the target display, so the toast appears on this handler's looper thread.
                case 102:
                    AcsLog.d(LOG_TAG, "RELAUNCH_MOVED_APP_EVENT");
                    showDisplayRestrictedDialog();
                    break;
                case 103:
                    AcsLog.d(LOG_TAG, "RELEASE_VIRTUAL_DISPLAY_EVENT");
                    // Resetting mFirstStartAppReq makes the next startApp wait for a new
                    // DrabeFen display and redo the dummy presentation setup. The listener and
                    // presentation of the released display are dropped here.
                    mFirstStartAppReq = true;
                    mActivityMonitor.setFirstAppLaunchStatus();
                    if (mDisplayListener != null) {
                        DisplayManager displayManager = (DisplayManager) mCntxt
                                .getSystemService(Context.DISPLAY_SERVICE);
                        if (displayManager != null) {
                            displayManager.unregisterDisplayListener(mDisplayListener);
                            mDisplayListener = null;
                        }
                    }
                    if (mPresentation != null) {
                        AcsLog.d(LOG_TAG, "Virtual Display has been released,"
                                + "so dismiss dummy presentation");
                        mPresentation.dismiss();
                        mPresentation = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards package broadcasts to mHandler as message 11, delayed by 5000 ms. The action string
     * goes along so that message 11 can tell adds from removals.
     */
    private class PackageStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AcsLog.d(LOG_TAG, " PackageStatusReceiver.onreceive enter " + intent.getScheme());
            String action = intent.getAction();
            if (action == null) {
                AcsLog.e(LOG_TAG, " PackageStatusReceiver.onreceive: invalid actions ");
                return;
            }
            AcsLog.d(LOG_TAG, " PackageStatusReceiver.onreceive action " + action);
            // A removal that is part of an update is followed by an add for the same package.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                AcsLog.d(LOG_TAG, " PackageStatusReceiver.onreceive package is being replaced ");
                return;
            }
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // The data URI uses the package scheme, so its scheme-specific part is the bare
                // package name.
                String pkgName = intent.getData().getSchemeSpecificPart();
                Bundle data = new Bundle();
                Message msg = mHandler.obtainMessage(11);
                data.putString(PACKAGE_NAMES, pkgName);
                data.putString("State", action);
                msg.setData(data);
                // The delay moves the lookup onto mHandler's looper. If the package is gone by
                // then, the NameNotFoundException path in message 11 skips it.
                mHandler.sendMessageDelayed(msg, 5000);
            }
            AcsLog.d(LOG_TAG, " PackageStatusReceiver.onreceive exit ");
        }
    }

    /**
     * PORTING FUNCTION .
     * Returns the list of user applications with their execution status.
     */
    @Override
    public Map<String, TMSAppInfo> getAppList() {
        // Refreshes the two special entries and the running state, then returns mAppInfoMap itself
        // rather than a copy. Callers therefore see later changes, and any change they make
        // affects this holder.
        AcsLog.d(LOG_TAG, "getAppList enter");
        //find drabefen app
        findSpecialApps("com.samsung.android.app.drabefen");
        // The stub package is listed only until the "installed" flag in the "carmode_stub"
        // preferences is true. The drabefen app itself is always looked up.
        SharedPreferences check = mCntxt.getSharedPreferences("carmode_stub",
                        Context.MODE_PRIVATE);
        boolean alreadyinstalled = check.getBoolean("installed", false);
        if (!alreadyinstalled) {
            findSpecialApps("com.samsung.android.drivelink.stub");
        }
        // fillAppStatus sets running packages to 21 and the top package to 20. Entries for
        // packages without a process keep whatever status they had before.
        fillAppStatus();
        AcsLog.d(LOG_TAG, " UserAppHolder.getAppList  size Acs =" + mAppInfoMap.size());
        AcsLog.d(LOG_TAG, "getAppList exit");
        return mAppInfoMap;
    }

    /**
     * PORTING FUNCTION.
     * Returns the status of a user application.
     */
    @Override
    public String getAppStatus(String packageName) {
        return null;
    };

    /**
     * PORTING FUNCTION .
     * Returns the drawable of the icon for the app we give in input
     */
    public Drawable getIcon(String packageName) {
        AcsLog.d(LOG_TAG, "getIcon for:" + packageName);
        TMSAppInfo tmsAppInfo = mAppInfoMap.get(packageName);
        Drawable icon = null;
        if (tmsAppInfo != null) {
            // Reading an icon removes it from mAppDrawables, so a second call for the same package
            // returns null until loadAppIcons runs again. A package not in the map also gives
            // null.
            icon = mAppDrawables.get(tmsAppInfo.mAppId);
            mAppDrawables.delete(tmsAppInfo.mAppId);
        }
        return icon;
    };

    /**
     * PORTING FUNCTION .
     * The library calls this function in order to initialize the apps list manager.
     */
    @Override
    public boolean init(TMSAppManager AppMngr, Context context) {
        AcsLog.d(LOG_TAG, "init() Enter");
        mCntxt = context;
        mWhiteList = WhitelistManager.getWhiteList(mCntxt);
        // Without the policy provider the whitelist is empty.
        if (mWhiteList == null) {
            mWhiteList = new HashMap<>();
        }
        // The map and the stop list are kept across repeated init calls if they already exist.
        // registerCertifiedApps copies into the map only when it exists, so it must run after
        // these lines.
        if (mAppInfoMap == null) {
            mAppInfoMap =  new ConcurrentHashMap<>();
        }
        if (mStopInProgressForApps == null) {
            mStopInProgressForApps = new ArrayList<>();
        }
        // Needs mCntxt, which is set above, and mAppInfoMap. mAppMngr and mPkgMngr are still unset
        // at this point.
        registerCertifiedApps();
        mAppMngr = AppMngr;
        mPkgMngr = mCntxt.getPackageManager();
        mActivtyMngr = (ActivityManager) mCntxt.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageStatusReceiver = new PackageStatusReceiver();
        // ActivityStateHandler shares the constructor's looper. The task watcher feeds
        // ActivityMonitor, which posts its events to this handler.
        mActivityStateHandler = new ActivityStateHandler(mLooper);
        mActivityMonitor = new ActivityMonitor(mActivityStateHandler, this);
        AcsLog.d(LOG_TAG, "init() Enter mAcsTaskWatcherManager");
        mAcsTaskWatcherManager = new AcsTaskWatcherManager(mCntxt);
        mAcsTaskWatcherManager.registerTaskMonitor(mActivityMonitor);
        mDbInfo = new TmsDbInfo();
        mDeviceMngr = AcsDeviceMngr.getJAcsDeviceMngr();
        if (mDeviceMngr != null) {
            // The device manager posts to the same handler. If it is missing, startAppActivity has
            // no display lock and launches nothing.
            mDeviceMngr.setAppHandler(mActivityStateHandler);
        }
        mTmDisplayPrepared = new CountDownLatch(1);
        ExternalComponentsListener.getInstance().registerLatch(mTmDisplayPrepared);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        mCntxt.registerReceiver(mPackageStatusReceiver, filter);

        // Both callbacks do the same thing: they forward the package name to the UPnP common API
        // as an ACMS app state change.
        mAppListStatusCb = new AcmsAppsManager.AppListChangeCallBack() {
            @Override
            public void onRemoved(String pkgName) {
                AcsLog.d(LOG_TAG, "Package" + pkgName + " removed from ACMS");
                UpnpCommonApiUtil.getUpnpCommonApiUtil(mAppMngr).acmsAppStateChanged(
                        pkgName);
            }
            @Override
            public void onUpdated(String pkgName) {
                AcsLog.d(LOG_TAG, "Some Acms app state is changed. Sending info to CommonApi");
                UpnpCommonApiUtil.getUpnpCommonApiUtil(mAppMngr).acmsAppStateChanged(
                        pkgName);
            }
        };
        mAppMngr.registerAppHolder(DEFAULT_HOLDER ,this);
        mCertifiedAppListGenerator.getAcmsAppsManager().registerCallback(mAppListStatusCb);
        // Each bus event is stored and passed to ActivityMonitor. The first SETUPWIZARD_FINISHED
        // event force-stops carmode, waits 1000 ms on the subscriber's thread and launches carmode
        // through startApp. It then sends a copy of the map under "DRABEFEN_APP_UPDATE". Errors on
        // the bus are only logged.
        mDisposable = CarmodeInstallEventBus.getInstance().getBusObservable()
            .subscribe(
                value -> {
                    AcsLog.d(LOG_TAG, "onNext setCarModeisntalling : " + value);
                    mActivityMonitor.setCarmodeInstalling(value);
                    mIsInstallingCarmode = value;
                    if (value == CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.SETUPWIZARD_FINISHED
                                             && !mIsCarmodeLaunched) {
                        AcsLog.d(LOG_TAG, "setupwizard is finished, sending applist update");
                        mIsCarmodeLaunched = true;
                        try {
                            // semForceStopPackage is looked up by reflection. If the method is
                            // missing or the call fails, the exception is printed and the launch
                            // still goes ahead.
                            Method method = ActivityManager.class.getMethod("semForceStopPackage",
                                    String.class);
                            method.invoke(mActivtyMngr, "com.sec.android.automotive.drivelink");
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startApp("com.sec.android.automotive.drivelink");
                        // The copy is a snapshot, so entries added to or removed from mAppInfoMap
                        // after this point do not change what the listener receives.
                        final Map<String, TMSAppInfo> mCurrentAppList =
                                                      new ConcurrentHashMap<String, TMSAppInfo>(
                                                              mAppInfoMap);
                        // With one entry or none in the snapshot, no update is sent.
                        if (mCurrentAppList.size() > 1) {
                            mAppStatusListener.onPackageStatusChange(
                                "DRABEFEN_APP_UPDATE",
                                mCurrentAppList);
                        }

                    }
                },
                error -> {
                    AcsLog.e(LOG_TAG, error.getMessage() + "  -- error");
                }
            );
        AcsLog.d(LOG_TAG, "init() exit");
        return true;
    }

    /**
     * PORTING FUNCTION .
     * The library calls this function in order to uninitialize the apps list manager.
     */
    @Override
    public boolean deinit() {
        AcsLog.d(LOG_TAG, "deinit() enter");

        // Clearing this first makes mHandler drop any queued message 11 or 10 that still arrives.
        // Those delayed messages are not removed from its queue.
        mActivtyMngr = null;
        // Queued activity and display events are discarded so that no status is reported after
        // teardown.
        mActivityStateHandler.removeCallbacksAndMessages(null);

        mCntxt.unregisterReceiver(mPackageStatusReceiver);

        mActivityMonitor = null;
        mPackageStatusReceiver = null;
        mCertifiedAppListGenerator.getAcmsAppsManager().deRegisterCallback();
        mCertifiedAppListGenerator.deinit();
        // After this, mCertifiedAppListGenerator is null. updateCertifiedApps,
        // removeUnsupportedVncApp and the ACMS lookups in getNewTMSPkg need a new init first.
        deregisterCertifiedApps();
        mLaunchedApps.clear();
        mAppDrawables.clear();
        mDisposable.dispose();
        mWhiteList.clear();
        mStopInProgressForApps.clear();
        mAcsTaskWatcherManager.unregisterMLTaskWatcher();
        mAcsTaskWatcherManager.unregisterTaskMonitor();
        if (mDisplayListener != null) {
            DisplayManager displayManager = (DisplayManager) mCntxt
                    .getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(mDisplayListener);
                mDisplayListener = null;
            }
        }
        if (mPresentation != null) {
            AcsLog.d(LOG_TAG, "going to dismiss dummy presentation");
            mPresentation.dismiss();
            mPresentation = null;
        }
        // The display listener thread is quit only while it is alive. quitSafely lets callbacks
        // already queued at that moment finish.
        if (mPreHandlerThread != null) {
            if (mPreHandlerThread.isAlive()) {
                mPreHandlerThread.quitSafely();
            }
        }
        AcsLog.d(LOG_TAG, "deinit() exit");
        return false;
    }

    /**
     * Registers the IAppStatusListener.
     */
    @Override
    public boolean regAppStatusEventListener(IAppStatusListener appListeners) {
        // Replaces any earlier listener, because only one is kept.
        AcsLog.d(LOG_TAG, "regAppStatusEventListener enter ");
        mAppStatusListener = appListeners;
        AcsLog.d(LOG_TAG, "regAppStatusEventListener exit ");
        return true;
    }

    /**
     * Called always by the library to start an application.
     */
    @Override
    public boolean startApp(String strAppId) {

        // The ringing check runs before the null check, so during a ringing call even a null id
        // returns false. No other call state blocks a launch.
        if (((TelephonyManager) mCntxt.getSystemService(Context.TELEPHONY_SERVICE))
                .getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            AcsLog.d(LOG_TAG,
                    "Not launching app since user is on call");
            return false;
        }
        if (strAppId == null) {
            AcsLog.e(LOG_TAG, "startApp invalid input params");
            return false;
        }
        AcsLog.d(LOG_TAG, "startApp enter " + strAppId);

        Intent intent = null;

        // Whitelisted apps start from their normal launcher intent. Every other app must expose an
        // activity for the DrabeFen LAUNCH action in its own package.
        if (mWhiteList.containsKey(strAppId)) {
            // A whitelisted package must have a launcher activity. Otherwise the request fails
            // with false and no display setup happens.
            intent = mPkgMngr.getLaunchIntentForPackage(strAppId);
            if (intent == null) {
                AcsLog.e(LOG_TAG, "ERROR can't find launcher intent for :" + strAppId);
                return false;
            }
        } else {
            intent = new Intent("com.drabefen.android.app.LAUNCH");
            intent.setPackage(strAppId);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Make sure that the activity exists in this package before launching
            // it
            List<ResolveInfo> allMatches = mPkgMngr.queryIntentActivities(intent,
                    PackageManager.GET_META_DATA);
            // The phone package is exempt because it is launched through an explicit component
            // below, even when nothing matches.
            if (allMatches.isEmpty()
                    && !"com.android.phone".equals(strAppId)) {
                AcsLog.d(LOG_TAG,
                        "startApp allMatches.size() " + allMatches.size());
                return false;
            }

            ComponentName componentName = null;
            String componentPeopleName;
            // The contacts activity depends on the build version from TmReadSettings. For example,
            // version 14 picks PeopleActivity and version 13 picks ContactsEntryActivity.
            if (TmReadSettings.getBuildVersion() >= 14) {
                componentPeopleName = "com.android.contacts.activities.PeopleActivity";
            } else {
                componentPeopleName = "com.sec.android.app.contacts.ContactsEntryActivity";
            }


            if ("com.android.contacts".equals(strAppId)) {
                componentName = new ComponentName("com.android.contacts",
                        componentPeopleName);
                AcsLog.d(LOG_TAG, "startApp Activity: " + componentPeopleName +
                        " App: com.android.contacts");
            } else if ("com.cooliris.media".equals(strAppId)) {
                componentName = new ComponentName("com.cooliris.media",
                        "com.cooliris.media.Gallery");
                AcsLog.d(LOG_TAG,
                        "startApp Activity: com.cooliris.media.Gallery App: com.cooliris.media");
            } else if ("com.android.phone".equals(strAppId)) {
                AcsLog.d(LOG_TAG, "startApp phone");
                componentName = new ComponentName("com.android.phone",
                        "com.android.phone.InCallScreen");
            } else {
                // Any other package uses the first resolved activity. When there are several
                // matches, the order returned by queryIntentActivities decides which one.
                AcsLog.d(LOG_TAG, "startApp Activity: " + allMatches.get(0).activityInfo.name
                        + " App: " + allMatches.get(0).activityInfo.packageName);
                componentName = new ComponentName(allMatches.get(0).activityInfo.packageName,
                        allMatches.get(0).activityInfo.name);
            }
            intent.setComponent(componentName);
        }
        final Intent filterIntent = intent;

        // Set before any launch path, so that ActivityMonitor.start and updateAppLaunched compare
        // against this package, including a launch deferred to the display listener.
        mPkgNameToWait = strAppId;

        // On the first launch of a session the DrabeFen display may not exist yet, so the launch
        // is deferred until it appears. Later requests launch right away on mTargetDisplayId.
        if (mFirstStartAppReq) {
            // VNC is enabled only when no app is recorded as launched, for example on the first
            // request of a session.
            if (mLaunchedApps.size() == 0) {
                mAppMngr.setVNCenable(true);
            }
            if (TmReadSettings.isCTSMode()) {
                //In CTS mode the default display is used
                AcsLog.d(LOG_TAG, "CTS testing ");
                mTargetDisplayId = Display.DEFAULT_DISPLAY;
                startActivity(intent);
                mFirstStartAppReq = false;
            } else {
                try {
                    // The app is force-stopped through reflection before waiting for the display.
                    // A failure is only logged, and the launch still waits for the display.
                    Method method = ActivityManager.class.getMethod("semForceStopPackage",
                            String.class);
                    method.invoke(mActivtyMngr, strAppId);
                } catch (Exception e) {
                    AcsLog.d(LOG_TAG, "unable to force stop");
                }
                //listens for display status
                if (mDisplayListener != null) {
                    ((DisplayManager) mCntxt.getSystemService(Context.DISPLAY_SERVICE))
                            .unregisterDisplayListener(mDisplayListener);
                    mDisplayListener = null;
                }
                // Any earlier listener thread is quit before a new one starts, so at most one
                // thread waits for the display.
                if (mPreHandlerThread != null) {
                    mPreHandlerThread.quitSafely();
                }
                mPreHandlerThread = new HandlerThread("receiving_display_listener");
                mPreHandlerThread.start();
                Handler displayListenerHandler = new Handler(mPreHandlerThread.getLooper());
                AcsLog.i(LOG_TAG, "starting displayListenerHandler");
                final DisplayManager displayManager = (DisplayManager) mCntxt
                        .getSystemService(Context.DISPLAY_SERVICE);
                // The launch takes two steps. onDisplayAdded records the id of the display named
                // "DrabeFenDisplay". The first onDisplayChanged for that id then launches the
                // app after 1000 ms and removes the listener. Callbacks run on mPreHandlerThread,
                // so the sleep blocks only that thread.
                mDisplayListener = new DisplayManager.DisplayListener() {
                    @Override
                    public void onDisplayRemoved(int displayId) {
                    }

                    @Override
                    public void onDisplayChanged(int displayId) {
                        AcsLog.i(LOG_TAG, "onDisplayChanged:" + displayId);
                        // mTargetDisplayId stays -1 in a new session until onDisplayAdded sees the
                        // named display, so changes on other displays are ignored.
                        if (mTargetDisplayId == displayId) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // startActivity runs here on the listener thread, not on the looper
                            // thread. mFirstStartAppReq is still true while it runs, so
                            // startAppActivity performs the first-launch setup.
                            startActivity(filterIntent);
                            displayManager.unregisterDisplayListener(this);
                            mFirstStartAppReq = false;
                            mDisplayListener = null;
                        }
                    }

                    @Override
                    public void onDisplayAdded(int displayId) {
                        AcsLog.i(LOG_TAG, "display has been added");
                        Display display = ((DisplayManager) mCntxt
                                .getSystemService(Context.DISPLAY_SERVICE)).getDisplay(displayId);
                        if (display != null && display.getName()
                                .equals("DrabeFenDisplay")) {
                            AcsLog.i(LOG_TAG, "DrabeFenDisplay display has been added");
                            mTargetDisplayId = displayId;
                        }
                    }
                };
                displayManager.registerDisplayListener(mDisplayListener, displayListenerHandler);
            }
        } else {
            // Later requests launch straight away on the current mTargetDisplayId. If that display
            // has been released, startAppActivity only logs an error.
            startActivity(intent);
        }
        // The keyguard is dismissed only when it is locked without a secure lock. Dismissal uses a
        // platform method found by reflection, and any failure is only logged.
        KeyguardManager km = (KeyguardManager) mCntxt.getSystemService(Context.KEYGUARD_SERVICE);
        if (km.isKeyguardLocked() && !km.isKeyguardSecure()) {
            try {
                Method method = KeyguardManager.class.getMethod("semDismissKeyguard");
                method.invoke(km);
            } catch (Exception e) {
                AcsLog.d(LOG_TAG, "semDismissKeyguard: " + e);
            }
        }
        AcsLog.d(LOG_TAG, "startApp exit");
        // true means the request was accepted. On a first launch the app may not have started yet,
        // and the launch can still fail later inside the display listener.
        return true;
    }

    /**
     * Chooses how to launch from the carmode install state. While the install is in progress, the
     * store page opens and the app is still launched. After the install finishes, only the
     * first-launch setup runs on the target display, and the carmode disclaimer activity replaces
     * the requested component with no display option. Returns true even after a SecurityException.
     */
    private boolean startActivity(Intent launchIntent) {
        try {
            switch (mIsInstallingCarmode) {
                case INSTALL_MODE_STARTED:
                    GotoGalaxyApps();
                    startAppActivity(launchIntent);
                    break;

                case INSTALL_FINISHED:
                    //add a dummy presentation to show
                    startAppActivity(null);
                    //This activity is a disclaimer window
                    launchIntent.setPackage("com.sec.android.automotive.drivelink");
                    launchIntent.setComponent(new ComponentName("com.sec.android.automotive.drivelink",
                                "com.sec.android.automotive.drivelink.firstaccess.DisclaimerActivity"));
                    mCntxt.startActivity(launchIntent);
                    break;

                default:
                    startAppActivity(launchIntent);
                    break;

            }

        } catch (SecurityException e) {
            AcsLog.e(LOG_TAG, "UserAppHolder.startApp " + "Launcher does not have the permission"
                    + " to launch " + ". Make sure to create a MAIN intent-filter for the"
                    + " corresponding activity or use the exported attribute for this activity. ");
            return true;
        }
        return true;
    }

    /**
     * Launches appIntent on mTargetDisplayId while holding the device manager's display lock. On a
     * first request it first sets the watcher's display id and shows the lock screen, adds a dummy
     * presentation outside CTS mode, and starts DummyTopActivity there. A null appIntent stops
     * after that setup.
     */
    private void startAppActivity(Intent appIntent) {
        if (mActivityMonitor != null) {
            // ActivityMonitor is told which package and display to watch before anything is
            // launched.
            mActivityMonitor.start(mPkgNameToWait, mTargetDisplayId);
        }
        if (mDeviceMngr != null) {
            Object lock = mDeviceMngr.getDisplayLock();
            if (lock == null) {
                AcsLog.e(LOG_TAG, "ERROR Can't get the lock on display");
                return;
            }
            synchronized (lock) {
                DisplayManager displayManager = (DisplayManager) mCntxt
                        .getSystemService(Context.DISPLAY_SERVICE);
                // The display is looked up again while holding the lock. If it has been released,
                // only an error is logged and nothing starts.
                if (displayManager.getDisplay(mTargetDisplayId) != null) {
                    if (mFirstStartAppReq) {
                        AcsTaskWatcherUtil.getInstance().setDisplayId(mTargetDisplayId);
                        //Add a dummy app presentation
                        AcsLog.d(LOG_TAG, "going to show dummy presentation");
                        mDeviceMngr.showLockScreenOnDisplay();
                        if (!TmReadSettings.isCTSMode()) {
                            mPresentation = new DemoPresentation(mCntxt,
                                    displayManager.getDisplay(mTargetDisplayId));
                            mPresentation.show();
                        }
                        AcsLog.d(LOG_TAG, "starting dummy activity");
                        Intent mIntent = new Intent();
                        mIntent.setClassName(mCntxt,
                                DummyTopActivity.class.getName());
                        mIntent.addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityOptions options = ActivityOptions.makeBasic();
                        options.setLaunchDisplayId(mTargetDisplayId);
                        mCntxt.startActivity(mIntent, options.toBundle());
                    }
                    if (appIntent == null) {
                        AcsLog.d(LOG_TAG, "Carmode launch for setup completion return");
                        return;
                    }
                    // The flag is added to the caller's intent object, so it stays on that object
                    // after this call.
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ActivityOptions options = ActivityOptions.makeBasic();
                    options.setLaunchDisplayId(mTargetDisplayId);
                    AcsLog.d(LOG_TAG, "launching on target display:" + mTargetDisplayId);
                    mCntxt.startActivity(appIntent, options.toBundle());
                } else {
                    AcsLog.e(LOG_TAG, "DrabeFen display might have been released");
                }
            }
        }
    }


    private boolean isRelaunchAppAllowed(String pkgName) {

        // Order of checks: carmode is refused while its install flow is active, the drabefen app
        // itself and apps being stopped are refused, and only apps in mAppInfoMap go on.
        if ("com.sec.android.automotive.drivelink".equals(pkgName)
                && mIsInstallingCarmode != CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.SETUPWIZARD_FINISHED) {
            AcsLog.d(LOG_TAG, "Launch of carmode while trigger installation, return");
            return false;
        }
        // ML itself should be ignored
        else if ("com.samsung.android.app.drabefen".equals(pkgName)) {
            AcsLog.d(LOG_TAG, "ML itself should be ignored");
            return false;
        } else if (mStopInProgressForApps.contains(pkgName)) {
            AcsLog.d(LOG_TAG, "App termination is in progress so ignore this call");
            return false;
        } else if (!mAppInfoMap.containsKey(pkgName)) {
            // Non ML aware apps should be ignored
            AcsLog.d(LOG_TAG, "Non ML aware app");
            return false;
        } else {
            TMSAppInfo appInfo = mAppInfoMap.get(pkgName);
            if (mWhiteList.containsKey(pkgName)) {
                // White listed apps are allowed
                AcsLog.d(LOG_TAG, "isRelaunchAppAllowed:whitelsited app");
                return true;
            } else if (appInfo.flagCertified) {
                // A certified app is allowed only if one certificate entity is "CCC" or equals the
                // net.drabefen.manufacturer system property, ignoring case. With no entity list
                // or no match it is refused.
                if (appInfo.mAppCertInfo == null
                        || appInfo.mAppCertInfo.mAppCertificateEntityInfo == null) {
                    return false;
                }
                for (TMSAppInfo.AppCertEntityInfo certItem : appInfo.mAppCertInfo.mAppCertificateEntityInfo) {
                    if ("CCC".equals(certItem.mEntityName)) {
                        AcsLog.d(LOG_TAG, "CCC certified.. allow");
                        return true;
                    } else if (SemSystemProperties.get("net.drabefen.manufacturer")
                                      .equalsIgnoreCase(certItem.mEntityName)) {
                        AcsLog.d(LOG_TAG, "Manu certified app, allow for: " + certItem.mEntityName);
                        return true;
                    }
                }
            } else {
                // Non certified apps are allowed
                AcsLog.d(LOG_TAG, "Non certified app, allow");
                return true;
            }
        }
        // Only a certified app whose entity list has no matching name reaches this line, for
        // example one entity that equals neither "CCC" nor the manufacturer property.
        return false;
    }

    /**
     * Shows a short toast with the restricted-app text. Toast needs a thread with a looper, and
     * message 102 provides one.
     */
    public void showDisplayRestrictedDialog() {
        AcsLog.d(LOG_TAG, "showDisplayRestrictedDialog");
        Toast.makeText(mCntxt, mCntxt.getText(R.string.app_restricted_dialog_content),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the given component on mTargetDisplayId while holding the display lock.
     * mPkgNameToWait is updated after a launch, or when there is no device manager. A missing lock
     * or a released display returns early and keeps the old value.
     */
    private void relaunchMovedActivity(ComponentName componentName) {
        AcsLog.d(LOG_TAG, "relaunchMovedActivity");
        Intent appIntent = new Intent();
        appIntent.setPackage(componentName.getPackageName());
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        appIntent.setComponent(componentName);
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchDisplayId(mTargetDisplayId);
        if (mDeviceMngr != null) {
            Object lock = mDeviceMngr.getDisplayLock();
            if (lock == null) {
                AcsLog.e(LOG_TAG, "ERROR Can't get the lock on display");
                return;
            }
            synchronized (lock) {
                DisplayManager displayManager = (DisplayManager) mCntxt
                        .getSystemService(Context.DISPLAY_SERVICE);
                if (displayManager.getDisplay(mTargetDisplayId) != null) {
                    mCntxt.startActivity(appIntent, options.toBundle());
                } else {
                    AcsLog.e(LOG_TAG, "DrabeFen display might have been released");
                    return;
                }
            }
        }
        mPkgNameToWait = componentName.getPackageName();
        AcsLog.d(LOG_TAG, "Start Pkg");
    }

    /**
     * PORTING FUNCTION .Called by the library to stop an application.
     */
    @Override
    public boolean stopApp(String strAppId) {
        AcsLog.d(LOG_TAG, "stopApp enter");
        if (strAppId == null) {
            AcsLog.e(LOG_TAG, "stopApp invalid input params");
            return false;
        }
        try {
            // The package is marked before stopping, so isRelaunchAppAllowed refuses relaunch
            // requests for it until the force stop below has finished.
            mStopInProgressForApps.add(strAppId);
            // The app is asked to close itself through its TERMINATE activity. An app without one
            // is only logged here and is force-stopped anyway.
            Intent intent = new Intent("com.drabefen.android.app.TERMINATE");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setPackage(strAppId);
            try {
                mCntxt.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AcsLog.d(LOG_TAG, "No terminate activity for : " + strAppId);
            }
            try {
                // The calling thread is blocked for 100 ms between the terminate request and the
                // force stop.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                AcsLog.d(LOG_TAG, "Buffer time to terminate app is over");
                e.printStackTrace();
            }
            // force stop packege
            try {
                Method method = ActivityManager.class.getMethod("semForceStopPackage",
                        String.class);
                method.invoke(mActivtyMngr, strAppId);
            } catch (Exception e) {
                AcsLog.d(LOG_TAG, "semForceStopPackage: " + e);
            }
            AcsLog.d(LOG_TAG, "force stop package : " + strAppId);
            // remove package from stop in progress
            mStopInProgressForApps
                    .remove(strAppId);
            updateAppTerminated(strAppId);
            // A "notrunning" message is posted only when some other app is on top. Stopping the
            // top app itself, or stopping while no top app is known, sends no status 22.
            if (mCurrentTopApp != null && !mCurrentTopApp.equals(strAppId)) {
                Message message = mActivityStateHandler
                        .obtainMessage(100);
                Bundle data = new Bundle();
                data.putString("AppName", strAppId);
                data.putString("state", "notrunning");
                message.setData(data);
                mActivityStateHandler.sendMessage(message);
            }
            AcsLog.d(LOG_TAG, "stopApp exit");
            return true;
        } catch (ActivityNotFoundException ex) {
        }
        AcsLog.d(LOG_TAG, "stopApp exit");
        return false;
    }

    /**
     * Handles an allowed app that started outside the target display. It stops the app and queues
     * the restricted toast, and after the first launch it also relaunches the component on the
     * target display. pkgToLaunch serves only as a flag, where an empty value means no relaunch.
     */
    public void stopAppBeforeRelaunch(String packageName, ComponentName componentName) {
        AcsLog.d(LOG_TAG, "stopAppBeforeRelaunch");
        if (isRelaunchAppAllowed(packageName)) {
            AcsLog.d(LOG_TAG, "ML aware App");
            // Stop the current top most app
            String pkgToLaunch = packageName;
            // Before the first DrabeFen launch there is nothing to relaunch onto, so the app is
            // only stopped and the toast shown. After that it is also relaunched on the DrabeFen
            // display.
            if (mFirstStartAppReq) {
                AcsLog.d(LOG_TAG, "First Launch from default display");
                pkgToLaunch = "";
            } else {
                AcsLog.d(LOG_TAG, "Launch from default display");
            }
            // stopApp runs synchronously, including its 100 ms pause, before the toast message is
            // queued.
            stopApp(packageName);

            Message message = mActivityStateHandler.obtainMessage(102);
            mActivityStateHandler.sendMessage(message);

            if (!pkgToLaunch.equals("")) {
                // Launch the app on the DrabeFen display
                AcsLog.d(LOG_TAG, "Relaunch ML App");
                relaunchMovedActivity(componentName);
            }
        }

    }

    /**
     * Unlike stopAppBeforeRelaunch, this checks only map membership. It skips the whitelist,
     * certificate and stop-in-progress checks and always tries the relaunch.
     */
    public void stopMovedApp(String packageName, ComponentName componentName) {
        // If it a relaunched app terminate and relaunch it
        AcsLog.d(LOG_TAG, "stopMovedApp");
        if (!mAppInfoMap.containsKey(packageName)) {
            AcsLog.d(LOG_TAG, "Non ML aware app");
        } else {
            AcsLog.d(LOG_TAG, "ML aware app");
            // Now stop the relaunch ML app
            stopApp(packageName);
            // Now launch the moved app on the DrabeFen display
            AcsLog.d(LOG_TAG, "Relaunch ML App");
            relaunchMovedActivity(componentName);
        }
    }

    /**
     * Marks each mapped package that has a running process with 21, then gives the task watcher's
     * top package 20. If getRunningAppProcesses returns null, the method returns before the
     * top-app step as well.
     */
    private void fillAppStatus() {
        AcsLog.d(LOG_TAG, " UserAppHolder.getRunningApps enter ");
        final List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivtyMngr
                .getRunningAppProcesses();
        if (appProcesses == null) {
            AcsLog.d(LOG_TAG, " UserAppHolder.getRunningApps is null");
            return;
        }
        for (int i = 0; i < appProcesses.size(); i++) {
            final ActivityManager.RunningAppProcessInfo appProcess = appProcesses.get(i);
            // A process can host several packages, and each listed package that is in the map is
            // marked.
            for (int j = 0; j < appProcess.pkgList.length; j++) {

                final String cpkg = appProcess.pkgList[j];
                if (mAppInfoMap.containsKey(cpkg)) {
                    final TMSAppInfo tmsApp = mAppInfoMap.get(cpkg);
                    tmsApp.mAppStatus = 21;
                }
            }
        }
        String packageName = null;
        ComponentName topActivity = AcsTaskWatcherUtil.getInstance().getComponentName();
        if (topActivity != null) {
            packageName = topActivity.getPackageName();
        }
        if (packageName != null) {
            TMSAppInfo info = mAppInfoMap.get(packageName);
            if (info != null) {
                info.mAppStatus = 20;
                AcsLog.d(LOG_TAG, "setting FOREGROUND status for: " + packageName);
            }
        }
        AcsLog.d(LOG_TAG, " UserAppHolder.getRunningApps exit ");

    }

    /**
     * Adds or refreshes the entry for one installed package. An existing certified entry keeps its
     * details and only gets a new label. Otherwise default VNC details are filled in and an id is
     * taken from the database. A package that is not installed is only logged.
     */
    private void findSpecialApps(String pkgName) {
        PackageInfo pkgInfo = null;
        AcsLog.d(LOG_TAG, "findSpecialApps enter pkgName = " + pkgName);
        try {
            pkgInfo = mPkgMngr.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AcsLog.d(LOG_TAG, "findSpecialApps  = " + pkgName + "  " + e);
        }
        if (pkgInfo != null) {
            AcsLog.d(LOG_TAG, "findSpecialApps fill up default app info");
            TMSAppInfo tmsAppInfo = null;
            if (mAppInfoMap.containsKey(pkgName)) {
                tmsAppInfo = mAppInfoMap.get(pkgName);
            } else {
                tmsAppInfo = new TMSAppInfo();
            }
            tmsAppInfo.mPackageName = pkgName;
            // '&' in the label becomes '_', so a label "A & B" is stored as "A _ B".
            tmsAppInfo.mAppDisplayName = pkgInfo.applicationInfo.loadLabel(mPkgMngr).toString()
                    .replace('&', '_');
            long addedAppId = 0;
            if (tmsAppInfo.flagCertified) {
                AcsLog.d(LOG_TAG, "Other details will already be filled up for "
                        + "certified app " + tmsAppInfo.mPackageName);
                if (tmsAppInfo.mAppId != 0) {
                    mAppInfoMap.put(tmsAppInfo.mPackageName, tmsAppInfo);
                }
                return;
            } else {
                setIconDetails(tmsAppInfo);
                tmsAppInfo.setRemotingInfo("VNC", null, null);
                tmsAppInfo.mAppCategory = 0;
                tmsAppInfo.mDisplayInfoContentCategory = 0;
                tmsAppInfo.mAudioInfoContentCategory = 0;
                tmsAppInfo.mAudioType = "application";
                tmsAppInfo.mTrustLevel = 0;
                tmsAppInfo.mOrientation =
                        "mixed";
                mDbInfo.setPackageName(tmsAppInfo.mPackageName);
                mDbInfo.setCategory(0);
                // An insert result of -1 or 0 falls back to looking up the stored id by package
                // name. If that lookup also gives 0, the package is left out of the map.
                addedAppId = (int) AppDbInterface.getAppDbInterface(mCntxt).insert(
                        mDbInfo);
                if (addedAppId == -1 || addedAppId == 0) {
                    addedAppId = AppDbInterface.getAppDbInterface(mCntxt)
                            .getAppIdFromPackageName(tmsAppInfo.mPackageName);
                    AcsLog.d(LOG_TAG, "AppDbInterface.getAppIdFromPackageName app id" + addedAppId);
                    if (addedAppId != 0) {
                        AcsLog.d(LOG_TAG, "Adding package " + pkgName + "appId "
                                + tmsAppInfo.mAppId);
                        tmsAppInfo.mAppId = (int) addedAppId;
                        mAppInfoMap.put(pkgName, tmsAppInfo);
                    }
                } else {
                    AcsLog.d(LOG_TAG, "Adding package " + pkgName + "appId "
                            + addedAppId);
                    tmsAppInfo.mAppId = (int) addedAppId;
                    mAppInfoMap.put(pkgName, tmsAppInfo);
                }
            }
        }
        AcsLog.d(LOG_TAG, "findSpecialApps exit ");
    }

    /**
     * Appends one PNG icon entry whose URL is "/" plus the package name plus ".png", for example
     * "/a.b.png" for package a.b. The icon list is created on first use.
     */
    private void setIconDetails(TMSAppInfo tmsAppInfo) {
        AcsLog.d(LOG_TAG, "setIconDetails enter ");
        TMSAppInfo.IconInfo iconInfo = new TMSAppInfo.IconInfo();
        iconInfo.mUrl = "/" + tmsAppInfo.mPackageName + ".png";
        iconInfo.mMimetype = "image/png";
        if (tmsAppInfo.mIconList == null) {
            tmsAppInfo.mIconList = new ArrayList<TMSAppInfo.IconInfo>();
        }
        tmsAppInfo.mIconList.add(iconInfo);
        AcsLog.d(LOG_TAG, "setIconDetails exit ");
    }

    /**
     * Rebuilds mAppDrawables from scratch for every app in the map, keyed by mAppId. The icon of
     * the activity that answers the LAUNCH action is preferred, and the application icon is the
     * fallback.
     */
    public void loadAppIcons() {
        AcsLog.d(LOG_TAG, "loadAppIcons Enter");
        mAppDrawables = new SparseArray<>(mAppInfoMap.size());
        final PackageManager pm = mCntxt.getPackageManager();
        Intent intent = new Intent();
        Drawable icon = null;
        for (TMSAppInfo appInfo : mAppInfoMap.values()) {
            String pkgName = appInfo.mPackageName;
            // One Intent is reused, and setPackage replaces the previous package on each pass.
            intent.setAction("com.drabefen.android.app.LAUNCH");
            intent.setPackage(pkgName);
            try {
                icon = pm.getActivityIcon(intent);
            } catch (PackageManager.NameNotFoundException ex) {
                AcsLog.d(LOG_TAG,
                        "Icon not found in Launch activity. Getting default icon:" + pkgName);
                try {
                    icon = pm.getApplicationIcon(pkgName);
                } catch (PackageManager.NameNotFoundException e) {
                    AcsLog.d(LOG_TAG, "No icon found for the application:" + pkgName);
                }
            }
            mAppDrawables.put(appInfo.mAppId, icon);
        }
        AcsLog.d(LOG_TAG, "loadAppIcons Exit");
    }

    /**
     * Builds the same explicit LAUNCH intent as the non-whitelisted branch of startApp, and
     * returns null where that branch would return false.
     */
    private Intent getFilterIntent(String strAppId) {
        Intent intent = new Intent("com.drabefen.android.app.LAUNCH");
        intent.setPackage(strAppId);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Make sure that the activity exists in this package before launching
        // it
        List<ResolveInfo> allMatches = mPkgMngr.queryIntentActivities(intent,
                PackageManager.GET_META_DATA);
        if (allMatches.isEmpty() && !"com.android.phone".equals(strAppId)) {
            AcsLog.d(LOG_TAG, "startApp allMatches.size() "
                    + allMatches.size());
            return null;
        }

        ComponentName componentName = null;
        String componentPeopleName;
        if (TmReadSettings.getBuildVersion() >= 14) {
            componentPeopleName = "com.android.contacts.activities.PeopleActivity";
        } else {
            componentPeopleName = "com.sec.android.app.contacts.ContactsEntryActivity";
        }

        if ("com.android.contacts".equals(strAppId)) {
            componentName = new ComponentName("com.android.contacts",
                    componentPeopleName);
            AcsLog.d(LOG_TAG, "startApp Activity: " + componentPeopleName
                    + " App: com.android.contacts");
        } else if ("com.cooliris.media".equals(strAppId)) {
            componentName = new ComponentName("com.cooliris.media",
                    "com.cooliris.media.Gallery");
            AcsLog.d(LOG_TAG,
                    "startApp Activity: com.cooliris.media.Gallery App: com.cooliris.media");
        } else if ("com.android.phone".equals(strAppId)) {
            AcsLog.d(LOG_TAG, "startApp phone");
            componentName = new ComponentName("com.android.phone",
                    "com.android.phone.InCallScreen");
        } else {
            AcsLog.d(LOG_TAG,
                    "startApp Activity: " + allMatches.get(0).activityInfo.name + " App: "
                            + allMatches.get(0).activityInfo.packageName);
            componentName = new ComponentName(allMatches.get(0).activityInfo.packageName,
                    allMatches.get(0).activityInfo.name);
        }
        intent.setComponent(componentName);
        return intent;
    }

    /**
     * Creates the generator on first use, initialises it, and copies its map into mAppInfoMap.
     * Entries with the same package name are overwritten.
     */
    private void registerCertifiedApps() {
        if (mCertifiedAppListGenerator == null) {
            mCertifiedAppListGenerator = new CertifiedAppListGenerator(mCntxt);
        }
        mCertifiedAppListGenerator.init();
        if (mAppInfoMap != null) {
            mAppInfoMap.putAll(mCertifiedAppListGenerator.getAppListMap());
        }

    }

    /**
     * Clears what getAppListMap returns, then drops the generator reference.
     */
    private void deregisterCertifiedApps() {
        if (mCertifiedAppListGenerator.getAppListMap() != null) {
            mCertifiedAppListGenerator.getAppListMap().clear();
        }
        mCertifiedAppListGenerator = null;
    }

    /**
     * Reinitialises the generator and compares its list with mAppInfoMap in three passes. Each
     * non-empty result is sent to the UPnP side and posted as a delayed message 11 with ADDED,
     * REMOVED or CHANGED. Added and changed entries are written into the map immediately, but
     * removed ones leave only when message 11 runs.
     */
    public void updateCertifiedApps() {
        AcsLog.d(LOG_TAG, "Update certified apps enter");
        mCertifiedAppListGenerator.init();
        Map<String, TMSAppInfo> updatedAppsList = mCertifiedAppListGenerator.getAppListMap();
        UpnpCommonApiUtil upnpCommonApiUtil = UpnpCommonApiUtil.getUpnpCommonApiUtil(mAppMngr);
        StringBuilder addedApps = getAddedApps(updatedAppsList);
        if (addedApps.length() > 0) {
            AcsLog.d(LOG_TAG, "Some apps are added/selected");
            // substring drops the trailing comma, so "a,b," becomes "a,b".
            String addedAppsList = addedApps.substring(0, addedApps.length() - 1);
            AcsLog.d(LOG_TAG, "Added apps" + addedAppsList);
            upnpCommonApiUtil.acmsCertifiedAppIdentifierListChanged(addedAppsList);
            Bundle bundle = new Bundle();
            Message msg = mHandler.obtainMessage(11);
            bundle.putString(PACKAGE_NAMES, addedAppsList);
            bundle.putString("State", Intent.ACTION_PACKAGE_ADDED);
            msg.setData(bundle);
            mHandler.sendMessageDelayed(msg, 5000);
        }

        // getAddedApps has already put new entries into the map, and those entries are also in the
        // updated list, so they are not reported here as removed.
        StringBuilder removedApps = getRemovedApps(updatedAppsList);
        if (removedApps.length() > 0) {
            AcsLog.d(LOG_TAG, "Some apps are removed/deselected");
            String removedAppsList = removedApps.substring(0, removedApps.length() - 1);
            upnpCommonApiUtil.acmsCertifiedAppIdentifierListChanged(removedAppsList);
            Bundle bundle = new Bundle();
            Message msg = mHandler.obtainMessage(11);
            bundle.putString(PACKAGE_NAMES, removedAppsList);
            bundle.putString("State", Intent.ACTION_PACKAGE_REMOVED);
            msg.setData(bundle);
            mHandler.sendMessageDelayed(msg, 5000);
        }
        StringBuilder updatedApps = getUpdatedApps(updatedAppsList);
        if (updatedApps.length() > 0) {
            AcsLog.d(LOG_TAG, "Some apps are updated");
            String updatedAppsStr = updatedApps.substring(0, updatedApps.length() - 1);
            upnpCommonApiUtil.acmsCertifiedAppIdentifierListChanged(updatedAppsStr);
            Bundle bundle = new Bundle();
            Message msg = mHandler.obtainMessage(11);
            bundle.putString(PACKAGE_NAMES, updatedAppsStr);
            bundle.putString("State", Intent.ACTION_PACKAGE_CHANGED);
            msg.setData(bundle);
            mHandler.sendMessageDelayed(msg, 5000);
        }
        for (Map.Entry<String, TMSAppInfo> entry : mAppInfoMap.entrySet()) {
            AcsLog.d(LOG_TAG, "app id "
                    + entry.getValue().mAppId + " package " + entry.getKey());
        }
        AcsLog.d(LOG_TAG, "Update certified apps exit");
    }

    /**
     * Puts each package from the new list that mAppInfoMap lacks into the map and appends "name,"
     * to the result. A null list gives an empty result.
     */
    private StringBuilder getAddedApps(Map<String, TMSAppInfo> updatedApps) {
        AcsLog.d(LOG_TAG, "Enter getAddedApps");
        StringBuilder ret = new StringBuilder();
        if (updatedApps != null) {
            for (Map.Entry<String, TMSAppInfo> entry : updatedApps.entrySet()) {
                if (!mAppInfoMap.containsKey(entry.getKey())) {
                    AcsLog.d(LOG_TAG, "New app found in acms app list." + entry.getKey());
                    mAppInfoMap.put(entry.getKey(), entry.getValue());
                    ret.append(entry.getKey()).append(",");
                }
            }
        }
        AcsLog.d(LOG_TAG, "Exit getAddedApps");
        return ret;
    }
    /**
     * For packages found in both maps, replaces the stored entry when equals reports a difference,
     * and appends "name,". Entries just added by getAddedApps are the same objects and so are not
     * reported again.
     */
    private StringBuilder getUpdatedApps(Map<String, TMSAppInfo> updatedApps) {
        AcsLog.d(LOG_TAG, "Enter getUpdatedApps");
        StringBuilder ret = new StringBuilder();
        for (Map.Entry<String, TMSAppInfo> entry : mAppInfoMap.entrySet()) {
            if (updatedApps.containsKey(entry.getKey())) {
                if (!entry.getValue().equals(updatedApps.get(entry.getKey()))) {
                    AcsLog.d(LOG_TAG, "Updated app found in acms app list." + entry.getKey());
                    mAppInfoMap.put(entry.getKey(), updatedApps.get(entry.getKey()));
                    ret.append(entry.getKey()).append(",");
                }
            }
        }
        AcsLog.d(LOG_TAG, "Exit getUpdatedApps");
        return ret;
    }

    /**
     * Returns "name," for every mapped package that is missing from the new list; the map itself
     * is left unchanged.
     */
    private StringBuilder getRemovedApps(Map<String, TMSAppInfo> updatedApps) {
        AcsLog.d(LOG_TAG, "Enter getRemovedApps");
        StringBuilder ret = new StringBuilder();
        for (Map.Entry<String, TMSAppInfo> entry : mAppInfoMap.entrySet()) {
            if (!updatedApps.containsKey(entry.getKey())) {
                // The drabefen app entry comes from findSpecialApps, not from the generator, so
                // it is never reported as removed. Nothing is removed from the map here; the
                // delayed message 11 does that.
                if (!"com.samsung.android.app.drabefen".equals(entry.getKey()))  {
                    AcsLog.d(LOG_TAG, "Removed app found in acms app list." + entry.getKey());
                    ret.append(entry.getKey()).append(",");
                }
            }
        }
        AcsLog.d(LOG_TAG, "Exit getRemovedApps");
        return ret;
    }

    /**
     * Removes the package from both the map and the generator, but only if it is mapped. No
     * listener call is made.
     */
    public void removeUnsupportedVncApp(String app) {
        AcsLog.d(LOG_TAG, "Enter removeUnsupportedVncApp");
        if (mAppInfoMap.containsKey(app)) {
            mAppInfoMap.remove(app);
            mCertifiedAppListGenerator.removeUnsupportedApp(app);
        }
    }

    /**
     * Refreshes the existing map entry in place. The label comes from the ACMS manager, or from
     * the certificate name when both exist and differ ignoring case. The description, owning
     * holder and VNC remoting are also set. Returns null for unmapped packages.
     */
    private TMSAppInfo getNewTMSPkg(ApplicationInfo appInfo) {
        AcsLog.d(LOG_TAG, "getNewTMSPkg enter");
        TMSAppInfo newApp = mAppInfoMap.get(
                        appInfo.packageName);
        if (newApp == null) {
            return null;
        }
        newApp.mPackageName =  appInfo.packageName;
        newApp.mAppDisplayName = mCertifiedAppListGenerator.getAcmsAppsManager().getActivityLabel(
                appInfo.packageName);
        if (newApp.mAppNameInCert != null
                && newApp.mAppDisplayName != null
                && !newApp.mAppDisplayName.equalsIgnoreCase(
                        newApp.mAppNameInCert)) {
            //For certified app we display the name prompted by the certificate
            newApp.mAppDisplayName = newApp.mAppNameInCert;
        }
        newApp.mDescription = (String) appInfo.loadDescription(mPkgMngr);
        newApp.mAppHolder = this;
        newApp.setRemotingInfo("VNC", null, null);
        AcsLog.d(LOG_TAG, "getNewTMSPkg exit");
        return newApp;
    }

    /**
     * Opens the store detail page for the carmode package through a VIEW intent on the store URI.
     * The page opens in a new, cleared task.
     */
    private void GotoGalaxyApps() {
        AcsLog.d(LOG_TAG, "showGalaxyAppIntent");
        final Intent galaxyAppsIntent = new Intent("android.intent.action.VIEW");
        Uri parse = Uri
                .parse("samsungapps://ProductDetail/com.sec.android.automotive.drivelink");
        galaxyAppsIntent.setData(parse);
        galaxyAppsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mCntxt.startActivity(galaxyAppsIntent);
    }

}
