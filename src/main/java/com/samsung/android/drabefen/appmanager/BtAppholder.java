/*
 * Presents Bluetooth A2DP and HFP audio to an app manager as two launchable apps, keeps their
 * status current from live connections, and drives pairing and connection with a single client
 * device. init reads preferences, gets the default adapter, registers a pairing receiver, turns
 * the adapter on, builds the two profile managers and both app records, stores those records in
 * the app database and registers with the app manager. Once a client profile supplies the client
 * MAC, BluetoothIntentReceiver is registered and turns broadcasts into messages on mHandler. That
 * handler runs on the main looper and calls handleStateChange or handleDeviceFound, which end in
 * startAppWhenAdapterOn to pair or connect the client. The static mTmClientMac, the running flags
 * and mHandler are shared across these paths, and deinit must come last because it nulls the
 * handler, adapter and managers.
 */
package com.samsung.android.drabefen.appmanager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.upnpdevice.ClientprofileNode;
import com.samsung.android.drabefen.upnpdevice.IClientProfileSetListener;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.AppDbInterface;
import com.samsung.android.drabefen.util.TmsDbInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts both as the app holder the manager queries and as the listener that is told when a client
 * profile arrives.
 */
public class BtAppholder implements IAppsHolderInterface, IClientProfileSetListener {
	
	public static final String LOG_TAG = "TMSBtAppholder";
	public static final String TM_BLUETOOTH_HOLDERNAME = "BtAppHolder";

	public final String TM_BLUETOOTH_FORMAT = null;
	public final static String TM_BLUETOOTH_PROTOID_A2DP = "BTA2DP";
	public final static String TM_BLUETOOTH_PROTOID_HFP = "BTHFP";
	public final static String TM_BLUETOOTH_DIRECTION_BI = "bi";
	public final static String TM_BLUETOOTH_DIRECTION_OUT = "out";

	public final static String TM_BLUETOOTH_RESOURCE_STATUS_BUSY = "busy";
	public final static String TM_BLUETOOTH_RESOURCE_STATUS_FREE = "free";
	public final static String TM_BLUETOOTH_RESOURCE_STATUS_NA = "NA";

	/**
	 * Written to mAudioInfoContentCategory of the HFP and A2DP records respectively.
	 */
	public final static int TM_APP_BT_HFP_CONTENT_CATEGORY = (int) 0x01;
	public final static int TM_APP_BT_A2DP_CONTENT_CATEGORY = (int) 0x02;

	public static final int TM_TRUST_LEVEL = (int)0x80;

	/**
	 * Fixed values returned by the static getters getHfpRfCommChannel and getA2dpSeid; nothing
	 * here reads them from the stack.
	 */
	public static final int DEFAULT_S3_HFP_RFCOMM_CHANNEL = 10;
	public static final int DEFAULT_S3_A2DP_SEID = 1;
	/**
	 * Seconds; used both as the discoverable duration requested for a client-initiated connection
	 * and as the threshold in checkMakeDiscoverable.
	 */
	public static final int DEFAULT_DISCOVERABLE_PERIOD = 120;

	public IAppStatusListener mAppStatusChangeCb = null;
	public Map <String, TMSAppInfo> mAppInfoMap = null;
	public TMSAppInfo mAppInfoHfp = null;
	public TMSAppInfo mAppInfoA2dp = null;
	public String mAppNameHfp = null;
	public String mAppNameA2dp = null;
	public String mDescriptionA2dp = null;
	public String mDescriptionHfp = null;

	/**
	 * Message codes: TM_BLUETOOH_INITED goes to mExtListner, and the rest are handled by
	 * mHandler's switch.
	 */
	public static final int TM_BLUETOOH_INITED = 0;
	public static final int TM_EVENT_TMSERVER_MAC_SET = 3;
	public final static int TM_EVENT_STATE_CHANGE_DELAYED = 4;
	public final static int TM_EVENT_RESTART_ADAPTER = 6;
	public final static int TM_EVENT_CLIENT_PROFILE_SET = 7;
	public final static int TM_EVENT_STATE_CHANGE = 8;
	public final static int TM_EVENT_DEVICE_FOUND = 9;


	/**
	 * ACS state codes travel in arg1 of TM_EVENT_STATE_CHANGE; adapter, bond and profile states
	 * share one number range so handleStateChange can switch on a single int.
	 */
	public final static int ACS_ADAPTER_STATE_INVALID = 0;

	public final static int ACS_ADAPTER_STATE_ON = 1;
	public final static int ACS_ADAPTER_STATE_OFF = 3;

	public final static int ACS_ADAPTER_STATE_BOND_STATE_NONE	       = 9;
	public final static int ACS_ADAPTER_STATE_BOND_STATE_BONDING       = 10;
	public final static int ACS_ADAPTER_STATE_BOND_STATE_BONDED        = 11;

	public final static int ACS_ADAPTER_STATE_A2DP_CONNECTED      = 12;
	public final static int ACS_ADAPTER_STATE_A2DP_DISCONNECTED  = 13;

	public final static int ACS_ADAPTER_STATE_HFP_CONNECTED   = 14;
	public final static int ACS_ADAPTER_STATE_HFP_DISCONNECTED   = 15;




	/**
	 * Colon-separated, upper-case client address; SetTMClientMac writes it under lock, and it is
	 * null until a valid client profile arrives or after deinit.
	 */
	public static String mTmClientMac = null;
	/**
	 * True when the client profile says the client opens the link; the server then becomes
	 * discoverable instead of pairing or connecting, and getFlagStartConnection returns the
	 * negation.
	 */
	public boolean mFlagClientStartConnection = false;

	/**
	 * init clears it; while it stays false, each non-null setTMServerMac call sends
	 * TM_BLUETOOH_INITED to mExtListner.
	 */
	public boolean mFlagSelfMacFound = false;

	public BluetoothAdapter mBluetoothAdapter = null;

	public String mTmServerMac = null;
	/**
	 * When set, the next non-null server MAC turns the adapter off again and clears the flag.
	 */
	public boolean mFlagMacReadBtoff = false;
	/**
	 * Set only when turnOn itself enabled the adapter; turnOff refuses to disable an adapter this
	 * class did not switch on.
	 */
	public static boolean mFlagBluetoothOnbyTMApp;


	/**
	 * Loaded from the bt_OverridingEnable preference (default true); decides whether launching a
	 * profile may disconnect another device that holds it, and whether a held profile reports busy
	 * or NA.
	 */
	public boolean mOverridingEnable;

	/**
	 * Loaded from the bt_ConnectionInitateEnable preference (default true) and exposed through
	 * getFlagServerStartConnection.
	 */
	public static boolean mFlagServerStartConnection;


	/**
	 * Guards writes of mTmClientMac and the reads in getTMClientMac and getFlagStartConnection.
	 */
	public static final Object lock = new Object();

	/**
	 * mExtListner is an outside handler that receives TM_BLUETOOH_INITED; mHandler is the
	 * main-looper handler that serializes every Bluetooth event and is nulled by deInitAdapter.
	 */
	public Handler mExtListner = null;
	public Handler mHandler = null;

	/**
	 * HFP devices disconnected to make room for the client; reconnected once the client's HFP link
	 * drops.
	 */
	public List<BluetoothDevice> mOverridenHfpDeviceList;
	public boolean mAppIsRunningA2dp;
	public boolean mAppIsRunningHfp;

	/**
	 * Last state code passed to handleStateChange; reset to ACS_ADAPTER_STATE_INVALID on deinit.
	 */
	public int mCurAcsAdapterState;
	public Context mCntxt = null;
	public SelfMacAddressStorage mSelfMacAddressStorage;
	public TmsDbInfo mDdbInfo;
	public A2dpProfileManager mA2dpManager;
	public HeadsetProfileManager mHfpManager;
	public BluetoothIntentReceiver mReceiver;

	public BluetoothAutoReceiver mBlueAutoPairReceiver;

	/**
	 * Also records that mReceiver is registered: the first client profile sets it, and
	 * deInitAdapter unregisters only when it is true.
	 */
	public boolean mClientProfileSet;

	/**
	 * With a null context the constructor returns early, leaving storage, database info and the
	 * handler null, so init later returns false.
	 */
	public BtAppholder(Context context) {
		AcsLog.i(LOG_TAG, "Enter : BtAppholder");
		mCntxt = context;
		if (mCntxt == null) {
			AcsLog.e(LOG_TAG, "ERROR !!! No Context");
			return;
		}
		mSelfMacAddressStorage = new SelfMacAddressStorage(context);
		mDdbInfo = new TmsDbInfo();
		// Binding to the main looper means broadcasts and client-profile notifications are all
		// handled one at a time on the main thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case TM_EVENT_TMSERVER_MAC_SET:
					AcsLog.i(LOG_TAG, "handleMessage : TM_EVENT_TMSERVER_MAC_SET");
					break;
				// A delayed state change is handled exactly like an immediate one.
				case TM_EVENT_STATE_CHANGE_DELAYED:
					AcsLog.i(LOG_TAG, "handleMessage : TM_EVENT_STATE_CHANGE_DELAYED");
					//fall through
				case TM_EVENT_STATE_CHANGE:
					handleStateChange(msg.arg1, msg.obj);
					break;
				// Posted by handleStateChange one second after it turned the adapter off for lack
				// of any MAC; turns it on again unless something already did.
				case TM_EVENT_RESTART_ADAPTER:
					if (!isOn()) {
						turnOn();
					}
					break;
				case TM_EVENT_CLIENT_PROFILE_SET: {
					// A profile posted just before deinit finds the adapter released.
					if (mBluetoothAdapter == null) {
						break;
					}
					// SetTMClientMac ignores an address of the wrong length or format, so
					// mTmClientMac may keep its previous value.
					ClientprofileNode profileNode = (ClientprofileNode) msg.obj;
					mFlagClientStartConnection = profileNode.mBtStartConnection;
					SetTMClientMac(profileNode.mBdAddr);
					// The old flag is captured before it is set, so the broadcast receiver is
					// registered only for the first profile and repeated profiles do not register
					// it twice.
					boolean receiverRegistered = mClientProfileSet;
					mClientProfileSet = true;
					AcsLog.d(LOG_TAG, "set Client BT Params:" + mTmClientMac + "  "
							+ mFlagClientStartConnection);
					if (!receiverRegistered) {
						registerBtListner();
					}
					// Client initiates and adapter is on: stop any discovery and ask for
					// discoverable mode for DEFAULT_DISCOVERABLE_PERIOD seconds. Server initiates:
					// start discovery so ACTION_FOUND reports the client. A client-initiated
					// profile with the adapter off does neither.
					if (mFlagClientStartConnection && mBluetoothAdapter.isEnabled()) {
						AcsLog.d(LOG_TAG, "Client will initiate BT connection, make server discoverable");
						mBluetoothAdapter.cancelDiscovery();
						callBluetoothAdapterSetScanMode(mBluetoothAdapter,
								BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE,
								DEFAULT_DISCOVERABLE_PERIOD);
					} else if (!mFlagClientStartConnection && mBluetoothAdapter != null
							&& mBluetoothAdapter.startDiscovery()) {
						AcsLog.d(LOG_TAG, "Starting BLE discovery");
					}
					break;
				}
				case TM_EVENT_DEVICE_FOUND:
					handleDeviceFound((BluetoothDevice) msg.obj);
					break;
				default:
					AcsLog.i(LOG_TAG, "handleMessage : default");
					break;
				}
			}
		};
		AcsLog.i(LOG_TAG, "Exit : BtAppholder");
	}

	/**
	 * Returns the preference-backed static flag; reading it has no other effect.
	 */
	public boolean getFlagServerStartConnection() {
		AcsLog.i(LOG_TAG, "getFlagServerStartConnection = "
				+ mFlagServerStartConnection);
		return mFlagServerStartConnection;

	}

	public static void setFlagServerStartConnection(boolean flagStartConnection) {
		AcsLog.i(LOG_TAG, "setFlagServerStartConnection = "
				+ flagStartConnection);
		mFlagServerStartConnection = flagStartConnection;

	}

	/**
	 * True when the server side should pair and connect, that is when the client profile did not
	 * ask the client to start the connection.
	 */
	public boolean getFlagStartConnection() {
		AcsLog.i(LOG_TAG, "getFlagStartConnection = " + !mFlagClientStartConnection);
		
		synchronized(lock) {

		return !mFlagClientStartConnection;
		
		}

	}

	public static int getA2dpSeid() {
		AcsLog.i(LOG_TAG, "getA2dpSeid = " + DEFAULT_S3_A2DP_SEID);
		return DEFAULT_S3_A2DP_SEID;
	}

	public static int getHfpRfCommChannel() {
		AcsLog.i(LOG_TAG, "getHfpRfCommChannel = " + DEFAULT_S3_HFP_RFCOMM_CHANNEL);
		return DEFAULT_S3_HFP_RFCOMM_CHANNEL;
	}

	/**
	 * Set through setCommonApi; informCommonApi does nothing while it is null.
	 */
	public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

	/**
	 * Must run after construction with a context; it returns false if storage is missing or the
	 * device has no Bluetooth adapter.
	 */
	public boolean init(TMSAppManager appMgr, Context appContext) {
		AcsLog.d(LOG_TAG, "BtAppHolder.init enter");
		boolean retVal = true;

		if (mSelfMacAddressStorage == null || mDdbInfo == null) {
			AcsLog.e(LOG_TAG, "mSelfMacAddressStorage is null");
			return false;
		}

		// Preferences and names must be read before initAdapter and before the records are built,
		// because both use the override flag and the names.
		readPrefences();
		readAppNames();


		// Flags are reset so that a re-init after deinit starts with no running profiles and no
		// receiver considered registered.
		mFlagMacReadBtoff = false;
		mFlagSelfMacFound = false;

		mFlagBluetoothOnbyTMApp = false;
		mFlagClientStartConnection = false;
		mAppIsRunningA2dp = false;
		mAppIsRunningHfp = false;
		mClientProfileSet = false;

		retVal = initAdapter();
		if (!retVal) {
			AcsLog.e(LOG_TAG, "init Failed");
			return false;
		}

		// The display name also serves as package name and map key, so startApp and stopApp match
		// callers by these names.
		mAppInfoA2dp = new TMSAppInfo();
		mAppInfoHfp = new TMSAppInfo();
		mAppInfoA2dp.mPackageName = mAppNameA2dp;
		mAppInfoA2dp.mAppDisplayName = mAppNameA2dp;
		mAppInfoA2dp.mDescription = mDescriptionA2dp;
		mAppInfoHfp.mPackageName = mAppNameHfp;
		mAppInfoHfp.mAppDisplayName = mAppNameHfp;
		mAppInfoHfp.mDescription = mDescriptionHfp;

		mAppInfoA2dp.setRemotingInfo(TM_BLUETOOTH_PROTOID_A2DP,
				TM_BLUETOOTH_FORMAT, TM_BLUETOOTH_DIRECTION_OUT);
		mAppInfoA2dp.mAudioType = "application";
		mAppInfoA2dp.mAppCategory  = -1;
		mAppInfoA2dp.mTrustLevel  = -1;
		mAppInfoA2dp.mDisplayInfoContentCategory  = -1;
		mAppInfoA2dp.mDisplayInfoContentRules  = -1;
		mAppInfoA2dp.mDisplayInfoTustLevel  = -1;
		mAppInfoA2dp.mAudioInfoContentCategory  = TM_APP_BT_A2DP_CONTENT_CATEGORY;
		mAppInfoA2dp.mAudioInfoTustLevel  = TM_TRUST_LEVEL;

		mAppInfoHfp.setRemotingInfo(TM_BLUETOOTH_PROTOID_HFP,
				TM_BLUETOOTH_FORMAT, TM_BLUETOOTH_DIRECTION_BI);
		mAppInfoHfp.mAudioType = "phone";
		mAppInfoHfp.mAppCategory  = -1;
		mAppInfoHfp.mTrustLevel  = -1;
		mAppInfoHfp.mDisplayInfoContentCategory  = -1;
		mAppInfoHfp.mDisplayInfoContentRules  = -1;
		mAppInfoHfp.mDisplayInfoTustLevel  = -1;
		mAppInfoHfp.mAudioInfoContentCategory  = TM_APP_BT_HFP_CONTENT_CATEGORY;
		mAppInfoHfp.mAudioInfoTustLevel  = TM_TRUST_LEVEL;
		// The map must exist before fillAppStatus, which puts both records into it.
		if (mAppInfoMap == null) {
			mAppInfoMap = new HashMap<String, TMSAppInfo>();
		}

		// Statuses are filled before the database step, so both records are already in the map
		// with their default ids.
		fillAppStatus();

		int appId = -1;
		mDdbInfo.setPackageName(mAppInfoA2dp.mPackageName);
		mDdbInfo.setCategory(2);
		// insert returns -1 when the row cannot be added; the id is then looked up by package
		// name, and a lookup result of 0 leaves mAppId unassigned while the record stays in the
		// map from fillAppStatus.
		appId = (int) AppDbInterface.getAppDbInterface(appContext).insert(
				mDdbInfo);
		if (appId != -1) {
			mAppInfoA2dp.mAppId = appId;
			mAppInfoMap.put(mAppInfoA2dp.mPackageName, mAppInfoA2dp);
		} else {
			appId = AppDbInterface.getAppDbInterface(appContext)
			.getAppIdFromPackageName(mAppInfoA2dp.mPackageName);
			if (appId != 0) {
				mAppInfoA2dp.mAppId = appId;
				mAppInfoMap.put(mAppInfoA2dp.mPackageName, mAppInfoA2dp);
			}
		}

		// The same mDdbInfo object is reused for the HFP row after changing its package name.
		mDdbInfo.setPackageName(mAppInfoHfp.mPackageName);
		mDdbInfo.setCategory(2);
		appId = (int) AppDbInterface.getAppDbInterface(appContext).insert(
				mDdbInfo);

		if (appId == -1)
			AcsLog.e(LOG_TAG, "Error inserting into db package "
					+ mAppInfoA2dp.mPackageName);

		if (appId != -1) {
			mAppInfoHfp.mAppId = appId;
			mAppInfoMap.put(mAppInfoHfp.mPackageName, mAppInfoHfp);
		} else {
			appId = AppDbInterface.getAppDbInterface(appContext)
			.getAppIdFromPackageName(mAppInfoHfp.mPackageName);
			if (appId != 0) {
				mAppInfoHfp.mAppId = appId;
				mAppInfoMap.put(mAppInfoHfp.mPackageName, mAppInfoHfp);
			}
		}

		// Registration comes last so the manager only sees fully built records.
		appMgr.registerAppHolder(TM_BLUETOOTH_HOLDERNAME, this);
		AcsLog.d(LOG_TAG, "BtAppHolder.init exit");
		return retVal;
	}

	/**
	 * Refreshes both statuses from live connections and returns the holder's own map.
	 */
	public Map<String, TMSAppInfo> getAppList() {

		AcsLog.d(LOG_TAG, "BtAppHolder.getAppList enter");
		this.fillAppStatus();
		AcsLog.d(LOG_TAG, "BtAppHolder.getAppList exit");
		return mAppInfoMap;
	}
	/**
	 * Answers with the app status as a decimal string after a refresh, or null for a null or
	 * unknown package name.
	 */
	public String getAppStatus(String packageName) {

		if (packageName == null)
		{
			AcsLog.i(LOG_TAG, "getAppStatus(packageName == null)");
			return null;
		}
		this.fillAppStatus();

		if (mAppInfoMap.containsKey(packageName) == true) {
			AcsLog.i(LOG_TAG,
					"getAppStatus: packageName found returning status : "
							+ mAppInfoMap.get(packageName).mAppStatus);
			return String.valueOf(mAppInfoMap.get(packageName).mAppStatus);
		}
		AcsLog.i(LOG_TAG, "getAppStatus: packageName not found returning null ");
		return null;
	}

	/**
	 * Both checks run independently; a name matching neither profile returns false.
	 */
	public boolean startApp(String packageName) {
		AcsLog.d(LOG_TAG, "Enter startApp ");
		boolean retVal = false;

		if (packageName.equals(mAppNameA2dp))
			retVal = launchAppBtA2dp();

		if (packageName.equals(mAppNameHfp))
			retVal = launchAppBtHfp();

		return retVal;
	}

	/**
	 * Stops whichever profile matches the name and returns false in every case.
	 */
	public boolean stopApp(String packageName) {

		if (packageName.equals(mAppNameA2dp))
			stopAppBtA2dp();

		if (packageName.equals(mAppNameHfp))
			stopAppBtHfp();

		return false;
	}

	public boolean regAppStatusEventListener(
			IAppStatusListener appStatusListener) {
		AcsLog.d(LOG_TAG, "regAppStatusEventListener Enter");
		mAppStatusChangeCb = appStatusListener;

		return true;
	}

	/**
	 * Adapter teardown runs first because it still needs the handler and managers; the client MAC
	 * is cleared afterwards.
	 */
	public boolean deinit() {
		AcsLog.d(LOG_TAG, "BtAppHolder deinit");

		deInitAdapter();
		SetTMClientMac(null);
		mExtListner.removeCallbacks(null);
		mAppInfoA2dp = null;
		mAppInfoHfp = null;
		mAppInfoMap = null;
		mA2dpManager = null;
		mHfpManager = null;

		return false;
	}

	/**
	 * Already enabled returns true without setting mFlagBluetoothOnbyTMApp. enable() only starts
	 * the switch-on; the ON state arrives later through ACTION_STATE_CHANGED.
	 */
	public boolean turnOn() {
		AcsLog.d(LOG_TAG, "turnOn");
		if (mBluetoothAdapter == null) {
			AcsLog.e(LOG_TAG, "(mBluetoothAdapter == null)");
			return false;
		}

		boolean bVal = mBluetoothAdapter.isEnabled();
		if (bVal) {
			AcsLog.d(LOG_TAG, "mBluetoothAdapter.isEnabled == true");
			return true;
		}

		bVal = mBluetoothAdapter.enable();
		if (bVal == false) {
			AcsLog.d(LOG_TAG, "mBluetoothAdapter.enable == false");
			return false;
		}
		mFlagBluetoothOnbyTMApp = true;
		AcsLog.d(LOG_TAG, "turnOn");

		return true;
	}

	/**
	 * Returns true when already off and false when the adapter is on but this class did not turn
	 * it on.
	 */
	private boolean turnOff() {
		AcsLog.d(LOG_TAG, "turnOff enter");
		if (mBluetoothAdapter == null) {
			AcsLog.e(LOG_TAG, "(mBluetoothAdapter == null)");
			return false;
		}

		boolean bVal = mBluetoothAdapter.isEnabled();
		if (!bVal) {
			AcsLog.d(LOG_TAG, "mBluetoothAdapter.isEnabled == false");
			return true;
		}

		if (!mFlagBluetoothOnbyTMApp) {
			AcsLog.d(LOG_TAG, "geFlagBluetoothOnbyTMApp.== false");
			return false;
		}
		bVal = mBluetoothAdapter.disable();
		if (bVal == false) {
			AcsLog.d(LOG_TAG, "mBluetoothAdapter.disable == false");
			return false;
		}
		// Reports the OFF code through the handler; handleStateChange stores 3 in
		// mCurAcsAdapterState, updates the common API and then reaches its default branch.
		Message msg = Message.obtain(mHandler, TM_EVENT_STATE_CHANGE,
				getAcsState(BluetoothAdapter.STATE_OFF), -1, null);
		msg.sendToTarget();

		AcsLog.d(LOG_TAG, "turnOff exit");
		return true;
	}

	public boolean isOn() {
		if (mBluetoothAdapter == null)
			return false;

		boolean bVal = mBluetoothAdapter.isEnabled();
		return bVal;
	}

	/**
	 * The running flag is set before any check, so a second launch returns true at once. Cases:
	 * client already on HFP reposts HFP_CONNECTED so listeners hear the status; another device on
	 * HFP returns false without override, or saves and disconnects it with override; nothing
	 * connected turns the adapter on (connection follows the ON state) or connects now.
	 */
	private boolean launchAppBtHfp() {

		boolean retVal = false;

		if (mAppIsRunningHfp) {
			AcsLog.e(LOG_TAG, "launchAppBtHfp : Hfp is already launched");
			return true;
		}
		mAppIsRunningHfp = true;

		if (isAnyHfpDeviceConnected()) {
			if (mHfpManager.isTmConnected()) {
				AcsLog.d(LOG_TAG, "launchAppBtHfp:(mHfpManager.isTmConnected() == true)");

				Message msg = Message.obtain(mHandler, TM_EVENT_STATE_CHANGE,
						ACS_ADAPTER_STATE_HFP_CONNECTED, -1, null);
				msg.sendToTarget();

				retVal = true;
			} else {
				if (!isOverrideEnabled()) {
					AcsLog.d(LOG_TAG, "launchAppBtHfp: Keep existing connection");
					retVal = false;
				} else {
					saveOverrideHfpData(mHfpManager.getConnectedDevices());
					mHfpManager.disConnectDevices();
					startAppWhenAdapterOn();
					retVal = true;
				}

			}
		} else {

			if (!isOn()) {
				 
				turnOn();
				retVal = true;
			} else {
				startAppWhenAdapterOn();
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * False when the HFP manager does not exist, such as after deinit.
	 */
	private boolean isAnyHfpDeviceConnected()
	{
		boolean retVal = false;

		if (mHfpManager != null) {
			List<BluetoothDevice> connectedDeviceList = mHfpManager
					.getConnectedDevices();
			if (!connectedDeviceList.isEmpty())
				retVal = true;
		}
		return retVal;
	}

	private boolean isAnyA2dpDeviceConnected()
	{
		boolean retVal = false;

		if (mA2dpManager != null) {
			List<BluetoothDevice> connectedDeviceList = mA2dpManager
					.getConnectedDevices();
			if (!connectedDeviceList.isEmpty())
				retVal = true;
		}
		return retVal;
	}

	/**
	 * Clears the running flag first; the client is disconnected only when its MAC and the adapter
	 * are known.
	 */
	private void stopAppBtHfp() {
		mAppIsRunningHfp = false;
		if (mBluetoothAdapter != null && mTmClientMac != null) {
			BluetoothDevice bDevice = mBluetoothAdapter
					.getRemoteDevice(mTmClientMac);
			mHfpManager.disconnect(bDevice);
		}
	}

	/**
	 * Same decision sequence as launchAppBtHfp, applied to the A2DP manager.
	 */
	private boolean launchAppBtA2dp() {

		boolean retVal = false;

		if (mAppIsRunningA2dp) {
			AcsLog.e(LOG_TAG, "launchAppBtA2dp : A2dp is already launched ");
			return true;
		}
		mAppIsRunningA2dp = true;

		if (isAnyA2dpDeviceConnected()) {
			if (mA2dpManager.isTmConnected()) {
				AcsLog.d(LOG_TAG, "launchAppBtA2dp:(mA2dpManager.isTmConnected() == true)");

				Message msg = Message.obtain(mHandler, TM_EVENT_STATE_CHANGE,
						ACS_ADAPTER_STATE_A2DP_CONNECTED, -1, null);
				msg.sendToTarget();

				retVal = true;
			} else {
				if (!isOverrideEnabled()) {
					AcsLog.d(LOG_TAG, "launchAppBtA2dp: Keep existing connection");
					retVal = false;
				} else {
					saveOverrideA2dpData(mA2dpManager.getConnectedDevices());
					mA2dpManager.disConnectDevices();
					startAppWhenAdapterOn();
					retVal = true;
				}
			}
		} else {
			if (!isOn()) {
				 
				turnOn();
				retVal = true;
			} else {
				startAppWhenAdapterOn();
				retVal = true;
			}
		}

		return retVal;
	}

	private void stopAppBtA2dp() {
		mAppIsRunningA2dp = false;
		if (mBluetoothAdapter != null && mTmClientMac != null) {
			BluetoothDevice bDevice = mBluetoothAdapter
					.getRemoteDevice(mTmClientMac);
			mA2dpManager.disconnect(bDevice);
		}

	}

	/**
	 * Static read under the same lock SetTMClientMac writes with.
	 */
	public static String getTMClientMac() {

		AcsLog.i(LOG_TAG, " getTMClientMac : Enter " + mTmClientMac);

		synchronized (lock) {

			return mTmClientMac;
		}

	}

	/**
	 * Skipped before init and after deinit. For each profile: any connected device gives resource
	 * NA without override or busy with override and app status 20; none gives free and 22.
	 * Example: a headset on A2DP with override on yields busy and 20, while an idle HFP yields
	 * free and 22.
	 */
	private void fillAppStatus() {

		if (mAppInfoA2dp == null || mAppInfoHfp == null) {
			AcsLog.i(LOG_TAG, "fillAppStatus Variavles are null");
			return;
		}

		boolean retValA2dp = false;
		boolean retValHfp = false;
		retValA2dp = isAnyA2dpDeviceConnected();

		if (retValA2dp) {
			if (!isOverrideEnabled()) {
				mAppInfoA2dp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_NA;
			} else {
				mAppInfoA2dp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_BUSY;
			}
			if (mA2dpManager != null) {
				if (mA2dpManager.isTmConnected()) {
					AcsLog.i(LOG_TAG, "fillAppStatus A2DP : HU is Connected");
				} else {
					AcsLog.i(LOG_TAG, "fillAppStatus A2DP : HS is Connected");
				}
				mAppInfoA2dp.mAppStatus = 20;
			}
		} else {
			mAppInfoA2dp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_FREE;
			mAppInfoA2dp.mAppStatus = 22;
			AcsLog.i(LOG_TAG, "fillAppStatus A2DP :Nothing is Connected");
		}

		retValHfp = isAnyHfpDeviceConnected();

		if (retValHfp) {
			if (isOverrideEnabled() == false) {
				mAppInfoHfp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_NA;
			} else {
				mAppInfoHfp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_BUSY;
			}

			if (mHfpManager != null) {
				if (mHfpManager.isTmConnected()) {
					AcsLog.i(LOG_TAG, "fillAppStatus HFP : HU is Connected");
				} else {
					AcsLog.i(LOG_TAG, "fillAppStatus HFP : HS is Connected");
				}
				mAppInfoHfp.mAppStatus = 20;
			}
		} else {
			mAppInfoHfp.mResourceStatus = TM_BLUETOOTH_RESOURCE_STATUS_FREE;
			mAppInfoHfp.mAppStatus = 22;
			AcsLog.i(LOG_TAG, "fillAppStatus HFP :Nothing is Connected");
		}

		AcsLog.i(LOG_TAG,
				" HFP ---> APP STATUS " + mAppInfoHfp.mAppStatus
						+ " RESOURCE STATUS" + mAppInfoHfp.mResourceStatus);
		AcsLog.i(LOG_TAG,
				" A2DP --> APP STATUS " + mAppInfoA2dp.mAppStatus
						+ " RESOURCE STATUS" + mAppInfoA2dp.mResourceStatus);

		// Both records are put back under their package names, which also recreates entries a
		// caller removed from the returned map.
		mAppInfoMap.put(mAppInfoHfp.mPackageName, mAppInfoHfp);
		mAppInfoMap.put(mAppInfoA2dp.mPackageName, mAppInfoA2dp);

	}

	/**
	 * Passes whether the client specifically, by isTmConnected, holds each profile.
	 */
	private void informCommonApi(boolean isA2dpConnected, boolean isHfpConnected) {

		AcsLog.d(LOG_TAG, "informCommonApi Enter a2dp " + isA2dpConnected
				+ " hfp " + isHfpConnected);

		if ((mCommonAPIService != null)
				&& (mCommonAPIService.getAudioConnMngr() != null)) {

			mCommonAPIService.getAudioConnMngr().setBtA2dpInfo(isA2dpConnected);
			mCommonAPIService.getAudioConnMngr().setBtHfpInfo(isHfpConnected);
		}

		AcsLog.d(LOG_TAG, "informCommonApi Exit ");

	}

	/**
	 * The status sent to the listener is the one fillAppStatus has just recomputed for that
	 * record; nothing is sent while no listener is registered.
	 */
	private void informAppStatusChange(String pkgName, int appStatus) {
		fillAppStatus();
		if (mAppStatusChangeCb == null) {
			return;
		}
		if (pkgName.equals(mAppNameA2dp) && (mAppInfoA2dp != null)) {
			mAppStatusChangeCb.onAppStatusChange(pkgName, mAppInfoA2dp.mAppStatus);
		}
		else if (pkgName.equals(mAppNameHfp) && (mAppInfoHfp != null)) {
			mAppStatusChangeCb.onAppStatusChange(pkgName, mAppInfoHfp.mAppStatus);
		}


		return;
	}

	private boolean isOverrideEnabled() {

		AcsLog.d(LOG_TAG, "isOverrideEnabled: " + mOverridingEnable);
		return mOverridingEnable;
	}

	private void saveOverrideA2dpData(List<BluetoothDevice> list) {

		AcsLog.d(LOG_TAG, "saveOverrideA2dpData mac " + list);
	}

	/**
	 * Keeps the list reference so the HFP_DISCONNECTED handling can reconnect these devices later.
	 */
	private void saveOverrideHfpData(List<BluetoothDevice> list) {
		mOverridenHfpDeviceList = list;
		AcsLog.d(LOG_TAG, " saveOverrideHfpData " + list);
	}

	/**
	 * Creates mReceiver here but registers only the pairing receiver; mReceiver is registered
	 * later by the first client profile.
	 */
	private boolean initAdapter() {
		AcsLog.d(LOG_TAG, "Enter : initAdapter");
		boolean retVal = false;

		String address;

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			AcsLog.e(LOG_TAG, "BluetoothAdapter.getDefaultAdapter() Bluetooth is not Supported");
			return retVal;
		}

		mReceiver = new BluetoothIntentReceiver();
		final IntentFilter intentFilter = new IntentFilter(
				BluetoothDevice.ACTION_PAIRING_REQUEST);
		// IntentFilter priority: a higher value orders this receiver before lower-priority
		// receivers of the pairing request.
		intentFilter.setPriority(999);
		mBlueAutoPairReceiver = new BluetoothAutoReceiver();
		mCntxt.registerReceiver(mBlueAutoPairReceiver, intentFilter);

		// The adapter's own address is preferred and saved to storage; the stored address is used
		// only when the adapter reports none.
		address = mBluetoothAdapter.getAddress();

		String macFromStorage = null;

		/* Get MAC from Storage */
		macFromStorage = mSelfMacAddressStorage.getMacAddress();

		if (address != null) {
			AcsLog.d(LOG_TAG, "initAdapter : Bluetooth Fw Address " + address);
			mSelfMacAddressStorage.writeMacToStorage(address);
			setTMServerMac(address);
		} else if (macFromStorage != null) {
			AcsLog.d(LOG_TAG, "initAdapter : Bluetooth Storage Address " + macFromStorage);
			setTMServerMac(macFromStorage);
		}

		AcsLog.i(LOG_TAG, "initAdapter : Bluetooth Adapter turn On ");
		// Profile managers are created after turnOn and get the same adapter instance.
		this.turnOn();

		initDeviceProfileManagers();

		AcsLog.d(LOG_TAG, "Exit :initAdapter");
		// retVal is still false here, so reaching this line returns true.
		return !retVal;
	}

	private void deInitAdapter() {
		AcsLog.d(LOG_TAG, "Enter: deInitAdapter");

		String msg = "(mReceiver == null ??)";

		// The main receiver is unregistered only if a client profile registered it, and the flag
		// is cleared with it.
		if (mReceiver != null) {
			if (mClientProfileSet == true) {
				mCntxt.unregisterReceiver(mReceiver);
				mClientProfileSet = false;
				msg = "deInitAdapter : unregisterReceiver";
			}
		}

		AcsLog.d(LOG_TAG, msg);

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, which is caught here.
		try {
			if (mBlueAutoPairReceiver != null) {
				mCntxt.unregisterReceiver(mBlueAutoPairReceiver);
			}
		} catch(IllegalArgumentException e) {
			AcsLog.e(LOG_TAG, "BTAutoreceiver not registered");
		}

		// Pending events are dropped before the managers go away, so queued messages cannot reach
		// torn-down state.
		mHandler.removeCallbacksAndMessages(null);
		// The check must precede deinitDeviceProfileManagers, since afterwards both managers are
		// null and it would always report false.
		boolean bVal = isAnyAudioDeviceConnected();
		deinitDeviceProfileManagers();
		// The adapter is left on while any audio device is connected; turnOff also requires that
		// this class turned it on.
		if (bVal == false) {
			turnOff();
		}
		mHandler = null;
		mBluetoothAdapter = null;
		mCurAcsAdapterState = ACS_ADAPTER_STATE_INVALID;
		mReceiver = null;
		mTmServerMac = null;

		AcsLog.d(LOG_TAG, "Exit: deInitAdapter");

		return;
	}

	/**
	 * HFP manager is created before the A2DP one; both share the adapter obtained in initAdapter.
	 */
	private void initDeviceProfileManagers() {
		mHfpManager = new HeadsetProfileManager(mCntxt, mBluetoothAdapter);
		mHfpManager.init();
		mA2dpManager = new A2dpProfileManager(mCntxt, mBluetoothAdapter);
		mA2dpManager.init();
	}

	/**
	 * True if either profile has any connected device, not only the client.
	 */
	private boolean isAnyAudioDeviceConnected() {
		boolean bVal = false;

		if (isAnyA2dpDeviceConnected())
		{
			bVal = true;
		}
		else if (isAnyHfpDeviceConnected())
		{
			bVal = true;
		}
		return bVal;

	}

	/**
	 * Each manager is torn down while holding its own monitor, then the field is cleared.
	 */
	private void deinitDeviceProfileManagers()
	{
		if (mHfpManager != null) {
			synchronized (mHfpManager) {
				mHfpManager.deinit();
				mHfpManager = null;
			}
		}
		if (mA2dpManager != null) {
			synchronized (mA2dpManager) {
				mA2dpManager.deinit();
				mA2dpManager = null;
			}
		}
	}
	/**
	 * Maps BOND_BONDING to 10, BOND_BONDED to 11 and BOND_NONE to 9; any other value becomes
	 * ACS_ADAPTER_STATE_INVALID.
	 */
	private int getAcsBondedState(int state)
	{
		int retVarble;

		switch (state) {
		case BluetoothDevice.BOND_BONDING:
			retVarble = ACS_ADAPTER_STATE_BOND_STATE_BONDING;
			break;
		case BluetoothDevice.BOND_BONDED:
			retVarble = ACS_ADAPTER_STATE_BOND_STATE_BONDED;
			break;
		case BluetoothDevice.BOND_NONE:
			retVarble = ACS_ADAPTER_STATE_BOND_STATE_NONE;
			break;
		default:
			retVarble = ACS_ADAPTER_STATE_INVALID;
			break;
		}

		return retVarble;
	}

	/**
	 * Only STATE_ON and STATE_OFF are mapped; transitional states become
	 * ACS_ADAPTER_STATE_INVALID, which handleStateChange treats as unhandled.
	 */
	private int getAcsState(int state) {
		int retVarble;

		switch (state) {
		case BluetoothAdapter.STATE_ON:
			retVarble = ACS_ADAPTER_STATE_ON;
			break;
		case BluetoothAdapter.STATE_OFF:
			retVarble = ACS_ADAPTER_STATE_OFF;
			break;
		default:
			retVarble = ACS_ADAPTER_STATE_INVALID;
			break;
		}

		return retVarble;
	}

	/**
	 * Expects the bare 12-character form; a null clears the client, while a wrong length or a
	 * failed checkBluetoothAddress returns early and keeps the previous value.
	 */
	public static void SetTMClientMac(String str) {
		AcsLog.i(LOG_TAG, " SetTMClientMac : Enter " + mTmClientMac + " "
				+ str);

		synchronized (lock) {

			if (str != null) {
				if (str.length() != 12) {
					AcsLog.i(LOG_TAG,
							" SetTMClientMac : Wrong MAC address len "
									+ str.length());
					return;
				}

				// Upper-cased and colon-separated because checkBluetoothAddress accepts only that
				// form; 12 characters become 17.
				str = addMacOctetSeperator(str.toUpperCase());
				boolean retVar = false;
				retVar = BluetoothAdapter.checkBluetoothAddress(str);

				if (retVar == false) {
					AcsLog.i(LOG_TAG,
							" SetTMClientMac : checkBluetoothAddress FALIED "
									+ str);
					return;
				}
				mTmClientMac = str;
			} else {
				mTmClientMac = null;
			}
		}

		AcsLog.i(LOG_TAG,
				" SetTMClientMac: Exit "
						+ ((mTmClientMac != null) ? mTmClientMac : "null"));
	}

	/**
	 * Returns the server address without colons, or null when none is known.
	 */
	public String getServerMac() {

		AcsLog.i(LOG_TAG, " getServerMac : mTmServerMac " + mTmServerMac);

		String MacId = removeMacOctetSeperator(mTmServerMac);

		AcsLog.i(LOG_TAG, " getServerMac : noColon " + MacId);

		return MacId;
	}

	public void setListner(Handler listner) {
		mExtListner = listner;
	}

	public static void callBluetoothAdapterSetScanMode (BluetoothAdapter btAdapter, int mode, int duration) {
	}

	/**
	 * A null address is ignored. A real one is stored, may turn the adapter off if
	 * mFlagMacReadBtoff was set, and signals TM_BLUETOOH_INITED while no self MAC is marked found.
	 */
	public void setTMServerMac(String deviceAddress) {
		AcsLog.i(LOG_TAG, " SetTMServerMac : Enter " + mTmServerMac + " "
				+ deviceAddress);

		if (deviceAddress != null) {
			mTmServerMac = deviceAddress;
			if (mFlagMacReadBtoff) {
				this.turnOff();
			}
			mFlagMacReadBtoff = false;
			if (mFlagSelfMacFound == false) {
				if (mExtListner != null) {
					Message msg = mExtListner.obtainMessage();
					msg.what = TM_BLUETOOH_INITED;
					mExtListner.sendMessage(msg);
				}
			}
		}
		AcsLog.i(LOG_TAG, " SetTMServerMac: Exit ");
	}

	/**
	 * Puts a colon before each even index except 0. For a 12-character input that adds colons
	 * before indices 2, 4, 6, 8 and 10, giving 12 + 5 = 17 characters, exactly the 12 + 4 + 1
	 * slots allocated.
	 */
	public static String addMacOctetSeperator(String str) {
		if (str == null) {
			AcsLog.i(LOG_TAG, "addMacOctetSeperator : INVALID INPUT");
			return null;
		}
		int length = str.length();
		int pos1 = 0;
		AcsLog.i(LOG_TAG, " addMacOctetSeperator: length " + length);
		char[] st = new char[length + 4 + 1];
		for (int count = 0; count < length; ++count) {
			if ((count % 2) == 0) {
				if (count != 0) {
					st[pos1++] = ':';
				}
			}
			st[pos1++] = str.charAt(count);
		}
		String readMac = new String(st);

		return readMac;
	}

	/**
	 * Copies every non-colon character; for a 17-character address the buffer is 17 - 4 - 1 = 12
	 * characters, which the 12 remaining characters fill.
	 */
	private String removeMacOctetSeperator(String str) {
		if (str == null) {
			AcsLog.i(LOG_TAG, "removeMacOctetSeperator : INVALID INPUT");
			return null;
		}

		int length = str.length();
		int pos1 = 0;
		char[] st = new char[length - 4 - 1];
		for (int count = 0; count < length; ++count) {
			if (str.charAt(count) != ':') {
				st[pos1++] = str.charAt(count);
			}
		}

		String readMac = new String(st);

		return readMac;
	}

	/**
	 * Runs on the main thread for every state code. The stored state and the common API update
	 * happen before the switch for all codes. Only ACS_ADAPTER_STATE_ON leaves the switch by break
	 * and reaches startAppWhenAdapterOn; every other case returns.
	 */
	public void handleStateChange(int curState, Object obj) {
		boolean a2dpFlg = false;
		boolean hfpFlg = false;


		AcsLog.d(LOG_TAG, "handleStateChange curState = " + curState);
        //Capture the local curState
		mCurAcsAdapterState = curState;
		if (mA2dpManager != null) {
			a2dpFlg = mA2dpManager.isTmConnected();
		}
		if (mHfpManager != null) {
			hfpFlg = mHfpManager.isTmConnected();
		}

		//Inform Common API
		informCommonApi(a2dpFlg, hfpFlg);

		BluetoothDevice device;
		String devStr = null;

		switch (curState) {
		case ACS_ADAPTER_STATE_ON:
			AcsLog.i(LOG_TAG, " handleStateChange :ACS_ADAPTER_STATE_ON :");

			String myMac = mBluetoothAdapter.getAddress();
			// Neither a known server MAC nor an adapter address: turn off and schedule
			// TM_EVENT_RESTART_ADAPTER one second later to try again.
			if ((mTmServerMac == null) && (myMac == null)) {

				AcsLog.i(LOG_TAG,
						" handleStateChange :ACS_ADAPTER_STATE_ON : No MAC Error !");
				turnOff();
				Message msg = mHandler.obtainMessage();
				msg.what = TM_EVENT_RESTART_ADAPTER;
				mHandler.sendMessageDelayed(msg, 1000);
				return;
			}

			// The first address read after switch-on is saved and becomes the server MAC.
			if (mTmServerMac == null) {
				// Write and Set MAC
				mSelfMacAddressStorage.writeMacToStorage(myMac);
				setTMServerMac(myMac);
			}
			break;
		case ACS_ADAPTER_STATE_BOND_STATE_BONDED:
			// Bond completions matter only for the client device, and only when the server starts
			// the connection; running profiles not already connected are then connected.
			if (obj == null) {
				return;
			}
			device = (BluetoothDevice) obj;
			if (!isMacTMClient(device.getAddress())) {
				return;
			}

			AcsLog.i(LOG_TAG,
					"ACS_ADAPTER_STATE_BOND_STATE_BONDED : mAppIsRunningHfp :"
							+ mAppIsRunningHfp + "mAppIsRunningA2dp : "
							+ mAppIsRunningA2dp);
			if (getFlagStartConnection() == true) {
				if (mAppIsRunningHfp) {
					if (mHfpManager.getService().getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
						AcsLog.i(LOG_TAG,
								"BluetoothProfile HFP Already connected");
					} else {
						mHfpManager.connect(device);
					}
				}

				if (mAppIsRunningA2dp) {

					if (mA2dpManager.getService().getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) {
						mA2dpManager.connect(device);
					} else {
						AcsLog.i(LOG_TAG,
								"BluetoothProfile A2DP Already connected");
					}
				}
			}

			return;
		case ACS_ADAPTER_STATE_A2DP_CONNECTED:
			AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_A2DP_CONNECTED");
			// A2DP events only refresh and report status; the device address is logged but not
			// checked against the client.
			informAppStatusChange(mAppNameA2dp, 20);
			if (obj == null) {
				return;
			}
			device = (BluetoothDevice) obj;

			AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_A2DP_CONNECTED :"
					+ device.getAddress() + " Client " + mTmClientMac);
			return;

		case ACS_ADAPTER_STATE_A2DP_DISCONNECTED:
			AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_A2DP_DISCONNECTED :");
			informAppStatusChange(mAppNameA2dp, 22);
			if (obj == null) {
				return;
			}
			device = (BluetoothDevice) obj;

			AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_A2DP_DISCONNECTED :"
					+ device.getAddress() + " Client " + mTmClientMac);
			return;

		case ACS_ADAPTER_STATE_HFP_CONNECTED:
			AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_HFP_CONNECTED");
			informAppStatusChange(mAppNameHfp, 20);
			if (obj != null) {
				device = (BluetoothDevice) obj;
				AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_HFP_CONNECTED :"
						+ device.getAddress() + " Client " + mTmClientMac);
				devStr = device.getAddress();
			}

			// A device other than the client that gains HFP while a client is known is
			// disconnected from both HFP and A2DP.
			if (devStr != null && mTmClientMac != null) {
				if (devStr.equalsIgnoreCase(mTmClientMac) == false) {
					AcsLog.d(LOG_TAG,
							"ACS_ADAPTER_STATE_HFP_CONNECTED : Not TM Client Connected");
					mHfpManager.disconnect((BluetoothDevice) obj);
					mA2dpManager.disconnect((BluetoothDevice) obj);
				}
			}
			return;

		case ACS_ADAPTER_STATE_HFP_DISCONNECTED:
			AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_HFP_DISCONNECTED :");

			informAppStatusChange(mAppNameHfp, 22);
			if (obj != null) {
				device = (BluetoothDevice) obj;
				AcsLog.d(LOG_TAG, "ACS_ADAPTER_STATE_HFP_DISCONNECTED :"
						+ device.getAddress() + " Client " + mTmClientMac);
				devStr = device.getAddress();
			}
			// When the client's HFP drops, devices displaced by an earlier override are
			// reconnected. When another device drops and HFP is running, the client is
			// reconnected, or the adapter is turned on first.
			if (devStr != null && mTmClientMac != null) {
				if (devStr.equalsIgnoreCase(mTmClientMac) == true) {
					if (mOverridenHfpDeviceList != null && mHfpManager != null) {
						List<BluetoothDevice> devList = mOverridenHfpDeviceList;
						for (BluetoothDevice bd: devList) {
							mHfpManager.connect(bd);
						}
					}
				} else {
					AcsLog.d(LOG_TAG,
							"ACS_ADAPTER_STATE_HFP_DISCONNECTED : Not TM Client Disconnected");
					if (mAppIsRunningHfp) {
						if (isOn() == false) {
							 
							this.turnOn();
						} else {
							startAppWhenAdapterOn();

						}
					}
				}
			}

			return;

		default:
			AcsLog.e(LOG_TAG, " Unhandled ");
			return;
		}
		startAppWhenAdapterOn();
	}

	/**
	 * Acts only on the client's address and only when the server starts the connection. Discovery
	 * is cancelled first. An unpaired client gets createBond, whose BONDED broadcast later
	 * triggers the connects; a paired client is connected now.
	 */
	public void handleDeviceFound(BluetoothDevice bluetoothDevice) {
		String mac = bluetoothDevice.getAddress();
		String name = bluetoothDevice.getName();

		AcsLog.d(LOG_TAG, "handleDeviceFound Enter device = " + name + " " + mac);

		if (isMacTMClient(mac)) {
			if (getFlagStartConnection() == true) {
				mBluetoothAdapter.cancelDiscovery();
				if (!isPairedDevice(mac)) {
					AcsLog.d(LOG_TAG,
							"handleDeviceFound : createBond device = " + name
							+ " " + mac);

					bluetoothDevice.createBond();

				} else {
					AcsLog.i(LOG_TAG,
							"handleDeviceFound :mAppIsRunningHfp :"
							+ mAppIsRunningHfp
							+ " mAppIsRunningA2dp : " + mAppIsRunningA2dp);


					startAppWhenAdapterOn();
				}
			}
		}
		AcsLog.d(LOG_TAG, "handleDeviceFound exit ");
	}

	/**
	 * Hands the profile to the main-thread handler so it is processed in order with Bluetooth
	 * events.
	 */
	@Override
	public void clientProfileSet(ClientprofileNode profileNode) {
		AcsLog.d(LOG_TAG, "Client profile has been set");
		// The notification runs on a task thread and may come after deinit cleared the handler.
		Handler handler = mHandler;
		if (handler == null) {
			return;
		}
		handler.sendMessage(Message.obtain(handler, TM_EVENT_CLIENT_PROFILE_SET, profileNode));
	}

	/**
	 * Both preferences default to true when they have never been stored.
	 */
	private void readPrefences() {
		AcsLog.i(LOG_TAG, "Enter : readPrefences");
		Context context = mCntxt;

		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);

		boolean val = true;
		val = prefer.getBoolean("bt_ConnectionInitateEnable", true);
		AcsLog.i(LOG_TAG, "ConnectionPref " + val);
		setFlagServerStartConnection(val);

		val = true;

		val = prefer.getBoolean("bt_OverridingEnable", true);
		mOverridingEnable = val;
		AcsLog.i(LOG_TAG, "OverrindingEnable " + val);

		AcsLog.i(LOG_TAG, "Exit : readPrefences");

		return;
	}

	/**
	 * These strings are the package names, display names and map keys of the two records.
	 */
	private void readAppNames() {
		mAppNameHfp = "Bluetooth HFP";
		mAppNameA2dp = "Bluetooth A2DP";

		mDescriptionHfp = "Bluetooth HFP Audio";
		mDescriptionA2dp = "Bluetooth A2DP Audio Server";
	}

	public void setCommonApi(CommonAPIService.CommonApiSvcManagerUtil commonAPIService) {

		mCommonAPIService = commonAPIService;
	}


	/**
	 * Converts Bluetooth broadcasts into TM_EVENT_* messages on mHandler. Bond-loss retries and
	 * ACTION_UUID are handled directly in the receiver; every other action ends at the shared send
	 * at the bottom.
	 */
	class BluetoothIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Message msg = null;
			BluetoothDevice device;
			int bondState = BluetoothAdapter.ERROR;
			int previousBondState = BluetoothAdapter.ERROR;

			// Each found device is queued; handleDeviceFound decides whether it is the client.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				AcsLog.d(LOG_TAG, " ACTION_FOUND ");

				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (null != device) {

					msg = Message.obtain(mHandler, TM_EVENT_DEVICE_FOUND, -1, -1, device);
				} else {
					return;
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				AcsLog.d(LOG_TAG, " Bluetooth Adapter ACTION_STATE_CHANGED ");
				int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				msg = Message.obtain(mHandler, TM_EVENT_STATE_CHANGE,
						getAcsState(adapterState), -1, null);
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				AcsLog.d(LOG_TAG, " ACTION_BOND_STATE_CHANGED ");

				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
						BluetoothDevice.ERROR);

				previousBondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
						BluetoothDevice.ERROR);

				if (device == null) {
					return;
				}

				// Only completed bonds are forwarded. Others matter only when the server initiates
				// and the client fell back to BOND_NONE: a drop from BONDED is re-paired, while a
				// failed BONDING attempt is not retried, so a refused pairing does not loop.
				if (bondState == BluetoothDevice.BOND_BONDED) {
					msg = Message.obtain(mHandler, TM_EVENT_STATE_CHANGE,
							getAcsBondedState(bondState), -1, device);
				} else {
					if (mFlagClientStartConnection == false
							&& bondState == BluetoothDevice.BOND_NONE
							&& isMacTMClient(device.getAddress())) {
						if (previousBondState != BluetoothDevice.BOND_BONDING) {
							AcsLog.d(LOG_TAG, "Client is not paired yet, try to pair it");
							device.createBond();
						}
					}
					return;
				}
			} else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
				AcsLog.d(LOG_TAG, " BluetoothAdapter.ACTION_SCAN_MODE_CHANGED ");
				// Relevant only when the client initiates the connection; the server then has to
				// stay reachable until the client connects.
				int scanmode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, 0);
				boolean bVal = false;
				bVal = getFlagStartConnection();

				if (bVal) {
					AcsLog.d(LOG_TAG, " No Action Needed");
					return;
				}

				AcsLog.d(LOG_TAG, " Action Needed if still not connected mAppIsRunningA2dp " + mAppIsRunningA2dp);

				AcsLog.d(LOG_TAG, " Action Needed if still not connected mAppIsRunningHfp " + mAppIsRunningHfp);

				// nothing to do when neither profile still waits for the client
				if (!mAppIsRunningA2dp || mA2dpManager.isTmConnected()) {
					// A profile counts as done when it is not running or the client already holds
					// it.
					if (!mAppIsRunningHfp || mHfpManager.isTmConnected()) {
						return;
					}
				}

				int currentMode = scanmode;
				int currentAdapterTimeout = intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);

				// A discoverable adapter with at least DEFAULT_DISCOVERABLE_PERIOD seconds of
				// timeout returns here.
				bVal = checkMakeDiscoverable(currentMode, currentAdapterTimeout);

				if (bVal == false) {
					return;
				}

				AcsLog.d(LOG_TAG, " Action Needed Scan Mode " + scanmode);
			} else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				AcsLog.d(LOG_TAG, " BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED");

				int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
				AcsLog.i(LOG_TAG, "BluetoothA2dp.EXTRA_SINK_STATE = " + newState);
				
				device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 

				if (device == null) {
					return;
				}

				// Only CONNECTED and DISCONNECTED are forwarded; connecting and disconnecting
				// states are dropped.
				switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
					AcsLog.i(LOG_TAG, " BluetoothProfile.STATE_CONNECTED ");

					msg = Message.obtain(mHandler, TM_EVENT_STATE_CHANGE,
							ACS_ADAPTER_STATE_A2DP_CONNECTED, -1, device);
					break;
				case BluetoothProfile.STATE_DISCONNECTED:
					AcsLog.i(LOG_TAG, " BluetoothProfile.STATE_DISCONNECTED ");
					msg = Message.obtain(mHandler, TM_EVENT_STATE_CHANGE,
							ACS_ADAPTER_STATE_A2DP_DISCONNECTED, -1, device);
					break;
				default:
					return;
				}

			} else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				AcsLog.d(LOG_TAG, " BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED");

				int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
				AcsLog.i(LOG_TAG,
						"BluetoothHeadset.EXTRA_SINK_STATE = " + newState);
				
				device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 

				if (device == null) {
					return;
				}

				// Same filtering as the A2DP branch, mapped to the HFP codes.
				switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
					AcsLog.i(LOG_TAG, " BluetoothProfile.STATE_CONNECTED ");
					msg = Message.obtain(mHandler, TM_EVENT_STATE_CHANGE,
							ACS_ADAPTER_STATE_HFP_CONNECTED, -1, device);
					break;
				case BluetoothProfile.STATE_DISCONNECTED:
					AcsLog.i(LOG_TAG, " BluetoothProfile.STATE_DISCONNECTED ");
					msg = Message.obtain(mHandler, TM_EVENT_STATE_CHANGE,
							ACS_ADAPTER_STATE_HFP_DISCONNECTED, -1, device);
					break;
				default:
					return;
				}

			} else if (BluetoothDevice.ACTION_UUID.equals(action)) {
				AcsLog.d(LOG_TAG, "BluetoothDevice.ACTION_UUID action");
				BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (dev == null) {
					AcsLog.d(LOG_TAG, "ACTION_UUID : device is null");
					return;
				}

				// For the client, each running profile the client does not yet hold is connected
				// here, without going through the handler.
				if (mTmClientMac != null && mTmClientMac.equalsIgnoreCase(dev.getAddress())) {
					AcsLog.i(LOG_TAG, " ACTION_UUID : found mTmClientMac device");

					if (mHfpManager.isTmConnected() == false && mAppIsRunningHfp) {
						mHfpManager.connect(dev);
					} else {
						AcsLog.i(LOG_TAG, " mTmClientMac device already connected to HFP");
					}
					if (mA2dpManager.isTmConnected() == false && mAppIsRunningA2dp) {
						mA2dpManager.connect(dev);
					} else {
						AcsLog.i(LOG_TAG, " mTmClientMac device already connected to A2DP");
					}
				}

				return;
			} else {
				return;
			}

			// Every branch that reaches this point with a message sends it to mHandler.
			if (msg != null) {
				msg.sendToTarget();
			}



			return;
		}
	};


	/**
	 * Called when the first client profile is set. mReceiver must already exist, which
	 * initAdapter() ensures.
	 */
	public void registerBtListner() {
		AcsLog.i(LOG_TAG, "Enter : registerBtListner");

		// Covers exactly the actions onReceive handles; pairing requests go to the separately
		// registered BluetoothAutoReceiver instead.
		IntentFilter btFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		btFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		btFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		btFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		btFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		btFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		btFilter.addAction(BluetoothDevice.ACTION_UUID);

		mCntxt.registerReceiver(mReceiver, btFilter);

		AcsLog.i(LOG_TAG, "Exit : registerBtListner");

	}

    /**
     * Case-insensitive comparison with the stored client address; false while no client is set or
     * when deviceMac is null.
     */
    public static boolean isMacTMClient(String deviceMac) {

    	if (mTmClientMac == null) {
			AcsLog.e(LOG_TAG, "isMacTMClient(mTmClientMac == null)");
    		return false;
    	}

		AcsLog.d(LOG_TAG, "isMacTMClient mTmClientMac =" + mTmClientMac);

    	if (mTmClientMac.equalsIgnoreCase(deviceMac) == false) {
			AcsLog.e(LOG_TAG, "isMacTMClient(mTmClientMac.equalsIgnoreCase(mac) == false)");
    		return false;
    	}

		AcsLog.d(LOG_TAG, "isMacTMClient == True");

    	return true;
    }

	/**
	 * Linear, case-insensitive search of the adapter's bonded set; false when that set is null or
	 * has no match.
	 */
	private boolean isPairedDevice(String connectingBDMac) {
		AcsLog.i(LOG_TAG, " isPairedDevice : Enter");

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices == null) {
			AcsLog.i(LOG_TAG, " isPairedDevice : NULL");
			return false;
		}

		// Loop through paired devices
		for (BluetoothDevice device : pairedDevices) {
			String bondedPairedDevice = device.getAddress();
			if (connectingBDMac.equalsIgnoreCase(bondedPairedDevice)) {
				AcsLog.i(LOG_TAG, " isPairedDevice : TM Addr " + device.getAddress()
						+ " Name " + device.getName());
				return true;
			}

		}
		AcsLog.i(LOG_TAG, " isPairedDevice : Exit size = "
				+ pairedDevices.size());

		return false;
	}



	/**
	 * False only when the adapter is already discoverable with a timeout of
	 * DEFAULT_DISCOVERABLE_PERIOD or more. Example: discoverable with 300 gives false,
	 * discoverable with 60 gives true, and any other scan mode gives true.
	 */
	private boolean checkMakeDiscoverable(int scanMode, int currentAdapterTimeout) {
		AcsLog.i(LOG_TAG, "Enter : checkMakeDiscoverable scamode " + scanMode + " timeout " + currentAdapterTimeout);

		boolean retVar = true;

		switch(scanMode) {
		case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
			AcsLog.d(LOG_TAG, " checkMakeDiscoverable : Discoverable period " + DEFAULT_DISCOVERABLE_PERIOD + " cur " + currentAdapterTimeout);
			if (currentAdapterTimeout >= DEFAULT_DISCOVERABLE_PERIOD) {
				retVar = false;
			}
			break;
		default:
			break;
		}


		AcsLog.i(LOG_TAG, "Exit : checkMakeDiscoverable");
		return retVar;
	}


	/**
	 * Shared connect routine for launches, adapter-on and disconnect recovery. It needs a client
	 * MAC and, when the server initiates, a completed bond; otherwise it starts bonding and
	 * returns, resuming on the BONDED event. It also needs a running profile and an enabled
	 * adapter.
	 */
	private void startAppWhenAdapterOn() {
		AcsLog.i(LOG_TAG, " startAppWhenAdapterOn HFP:"+ mAppIsRunningHfp + " A2DP:" + mAppIsRunningA2dp);

		if (mTmClientMac == null) {
			AcsLog.e(LOG_TAG, "startAppWhenAdapterOn:(mTmClientMac == null)");
			return;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mTmClientMac);

		if (device == null) {
			AcsLog.e(LOG_TAG, "startAppWhenAdapterOn:(device == null)");
			return;
		}

		if ((!mFlagClientStartConnection) && device.getBondState() != BluetoothDevice.BOND_BONDED) {
			AcsLog.i(LOG_TAG, "startAppWhenAdapterOn:create bond :1");
			device.createBond();
			return;
		}

		if (mAppIsRunningHfp == false && mAppIsRunningA2dp == false) {
			AcsLog.e(LOG_TAG, "Apps Hfp & A2DP not runnung");
			return;
		}

		int mode = BluetoothAdapter.SCAN_MODE_NONE;

		if (isOn() == false) {
			AcsLog.e(LOG_TAG, "Not On");
			return;
		}

		if (getFlagStartConnection()) {
			// Discovery is cancelled before connecting; HFP is tried first, and the method stops
			// there when A2DP is not running.
			mBluetoothAdapter.cancelDiscovery();
			if (!mHfpManager.isTmConnected() && mAppIsRunningHfp) {
				AcsLog.i(LOG_TAG, "startAppWhenAdapterOn:mHfpManager.connect");
				if (!mHfpManager.connect(device)) {
					AcsLog.i(LOG_TAG, "startAppWhenAdapterOn:HFP connect failed start discovery");
				}
				if (!mAppIsRunningA2dp) {
					return;
				}
			}

			// If A2DP is running and the client does not hold it, connect and stop. Discovery
			// starts only when this branch does not connect, so it also starts after an HFP
			// attempt when the client already holds A2DP.
			if (!mA2dpManager.isTmConnected() && mAppIsRunningA2dp) {
				AcsLog.i(LOG_TAG, "startAppWhenAdapterOn:mA2dpManager.connect");
				mA2dpManager.connect(device);
				return;
			}
			mBluetoothAdapter.startDiscovery();
			AcsLog.i(LOG_TAG, "mBluetoothAdapter.startDiscovery()");
		} else {

			// In the client-initiated case the scan mode is only read and logged.
			mode = mBluetoothAdapter.getScanMode();
			if (mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
			{
				AcsLog.i(LOG_TAG, "startAppWhenAdapterOn : sending TM_EVENT_ENABLE_DISCOVERABLE ");

			}
			return;

		}



	}

}
