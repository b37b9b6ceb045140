/*
 * Holds one client profile as public fields: identity strings, icon size, Bluetooth address, audio
 * and latency numbers, RTP payloads, rules, mode flags, presentations and UI bit masks. The
 * constructor gives every field a known default: empty strings, -1 for unset numbers, empty
 * collections, and a presentation list holding only "vncu". The app ID set starts null, so
 * createAppIDList must run before setAppID adds to it, while clearAppIDList and getAppIDS accept a
 * null set. The four app ID methods synchronize on the node, so calls among them do not
 * interleave.
 */
package com.samsung.android.drabefen.upnpdevice;

import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ClientprofileNode {
	public String mClientID;
	public String mFriendlyName;
	public String mManufacturer;
	public String mModelName;
	public String mModelNumber;
	public String mIcon_mimetype;
	public int mIcon_width;
	public int mIcon_height;
	public int mIcon_depth;
	public String mBdAddr;
	public boolean mBtStartConnection;
	public int mAudioIpl;
	public int mAudioMpl;
	public int mLSSMax;
	public int mLssAvg;
	public ArrayList<Integer> mRtpPayloads;
	public Map<Integer, String> mRules;
	public int mProfileID;
	/**
	 * Null until createAppIDList runs; it keeps insertion order and drops duplicates, so adding 5,
	 * 3, 5 leaves [5, 3].
	 */
	public LinkedHashSet<Integer> mClientprofileAppIDList;

	public boolean mIsCarmodeInstallSupported;
	public boolean mIsCarmodeSupported;
	public UpnpClientNotificationSettings mNotiSettings;

	public int mDrabeFenVersionMajor;
	public int mDrabeFenVersionMinor;
	public boolean mImmersiveModeSupport;
	public boolean mClassicModeSupport;
	public boolean mlegacyModesupport;
	public String mAllowedAppListNonRestricted;
	public String mAllowedAppListRestricted;

	public ArrayList<String> mPresentations;
	public boolean mDriveDistractionSupport;

	public String mCharacterSet;

	public String mUiControlInfo;
	public String mUiStatusindicator;

	public boolean mIsVoiceInteractionSupport;

	/** Constant representing VC_RTP_Support:voice control module support. */
	public static final int UI_CONTROL_VC_RTP_SUPPORT = (1 << 0);

	/** Constant representing VC_BT_HFP_Support:voice control module support. */
	public static final int UI_CONTROL_VC_BT_HFP_SUPPORT = (1 << 1);

	/** Constant representing Knob_Support:knob availability. */
	public static final int UI_CONTROL_KNOB_SUPPORT = (1 << 2);

	/** Constant representing Touch_Support:touch availability. */
	public static final int UI_CONTROL_TOUCH_SUPPORT = (1 << 3);

	/** Constant representing Cursor_Support:cursor availability. */
	public static final int UI_CONTROL_POINTER_SUPPORT = (1 << 4);

	/**
	 * Starts at 0 with no bits set; the single-bit UI_CONTROL_ constants combine by OR, so KNOB
	 * plus TOUCH gives 4 | 8 = 12.
	 */
	public int mUiControls;

	/** Constant representing Battery_Status. */
	public static final int UI_INDICATOR_BATTERY_STATUS = (1 << 0);

	/** Constant representing Display_Time. */
	public static final int UI_INDICATOR_DISPLAY_TIME = (1 << 1);

	/** Constant representing Operator_Name. */
	public static final int UI_INDICATOR_OPERATOR_NAME = (1 << 2);

	/** Constant representing Signal_Strength. */
	public static final int UI_INDICATOR_SIGNAL_STRENGTH = (1 << 3);

	public int mUiIndicator;

	public static final String LOG_TAG = "TMSUPnP";
	/**
	 * Index 0, "vncu", is the one presentation the constructor puts into mPresentations by
	 * default.
	 */
	public static String[] validPresentations = { "vncu", "wfd", "wfdu" };

	public ClientprofileNode() {
		AcsLog.d(LOG_TAG, "ClientprofileNode. ClientprofileNode enter");
		mClientID = "";
		mFriendlyName = "";
		mManufacturer = "";
		mModelName = "";
		mModelNumber = "";
		mIcon_mimetype = "";
		// -1 marks these sizes as not yet given, which keeps them distinct from a real value of 0.
		mIcon_width = -1;
		mIcon_height = -1;
		mIcon_depth = -1;
		mBdAddr = null;
		mBtStartConnection = true;
		mAudioIpl = -1;
		mAudioMpl = -1;
		mLSSMax = -1;
		mLssAvg = -1;
		mRtpPayloads = new ArrayList<Integer>();
		mRules = new HashMap<Integer, String>();
		// Left null rather than empty, so createAppIDList has to run before setAppID can add an
		// ID.
		mClientprofileAppIDList = null;
		mNotiSettings = new UpnpClientNotificationSettings();
		mDrabeFenVersionMajor = -1;
		mDrabeFenVersionMinor = -1;
		mImmersiveModeSupport = false;
		mClassicModeSupport = false;
		mlegacyModesupport = false;
		mAllowedAppListNonRestricted = "";
		mAllowedAppListRestricted = "";
		mPresentations = new ArrayList<String>(10);
		mPresentations.add(validPresentations[0]);
		mDriveDistractionSupport = true;
		mCharacterSet = "";
		mUiControlInfo = "";
		mUiStatusindicator = "";
		mIsVoiceInteractionSupport = false;
		mUiControls = 0;
		mUiIndicator = 0;

		AcsLog.d(LOG_TAG, "ClientprofileNode. ClientprofileNode exit");
	}

	public synchronized int clearAppIDList() {
		AcsLog.d(LOG_TAG, "ClientprofileNode. clearAppIDList ");
		if (mClientprofileAppIDList != null)
			mClientprofileAppIDList.clear();
		// Returns 0 whether or not the set existed.
		return 0;
	}

	public synchronized int createAppIDList() {
		AcsLog.d(LOG_TAG, "ClientprofileNode. createAppIDList");
		// Replaces any earlier set with an empty one, discarding IDs already added.
		mClientprofileAppIDList = new LinkedHashSet<Integer>();
		return 0;
	}

	public synchronized LinkedHashSet<Integer> getAppIDS() {
		// A new set is filled element by element, so callers can change the result without
		// touching the node's set; a null set yields an empty result.
		LinkedHashSet<Integer> ret = new LinkedHashSet<Integer>();
		if (null == mClientprofileAppIDList) {
			AcsLog.d(LOG_TAG, "ClientprofileNode. getAppIDS null");
			return ret;
		}

		for (Integer appId : mClientprofileAppIDList) {
			int value = (int) appId;
			ret.add(value);
		}
		return ret;

	}

	public synchronized int setAppID(int appID) {
		AcsLog.d(LOG_TAG, "ClientprofileNode. setAppID " + appID);

		// Adding an ID that is already present leaves the set unchanged.
		mClientprofileAppIDList.add(appID);
		return 0;
	}
}
