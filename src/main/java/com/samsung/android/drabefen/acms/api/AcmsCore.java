/*
 * Queues app install, removal and connectivity events onto one background thread, where they drive
 * certificate and revocation checks for apps. getAcmsCore creates the single shared instance: its
 * constructor starts the handler thread and loads the whitelist, and init then posts message 1,
 * which creates the certificate manager that later messages use. Callers post events with
 * postToAcmsCoreHandler, each carrying a package name or an empty string. Each accepted post
 * raises a counter on the service monitor, which handleMessage lowers after the message has run. A
 * WiFi receiver registered during revocation checks later posts another pass, and deinit stops the
 * thread and releases everything in order.
 */
package com.samsung.android.drabefen.acms.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.manager.AcmsCertificateMngr;
import com.samsung.android.drabefen.acms.manager.AcmsRevocationMngr;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntryInterface;
import com.samsung.android.drabefen.acms.provider.MlConnectTimeEntryInterface;
import com.samsung.android.drabefen.acms.provider.OcspResponseEntry;
import com.samsung.android.drabefen.acms.provider.OcspResponseEntryInterface;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;
import com.samsung.android.drabefen.acms.utils.AppIdGenerator;
import com.samsung.android.drabefen.acms.utils.WhitelistManager;
import com.samsung.android.drabefen.acms.utils.WhitelistManager.WhiteListProperty;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/***
 * AcmsCore class provides the handler for all incoming request
 */
public class AcmsCore {
	/**
	 * Shared instance built by getAcmsCore; deinit sets it back to null so the next getAcmsCore
	 * call builds a fresh one.
	 */
	public static AcmsCore sAcmsCore = null;
	public static final String TAG = "AcmsCore";
	public Context mApplicationContext = null;
	public Handler mAcmsHandler = null;
	public AcmsCertificateMngr mCertificateMngr = null;
	/**
	 * Keys are package names; checkForWhiteListedApps compares each property's status with
	 * "allowed" and "blocked".
	 */
	public HashMap<String, WhiteListProperty> mCloudWhiteList = null;
	/**
	 * Passed to the certificate manager as the file path for every whitelisted app, both on
	 * install and during full scans.
	 */
	public static String mCertFile = "selfsign_dev.crt";
	public Looper looper = null;
	public WifiManager mWiFiMngr = null;
	/**
	 * Non-null only while a WiFi receiver is registered; registerWiFiReceiver returns early when
	 * it is set, so at most one is registered.
	 */
	public BroadcastReceiver mDataEventReceiver = null;
	/**
	 * Creation happens under the class lock, so concurrent first calls build one instance. Only
	 * the first call's context is used; later calls return the existing instance and ignore their
	 * argument.
	 */
	public static AcmsCore getAcmsCore(Context applicationContext) {
		AcmsLog.d(TAG, "AcmsCore.getAcmsCore() - Enter");
		synchronized (AcmsCore.class) {
			if (null == sAcmsCore) {
				sAcmsCore = new AcmsCore(applicationContext);
			}
		}

		return sAcmsCore;
	}

	public AcmsCore(Context applicationContext) {
		AcmsLog.d(TAG,"AcmsCore");
		this.mApplicationContext = applicationContext;
		HandlerThread handlerThread = new HandlerThread("AcmsHandlerThread");
		startThread(handlerThread);

		// getLooper blocks until the started thread has prepared its looper, and returns null if
		// that thread is not alive, which leaves mAcmsHandler null.
		looper = handlerThread.getLooper();
		if (looper != null) {
			this.mAcmsHandler = new AcmsHandler(looper);
		}
		// The whitelist is read once here. Install events and full scans use this copy; without
		// the policy provider it is empty.
		mCloudWhiteList = WhitelistManager.getWhiteList(applicationContext);
		if (mCloudWhiteList == null) {
			mCloudWhiteList = new HashMap<String, WhiteListProperty>();
		}
	}

	private void startThread(HandlerThread looper) {
		looper.start();

	}

	/**
	 * AcmsHandler class provides the handler for all incoming request
	 */
	private class AcmsHandler extends Handler {
		public static final String IS_ALLAPPS_CHECKED = "IsAllAppsChecked";
		public static final String IS_CONNECTED_PREF = "IsConnectedPref";
		public static final String IS_ZEROQUERY = "isZeroQuery";
		public static final String IS_PRELOADCHECKED = "IsPreloadChecked";

		private AcmsHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs only when a stored OCSP entry exists and its query period is 0. Each app with
		 * certificates in the keystore goes one of two ways. Example: with no data network, a
		 * certified development app is set uncertified in STATE_OCSPCERT_IN_QUERY_PERIOD, the
		 * state revocateForUnCertifiedApps later looks for. Any other app is posted for a pending
		 * OCSP query.
		 */
		private void checkAllAppsRevocation() {
			AcmsLog.d(TAG, "checkAllAppsRevocation: Enter ");
			OcspResponseEntryInterface ocspresponseEntryInterface = OcspResponseEntryInterface
					.getOcspResponseEntryInterface(mApplicationContext);
			OcspResponseEntry ocspresponseEntry = ocspresponseEntryInterface
					.getOcspresponseEntry();
			if (ocspresponseEntry != null) {
				long period = ocspresponseEntry.getQueryTimeperiod();
				if (period == 0) {
					AcmsLog.d(TAG,
							"Querry period is 0. Check revocation for all apps");
					AppEntryInterface appEntryInterface = AppEntryInterface
							.getAppEntryInterface(mApplicationContext);
					List<AppEntry> appsEntries = appEntryInterface
							.getAllApps();
					if (appsEntries != null) {
						AcmsLog.d(TAG,
								"checkAllAppsRevocation: No of Apps: "
										+ appsEntries.size());
						// getCerts returns null for apps with no keystore entry, and such apps are
						// skipped without any state change.
						for (AppEntry mAppsEntry : appsEntries) {
							X509Certificate[] certs = getCerts(mAppsEntry,
									mApplicationContext, mAppsEntry.getAppId());
							if (certs != null) {
								AcmsLog.d(TAG, "Checking Revocation for: "
										+ mAppsEntry.getPackageName());
								if (!AcmsUtil
										.isDataNetworkConnected(mApplicationContext)
										&& AcmsUtil
												.isDevelopmentApp(mAppsEntry
														.getType())
										&& mAppsEntry.isCertified()) {
									AcmsLog.d(TAG, "make dev app uncertified");

									mAppsEntry
											.setState(AppEntryInterface.State.STATE_OCSPCERT_IN_QUERY_PERIOD);
									mAppsEntry.setIsCertified(false);
									appEntryInterface
											.updateDevApps(mAppsEntry);

									// Several offline development apps can reach this in one pass,
									// but only the first call registers a receiver.
									registerWiFiReceiver(mApplicationContext);
									// the receiver posts another revocation
									// check for all apps once WiFi is enabled

								} else {
									AcmsRevocationMngr
											.getAcmsRevocationMngr(
													mApplicationContext)
											.postToMlCertifiedHandler(
													AppEntryInterface.State.STATE_OCSPCERT_QUERY_PENDING,
													mAppsEntry);
								}
							}
						}
					}
				}
			}
			AcmsLog.d(TAG, "checkAllAppsRevocation: Exit ");
		}

		@Override
		public void handleMessage(Message acmsQueueMessage) {
			boolean preLoad = false;
			switch (acmsQueueMessage.what) {

				// Messages 2, 5 and 9 call mCertificateMngr, so this message must be handled
				// first. init posts it, and the looper handles undelayed messages in the order
				// they were sent.
				case 1: {
					mCertificateMngr = AcmsCertificateMngr
							.getAcmsCertificateMngr(mApplicationContext);
					break;
				}
				case 2: {
					// check for preload
					AcmsLog.d(TAG, "AcmsCore: ACMS_APP_INSTALLED");

					// An app counts as preloaded only if it holds the DrabeFen access permission
					// and ships the self-signed certificate in its assets root.
					preLoad = isSelfSignedCertPresent((String) acmsQueueMessage.obj);
					// An app that passes the preload test and is already in the DB is treated as
					// an update: its old entry is removed before it is added again.
					if (preLoad) {
						// check if the app is already in DB (Update scenario)
						if (AppEntryInterface.getAppEntryInterface(
								mApplicationContext).isPkgNamePresent(
								(String) acmsQueueMessage.obj)) {
							AcmsLog.d(TAG,
									"AcmsCore: App Updated! Remove old version previously");
							// Remove old version of the updated app from DB
							mCertificateMngr
									.handleAppRemoved((String) acmsQueueMessage.obj);
							try {
								AcmsLog.d(TAG,
										"AcmsCore: App Updated! wait 3 seconds");
								// The sleep blocks the handler thread, so every other queued
								// message waits these 3 seconds too.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						mCertificateMngr
								.handleAppAdded((String) acmsQueueMessage.obj);
					} else if (mCloudWhiteList
							.containsKey((String) acmsQueueMessage.obj)
							&& !AppEntryInterface.getAppEntryInterface(
									mApplicationContext).isPkgNamePresent(
									(String) acmsQueueMessage.obj)) {
						AcmsLog.d(TAG, "AcmsUtil.APP_INSTALLED : whitelist app");
						mCertificateMngr.handleWhiteListedApp(
								(String) acmsQueueMessage.obj, mCertFile);
					} else {
						if (!AppEntryInterface.getAppEntryInterface(
								mApplicationContext).isPkgNamePresent(
								(String) acmsQueueMessage.obj)) {
							AcmsLog.d(TAG, "This is NOT a valid DrabeFen app");
						} else {
							AcmsLog.d(
									TAG,
									"Updated App does not have DrabeFen certificate! Remove App");
							// Remove old version of the updated app from DB
							mCertificateMngr
									.handleAppRemoved((String) acmsQueueMessage.obj);
						}
					}
					break;
				}
				case 5: {

					mCertificateMngr.handleAppRemoved((String) acmsQueueMessage.obj);
					break;
				}
				case 8: {
					AcmsLog.d(TAG, "DrabeFen Connected!");
					SharedPreferences sharedPref = mApplicationContext.
							getSharedPreferences(IS_CONNECTED_PREF, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();

					// The zero-query flag is read with a default of false, so a full revocation
					// pass happens only when something stored true. It is cleared after the pass
					// so the next connection does the lighter uncertified-app check.
					if(sharedPref.getBoolean(IS_ZEROQUERY, false)) {
						// Zero query pending. Check all apps.
						AcmsLog.d(TAG, "ZeroQuery received. Check all apps revocation.");
						checkAllAppsRevocation();
						editor.putBoolean(IS_ZEROQUERY, false);
						editor.commit();
					} else { // Regular connected scenario, check for uncertified apps
						AcmsLog.d(TAG, "checks for uncertified apps");
						revocateForUnCertifiedApps();
					}
					// The all-apps scan runs once per preference store: after it the flag is 1 and
					// later connections only check the stub package.
					if (sharedPref.getInt(IS_ALLAPPS_CHECKED, 0) == 0) {
						AcmsLog.d(TAG, "Checking all apps for the first time at the first connection");
						checkForAllInstalledApps();
						editor.putInt(IS_ALLAPPS_CHECKED, 1);
						editor.commit();
					} else {
						checkCarModeStubApp();
					}
					break;
				}
				case 11: {
					AcmsLog.d(TAG, "Data Connected! Check all apps revocation for ZeroQuery.");
					checkAllAppsRevocation();
					break;
				}
				case 12:{
					AcmsLog.d(TAG, "Checking all apps by settings");
					checkForAllInstalledApps();
					break;

				}
				// Does the same one-time full scan or stub check as message 8, then has the
				// certificate manager run its pending jobs and expired-app handling.
				case 9:{
					SharedPreferences sharedPref = mApplicationContext.
							getSharedPreferences(IS_CONNECTED_PREF, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();

					if (sharedPref.getInt(IS_ALLAPPS_CHECKED, 0) == 0){
						AcmsLog.d(TAG, "Checking all apps for the first time");
						checkForAllInstalledApps();
						editor.putInt(IS_ALLAPPS_CHECKED, 1);
						editor.commit();
					} else {
						checkCarModeStubApp();
					}
					mCertificateMngr.handlePendingJobs();
					mCertificateMngr.handleExpiredApps();
					break;
				}
			}
			// Runs after every message, including codes no case matches, so each counted post is
			// balanced.
			AcmsLog.d(TAG, "Decremented Counter Value : AcmsCoreHandler.handleMessage=>"+acmsQueueMessage.what);
			AcmsServiceMonitor acmssoncont = AcmsServiceMonitor
					.getAcmsSvcMonitor();
			if (acmssoncont != null) {
				acmssoncont.decrementSvcCounter();
			}
		}

		/**
		 * Returns true only if the package holds the access permission and its asset root lists
		 * the self-signed certificate file name. A missing package or an unreadable asset list
		 * returns false after logging.
		 */
		private boolean isSelfSignedCertPresent(String pkgName) {

			if (mApplicationContext
					.getPackageManager()
					.checkPermission("com.drabefen.android.service.ACCESS_PERMISSION", pkgName)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}

			Resources res = null;
			try {
				res = mApplicationContext.getPackageManager().
					getResourcesForApplication(pkgName);
				AssetManager am = res.getAssets();
				// list("") returns the names at the root of the package's assets, so a file kept
				// in a subfolder does not count.
				if (Arrays.asList(am.list("")).contains(
						AcmsUtil.SELF_SIGNED_CERT_FILENAME)) {
					AcmsLog.d(TAG, "Self sign certificate exist for pkgName : "
						+ pkgName);
					res.flushLayoutCache();
					res.finishPreloading();
					return true;
				} else {
					AcmsLog.d(TAG, "Self sign certificate does not exist for pkgName : "
							+ pkgName);
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// res is still null when the package lookup failed; otherwise the resources are
			// released the same way as on the success path.
			if(res != null) {
				res.flushLayoutCache();
				res.finishPreloading();
			}
			return false;
		}

		private void checkCarModeStubApp(){
			// Only a stub package not yet in the DB is considered; if it is installed it is added
			// directly, without the self-signed certificate test of message 2.
			if (!AppEntryInterface.getAppEntryInterface(mApplicationContext).isPkgNamePresent(
					"com.samsung.android.drivelink.stub"))
				try {
					if(mApplicationContext.getPackageManager()
							.getPackageInfo("com.samsung.android.drivelink.stub",PackageManager.GET_ACTIVITIES) != null){
						AcmsLog.d(TAG, "pkgName : "+"com.samsung.android.drivelink.stub"+"sending ACMS_APP_INSTALLED");
						mCertificateMngr.handleAppAdded("com.samsung.android.drivelink.stub");
		 				}
				} catch (NameNotFoundException e1) {
					AcmsLog.d(TAG, "CarMode Stub is not installed");
			}
		}

		// Posts an install event for every installed app that holds the
		// DrabeFen access permission, is not yet in the DB and ships a
		// self-signed certificate, then checks the whitelisted apps.
		private void checkForAllInstalledApps() {
			AcmsLog.d(TAG, "checkForAllInstalledApps Enter");
			PackageManager pm = mApplicationContext.getPackageManager();
			// Only packages holding the access permission are returned, so packages without it are
			// never posted here.
			List<PackageInfo> packInfo = pm.getPackagesHoldingPermissions(new String[] { "com.drabefen.android.service.ACCESS_PERMISSION" },
					PackageManager.GET_PERMISSIONS);
			AcmsLog.d(TAG, "The number of apps with Drabefen Access_Permission is " + packInfo.size());
			for (int ulApp = 0; ulApp < packInfo.size(); ulApp++){
				PackageInfo pkgInfo = packInfo.get(ulApp);
				// Packages sharing the system user id are skipped.
				if (!"android.uid.system".equals(pkgInfo.sharedUserId)) {
					if (!AppEntryInterface.getAppEntryInterface(mApplicationContext).isPkgNamePresent(
							pkgInfo.packageName)) {
						if (isSelfSignedCertPresent(pkgInfo.packageName)) {
							AcmsLog.d(TAG, "pkgName : "+pkgInfo.packageName +
									"sending ACMS_APP_INSTALLED");
							// Posting instead of calling directly sends each app through message
							// 2, which repeats the preload test. These messages run after the
							// current one finishes, because this code is already on the handler
							// thread.
							postToAcmsCoreHandler(pkgInfo.packageName,
									2);
						}
					}
				}
			}
			checkForWhiteListedApps(pm);
			AcmsLog.d(TAG, "checkForAllInstalledApps Exit");
		}

		/*
		 * Adds installed whitelisted apps that are allowed and not yet in the DB,
		 * and removes whitelisted apps in the DB that are blocked.
		 */
		private void checkForWhiteListedApps(PackageManager pm) {
			// Every whitelist key is checked, whether or not the package is installed.
			Iterator<String> it = mCloudWhiteList.keySet().iterator();
			while(it.hasNext()) {
				String pkgName = it.next();
				String filePath = "";
				try {
					// try to find the whitelist app is present in the device
					pm.getPackageInfo(pkgName, 0);
					WhiteListProperty whitelistedProperty = mCloudWhiteList.get(pkgName);
					if(!AppEntryInterface.getAppEntryInterface(mApplicationContext)
							.isPkgNamePresent(pkgName)) {
						if("allowed".equals(whitelistedProperty.status)) {
							filePath = mCertFile;
							mCertificateMngr.handleWhiteListedApp(pkgName, filePath);
							AcmsLog.d(TAG, "checkForWhiteListedApps : " + pm.getInstallerPackageName(pkgName));
						} else {
							AcmsLog.d(TAG, "WhiteListed app blocked:" + whitelistedProperty.status);
						}
					} else if("blocked".equals(whitelistedProperty.status)){
						AppEntryInterface appEntryInterface =
								AppEntryInterface.getAppEntryInterface(mApplicationContext);
						String appId = AppIdGenerator.calculateAppIdWhiteListedApp(pkgName);
						AcmsLog.d(TAG, "Remove blocked whitelisted app:" + appId);
						if (!AcmsCertificateMngr.getAcmsCertificateMngr(mApplicationContext)
								.deleteFromKeyStore(appId)) {
							AcmsLog.d(TAG, appId + " entry not found in keystore ");
						}
						// The DB entry is deleted even when the keystore had no entry for this app
						// id.
						appEntryInterface.deleteCertificate(appId);
					}
				} catch (NameNotFoundException e) {
					AcmsLog.e(TAG, "Package not installed:" + pkgName);
				}
			}
		}

		/**
		 * Goes through all uncertified apps: development apps in their query
		 * period get a revocation check, other apps that are neither revoked
		 * nor non-certified get their certificate fetched again.
		 */
		private void revocateForUnCertifiedApps() {
			AcmsLog.d(TAG, "revocateForUnCertifiedApps");
			AppEntryInterface appEntryInterface = AppEntryInterface
					.getAppEntryInterface(mApplicationContext);
			List<AppEntry> appsEntries = appEntryInterface
					.getAllApps();
			if (appsEntries == null) {
				AcmsLog.e(TAG, "appsEntries are null! pass revocate apps");
				return;
			}
			// Certified apps are skipped. Uncertified apps are handled by state: development apps
			// in the query period get a revocation check, revoked and non-certified ones are left
			// alone, and all others are queued for a manual certificate fetch.
			for (int ulApp = 0; ulApp < appsEntries.size(); ulApp++) {
				AppEntry appsEntry = appsEntries.get(ulApp);
				AcmsLog.d(TAG, appsEntry.getPackageName());
				AcmsLog.d(TAG, "isCertified : " + appsEntry.isCertified());
				if (!appsEntry.isCertified()) {
					if (AcmsUtil.isDevelopmentApp(appsEntry.getType()) &&
							appsEntry.getState() ==
							AppEntryInterface.State.STATE_OCSPCERT_IN_QUERY_PERIOD) {
						// DEV App
						AcmsLog.d(TAG, "performRevocationCheck(pkgname): " +
							"- Dev App OCSP Revocation Check");

						// The revocation manager is given a one-element list here, while
						// checkAllAppsRevocation passes a single entry.
						List<AppEntry> aAppEntry = new ArrayList<AppEntry>();
						aAppEntry.add(appsEntry);

						AcmsRevocationMngr.getAcmsRevocationMngr(
								mApplicationContext)
							.postToMlCertifiedHandler(
								AppEntryInterface.State.STATE_REVOCATION_CHECK,
								aAppEntry);
					} else {
						if (appsEntry.getState() ==
								AppEntryInterface.State.STATE_OCSPCERT_REVOKED ||
								appsEntry.getState() ==
								AppEntryInterface.State.STATE_APPCERT_NON_CERTIFIED) {
							// revoked and non-certified apps are left as they are
						} else {
							AcmsLog.d(TAG, "performRevocationCheck(pkgname): " +
									"- Updating Certificate ");
							AcmsCertificateMngr.getAcmsCertificateMngr(mApplicationContext)
								.postToMlAwareHandler(
										AppEntryInterface.State.STATE_APPCERT_FETCH_PENDING_MANUAL,
										appsEntry);
						}
					}
				}
			}
		}

		/**
		 * A development app's certificates are stored under its developer id, found from the app
		 * id; any other app's are stored under the app id itself. The result is whatever the
		 * keystore returns for that key.
		 */
		private X509Certificate[] getCerts(AppEntry appEntry,
				Context applicationContext, String appId) {

			X509Certificate[] certs = null;
			if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
				// DEV App

					String devId = DevIdCertEntryInterface
							.getDevIdCertEntryInterface(applicationContext)
							.getDevIdforAppId(appId);

					certs = AcmsCertificateMngr
							.getAcmsCertificateMngr(applicationContext)
							.getFromKeyStore(devId);
				} else {
					// Other apps
					certs = AcmsCertificateMngr
							.getAcmsCertificateMngr(applicationContext)
							.getFromKeyStore(appId);
				}
			return certs;
		}
	}

	/**
	 * Posts message 1 to create the certificate manager; if the constructor could not build a
	 * handler, nothing is posted.
	 */
	public void init() {
		AcmsLog.d(TAG,"init");

		if (mAcmsHandler == null) {
			AcmsLog.d(TAG,"mAcmsHandler is null");
		} else {
			AcmsLog.d(TAG,"Looper handler is not null");
			postToAcmsCoreHandler("", 1);
		}

	}

	public void deinit() {
		AcmsLog.d(TAG, "AcmsCore: inside DeInit");
		if (mAcmsHandler != null) {
			AcmsLog.d(TAG,
						"AcmsCore: mAcmsHandler is not null and making it null");
			// Pending messages and runnables are dropped first, including a delayed WiFi check, so
			// none run during shutdown.
			mAcmsHandler.removeCallbacksAndMessages(null);
			if (looper != null) {
				looper.quit();
				// The message being handled finishes before mCertificateMngr is cleared below.
				try {
					// Waits for the handler thread to exit after quit, so no message is still
					// running when the certificate manager is cleaned up below.
					looper.getThread().join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mAcmsHandler = null;
		}
		if(mCertificateMngr != null) {
			mCertificateMngr.cleanUp();
			mCertificateMngr = null;
		}
		// A receiver still registered is removed here, which also releases its count on the
		// service monitor.
		if(mDataEventReceiver != null) {
			unregisterWiFiReceiver(mApplicationContext);
		}
		DevIdCertEntryInterface.getDevIdCertEntryInterface(
				mApplicationContext).cleanUp();
		MlConnectTimeEntryInterface.getMlConnectTimeEntryInterface(
				mApplicationContext).cleanUp();
		mApplicationContext = null;
		// Clearing the static instance lets a later getAcmsCore build a new core with a new
		// thread.
		sAcmsCore = null;
	}

	/**
	 * The package name travels as msg.obj; events without a package pass an empty string.
	 */
	public void postToAcmsCoreHandler(String pkgNAme,
			int eventCommandAsInt) {
		AcmsLog.d(TAG, "Post to AcmsCoreHandler");
		Message msg = mAcmsHandler.obtainMessage();
		msg.what = eventCommandAsInt;
		msg.obj = pkgNAme;
		// The counter goes up only when the message was queued, matching the single decrement at
		// the end of handleMessage.
		if ( mAcmsHandler.sendMessage(msg)) {
			AcmsServiceMonitor acmssoncont = AcmsServiceMonitor
					.getAcmsSvcMonitor();
			acmssoncont.incrementSvcCounter();
			AcmsLog.d(TAG,
				"Incremented Counter Value: postToAcmsCoreHandler =>"+eventCommandAsInt);
		}
	}

	private void unregisterWiFiReceiver(Context context) {
		AcmsLog.d(TAG, "UNregisterWiFiReceiver enter");
		if(mDataEventReceiver != null) {
			// The receiver is unregistered only if one was registered, and its count on the
			// service monitor is released. Both fields are cleared afterwards.
			context.unregisterReceiver(mDataEventReceiver);
			// Balances the increment made in registerWiFiReceiver.
			AcmsServiceMonitor.getAcmsSvcMonitor().decrementSvcCounter();
		}
		mDataEventReceiver = null;
		mWiFiMngr = null;
		AcmsLog.d(TAG, "UNregisterWiFiReceiver exit");
	}

	private void registerWiFiReceiver(Context context) {
		AcmsLog.d(TAG, "registerWiFiReceiver enter");
		// One receiver serves every app waiting for WiFi.
		if (mDataEventReceiver != null) {
			return;
		}
		// Only WiFi state changes are received, and onReceive then checks whether WiFi is enabled.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mDataEventReceiver = new DataEventReceiver();
		context.registerReceiver(mDataEventReceiver, mIntentFilter);
		AcmsServiceMonitor acmssoncont =
				AcmsServiceMonitor.getAcmsSvcMonitor();
		// While registered, the receiver holds one count on the service monitor until it is
		// unregistered.
		acmssoncont.incrementSvcCounter();
		AcmsLog.d(TAG,	"Incremented Counter Value: postToAcmsCoreHandler");
		AcmsLog.d(TAG, "registerWiFiReceiver exit");
	}

	private class DataEventReceiver extends BroadcastReceiver {
		// Set once this receiver has posted its check; later broadcasts to it are ignored.
		private boolean mFired = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each new receiver starts unfired, so a later registerWiFiReceiver gets a fresh
			// receiver that can post again.
			if (mFired) {
				return;
			}
			mWiFiMngr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			AcmsLog.d(TAG,
					"DataEventReceiver onReceive - " + intent.getAction());

			// Message 11 is posted 30 seconds after WiFi is reported enabled, from the ACMS
			// thread rather than by waiting here on the main thread. The receiver is then
			// unregistered, which releases its count on the service monitor. Disabled WiFi
			// states are ignored.
			if (mWiFiMngr.isWifiEnabled()) {
				AcmsLog.d(TAG, "DataEventReceiver onReceive - wifi is enabled!");
				AcmsLog.d(TAG, "Data Connected! wait 30 seconds");
				final AcmsCore core = AcmsCore.getAcmsCore(context);
				mFired = true;
				// The runnable runs on the ACMS handler thread. Because it is posted as a
				// runnable, it never reaches handleMessage or its counter decrement, but the
				// message it posts is counted.
				mAcmsHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						core.postToAcmsCoreHandler("",
								11);
						unregisterWiFiReceiver(mApplicationContext);
					}
				}, 30000);
			}
		}

	}
}
