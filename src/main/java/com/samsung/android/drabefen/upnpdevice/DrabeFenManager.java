/*
 * Binder service that gives privileged callers the app lists, certification data, a stored policy
 * value and a USB terminal-version flag. It forwards revocation and dev-mode calls to a bound ACMS
 * service and broadcasts that service's results to registered client listeners. init must run
 * first: it creates mMlUtil and the service connection, and binds. The ACMS proxy mAcmsService is
 * then set and cleared by the connection callbacks, and deinit unbinds. Revocation results flow
 * from ACMS into AcmsListener, which reaches this manager through a weak reference and calls
 * notifyResult, which broadcasts to every IDrabefenListener held in mClientListener.
 */
package com.samsung.android.drabefen.upnpdevice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.JobIntentService;

import com.drabefen.android.service.ILauncherEventListener;
import com.drabefen.android.service.IDrabefenListener;
import com.drabefen.android.service.IDrabefenManager;
import com.samsung.android.drabefen.acms.api.AcmsJobIntentService;
import com.samsung.android.drabefen.acms.api.AcmsService;
import com.samsung.android.drabefen.acms.api.IAcmsListener;
import com.samsung.android.drabefen.acms.api.IAcmsManager;
import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.CarmodeInstallEventBus;
import com.samsung.android.drabefen.util.DrabeFenManagerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DrabeFenManager extends IDrabefenManager.Stub {
    /**
     * Holds the remote client callbacks. It is created once in the constructor and is final, so
     * the null checks in the notify methods always pass. RemoteCallbackList drops a callback whose
     * process dies, so dead clients need no explicit cleanup.
     */
    public final RemoteCallbackList<IDrabefenListener> mClientListener;

    public static final String TAG = "DrabeFenManager";
    /**
     * Set only by onServiceConnected and cleared by onServiceDisconnected and deinit, so it can
     * become null at any time. Each forwarding method copies it into a local first, so a
     * disconnect between the null check and the call cannot leave a null reference in use.
     */
    public IAcmsManager mAcmsService;
    /**
     * The single listener handed to ACMS. It holds only a weak reference to this manager, so
     * deinit can cut it loose without ACMS noticing.
     */
    public AcmsListener mAcmsListener;
    public Context mContext;
    public ServiceConnection mServiceConnection;
    public ILauncherEventListener mCarmodeListener;
    public DrabeFenManagerUtil mMlUtil;

    /**
     * Both allowed lists are assigned only through setAllowedAppList. getApplicationElements
     * filters by them only once both are non-null.
     */
    public ArrayList<String> mAllowedRestrictedAppList;
    public ArrayList<String> mAllowedNonRestrictedAppList;

    public static final String TERMINAL_VERSION_FILE_PATH =
            "/sys/class/android_usb/android0/terminal_version";
    /**
     * Shared by both enqueueWork calls. JobIntentService expects the same job id for all work sent
     * to one service class.
     */
    public static final int JOB_ID = 9999;
    /**
     * Compared against getNameForUid, which returns "sharedUserName:uid" for packages that run
     * under a shared user id.
     */
    public static final String SYSTEM_UID_NAME = "android.uid.system:1000";

    public DrabeFenManager(Context context) {
        this.mContext = context;
        mClientListener = new RemoteCallbackList<>();
    }

    /**
     * True for uid 1000, the Android system uid, or for the matching shared-user name. Only
     * getAllAppList calls this; the other entry points write the same test inline.
     */
    private boolean calledBySettings(int callingUid, String packageName) {
        // Android System Settings package has uid value as 1000, hence the check
        return (callingUid == 1000) || SYSTEM_UID_NAME.equals(packageName);
    }

    /**
     * Performs no caller check and delegates to mMlUtil, which exists only after init; before init
     * this throws NullPointerException.
     */
    public boolean clearSelectedAppList(List<String> packageName) {
        AcsLog.d(TAG, "Enter clearAllSelected ");
        boolean bClear = mMlUtil.clearAllSelected(packageName);
        AcsLog.d(TAG, "Exit clearAllSelected ");
        return bClear;
    }

    public void deinit() {
        AcsLog.d(TAG, "Enter deinit");
        // Holds the lock so teardown cannot interleave with the listener broadcasts or the
        // registration methods, which lock the same object. Nulling mServiceConnection makes the
        // next init rebuild the connection. Clearing the listener's weak reference makes any late
        // ACMS callback return without reaching this object.
        synchronized (this) {

            if (mServiceConnection != null) {
                mContext.unbindService(mServiceConnection);
            }
            mServiceConnection = null;

            if (mAcmsListener != null) {
                mAcmsListener.clearDrabefenMgr();
            }
            mAcmsService = null;
        }
        AcsLog.d(TAG, "Exit deinit");
    }

    @Override
    public List<String> getAllAppList() {
        AcsLog.d(TAG, "Enter getAllAppList ");
        int uid = Binder.getCallingUid();
        String packageName = mContext.getPackageManager().getNameForUid(uid);

        // Accepts uid 1001 or a caller that passes calledBySettings; any other caller gets a
        // SecurityException before any work is done.
        if (!(uid == 1001 ||
                calledBySettings(uid, packageName))) {
            throw new SecurityException("caller Uid= " + uid + " is not allowed to access this API");
        }
        // If called by Settings, start a full check of all apps
        if (calledBySettings(uid, packageName)) {
            AcsLog.d(TAG, "getAppList was called by Settings, check all apps");
            Intent intent = new Intent(mContext, AcmsService.class);
            intent.setAction("com.samsung.android.drabefen.acms.CHECK_ALL_APP");
            intent.putExtra("FULL_SEARCH", true);
            JobIntentService.enqueueWork(mContext, AcmsJobIntentService.class, JOB_ID, intent);
        }
        // Drops the caller's identity so mMlUtil's reads run as this process. The identity is
        // restored right after so later code in the same binder call does not keep it.
        long ident = Binder.clearCallingIdentity();
        List<String> applist = mMlUtil.getAllApps();
        Binder.restoreCallingIdentity(ident);
        // A null from mMlUtil becomes an empty list, so binder callers never receive null. An
        // empty list is only logged.
        if (applist == null || applist.size() == 0) {
            AcsLog.d(TAG, "Exit getAllAppList. No apps selected");
            if (applist == null) {
                applist = new ArrayList<String>();
            }
        }
        AcsLog.d(TAG, "Exit getAllAppList. Sending  " + applist.size() + " apps");
        return applist;
    }

    @Override
    public Bundle getApplicationElements(String packageName) {
        AcsLog.d(TAG, "Enter getApplicationElements ");
        int uid = Binder.getCallingUid();
        PackageManager pm = mContext.getPackageManager();
        String packName = pm.getNameForUid(uid);

        // Same allowed callers as the other guarded methods: uid 1001, uid 1000, or the system
        // shared-user name.
        if (!(uid == 1001
                || (uid == 1000)
                || SYSTEM_UID_NAME.equals(packName))) {
            throw new SecurityException("caller Uid= " + uid + " is not allowed to access this API");
        }
        Binder.clearCallingIdentity();

        // The filter applies only when both allowed lists are set, and then it checks membership
        // in the restricted list alone. For example, with restricted = [a] and non-restricted =
        // [b], asking for b returns null and asking for a returns its bundle. If either list is
        // null, every package goes straight to mMlUtil.
        if ((mAllowedRestrictedAppList != null)
                && (mAllowedNonRestrictedAppList != null)) {
            if (mAllowedRestrictedAppList.contains(packageName)) {
                AcsLog.d(TAG, "app is allowed in restricted mode");
            } else {
                return null;
            }
        }
        return mMlUtil.getAppListBundle(packageName);
    }

    /**
     * No caller check. It returns whatever integer mMlUtil reports for the package.
     */
    public int getCertificationInformation(String packageName) {
        AcsLog.d(TAG, "Enter getCertificationInformation ");
        int bCertificationInfo = mMlUtil.getCertificationInfo(packageName);
        AcsLog.d(TAG, "Exit getCertificationInformation ");
        return bCertificationInfo;
    }

    @Override
    public List<String> getCertifiedAppList() {
        AcsLog.d(TAG, "Enter getCertifiedAppList ");
        int uid = Binder.getCallingUid();
        PackageManager pm = mContext.getPackageManager();
        String packName = pm.getNameForUid(uid);

        if (!(uid == 1001
                || (uid == 1000)
                || SYSTEM_UID_NAME.equals(packName))) {
            throw new SecurityException("caller Uid= " + uid + " is not allowed to access this API");
        }
        // Identity is cleared and restored around the read, the same way as in getAllAppList.
        long ident = Binder.clearCallingIdentity();
        List<String> applist = mMlUtil.getCertifiedApps();
        Binder.restoreCallingIdentity(ident);
        // Normalises null to an empty list, as getAllAppList does.
        if (applist == null || applist.size() == 0) {
            AcsLog.d(TAG, "Exit getCertifiedAppList. No apps selected");
            if (applist == null) {
                applist = new ArrayList<String>();
            }
        }
        AcsLog.d(TAG, "Exit getCertifiedAppList. Sending  " + applist.size() + " apps");
        return applist;
    }

    /**
     * No caller check. It passes the package name to mMlUtil and returns its string unchanged.
     */
    public String getCertifyingEntities(String packageName) {
        AcsLog.d(TAG, "Enter getCertifyingEntity ");
        String sCertifyingEntity = mMlUtil.getCertifyingEntities(packageName);

        AcsLog.d(TAG, "Exit getCertifyingEntity ");
        return sCertifyingEntity;
    }

    /**
     * Reads the "policy" key that setPolicy writes. It returns 1 when no policy has ever been
     * stored.
     */
    public int getPolicy() {
        AcsLog.d(TAG, "Enter getPolicy ");
        SharedPreferences preference =
                mContext.getSharedPreferences("PreferencePolicy", Context.MODE_PRIVATE);
        int policy = preference.getInt("policy", 1);
        AcsLog.d(TAG, "Exit getPolicy : current policy : " + policy);
        return policy;
    }

    /**
     * No caller check and no identity change; a null result is turned into an empty list.
     */
    public List<String> getSelectedAppList() {
        AcsLog.d(TAG, "Enter getSelectedAppList ");
        List<String> applist = mMlUtil.getSelectedApps();
        if (applist == null || applist.size() == 0) {
            AcsLog.d(TAG, "Exit getSelectedAppList. No apps selected");
            if (applist == null) {
                applist = new ArrayList<String>();
            }
        }
        AcsLog.d(TAG, "Exit getSelectedAppList. Sending  " + applist.size() + " apps");
        return applist;
    }

    /**
     * The block that creates mMlUtil, the listener and the connection runs only while
     * mServiceConnection is null. Every call still binds again and re-enqueues the scheduling job,
     * so repeated init reuses the objects but repeats those two steps.
     */
    public void init() {
        AcsLog.d(TAG, "Enter Init()");
        if (mServiceConnection == null) {
            synchronized (this) {
                AcsLog.d(TAG, "mServiceConnection is null. So creating");
                mMlUtil = new DrabeFenManagerUtil(mContext);
                mAcmsListener = new AcmsListener(this);

                mServiceConnection = new ServiceConnection() {

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // Converts the raw binder into the IAcmsManager proxy that the forwarding
                        // methods use.
                        mAcmsService = IAcmsManager.Stub.asInterface(service);
                        // onServiceDisconnected nulls the listener, so a reconnect builds a fresh
                        // one here before registering it.
                        if (mAcmsListener == null) {
                            mAcmsListener = new AcmsListener(DrabeFenManager.this);
                        }

                        // A failed registration is only printed. The service stays connected, but
                        // no revocation results reach clients until registerListener registers the
                        // listener again.
                        try {
                            if (mAcmsService != null) {
                                mAcmsService.registerListener(mAcmsListener);
                            }

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Clears the proxy and detaches the listener from this manager. From now
                        // on, forwarding calls log "Acms Service is null" instead of failing.
                        mAcmsService = null;

                        if (mAcmsListener != null) {
                            mAcmsListener.clearDrabefenMgr();
                        }
                        mAcmsListener = null;
                    }
                };
            }
        }

        // Explicit component intent; its action names the IAcmsManager interface. BIND_AUTO_CREATE
        // starts the service if it is not running.
        Intent bindintent = new Intent(mContext, AcmsService.class);
        bindintent.setAction("com.samsung.android.drabefen.acms.api.IAcmsManager");
        mContext.bindService(bindintent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Schedule the check for eligible apps, reusing the bind intent
        try {
            // The same Intent object is given the scheduling action and sent as job work. An
            // IllegalArgumentException from enqueueWork is caught and has no further effect.
            bindintent.setAction("com.samsung.android.drabefen.acms.schedulealram");
            JobIntentService.enqueueWork(mContext, AcmsJobIntentService.class, JOB_ID, bindintent);
        } catch (IllegalArgumentException e) {
            e.getStackTrace();
        }
    }

    public boolean isApplicationSelected(String packageName) {
        AcsLog.d(TAG, "Enter isApplicationSelected ");
        boolean applicationShowStatus = mMlUtil.getApplicationShowValue(packageName);

        AcsLog.d(TAG, "Exit isApplicationSelected ");
        return applicationShowStatus;
    }

    /**
     * Locked because a RemoteCallbackList broadcast cannot be nested. Every beginBroadcast must be
     * paired with finishBroadcast, which releases the snapshot of callbacks.
     */
    public void notifyMLConnected() {
        synchronized (this) {
            if (mClientListener != null) {

                final int len = mClientListener.beginBroadcast();
                AcsLog.d(TAG, "DrabeFenManager.onConnected():length" + len);
                // Each client is called in turn. A RemoteException from one client is printed and
                // the loop moves on to the next.
                for (int i = 0; i < len; i++) {
                    try {
                        mClientListener.getBroadcastItem(i).onConnected();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mClientListener.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern, but this one catches every Exception, so an unexpected failure in
     * one client cannot skip the others.
     */
    public void notifyMLError(int errorCode) {
        synchronized (this) {
            if (mClientListener != null) {

                final int len = mClientListener.beginBroadcast();
                AcsLog.d(TAG, "DrabeFenManager.onError():length" + len);
                for (int i = 0; i < len; i++) {
                    try {
                        mClientListener.getBroadcastItem(i).onError(errorCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mClientListener.finishBroadcast();
            }
        }
    }

    /**
     * Called from AcmsListener with the ACMS result. It passes the package and result unchanged to
     * every registered client.
     */
    public void notifyResult(String packageName, int result) {
        synchronized (this) {
            if (mClientListener != null) {

                final int len = mClientListener.beginBroadcast();
                AcsLog.d(TAG, "DrabeFenManager.notifyRevocationCheckResult():length" + len);
                for (int i = 0; i < len; i++) {
                    try {
                        mClientListener.getBroadcastItem(i)
                                .notifyRevocationCheckResult(packageName,
                                        result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mClientListener.finishBroadcast();
            }
        }
    }

    @Override
    public void notifySetupWizardFinished() {
        AcsLog.d(TAG, "notifySetupWizardFInished");
        CarmodeInstallEventBus.getInstance().post(
                CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.SETUPWIZARD_FINISHED);
    }

    /**
     * Same broadcast pattern as notifyMLConnected, but it delivers onDisconnected.
     */
    public void notiyMLDisconnected() {
        synchronized (this) {
            if (mClientListener != null) {

                final int len = mClientListener.beginBroadcast();
                AcsLog.d(TAG, "DrabeFenManager.onDisconnected():length" + len);
                for (int i = 0; i < len; i++) {
                    try {
                        mClientListener.getBroadcastItem(i).onDisconnected();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mClientListener.finishBroadcast();
            }
        }
    }

    @Override
    public void performRevocation() throws RemoteException {
        AcsLog.d(TAG, "Enter performRevocation ");
        int uid = Binder.getCallingUid();
        PackageManager pm = mContext.getPackageManager();
        String packName = pm.getNameForUid(uid);

        if (!(uid == 1001
                || (uid == 1000)
                || SYSTEM_UID_NAME.equals(packName))) {
            throw new SecurityException("caller Uid= " + uid + " is not allowed to access this API");
        }
        // A local copy of the proxy, so a concurrent disconnect cannot null it between the check
        // and the call. Without a connection, the call is logged and dropped.
        IAcmsManager acmsService = mAcmsService;
        if (acmsService != null) {
            acmsService.performRevocation();
        } else {
            AcsLog.d(TAG, "Acms Service is null");
        }
        AcsLog.d(TAG, "Exit performRevocation ");

    }

    @Override
    public void performRevocationCheck(String packageName) throws RemoteException {
        AcsLog.d(TAG, "Enter performRevocationCheck ");
        int uid = Binder.getCallingUid();
        PackageManager pm = mContext.getPackageManager();
        String packName = pm.getNameForUid(uid);

        if (!(uid == 1001
                || (uid == 1000)
                || SYSTEM_UID_NAME.equals(packName))) {
            throw new SecurityException("caller Uid= " + uid + " is not allowed to access this API");
        }
        // Same local-copy forwarding as performRevocation, passing the package name through.
        IAcmsManager acmsService = mAcmsService;
        if (acmsService != null) {
            acmsService.performRevocationCheck(packageName);
        } else {
            AcsLog.d(TAG, "Acms Service is null");
        }
        AcsLog.d(TAG, "Exit performRevocationCheck ");
    }

    /**
     * This function reads the USB file and verifies whether it supports DrabeFen over Network
     * feature - USB Network Control Model (NCM). If the USB sysfs node contains
     * "major 1 minor", the API returns true and NCM are supported
     *
     * @return true - if NCM is supported. false - if not supported
     */
    @Override
    public boolean readTerminalVersion() {
        boolean bNcmReady = false;
        AcsLog.d(TAG, "readTerminalVersion - Enter");

        int uid = Binder.getCallingUid();
        PackageManager pm = mContext.getPackageManager();
        String packName = pm.getNameForUid(uid);

        if (!(uid == 1001
                || (uid == 1000)
                || SYSTEM_UID_NAME.equals(packName))) {
            throw new SecurityException("caller Uid= " + uid + " is not allowed to access this API");
        }

        // Both handles are kept outside the try so the finally block can close them whatever path
        // the method takes.
        FileInputStream usbFileInputStream = null;
        BufferedReader buffer = null;
        try {
            String line = null;
            usbFileInputStream = new FileInputStream(TERMINAL_VERSION_FILE_PATH);
            buffer = new BufferedReader(new InputStreamReader(usbFileInputStream, "UTF-8"));
            // Only the first line of the node is examined; any later lines are ignored.
            line = buffer.readLine();
            AcsLog.d(TAG, "readTerminalVersion usb file content is  " + line);
            if (line != null) {
                StringTokenizer st = new StringTokenizer(line, " ");
                while (st.hasMoreElements()) {
                    // Each loop pass takes tokens in sequence, and the && chain stops at the first
                    // mismatch. For "major 1 minor 0", the first pass matches all three tokens and
                    // sets the flag, and the next pass reads "0". Tokens used up in a failed match
                    // are not looked at again, so "major major 1 minor" leaves the flag false.
                    if (("major".equals(st.nextToken())) && st.hasMoreTokens()
                            && ("1".equals(st.nextToken())) && st.hasMoreTokens()
                            && ("minor".equals(st.nextToken()))) {
                        bNcmReady = true;
                    }
                }
            } else {
                // An empty node gives null here and returns false; the finally block still closes
                // both handles.
                return false;
            }
        } catch (FileNotFoundException e) {
            AcsLog.d(TAG, "readTerminalVersion FileNotFoundException for not opening usb file" + e);
            e.printStackTrace();
        } catch (IOException e) {
            AcsLog.d(TAG, "readTerminalVersion IOException for not opening usb file" + e);
            e.printStackTrace();
        } finally {

            try {
                if (usbFileInputStream != null) {
                    usbFileInputStream.close();
                }
            } catch (IOException ex) {
                AcsLog.d(TAG, "readTerminalVersion file close exception: " + ex);
            }

            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException ex) {
                AcsLog.d(TAG, "readTerminalVersion file close exception: " + ex);
            }
        }
        AcsLog.d(TAG, "readTerminalVersion Exit ,bNcmReady-  " + bNcmReady);
        return bNcmReady;
    }

    @Override
    public void registerLauncherEventListener(ILauncherEventListener listener) {
        AcsLog.e(TAG, "registerLauncherEventListener");
        PackageManager pm = mContext.getPackageManager();
        int uid = Binder.getCallingUid();
        try {
            // The caller must run under the uid of one of two specific packages. The first
            // getPackageUid throws NameNotFoundException when its package is not installed, so the
            // second comparison never runs and the method logs and returns without registering.
            if ((Binder.getCallingUid() == pm.getPackageUid("com.sec.android.automotive.drivelink", 0)) ||
                    (Binder.getCallingUid() == pm.getPackageUid("com.samsung.android.app.secctstestapp", 0))) {
            } else {
                throw new SecurityException(
                        "caller Uid= " + uid + "is not permitted to use this APIs");
            }
            // Registration needs the CommonAPIService singleton. Without it the listener is only
            // logged and not kept anywhere.
            if (CommonAPIService.getCommonAPIService() != null) {
                CommonAPIService.getCommonAPIService().registerCarmodeListener(listener);

            } else {
                AcsLog.e(TAG, "Commonapi service is not exists");
            }

        } catch (PackageManager.NameNotFoundException e) {
            AcsLog.e(TAG, "could not find uid for carmode, may not installed carmode");
        }
    }

    @Override
    public void registerListener(IDrabefenListener listener) throws RemoteException {

        AcsLog.d(TAG, "Enter DrabeFenManager.registerListener()");

        // The lock orders registration with the broadcasts, so a listener is never added during a
        // beginBroadcast/finishBroadcast pair.
        synchronized (this) {
            int uid = Binder.getCallingUid();
            PackageManager pm = mContext.getPackageManager();
            String packName = pm.getNameForUid(uid);
            if (!(uid == 1001
                    || (uid == 1000)
                    || SYSTEM_UID_NAME.equals(packName))) {
                throw new SecurityException(
                        "caller Uid= " + uid + " is not allowed to access this API");
            }
            IAcmsManager acmsService = mAcmsService;
            if (acmsService != null) {
                // Registers the shared ACMS listener again on every client registration. This
                // restores result delivery after a failed registration in onServiceConnected.
                acmsService.registerListener(mAcmsListener);
            }
            mClientListener.register(listener);
            AcsLog.d(TAG, "DrabeFenManager.resgisterListener() exit");

        }
    }

    /**
     * Stores the caller's list objects as they are, with no copy, so later changes to those lists
     * affect getApplicationElements directly. Passing null for either list turns the filter off.
     */
    public void setAllowedAppList(ArrayList<String> allowedRestrictedAppList,
                                  ArrayList<String> allowedNonRestrictedAppList) {
        mAllowedRestrictedAppList = allowedRestrictedAppList;
        mAllowedNonRestrictedAppList = allowedNonRestrictedAppList;
    }

    @Override
    public void setDevMode(boolean devMode) throws RemoteException {
        AcsLog.d(TAG, "Enter setDevMode ");
        int uid = Binder.getCallingUid();
        PackageManager pm = mContext.getPackageManager();
        String packName = pm.getNameForUid(uid);

        if (!(uid == 1001
                || (uid == 1000)
                || SYSTEM_UID_NAME.equals(packName))) {
            throw new SecurityException("caller Uid= " + uid + " is not allowed to access this API");
        }
        // Forwarded to ACMS only while it is connected; otherwise the request is logged and lost.
        IAcmsManager acmsService = mAcmsService;
        if (acmsService != null) {
            acmsService.setDevMode(devMode);
        } else {
            AcsLog.d(TAG, "Acms Service is null");
        }
    }

    /**
     * commit writes synchronously. Its boolean result is ignored, so a failed write goes
     * unreported, and getPolicy would then still return the earlier value or the default 1.
     */
    public void setPolicy(int policy) {
        AcsLog.d(TAG, "Enter setPolicy :" + policy);
        SharedPreferences preference =
                mContext.getSharedPreferences("PreferencePolicy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("policy", policy);
        editor.commit();
        AcsLog.d(TAG, "Exit setPolicy ");
    }

    /**
     * No caller check. It returns mMlUtil's save result unchanged.
     */
    public boolean setSelectedAppList(List<String> applications) {
        AcsLog.d(TAG, "Enter setSelectedAppList ");
        boolean bSave = mMlUtil.setSelectedApps(applications);
        AcsLog.d(TAG, "Exit setSelectedAppList ");

        return bSave;
    }

    @Override
    public void switchToCarUI() {
        AcsLog.d(TAG, "switchToCarUI");
        if (CommonAPIService.getCommonAPIService() != null) {
            CommonAPIService.getCommonAPIService().setUibcSwitchToNativeUI();

        }
    }

    /**
     * Besides removing the client, this unregisters the shared ACMS listener on every call, even
     * while other clients remain registered. The next registerListener registers it again.
     */
    @Override
    public void unRegisterListener(IDrabefenListener listener) throws RemoteException {
        AcsLog.d(TAG, "Enter DrabeFenManager.unRegisterListener()");
        synchronized (this) {
            int uid = Binder.getCallingUid();
            PackageManager pm = mContext.getPackageManager();
            String packName = pm.getNameForUid(uid);
            if (!(uid == 1001
                    || (uid == 1000)
                    || SYSTEM_UID_NAME.equals(packName))) {
                throw new SecurityException(
                        "caller Uid= " + uid + " is not allowed to access this API");
            }

            IAcmsManager acmsService = mAcmsService;
            if (acmsService != null) {
                acmsService.unRegisterListener(mAcmsListener);
            }
            mClientListener.unregister(listener);
            AcsLog.d(TAG, "DrabeFenManager.unRegisterListener() exit");

        }
    }

    @Override
    public void unregisterLauncherEventListener(ILauncherEventListener listener) {
        if (CommonAPIService.getCommonAPIService() != null) {
            CommonAPIService.getCommonAPIService().unregisterCarmodeListener(listener);
        } else {
            AcsLog.e(TAG, "something went wrong");
        }
    }

    /**
     * Update the USB sysnode and fill the value
     *
     * @param bNcmReady true writes "1", false writes "0"
     */
    @Override
    public void writeTerminalVersion(boolean bNcmReady) {
        AcsLog.d(TAG, "writeTerminalVersion - Enter");

        int uid = Binder.getCallingUid();
        PackageManager pm = mContext.getPackageManager();
        String packName = pm.getNameForUid(uid);

        if (!(uid == 1001
                || (uid == 1000)
                || SYSTEM_UID_NAME.equals(packName))) {
            throw new SecurityException("caller Uid= " + uid + " is not allowed to access this API");
        }

        PrintWriter wrtie = null;
        try {
            File file = new File(TERMINAL_VERSION_FILE_PATH);
            // Creates the node when it is missing and logs whether createNewFile made it.
            if (!file.exists()) {
                AcsLog.d(TAG, (file.createNewFile() ? "New file created"
                        : "File already exist. Hence, not created"));
            }
            // PrintWriter truncates the file, then writes "1" or "0" followed by a line separator.
            wrtie = new PrintWriter(TERMINAL_VERSION_FILE_PATH, "UTF-8");
            wrtie.println((bNcmReady) ? "1" : "0");
            AcsLog.d(TAG, "Updated successfully");
        } catch (IOException e) {
            e.printStackTrace();
            AcsLog.d(TAG, "Could not update file content: " + e);
        }

        // Closing happens after the catch, so the writer is also released when the write itself
        // reported an error.
        if (wrtie != null) {
            wrtie.close();
        }
        AcsLog.d(TAG, "writeTerminalVersion - exit");
    }

    /**
     * A static nested class holding only a weak reference, so the binder stub kept alive by ACMS
     * does not keep the manager alive.
     */
    private static class AcmsListener extends IAcmsListener.Stub {
        public final WeakReference<DrabeFenManager> mDrabefenMgrRef;

        public AcmsListener(DrabeFenManager drabefenManager) {
            mDrabefenMgrRef = new WeakReference<DrabeFenManager>(drabefenManager);
        }

        /**
         * After this, get() returns null and every later callback becomes a no-op.
         */
        public void clearDrabefenMgr() {
            mDrabefenMgrRef.clear();
        }

        @Override
        public void notifyRevocationCheckResult(String packageName, int result) {
            AcsLog.d(TAG, "AcmsListener.notifyRevocationCheckResult():result" + result);
            // Null when deinit or a disconnect has cleared the reference, or when the manager has
            // been collected; in those cases the result is dropped.
            DrabeFenManager drabefenMgr = mDrabefenMgrRef.get();
            if (drabefenMgr == null) {
                return;
            }
            drabefenMgr.notifyResult(packageName, result);
        }
    }

}
