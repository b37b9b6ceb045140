/*
 * Handles the UPnP client-profile actions: GetMaxNumProfiles reports one profile, GetClientProfile
 * returns a stored profile as XML, and SetClientProfile parses the client's profile XML into a
 * ClientprofileNode held in a shared static list. Each action passes an address check first, which
 * pins the session to the first address it sees. A per-profile bitmask in mNodeSetByClient records
 * which optional sections the client sent, and both the XML answer and the follow-up callback
 * events depend on it. Once a profile is stored, ThreadTaskManager tasks notify the listeners,
 * push audio latency values, mark the session established and schedule an app update check. An
 * empty profile on a wireless or Miracast session resets the defaults, sends a termination profile
 * and ends the session after a short delay.
 */
package com.samsung.android.drabefen.upnpdevice;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.util.Xml;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.commonapi.ICommonApiCallBack;
import com.samsung.android.drabefen.update.StubUtil;
import com.samsung.android.drabefen.util.AcsInternalPresentation;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.PriorityTask;
import com.samsung.android.drabefen.util.ThreadTaskManager;
import com.samsung.android.drabefen.util.TmReadSettings;
import com.samsung.android.drabefen.util.XmlSigning;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;
import com.samsung.mlupnp.upnp.Action;
import com.samsung.mlupnp.upnp.Argument;
import com.samsung.mlupnp.upnp.StateVariable;
import com.samsung.mlupnp.upnp.control.ActionListener;
import com.samsung.mlupnp.upnp.control.QueryListener;
import com.samsung.mlupnp.xml.Node;

import io.reactivex.Observable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as both the action and the query listener, and actionControlReceived dispatches actions
 * by name. The profile list, the used-id list and the bitmask are read and written both by action
 * handling and by the tasks it posts to ThreadTaskManager.
 */
public class TMClientProfileService implements ActionListener, QueryListener {

    public static final String LOG_TAG = "TMSClientProSvc";

    /**
     * Each status string is paired with the numeric code declared after it. The two are always
     * passed together to Action.setStatus when an action is refused.
     */
    public static final String INVALID_PROFILEID_STR = "Invalid Profile ID";

    public static final int INVALID_PROFILEID = 830;

    public static final String INVALID_PROFILE_STR = "Invalid Profile";

    public static final int INVALID_PROFILE = 831;

    public static final String RESOURCE_BUSY_STR = "Resource busy";

    public static final int RESOURCE_BUSY = 814;

    public static final String OPERATION_REJECTED_STR = "Operation Rejected";

    public static final int OPERATION_REJECTED = 705;

    /**
     * Start of the root element, searched for in the signed XML so the returned string begins at
     * the clientProfile element and drops whatever the signer puts in front of it.
     */
    public static final String CLIENT_PROFILE = "<clientProfile";

    /**
     * Used in two places: formClientProfileXml reports 1.1 for a profile id no client has set yet,
     * and readMLVersion rejects a client major above 1, so a major of 2 makes it return -1.
     */
    public static final int SUPPORTED_MAJOR_VERSION = 1;

    public static final int SUPPORTED_MINOR_VERSION = 1;

    /**
     * Defaults for audio MPL and IPL that fillupDefaultCPValues writes into each new node. A
     * client's audioMPL or audioIPL replaces them, and clientProfileSetDone passes the stored pair
     * to setAudioIplAndMpl.
     */
    public static final int TM_RTP_MPL = 9600;

    public static final int TM_RTP_IPL = 4800;

    // ids of the profiles that were set by a client
    public ArrayList<Integer> mUsedProfile = null;

    /**
     * Static so the static getClientProfileFromId can read it; each constructor call replaces it
     * with a fresh list. Because setDefaultClientProfiles appends without removing, the list can
     * hold more than one node with id 0, and formClientProfileXml then uses the last match.
     */
    public static ArrayList<ClientprofileNode> mClientProfilesList;

    // mNodeSetByClient[0] is for profile id 0
    public int[] mNodeSetByClient;

    /**
     * Bit flags stored in mNodeSetByClient[profileID]. setClientProfile clears the entry before
     * each parse, readRtpPayload, readMiscElements and readLocalization OR in their flag, and
     * formClientProfileXml and handleSetClientProfile test the bits to choose sections and events.
     */
    public static final int NODE_NONE = 0x0;

    public static final int NODE_PRESENTATION = 0x1;

    public static final int NODE_MISC = 0x2;

    public static final int NODE_LOCALIZATION = 0x4;

    public static final int NODE_CLIENT_PROFILE_INFO = 0x8;

    /**
     * Manufacturer names that getIsCarModeEnabledOEM compares ignoring case. A match reports car
     * mode support through setCarmodeSupports.
     */
    public static final String[] CarModeEnabledOEM = { "VWAG_VOLKSWAGEN", "VWAG_SEAT",
            "citroen", "peugeot", "_ds_", "toyota_psa" };

    /**
     * Manufacturer names for which isCarmodeInstallSupports returns true, also compared ignoring
     * case.
     */
    public static final String[] CarModeInstallEnabledOEM = { "VWAG_VOLKSWAGEN", "VWAG_SEAT" };

    /**
     * Returned by setClientProfile in place of a profile id when an empty profile should end the
     * session. It is negative, so it cannot clash with the valid id 0, and it differs from the -1
     * failure value.
     */
    public static final int EMPTY_CLIENT_PROFILE_TERMINATE = -2;

    public Context mContext;

    public TMSAppManager mDeviceAppManager;

    /**
     * Stays null until registerTMSEngineCallback runs; setCarmodeSupports checks for null before
     * calling it.
     */
    public ITmsEningeCallBack mTmsEngineCallback;

    public ArrayList<IClientProfileSetListener> mProfileSetListeners;

    /**
     * Set by registerManufacturerNotifier. setCarmodeSupports notifies it whether or not car mode
     * is supported.
     */
    public IManufacturerNotifier mIManufacturerNotifier = null;

    /**
     * Single listener, replaced on each registration. handleSetClientProfile's task calls it
     * without a null check, so regForClientProfileEvents has to run before the first successful
     * SetClientProfile.
     */
    public IClientProfileEventsListener mClientProfileEventsListener;

    /**
     * Receives the session, device info, UI info and notification configuration events. Every
     * non-null entry is called in registration order.
     */
    public ArrayList<ICommonApiCallBack> mCommonApiCallBack;

    /**
     * Shared current-session settings, which hold the pinned IP address and interface, the next
     * interface and the reported version. deinit sets this reference to null, while
     * checkIPandInterface and setClientProfile read it.
     */
    public UpnpCurrentSessionSettings mCurrSettings;

    /**
     * Last value passed to setMLSessionEstablished, used to send change events only when the value
     * flips.
     */
    public boolean mSessionEstablished;

    /**
     * appMgr must be non-null, because setDefaultClientProfiles immediately asks it for
     * notification apps and RTP payloads. The field initializer leaves mUsedProfile null, so the
     * null check always creates the list here.
     */
    public TMClientProfileService(TMSAppManager appMgr, Context ctx) {
        AcsLog.d(LOG_TAG, "TMClientProfileService.TMClientProfileService enter");
        mDeviceAppManager = appMgr;
        mContext = ctx;

        mClientProfilesList = new ArrayList<ClientprofileNode>(1);
        mProfileSetListeners = new ArrayList<>(4);
        mCommonApiCallBack = new ArrayList<>();
        if (null == mUsedProfile) {
            mUsedProfile = new ArrayList<Integer>();
        }

        // Has to come after mClientProfilesList is created, since it appends the default node for
        // id 0 to that list.
        setDefaultClientProfiles();
        mCurrSettings = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings();
        // One slot, matching the only profile id setClientProfile accepts (0).
        mNodeSetByClient = new int[1];
        AcsLog.d(LOG_TAG, "TMClientProfileService exit");
    }

    /**
     * Replaces any earlier listener. The listener receives the unused-profile string after each
     * successful SetClientProfile.
     */
    public void regForClientProfileEvents(IClientProfileEventsListener mCallback) {
        mClientProfileEventsListener = mCallback;

    }

    /**
     * Only drops the session settings reference; profiles, listeners and callbacks stay
     * registered.
     */
    public void deinit() {
        mCurrSettings = null;
    }

    public boolean isDrabeFenSessionEstablished() {
        return mSessionEstablished;
    }

    /**
     * Fires UPDATE_MLSESSION_CHANGE only when the value changes, so calling it with true twice
     * notifies once. The field is written after the callbacks run, so a callback that queries
     * isDrabeFenSessionEstablished still sees the old value.
     */
    public void setMLSessionEstablished(boolean mlEstablished) {
        AcsLog.d(LOG_TAG, "setMLSessionEstablished() - Enter");
        if (mSessionEstablished != mlEstablished) {
            if (mCommonApiCallBack != null) {
                AcsLog.d(LOG_TAG, "sending onEvent for UPDATE_MLSESSION_CHANGE");
                for (ICommonApiCallBack callback : mCommonApiCallBack) {
                    if (callback != null) {
                        callback.onEvent(ICommonApiCallBack.ResultCode.UPDATE_MLSESSION_CHANGE,
                                mlEstablished);
                    }
                }
            }
        }
        mSessionEstablished = mlEstablished;
    }

    /**
     * Duplicates are kept and each copy gets every event; unregistering removes one occurrence.
     */
    public void registerCommonApiCallback(ICommonApiCallBack client) {
        AcsLog.d(LOG_TAG, " registerConMgrCommonApiCallBack() - Enter");
        mCommonApiCallBack.add(client);

    }

    public void unRegisterCommonApiCallback(ICommonApiCallBack client) {
        AcsLog.d(LOG_TAG, "unRegisterConMgrCommonApiCallBack() - Enter");
        mCommonApiCallBack.remove(client);

    }

    /**
     * Builds one default node for id 0 from fillupDefaultCPValues, fills in the app manager's
     * notification-supported apps and appends it. Existing nodes are left in the list.
     */
    private void setDefaultClientProfiles() {
        AcsLog.d(LOG_TAG, "setDefaultClientProfile enter");
        for (int i = 0; i < 1; i++) {
            ClientprofileNode node = fillupDefaultCPValues();
            node.mProfileID = i;
            node.mNotiSettings.mNotiSupportedApps = mDeviceAppManager
                    .getNotificationSupportedApps();
            mClientProfilesList.add(node);
        }
        AcsLog.d(LOG_TAG, "setDefaultClientProfile exit");
    }

    /**
     * Returns false for a null action, an address rejected by checkIPandInterface or an unknown
     * action name. An unknown name sets no status on the action.
     */
    @Override
    public boolean actionControlReceived(final Action action) {
        AcsLog.d(LOG_TAG, "TMClientProfileService.actionControlReceived enter");
        if (action == null) {
            return false;
        }
        // The local address the request arrived on drives the session pinning in
        // checkIPandInterface, which must pass before any handler runs.
        String ipAddr = action.getActionRequest().getLocalAddress();
        if (!checkIPandInterface(ipAddr, action)) {
            return false;
        }

        String actionName = action.getName();
        AcsLog.d(LOG_TAG, "actionControlReceived action name = " + actionName);
        switch (actionName) {
        case "GetMaxNumProfiles":
            return getMaxNumProfilesAllowed(action);
        case "GetClientProfile":
            return handleGetClientProfile(action);
        case "SetClientProfile":
            return handleSetClientProfile(action);
        default:
            AcsLog.d(LOG_TAG, "actionControlReceived exit:no action found");
            return false;
        }
    }

    @Override
    public boolean queryControlReceived(StateVariable stateVar) {

        // Every query is accepted.
        AcsLog.i(LOG_TAG, "stateVar " + stateVar.getName());
        return true;
    }

    /**
     * Always answers 1, consistent with the single profile id 0 that SetClientProfile accepts. A
     * missing output argument is refused with OPERATION_REJECTED.
     */
    private boolean getMaxNumProfilesAllowed(Action action) {
        Argument numProfileArg = action.getArgument("NumProfilesAllowed");
        if (numProfileArg == null) {
            AcsLog.e(LOG_TAG,
                    "actionControlReceived failed No NumProfilesAllowed");
            action.setStatus(OPERATION_REJECTED, OPERATION_REJECTED_STR);
            return false;
        }
        numProfileArg.setValue(1);
        return true;
    }

    /**
     * Checks that a node with the requested id exists before building XML, so an unknown id is
     * answered with INVALID_PROFILEID rather than an empty result.
     */
    private boolean handleGetClientProfile(Action action) {

        Argument profileIdArg = action.getArgument("ProfileID");
        if (profileIdArg == null) {
            AcsLog.e(LOG_TAG,
                    "TMClientProfileService.actionControlReceived failed No ProfileID");
            action.setStatus(OPERATION_REJECTED, OPERATION_REJECTED_STR);
            return false;
        }

        int profileid = profileIdArg.getIntegerValue();
        boolean getprofileid = false;

        for (int i = 0; i < mClientProfilesList.size(); i++) {
            if (mClientProfilesList.get(i).mProfileID == profileid) {
                getprofileid = true;
                break;
            }
        }
        if (!getprofileid) {
            AcsLog.e(LOG_TAG, "actionControlReceived Error in getting prfoile with id="
                    + profileid + ".Invalid profile id");
            action.setStatus(INVALID_PROFILEID, INVALID_PROFILEID_STR);
            return false;
        }

        // Returns null only when no node matches the id, a case the loop above already turned
        // away.
        String clientProfile = formClientProfileXml(profileid);
        if (clientProfile == null) {
            AcsLog.e(LOG_TAG, "actionControlReceived rror in getting prfoile with id="
                    + profileid + ".Invalid profile id");
            return false;
        }

        action.setArgumentValue("ClientProfile", clientProfile);
        return true;

    }

    /*
     * Handles SetClientProfile. An empty profile answers with the termination
     * profile and ends the current session.
     */
    private boolean handleSetClientProfile(final Action action) {
        final int profileID = setClientProfile(action);
        // setClientProfile has already set the error status on the action for every -1 return, so
        // this path only logs.
        if (-1 == profileID) {
            AcsLog.e(LOG_TAG, "actionControlReceived setClientProfile failed");
            return false;
        }
        if (profileID == EMPTY_CLIENT_PROFILE_TERMINATE) {
            AcsLog.d(LOG_TAG, "actionControlReceived setClientProfile Empty Profile, terminate session");
            // The termination XML is built for the id as sent by the client; setClientProfile has
            // already reset the defaults, so the answer describes a fresh default node.
            Argument profileidArg = action.getArgument("ProfileID");

            if (profileidArg == null) {
                return false;
            }

            String resultXML = formTerminationClientProfileXml(profileidArg.getIntegerValue());

            action.setArgumentValue("ResultProfile", resultXML);

            // Delaying the session teardown by 20 ms lets the ResultProfile answer go back to the
            // client before the session is ended.
            ThreadTaskManager.executeWithDelay(new PriorityTask(2) {
                @Override
                public void run() {
                    if (mDeviceAppManager != null)
                        mDeviceAppManager.terminateCurrentSession();
                }
            }, 20);
            return true;
        }

        // The result XML is built now, before the task below runs, so the answer reflects the
        // stored node with the bits set by this request's parse.
        action.setArgumentValue("ResultProfile", formClientProfileXml(profileID));
        ThreadTaskManager.executePriorityTask(new PriorityTask(2) {
            @Override
            public void run() {
                // Sends the unused ids first, then marks the session established, so listeners see
                // the profile state before the session-change event.
                mClientProfileEventsListener.OnUnUsedProfileEvent(findUnUsedProfiles());
                setMLSessionEstablished(true);
                ClientprofileNode node = getClientProfileFromId(profileID);

                if (node != null) {
                    // Device info is raised only when the NODE_CLIENT_PROFILE_INFO bit is set for
                    // this profile id; the version numbers are added to the bundle by
                    // notifyDeviceInfoChange.
                    if ((mNodeSetByClient[profileID] & NODE_CLIENT_PROFILE_INFO)
                            == NODE_CLIENT_PROFILE_INFO) {
                        Bundle cpBundle = new Bundle();
                        cpBundle.putString("CLIENT_IDENTIFIER", node.mClientID);
                        cpBundle.putString("CLIENT_FRIENDLY_NAME", node.mFriendlyName);
                        cpBundle.putString("CLIENT_MANUFACTURER", node.mManufacturer);
                        cpBundle.putString("CLIENT_MODEL_NAME", node.mModelName);
                        cpBundle.putString("CLIENT_MODEL_NUMBER", node.mModelNumber);
                        AcsLog.d(LOG_TAG,
                                "TMClientProfileService.actionControlReceived :notifyDeviceInfoChange ");
                        notifyDeviceInfoChange(node.mDrabeFenVersionMajor,
                                node.mDrabeFenVersionMinor, cpBundle);
                    }

                    // Either the misc bit (set by driverDistractionSupport or by any payloadType
                    // negotiation) or the localization bit (set by characterSet) triggers the UI
                    // info event. A null character set is sent as an empty string.
                    if ((mNodeSetByClient[profileID] & (NODE_MISC | NODE_LOCALIZATION))
                            != NODE_NONE) {
                        Bundle uiEventData = new Bundle();
                        uiEventData.putBoolean("DRIVER_DISTRACTION",
                                node.mDriveDistractionSupport);
                        uiEventData.putString("CHARACTER_SET_SUPPORT",
                                (node.mCharacterSet == null) ? "" : node.mCharacterSet);
                        uiEventData.putInt("AUDIO_LATENCY_LSS_MAX", node.mLSSMax);
                        uiEventData.putInt("AUDIO_LATENCY_LSS_AVG", node.mLssAvg);
                        uiEventData.putBoolean("VOICE_INTERACTION_SUPPORT",
                                node.mIsVoiceInteractionSupport);
                        // Legacy takes precedence over classic, and immersive is reported when
                        // neither flag is set, including when the client sent no mlUiMode at all.
                        String uiMode = null;
                        if (node.mlegacyModesupport) {
                            uiMode = "legacy";
                        } else if (node.mClassicModeSupport) {
                            uiMode = "classic";
                        } else {
                            uiMode = "immersive";
                        }
                        uiEventData.putString("ML_UI_MODE", uiMode);
                        uiEventData.putString("ML_UI_CONTROLS", node.mUiControlInfo);
                        uiEventData.putString("ML_UI_INDICATORS", node.mUiStatusindicator);

                        for (ICommonApiCallBack callback : mCommonApiCallBack) {
                            if (callback != null) {
                                callback.onEvent(ICommonApiCallBack.ResultCode.UPDATE_UI_INFO,
                                        uiEventData);
                            }
                        }
                    }
                }
            }
        });

        return true;
    }

    /*
     * Returns the profile ID if the client profile was set, -1 on failure and
     * EMPTY_CLIENT_PROFILE_TERMINATE when an empty profile ends the session.
     * The received clientprofile xml is parsed into the profile node of the
     * profile id.
     */
    private int setClientProfile(Action action) {
        AcsLog.d(LOG_TAG, "setClientProfile enter");

        Argument profileidArg = action.getArgument("ProfileID");

        if (profileidArg == null) {
            AcsLog.e(LOG_TAG, "setClientProfile failed No ProfileID");
            action.setStatus(INVALID_PROFILEID, INVALID_PROFILEID_STR);
            return -1;
        }

        int profileID = profileidArg.getIntegerValue();
        // Only id 0 passes; for example, id 1 or -1 is refused with INVALID_PROFILEID before any
        // state changes.
        if (profileID < 0 || profileID >= 1) {
            AcsLog.e(LOG_TAG, "setClientProfile failed No ProfileID");
            action.setStatus(INVALID_PROFILEID, INVALID_PROFILEID_STR);
            return -1;
        }
        ClientprofileNode clientProfile = null;
        // The section bits are cleared before parsing so they describe only this request; sections
        // the previous client sent no longer count.
        mNodeSetByClient[profileID] = NODE_NONE;
        // Check the profile id used by other client or not if used by other client, return Resource busy
        if (mUsedProfile.contains(profileID)) {
            for (int i = 0; i < mClientProfilesList.size(); i++) {
                if (mClientProfilesList.get(i).mProfileID == profileID) {
                    clientProfile = mClientProfilesList.get(i);
                    // Clears the received-settings flag on the reused node, so the services block
                    // in formClientProfileXml depends on the flag's value after this request.
                    clientProfile.mNotiSettings.bRecvdClientSettings = false;
                    AcsLog.d(LOG_TAG, "setClientProfile clientProfile.mClientID = "
                            + clientProfile.mClientID);
                    if (!mClientProfilesList.get(i).mClientID.equals(clientProfile.mClientID)
                            && clientProfile.mNotiSettings.mNotiSupportedApps == null) {
                        AcsLog.d(LOG_TAG, "setClientProfile profile with id " + profileID
                                + " already present.But used by another client with id "
                                + mClientProfilesList.get(i).mClientID);
                        action.setStatus(RESOURCE_BUSY, RESOURCE_BUSY_STR);
                        return -1;
                    }
                    break;
                }

            }
        }

        // A first-time id gets a fresh default node carrying the app manager's
        // notification-supported apps.
        if (clientProfile == null) {
            AcsLog.d(LOG_TAG, "setClientProfile adding new client profile with id =" + profileID);
            clientProfile = fillupDefaultCPValues();
            clientProfile.mProfileID = profileID;
            clientProfile.mNotiSettings.mNotiSupportedApps = mDeviceAppManager
                    .getNotificationSupportedApps();
        }
        // If not empty profile, parse the clinetprofile xml received and copy that to the profile
        // node corresponding to the profile id
        if (action.getArgument("ClientProfile") != null) {
            // The argument object only shows that ClientProfile was sent; its text is read from
            // the raw action node instead. A missing node or a null value is refused as
            // INVALID_PROFILE.
            Node actionNode = action.getActionRequest().getActionNode();
            if (actionNode == null) {
                AcsLog.d(LOG_TAG, "There are no action node");
                action.setStatus(INVALID_PROFILE, INVALID_PROFILE_STR);
                return -1;
            }

            Node clientProfileNode = actionNode.getNode("ClientProfile");
            if (clientProfileNode == null) {
                action.setStatus(INVALID_PROFILE, INVALID_PROFILE_STR);
                return -1;
            }

            String cPString = clientProfileNode.getValue();

            if (cPString == null) {
                action.setStatus(INVALID_PROFILE, INVALID_PROFILE_STR);
                return -1;
            }
            // Check client profile received empty or not
            int minTextChars = cPString.length();
            // An empty profile string is the client's request to end the session, which is honored
            // only when IsMiracastSession is true or the pinned interface is wlan0; on any other
            // interface it is refused as INVALID_PROFILE.
            if (minTextChars == 0) {
                if (mCurrSettings.IsMiracastSession() || mCurrSettings.getInterface().equals(
                        "wlan0")) {
                    AcsLog.d(LOG_TAG, "cPValue.length1 == 0 so terminating \n \n");
                    // Adds a fresh default node for id 0 before the termination answer is built,
                    // so formTerminationClientProfileXml describes defaults rather than the
                    // previous client.
                    setDefaultClientProfiles();
                    return EMPTY_CLIENT_PROFILE_TERMINATE;
                }

                AcsLog.d(LOG_TAG, "cPValue.length2 == 0 so sending error \n \n");
                action.setStatus(INVALID_PROFILE, INVALID_PROFILE_STR);
                return -1;
            }
            AcsLog.d(LOG_TAG, "setClientProfile cPValue = " + cPString);

            // Any parse exception, including NumberFormatException from an empty numeric element
            // and IllegalStateException from skip, becomes INVALID_PROFILE. parseClientProfile can
            // also return early without an exception, and then the node is stored with the fields
            // read so far.
            try {
                parseClientProfile(cPString, clientProfile, profileID);
            } catch (XmlPullParserException | IOException | NumberFormatException
                    | IllegalStateException e) {
                e.printStackTrace();
                action.setStatus(INVALID_PROFILE, INVALID_PROFILE_STR);
                return -1;
            }
            // Car-mode install support is decided from the parsed manufacturer alone; a null
            // manufacturer or model gives false.
            clientProfile.mIsCarmodeInstallSupported = isCarmodeInstallSupports(
                    clientProfile.mManufacturer, clientProfile.mModelName);
            AcsLog.d(LOG_TAG, "isCarmodeInstallSupported : "
                    + clientProfile.mIsCarmodeInstallSupported);

            // Publishes the client's manufacturer as a system property whenever the XML carried
            // one.
            if (clientProfile.mManufacturer != null) {
                AcsLog.d(LOG_TAG, "mClientID " + clientProfile.mClientID);
                SemSystemProperties.set("net.drabefen.manufacturer", clientProfile.mManufacturer);
            }

            // When both version fields still hold -1 after parsing, the version is taken from the
            // USB terminal-version file instead.
            if (clientProfile.mDrabeFenVersionMajor == -1 && clientProfile.mDrabeFenVersionMinor == -1) {
                updateTerminalVersion(clientProfile);
            }
        }

        // Copy the Enabled AppIDS from the existing Profile List
        for (int i = 0; i < mClientProfilesList.size(); i++) {
            // Carries the enabled app ids of the stored node with this id into the new node, then
            // removes the stored node, so the list keeps one entry for the id on this path.
            if (mClientProfilesList.get(i).mProfileID == profileID) {
                LinkedHashSet<Integer> appIds = mClientProfilesList.get(i).getAppIDS();
                if (appIds != null) {
                    AcsLog.d(LOG_TAG, "setClientProfile copying appIDs size" + appIds.size());
                    for (int appId : appIds) {
                        if (clientProfile.getAppIDS() == null) {
                            clientProfile.createAppIDList();
                        }
                        clientProfile.setAppID(appId);
                    }
                }
                // Removing index i while returning straight away avoids continuing the loop over a
                // shifted list.
                mClientProfilesList.remove(i);
                AcsLog.d(LOG_TAG, "Replacing the existing node with prfoile id " + profileID);
                return clientProfileSetDone(clientProfile, profileID);
            }
        }
        return clientProfileSetDone(clientProfile, profileID);
    }

    /**
     * Stores the profile, marks its id as used and notifies the profile set
     * listeners.
     */
    private int clientProfileSetDone(final ClientprofileNode clientProfile, final int profileID) {
        // Appends the node and records the id as used. Once the id is used, formClientProfileXml
        // reports the client's own version and may sign the XML.
        mClientProfilesList.add(clientProfile);
        if (!mUsedProfile.contains(profileID)) {
            AcsLog.d(LOG_TAG, "TMClientProfileService.add profile id" + profileID);
            mUsedProfile.add(profileID);
        }
        // Listener notification, audio latency setup and the update check all run on
        // ThreadTaskManager, so this method returns the id before any of them finish.
        notifyProfileSetListeners(clientProfile);

        ThreadTaskManager.executePriorityTask(new PriorityTask(2) {
            public void run() {
                mDeviceAppManager.setAudioIplAndMpl(clientProfile.mAudioIpl, clientProfile.mAudioMpl);
            }
        });

        // app update check in 5 sec
        ThreadTaskManager.executeWithDelay(new PriorityTask(2) {
            @Override
            public void run() {
                StubUtil stubUtil = new StubUtil();
                stubUtil.updateAppCheck(mContext);
            }
        }, 5000);

        AcsLog.d(LOG_TAG, "TMClientProfileService.setClientProfile exit");

        return profileID;
    }

    /**
     * Adds the version pair to the given bundle, so callers pass a bundle that already holds the
     * client identity strings.
     */
    private void notifyDeviceInfoChange(int majorVersion, int minorVersion, Bundle cpData) {
        if (mCommonApiCallBack != null) {
            AcsLog.d(LOG_TAG, "notify UPDATE_DEVICE_INFO with values Major :" + majorVersion
                    + "minor:" + minorVersion);
            cpData.putInt("VERSION_MAJOR", majorVersion);
            cpData.putInt("VERSION_MINOR", minorVersion);
            for (ICommonApiCallBack callback : mCommonApiCallBack) {
                if (callback != null) {
                    callback.onEvent(ICommonApiCallBack.ResultCode.UPDATE_DEVICE_INFO, cpData);
                }
            }
        }
    }

    /**
     * Called from readSerivces while parsing, so the configuration event reaches callbacks before
     * the profile is stored and before the SetClientProfile answer is formed.
     */
    public void notifyConfigurationChange(Bundle cpConfig) {
        if (mCommonApiCallBack != null) {
            AcsLog.d(LOG_TAG, "sending onEvent for CONGIGURATION_CHANGE");
            for (ICommonApiCallBack callback : mCommonApiCallBack) {
                if (callback != null) {
                    callback.onEvent(ICommonApiCallBack.ResultCode.UPDATE_NOTIFICATION_CONFIGURATION_CHANGE,
                            cpConfig);
                }
            }
        }
    }

    /**
     * Returns null when the list is null or empty, or when the first stored node has another id.
     */
    public static ClientprofileNode getClientProfileFromId(int id) {
        ClientprofileNode retObj = null;
        if (null == mClientProfilesList || mClientProfilesList.isEmpty()) {
            AcsLog.d(LOG_TAG, "Profile list is null or size is zero");
            return retObj;
        }
        // only the first stored profile is looked at
        for (ClientprofileNode node : mClientProfilesList) {
            if (node.mProfileID == id) {
                retObj = node;
            }
            break;
        }
        return retObj;
    }
    /**
     * The listener list is read when the task runs, not when it is queued, so listeners added in
     * between are also called.
     */
    private void notifyProfileSetListeners(final ClientprofileNode clientProfile) {
        AcsLog.d(LOG_TAG, "Notify CLient profile set listeners " + mProfileSetListeners.size());
        ThreadTaskManager.executePriorityTask(new PriorityTask(1) {
            public void run() {
                for (IClientProfileSetListener listener : mProfileSetListeners) {
                    listener.clientProfileSet(clientProfile);
                }
            }
        });
    }
    /*
     * Fill up default values of clientprofileNode to the structure during
     * initialization
     */
    private ClientprofileNode fillupDefaultCPValues() {
        ClientprofileNode clientProfile = new ClientprofileNode();
        // The RTP payloads start as the server's own list, which formClientProfileXml sends until
        // the client supplies a payloadType. Icon values of 120x120 at depth 32 and the "unknown"
        // ids are the defaults sent for an unset profile.
        ArrayList<Integer> rtpPayloadList = mDeviceAppManager.getServerSupportedRtpPayloads();
        clientProfile.mBdAddr = null;
        clientProfile.mBtStartConnection = false;
        clientProfile.mClientID = "unknown";
        clientProfile.mFriendlyName = "unknown";
        clientProfile.mIcon_depth = 32;
        clientProfile.mIcon_height = 120;
        clientProfile.mIcon_mimetype = "image/png";
        clientProfile.mIcon_width = 120;
        clientProfile.mManufacturer = null;
        clientProfile.mModelName = null;
        clientProfile.mModelNumber = null;
        if (rtpPayloadList != null) {
            clientProfile.mRtpPayloads.addAll(rtpPayloadList);
        }
        clientProfile.mAudioIpl = TM_RTP_IPL;
        clientProfile.mAudioMpl = TM_RTP_MPL;
        clientProfile.mDriveDistractionSupport = true;
        clientProfile.mImmersiveModeSupport = false;
        clientProfile.mClassicModeSupport = false;
        clientProfile.mlegacyModesupport = false;
        // Each new node starts with an empty app id list, so the copy step in setClientProfile can
        // add to it.
        clientProfile.createAppIDList();
        clientProfile.mCharacterSet = "";
        clientProfile.mUiControlInfo = "";
        clientProfile.mUiStatusindicator = "";
        clientProfile.mIsVoiceInteractionSupport = false;
        clientProfile.mUiControls = NODE_NONE;
        clientProfile.mUiIndicator = NODE_NONE;

        return clientProfile;
    }
    /*
     * form the tmXML from clientProfileNode
     */
    private String formClientProfileXml(int profileID) {

        // Builds the element tree with Node objects and serializes it once at the end; fields
        // holding -1 are left out of the icon, RTP and LSS sections.
        AcsLog.d(LOG_TAG, "formClientProfileXml enter");
        ClientprofileNode clientProfile = null;

        // find the client profile node corresponds to the profile ID
        for (int i = 0; i < mClientProfilesList.size(); i++) {
            // No break, so when several nodes share the id, the last one in the list is used.
            if (mClientProfilesList.get(i).mProfileID == profileID) {
                clientProfile = mClientProfilesList.get(i);
                AcsLog.d(LOG_TAG, "formClientProfileXml found profile with id " + profileID
                        + " and client id " + clientProfile.mClientID);
            }
        }

        if (clientProfile == null) {
            return null;
        }

        // Form the client Profile XML
        Node clientProfNode = new Node("clientProfile");

        addNodeToClientProfile(clientProfNode, "clientID",
                clientProfile.mClientID);
        addNodeToClientProfile(clientProfNode, "friendlyName",
                clientProfile.mFriendlyName);
        addNodeToClientProfile(clientProfNode, "manufacturer",
                clientProfile.mManufacturer);
        addNodeToClientProfile(clientProfNode, "modelName",
                clientProfile.mModelName);
        addNodeToClientProfile(clientProfNode, "modelNumber",
                clientProfile.mModelNumber);

        // The icon preference block is attached to the profile only when the depth is not -1, so
        // with depth -1 the mimetype, width and height are not sent either.
        Node iconPrefNode = new Node("iconPreference");
        addNodeToClientProfile(iconPrefNode, "mimetype",
                clientProfile.mIcon_mimetype);
        int iconWidth = clientProfile.mIcon_width;
        if (-1 != iconWidth) {
            addNodeToClientProfile(iconPrefNode,
                    "width", Integer.toString(iconWidth));
        }
        int iconHeight = clientProfile.mIcon_height;
        if (-1 != iconHeight) {
            addNodeToClientProfile(iconPrefNode,
                    "height", Integer.toString(iconHeight));
        }
        int iconDepth = clientProfile.mIcon_depth;
        if (-1 != iconDepth) {
            addNodeToClientProfile(iconPrefNode,
                    "depth", Integer.toString(iconDepth));
            clientProfNode.addNode(iconPrefNode);
        }
        // The connectivity element is always added, and it holds a bluetooth child only when a
        // Bluetooth address is known.
        Node connectivityNode = new Node("connectivity");

        if (clientProfile.mBdAddr != null) {
            Node bluetoothNode = new Node("bluetooth");
            addNodeToClientProfile(bluetoothNode,
                    "bdAddr", clientProfile.mBdAddr);
            addNodeToClientProfile(bluetoothNode,
                    "startConnection", Boolean.toString(clientProfile.mBtStartConnection));
            connectivityNode.addNode(bluetoothNode);
        }
        clientProfNode.addNode(connectivityNode);

        Node rtpStreamingNode = new Node("rtpStreaming");
        // Payloads are joined with commas, for example [3, 5] becomes "3,5". An empty list writes
        // no payloadType element.
        if (clientProfile.mRtpPayloads.size() != 0) {
            Node payloadtypeNode = new Node("payloadType");
            String pyldStr = null;
            for (int i = 0; i < clientProfile.mRtpPayloads.size(); i++) {
                AcsLog.d(LOG_TAG, "formClientProfileXml profileNode.mRtpPayloads = " +
                                            clientProfile.mRtpPayloads.get(i).toString());

                if (pyldStr == null) {
                    pyldStr = clientProfile.mRtpPayloads.get(i).toString();
                } else {
                    pyldStr = pyldStr.concat("," + clientProfile.mRtpPayloads.get(i).toString());
                }
                AcsLog.d(LOG_TAG, "formClientProfile pyldStr = " + pyldStr);
            }
            payloadtypeNode.setValue(pyldStr);

            rtpStreamingNode.addNode(payloadtypeNode);
        }

        int audioIpl = clientProfile.mAudioIpl;
        if (audioIpl != -1) {
            addNodeToClientProfile(rtpStreamingNode,
                    "audioIPL", Integer.toString(audioIpl));

            AcsLog.d(LOG_TAG, "formClientProfileXml mAudioIplvalue is " +
                    clientProfile.mAudioIpl);
        }

        int audioMpl = clientProfile.mAudioMpl;
        if (audioMpl != -1) {
            addNodeToClientProfile(rtpStreamingNode,
                    "audioMPL", Integer.toString(audioMpl));

            AcsLog.d(LOG_TAG, "formClientProfileXml mAudioMpl is " +
                    clientProfile.mAudioMpl);
        }

        // lssMax and lssAvg are written only for DrabeFen version 1.3.
        if (clientProfile.mDrabeFenVersionMajor == 1 && clientProfile.mDrabeFenVersionMinor == 3) {
            // The LSS values are written only for version 1.3, and readMLVersion's caller already
            // resets them to -1 for other 1.x minors.
            int LSSMax = clientProfile.mLSSMax;
            if (-1 != LSSMax) {
                addNodeToClientProfile(rtpStreamingNode,
                        "lssMax", Integer.toString(LSSMax));
            }
            int LSSAvg = clientProfile.mLssAvg;
            if (-1 != LSSAvg) {
                addNodeToClientProfile(rtpStreamingNode,
                        "lssAvg", Integer.toString(LSSAvg));
            }
        }

        // The rtpStreaming element is attached only if it received at least one child, so it is
        // dropped when there are no payloads and both audio values are -1.
        if (rtpStreamingNode.getNNodes() != 0) {
            AcsLog.d(LOG_TAG, "formClientProfileXml adding rtpstreaming node");
            clientProfNode.addNode(rtpStreamingNode);
        }

        Node ruleNode = null;
        Node contentRuleNode = null;
        for (Map.Entry<Integer, String> entry : clientProfile.mRules.entrySet()) {
            // Each rule becomes a rule element with its id; the "empty" placeholder set by
            // readContentRules means no ruleValue child is written.
            contentRuleNode = new Node("rule");
            Node ruleIDNode = new Node("ruleId");
            ruleIDNode.setValue(entry.getKey().toString());
            contentRuleNode.addNode(ruleIDNode);
            if (!"empty".equals(entry.getValue())) {
                Node ruleValueNode = new Node("ruleValue");
                ruleValueNode.setValue(entry.getValue());
                contentRuleNode.addNode(ruleValueNode);
            }
            if (ruleNode == null) {
                ruleNode = new Node("contentRules");
            }
            ruleNode.addNode(contentRuleNode);
        }

        if (ruleNode != null) {
            clientProfNode.addNode(ruleNode);
        }
        // Notification limits are written only when bRecvdClientSettings is true on the node.
        if ( clientProfile.mNotiSettings != null
                && clientProfile.mNotiSettings.bRecvdClientSettings) {
            AcsLog.d(LOG_TAG, "formClientProfileXml proceed to add notification nodes");
            Node servicesNode = new Node("services");
            Node notificationNode = new Node("notification");
            addNodeToClientProfile(notificationNode, "notiUiSupport",
                    Boolean.toString(clientProfile.mNotiSettings.mNotiUiSupport));
            addNodeToClientProfile(notificationNode, "maxActions",
                    Integer.toString(clientProfile.mNotiSettings.mMaxActions));
            addNodeToClientProfile(notificationNode, "actionNameMaxLength",
                    Integer.toString(clientProfile.mNotiSettings.mActionMaxLen));
            addNodeToClientProfile(notificationNode, "notiTitleMaxLength",
                    Integer.toString(clientProfile.mNotiSettings.mNotiTitleMaxLen));
            addNodeToClientProfile(notificationNode, "notiBodyMaxLength",
                    Integer.toString(clientProfile.mNotiSettings.mNotiBodyMaxLen));

            servicesNode.addNode(notificationNode);
            clientProfNode.addNode(servicesNode);

        }

        // For an id no client has set yet, the node's version is overwritten with 1.1 before it is
        // written, which also changes the stored node.
        if (!mUsedProfile.contains(profileID)) {
            clientProfile.mDrabeFenVersionMajor = SUPPORTED_MAJOR_VERSION;
            clientProfile.mDrabeFenVersionMinor = SUPPORTED_MINOR_VERSION;
        }

        Node drabefenVersionNode = new Node("drabeFenVersion");
        addNodeToClientProfile(drabefenVersionNode, "majorVersion",
                Integer.toString(clientProfile.mDrabeFenVersionMajor));
        addNodeToClientProfile(drabefenVersionNode, "minorVersion",
                Integer.toString(clientProfile.mDrabeFenVersionMinor));

        clientProfNode.addNode(drabefenVersionNode);

        // Presentations are written only for a used id whose presentation bit is set, joined with
        // commas without spaces.
        if (mUsedProfile.contains(profileID) &&
                (mNodeSetByClient[profileID] & NODE_PRESENTATION) == NODE_PRESENTATION) {
            Node prsntnsNode = new Node("presentations");
            StringBuilder strBud = new StringBuilder();
            String presentations = null;

            for (int i = 0, size = clientProfile.mPresentations.size();
                    i < size; i++) {
                String str = clientProfile.mPresentations.get(i);
                AcsLog.d(LOG_TAG, "formClientProfileXml profileNode.mPresentations = " + str);
                if (presentations != null) {
                    strBud.append(',');
                }
                strBud.append(str);
                presentations = strBud.toString();
                AcsLog.d(LOG_TAG, "formClientProfile presentations = " + presentations);
            }
            addNodeToClientProfile(prsntnsNode, "presentation", strBud.toString());
            clientProfNode.addNode(prsntnsNode);
        }

        // Skip LocaliZation info as not required
        if ((mNodeSetByClient[profileID] & NODE_MISC) == NODE_MISC) {
            // The misc section needs the misc bit from this request's parse; the UI mode, control
            // and server-info children are added only for version 1.3.
            Node miscNode = new Node("misc");
            addNodeToClientProfile(miscNode, "driverDistractionSupport",
                    Boolean.toString(clientProfile.mDriveDistractionSupport));

            if (clientProfile.mDrabeFenVersionMajor == 1 && clientProfile.mDrabeFenVersionMinor == 3) {
                if (clientProfile.mImmersiveModeSupport || clientProfile.mClassicModeSupport) {
                    Node modeNode = new Node("mlUiMode");
                    Node mode = new Node("mode");
                    if (clientProfile.mImmersiveModeSupport) {
                        mode.setValue("immersive");
                        modeNode.addNode(mode);
                    }

                    if (clientProfile.mClassicModeSupport) {
                        Node classicMode = new Node("mode");
                        classicMode.setValue("classic");
                        modeNode.addNode(classicMode);
                    }
                    miscNode.addNode(modeNode);
                }

                // Bit i of mUiControls maps to control j = i+1. For example, 0x0A (0x02 and 0x08)
                // gives: j=1, no bit; j=2, vc_bt_hfp; j=3, no bit; j=4, touch; then the shifted
                // value is 0 and the loop stops.
                int uiControls = clientProfile.mUiControls;
                if (uiControls > 0) {
                    Node uiControlNode = new Node("mlUiControl");
                    int j = 1;
                    // Each pass tests the low bit of the already shifted value, then shifts the
                    // original mask by j, so the loop stays in step with j.
                    while (uiControls > 0) {
                        int uiControl = clientProfile.mUiControls >> j;
                        if ((uiControls & 0x01) == 0x01) {
                            Node control = new Node("control");
                            switch (j) {
                                case 1:
                                    control.setValue("vc_rtp");
                                    uiControlNode.addNode(control);
                                    break;
                                case 2:
                                    control.setValue("vc_bt_hfp");
                                    uiControlNode.addNode(control);
                                    break;
                                case 3:
                                    control.setValue("knob");
                                    uiControlNode.addNode(control);
                                    break;
                                case 4:
                                    control.setValue("touch");
                                    uiControlNode.addNode(control);
                                    break;
                                case 5:
                                    control.setValue("pointer");
                                    uiControlNode.addNode(control);
                                    break;
                                default:
                                    AcsLog.d(LOG_TAG, "Wrong data");
                                    uiControlNode.addNode(control);
                                    break;
                            }
                        }
                        j++;
                        uiControls = uiControl;
                    }
                    miscNode.addNode(uiControlNode);
                }

                // Uses the same bit-to-index walk as the controls: 0x01 battery, 0x02 time, 0x04
                // operator, 0x08 signalStrength. For example, 0x05 gives battery and operator.
                Node indicatorNode = new Node("serverInfo");
                int uiIndicator = clientProfile.mUiIndicator;
                if (uiIndicator > 0) {
                    int k = 1;
                    while (uiIndicator > 0) {
                        int UiIndicatorShift = clientProfile.mUiIndicator >> k;
                        if ((uiIndicator & 0x01) == 0x01) {
                            Node indicator = new Node("info");
                            switch (k) {
                                case 1:
                                    indicator.setValue("battery");
                                    indicatorNode.addNode(indicator);
                                    break;
                                case 2:
                                    indicator.setValue("time");
                                    indicatorNode.addNode(indicator);
                                    break;
                                case 3:
                                    indicator.setValue("operator");
                                    indicatorNode.addNode(indicator);
                                    break;
                                case 4:
                                    indicator.setValue("signalStrength");
                                    indicatorNode.addNode(indicator);
                                    break;
                                default:
                                    AcsLog.d(LOG_TAG, "Wrong data");
                                    indicatorNode.addNode(indicator);
                                    break;
                            }
                        }
                        k++;
                        uiIndicator = UiIndicatorShift;
                    }
                } else {
                    // A mask of 0 is sent as a single info element with the value "none", matching
                    // how readMiscInfoElements accepts "none" without setting a bit.
                    addNodeToClientProfile(indicatorNode, "info", "none");
                }
                miscNode.addNode(indicatorNode);
            }
            clientProfNode.addNode(miscNode);
        }

        String clientProfileStr = clientProfNode.toString();
        // Signing applies only to a used id whose minor version is above 1. For example, a client
        // at 1.3 gets signed XML and a client at 1.1 gets the plain string.
        if (mUsedProfile.contains(profileID) &&
                clientProfile.mDrabeFenVersionMinor > 1) {
            XmlSigning xmlSigningObj = XmlSigning.getXmlSigning(mContext);
            String signedClientProfileStr = xmlSigningObj.prepareSignedXml(clientProfileStr, "clientProfile");
            clientProfileStr = signedClientProfileStr.substring(signedClientProfileStr.indexOf(CLIENT_PROFILE));
            AcsLog.d(LOG_TAG, "formClientProfileXml exit clinetProfile = " + clientProfileStr);
            return clientProfileStr;
        }

        AcsLog.d(LOG_TAG, "formClientProfileXml exit clinetProfile = " + clientProfileStr);

        return clientProfileStr;

    }

    /**
     * Creates a child element holding one text value and appends it in call order, which fixes the
     * element order in the produced XML.
     */
    public static void addNodeToClientProfile(Node parentNode, String key,
            String value) {
        Node profileNode = new Node(key);
        profileNode.setValue(value);
        parentNode.addNode(profileNode);
    }

    /**
     * Parses the received client profile XML into the given profile node.
     */
    private void parseClientProfile(String xmlString,
            ClientprofileNode clientProfile, int profileID) throws IOException,
            XmlPullParserException {
        // Each child element of clientProfile is handed to a reader that consumes it up to its end
        // tag, so the loop's next() moves on to the following sibling.
        AcsLog.d(LOG_TAG, "parseClientProfile Enter");
        XmlPullParser parser = getXmlParserForString(xmlString);
        // Throws unless the first tag is clientProfile; setClientProfile turns that into
        // INVALID_PROFILE.
        parser.require(XmlPullParser.START_TAG, null, "clientProfile");

        // Ends at the first END_TAG seen at this level, which is the closing clientProfile tag
        // once every child has been fully consumed.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            AcsLog.d(LOG_TAG, "parseClientProfile: while:" + name);
            switch (name) {
                case "clientID":
                    clientProfile.mClientID = readText(parser);
                    break;

                case "friendlyName":
                    clientProfile.mFriendlyName = readText(parser);
                    break;

                case "manufacturer":
                    clientProfile.mManufacturer = readText(parser);
                    // Car mode support is decided as soon as the manufacturer is read, and it may
                    // invoke the engine callback and the manufacturer notifier during parsing.
                    clientProfile.mIsCarmodeSupported = getIsCarModeEnabledOEM(clientProfile.mManufacturer);
                    break;

                case "modelName":
                    clientProfile.mModelName = readText(parser);
                    break;

                case "modelNumber":
                    clientProfile.mModelNumber = readText(parser);
                    break;

                case "connectivity":
                    readConnectivityTag(parser, clientProfile);
                    break;

                case "rtpStreaming":
                    readRtpPayload(parser, clientProfile, profileID, mDeviceAppManager,
                            mNodeSetByClient);
                    break;

                case "contentRules":
                    readContentRules(parser, clientProfile);
                    break;

                case "iconPreference":
                    readIconPreferences(parser, clientProfile);
                    break;
                case "services":
                    readSerivces(parser, clientProfile, this);
                    break;
                case "drabeFenVersion":
                    // An unsupported major version ends parsing at once without an error; later
                    // sections are not read, and the version fields keep whatever was set before.
                    if (readMLVersion(parser, clientProfile) < 0) {
                        return;
                    }

                    // Pushes the parsed version into the session settings, which other session
                    // code can read.
                    if (mCurrSettings != null) {
                        mCurrSettings.setMLMajorVersion(clientProfile.mDrabeFenVersionMajor);
                        mCurrSettings.setMLMinorVersion(clientProfile.mDrabeFenVersionMinor);
                    }

                    // Clears only LSS values already read. If lssMax or lssAvg comes after
                    // drabeFenVersion in the XML, those values are kept.
                    if (clientProfile.mDrabeFenVersionMajor == 1 && clientProfile.mDrabeFenVersionMinor != 3) {
                        clientProfile.mLSSMax = -1;
                        clientProfile.mLssAvg = -1;
                    }
                    break;
                case "presentations":
                    // When no listed presentation is valid, parsing stops here without error and
                    // the remaining sections are ignored.
                    if (readPresentations(parser, clientProfile) < 0) {
                        return;
                    }
                    break;
                case "misc":
                    // The bitmask array is passed so readMiscElements can mark the misc bit at the
                    // node's own profile id.
                    readMiscElements(parser, clientProfile, mNodeSetByClient);
                    break;

                case "localization":
                    readLocalization(parser, clientProfile, profileID, mNodeSetByClient);

                    break;

                case "certificates":
                    // Ignore
                    skip(parser);
                    // Certificates, like unknown sections, are consumed whole by skip so the
                    // parser stays aligned for the next sibling.
                    break;
                default:
                    skip(parser);
                    AcsLog.e(LOG_TAG, "ERROR unknown node in ClientProfile:" + name);
                    break;
            }

        }
        AcsLog.d(LOG_TAG, "parseClientProfile Exit");
    }

    /**
     * Width, height and depth must be integers; an empty element yields "" from readText and
     * Integer.parseInt throws, which rejects the whole profile.
     */
    public static void readIconPreferences(XmlPullParser parser,
            ClientprofileNode clientProfile) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "iconPreference");

        // Initialize to PNG and in case there is empty nodes in the profile
        clientProfile.mIcon_mimetype = "image/png";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // The redundant START_TAG check confirms the parser has not moved before reading; the
            // END_TAG check after the switch confirms that readText or skip left it on this
            // child's closing tag.
            parser.require(XmlPullParser.START_TAG, null, name);

            switch (name) {
                case "width":
                    clientProfile.mIcon_width = Integer.parseInt(readText(parser));
                    break;

                case "height":
                    clientProfile.mIcon_height = Integer.parseInt(readText(parser));
                    break;

                case "depth":
                    clientProfile.mIcon_depth = Integer.parseInt(readText(parser));
                    break;

                default:
                    skip(parser);
                    AcsLog.e(LOG_TAG, "ERROR unknown tag in iconPreference " + name);
                    break;
            }
            parser.require(XmlPullParser.END_TAG, null, name);
        }
    }

    /**
     * Stores rules keyed by id. A ruleId first inserts the "empty" placeholder, and a following
     * ruleValue replaces it, so <rule><ruleId>4</ruleId></rule> is written back without a value. A
     * ruleValue that appears before any ruleId is stored under -1.
     */
    @Deprecated
    public static void readContentRules(XmlPullParser parser,
            ClientprofileNode clientProfile) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "contentRules");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (!name.equalsIgnoreCase("rule")) {
                continue;
            }

            // The id is reset for each rule element, so a value is never attached to the previous
            // rule's id.
            int id = -1;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                name = parser.getName();
                parser.require(XmlPullParser.START_TAG, null, name);

                if ("ruleId".equalsIgnoreCase(name)) {
                    id = Integer.parseInt(readText(parser));
                    clientProfile.mRules.put(id, "empty");
                } else if ("ruleValue".equalsIgnoreCase(name)) {
                    clientProfile.mRules.put(id, readText(parser));
                }
                parser.require(XmlPullParser.END_TAG, null, name);
            }
        }
    }

    /**
     * Returns 1 on success and -1 when the received list holds no entry from
     * ClientprofileNode.validPresentations. No presentation element at all still returns 1 and
     * leaves the stored list unchanged.
     */
    public static int readPresentations(XmlPullParser parser,
            ClientprofileNode profileNode) throws IOException, XmlPullParserException {
        ArrayList<String> presentationsList = null;
        parser.require(XmlPullParser.START_TAG, null, "presentations");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equalsIgnoreCase("presentation")) {
                parser.require(XmlPullParser.START_TAG, null, name);

                // The received presentations replace the stored ones
                presentationsList = profileNode.mPresentations;
                // The stored list is cleared before the new values are added, so a second
                // presentation element in the same XML replaces the first.
                presentationsList.clear();
                String pString = readText(parser);
                String[] value = pString.split(",");
                for (int i = 0; i < value.length; i++) {
                    String presString = value[i];
                    // Spaces are removed from each entry, so "a, b" becomes the entries "a" and
                    // "b".
                    presString = presString.replace(" ", "");
                    presentationsList.add(presString);
                }
                boolean bFound = false;
                // Emits the valid names and checks whether any of them is in the received list;
                // blockingGet returns the result on the calling thread.
                bFound = Observable.fromArray(ClientprofileNode.validPresentations)
                        .any(presentationsList::contains).blockingGet();
                if (!bFound) {
                    return -1;
                }
                parser.require(XmlPullParser.END_TAG, null, name);
            }
        }
        return 1;
    }

    /*
     * Save the Service Settings recd from the Control point in the respective
     * profile struture
     */
    public static void readSerivces(XmlPullParser parser, ClientprofileNode clientProfile,
            TMClientProfileService clientProfileService)
            throws IOException, XmlPullParserException {
        // Notification children are read only when TmReadSettings.isNotificationSupported() is
        // true; otherwise the notification element, like any other service, is skipped whole.
        AcsLog.d(LOG_TAG, "readServices");
        parser.require(XmlPullParser.START_TAG, null, "services");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            AcsLog.d(LOG_TAG, "readServices:" + name);
            if (name.equalsIgnoreCase("notification") && TmReadSettings.isNotificationSupported()) {
                parser.require(XmlPullParser.START_TAG, null, name);
                // Collects each recognized limit into a bundle under a fixed key, and the bundle
                // is sent once after the notification element closes.
                Bundle settingData = new Bundle();
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tagName = parser.getName();
                    parser.require(XmlPullParser.START_TAG, null, tagName);
                    switch (tagName) {
                        case "notiUiSupport":
                            clientProfile.mNotiSettings.mNotiUiSupport = Boolean
                                    .parseBoolean(readText(parser));
                            settingData.putBoolean(
                                    "NOTIFICATION_SUPPORTED",
                                    clientProfile.mNotiSettings.mNotiUiSupport);
                            break;

                        case "maxActions":
                            clientProfile.mNotiSettings.mMaxActions = Integer
                                    .parseInt(readText(parser));
                            settingData.putInt("MAX_ACTIONS",
                                    clientProfile.mNotiSettings.mMaxActions);
                            break;
                        case "actionNameMaxLength":
                            clientProfile.mNotiSettings.mActionMaxLen = Integer
                                    .parseInt(readText(parser));
                            settingData.putInt("MAX_ACTION_NAME_LENGTH",
                                    clientProfile.mNotiSettings.mActionMaxLen);
                            break;
                        case "notiTitleMaxLength":
                            clientProfile.mNotiSettings.mNotiTitleMaxLen = Integer
                                    .parseInt(readText(parser));
                            settingData.putInt("MAX_TITLE_LENGTH",
                                    clientProfile.mNotiSettings.mNotiTitleMaxLen);
                            break;
                        case "notiBodyMaxLength":
                            clientProfile.mNotiSettings.mNotiBodyMaxLen = Integer
                                    .parseInt(readText(parser));
                            settingData.putInt("MAX_BODY_LENGTH",
                                    clientProfile.mNotiSettings.mNotiBodyMaxLen);
                            break;

                        default:
                            skip(parser);
                            AcsLog.e(LOG_TAG, "ERROR unknown tag in services:" + tagName);
                            break;
                    }
                    parser.require(XmlPullParser.END_TAG, null, tagName);
                }
                parser.require(XmlPullParser.END_TAG, null, name);
                // Passes the partly or fully filled bundle to the configuration callbacks, even if
                // the element contained only unknown tags.
                clientProfileService.notifyConfigurationChange(settingData);
            } else {
                skip(parser);
            }
        }

    }

    /**
     * profileId is the per-profile bitmask array, indexed by the node's own mProfileID, which
     * setClientProfile sets before parsing begins.
     */
    public static void readMiscElements(XmlPullParser parser, ClientprofileNode prfilenode,
            int[] profileId) throws IOException,
            XmlPullParserException {
        AcsLog.d(LOG_TAG, "readMiscElements: enter");
        parser.require(XmlPullParser.START_TAG, null, "misc");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            parser.require(XmlPullParser.START_TAG, null, name);

            switch (name) {
                case "driverDistractionSupport":
                    prfilenode.mDriveDistractionSupport = Boolean.parseBoolean(readText(parser));
                    // Only driverDistractionSupport sets the misc bit here; the UI mode, control
                    // and server-info children do not.
                    profileId[prfilenode.mProfileID] |= NODE_MISC;
                    AcsLog.d(LOG_TAG, "setClientProfile driverDistractionSupport " +
                            prfilenode.mDriveDistractionSupport);
                    break;

                case "mlUiMode":
                    // Reads the mode children until the closing mlUiMode tag, so the END_TAG check
                    // below matches mlUiMode.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        readModeMiscElement(parser, prfilenode);
                    }
                    break;

                case "mlUiControl":
                    // The control mask is reset before collecting, so the result reflects only the
                    // controls in this request.
                    prfilenode.mUiControls = 0;
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        readControlMiscElement(parser, prfilenode);
                    }
                    break;

                case "serverInfo":
                    // Likewise resets the indicator mask so a new serverInfo list replaces the
                    // stored one.
                    prfilenode.mUiIndicator = 0;
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        readMiscInfoElements(parser, prfilenode);
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }

            parser.require(XmlPullParser.END_TAG, null, name);
        }
    }

    /**
     * Maps one info child to its indicator bit. "none" is accepted without setting a bit, and
     * other text is logged.
     */
    public static void readMiscInfoElements(XmlPullParser parser,
            ClientprofileNode prfilenode) throws IOException,
            XmlPullParserException {
        String name = parser.getName();
        parser.require(XmlPullParser.START_TAG, null, name);
        int indicatorValue = 0;

        if (name.equalsIgnoreCase("info")) {
            String infoDesc = readText(parser);

            switch (infoDesc) {
                case "battery":
                    indicatorValue = 1;
                    break;
                case "time":
                    indicatorValue = 2;
                    break;
                case "operator":
                    indicatorValue = 4;
                    break;
                case "signalStrength":
                    indicatorValue = 8;
                    break;
                case "none":
                    indicatorValue = 16;
                    break;
                default:
                    indicatorValue = -1;
                    break;
            }

            // readText leaves the parser on the end tag whenever the info element held text or was
            // empty, so skip runs only when the first child of info is another tag.
            switch (indicatorValue) {
                case 1:
                    prfilenode.mUiIndicator = prfilenode.mUiIndicator | 0x01;
                    break;
                case 2:
                    prfilenode.mUiIndicator = prfilenode.mUiIndicator | 0x02;
                    break;
                case 4:
                    prfilenode.mUiIndicator = prfilenode.mUiIndicator | 0x04;
                    break;
                case 8:
                    prfilenode.mUiIndicator = prfilenode.mUiIndicator | 0x08;
                    break;
                case 16:
                    // "none" sets no indicator
                    break;
                case -1:
                    AcsLog.e(LOG_TAG, "ERROR readMiscInfoElements got unknown node:" + name);
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        skip(parser);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Maps one control child to its bit: vc_rtp 0x01, vc_bt_hfp 0x02, knob 0x04, touch 0x08,
     * pointer 0x10. For example, knob and touch give 0x0C, the mask formClientProfileXml walks
     * back into names.
     */
    public static void readControlMiscElement(XmlPullParser parser,
            ClientprofileNode prfilenode) throws IOException,
            XmlPullParserException {
        String name = parser.getName();
        parser.require(XmlPullParser.START_TAG, null, name);
        int String_Value = 0;
        if (name.equalsIgnoreCase("control")) {
            String controlDesc = readText(parser);

            switch (controlDesc) {
                case "vc_rtp":
                    String_Value = 1;
                    break;
                case "vc_bt_hfp":
                    String_Value = 2;
                    break;
                case "knob":
                    String_Value = 4;
                    break;
                case "touch":
                    String_Value = 8;
                    break;
                case "pointer":
                    String_Value = 16;
                    break;
                default:
                    String_Value = -1;
            }

            switch (String_Value) {
                case 1:
                    prfilenode.mUiControls = prfilenode.mUiControls | 0x01;
                    break;
                case 2:
                    prfilenode.mUiControls = prfilenode.mUiControls | 0x02;
                    break;
                case 4:
                    prfilenode.mUiControls = prfilenode.mUiControls | 0x04;
                    break;
                case 8:
                    prfilenode.mUiControls = prfilenode.mUiControls | 0x08;
                    break;
                case 16:
                    prfilenode.mUiControls = prfilenode.mUiControls | 0x10;
                    break;
                // Unknown text is logged; skip runs only when readText stopped on a nested start
                // tag rather than the closing tag.
                case -1:
                AcsLog.e(LOG_TAG, "ERROR readControlMiscElement got unknown node:" + name);
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    skip(parser);
                }
                break;
                default:
                break;
            }
        }
    }

    /**
     * Only sets the immersive or classic flag to true and never clears it, so a reused node keeps
     * a mode from an earlier client unless that flag is reset elsewhere.
     */
    public static void readModeMiscElement(XmlPullParser parser,
            ClientprofileNode prfilenode) throws IOException,
            XmlPullParserException {
        String name = parser.getName();
        parser.require(XmlPullParser.START_TAG, null, name);

        if (name.equalsIgnoreCase("mode")) {
            String string = readText(parser);
            if ("immersive".equals(string)) {
                AcsLog.d(LOG_TAG, "client immersive mode supported");
                prfilenode.mImmersiveModeSupport = true;
            } else if ("classic".equals(string)) {
                AcsLog.d(LOG_TAG, "client classic mode supported");
                prfilenode.mClassicModeSupport = true;
            }
        }
    }

    /**
     * Reads children until the closing localization tag; only characterSet is read, and it also
     * marks the localization bit for this profile id.
     */
    public static void readLocalization(XmlPullParser parser,
            ClientprofileNode prfilenode, int prfileId, int[] profileNodeData)
            throws IOException, XmlPullParserException {
        AcsLog.d(LOG_TAG, "readCharSet: enter");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("characterSet")) {
                profileNodeData[prfileId] |= NODE_LOCALIZATION;
                prfilenode.mCharacterSet = readText(parser);
            }
        }
    }

    /**
     * Consumes the current element and all its children by counting depth. For <a><b/></a>: start
     * at a gives depth 1, <b> gives 2, </b> gives 1, </a> gives 0 and the parser rests on </a>.
     * Called anywhere other than a start tag, it throws IllegalStateException.
     */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Returns -1 as soon as the major version exceeds SUPPORTED_MAJOR_VERSION. The minor version
     * is stored without a range check, so 1.3 or 1.9 pass here.
     */
    public static int readMLVersion(XmlPullParser parser, ClientprofileNode clientProfile)
            throws IOException, XmlPullParserException {
        AcsLog.d(LOG_TAG, "readMLVersion");
        parser.require(XmlPullParser.START_TAG, null, "drabeFenVersion");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            parser.require(XmlPullParser.START_TAG, null, name);

            if ("majorVersion".equalsIgnoreCase(name)) {
                int major = Integer.parseInt(readText(parser));
                if (major > SUPPORTED_MAJOR_VERSION) {
                    AcsLog.e(LOG_TAG, "ERROR unsupported ML Version:" + major);
                    return -1;
                }
                clientProfile.mDrabeFenVersionMajor = major;

            } else if ("minorVersion".equalsIgnoreCase(name)) {
                clientProfile.mDrabeFenVersionMinor = Integer.parseInt(readText(parser));
            }
            parser.require(XmlPullParser.END_TAG, null, name);
        }
        return 1;
    }

    /**
     * Reads the rtpStreaming node: payload types, audio IPL/MPL and the LSS
     * values, which are kept between 0 and 1500.
     */
    public static void readRtpPayload(XmlPullParser parser,
            ClientprofileNode clientProfile, int prfileId, TMSAppManager deviceAppManager,
            int[] profileNodeData) throws IOException, XmlPullParserException {
        // Besides reading values, this method decides voice interaction support from the payload
        // negotiation and clamps the LSS values.
        parser.require(XmlPullParser.START_TAG, null, "rtpStreaming");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            parser.require(XmlPullParser.START_TAG, null, name);

            switch (name) {
                case "payloadType":
                    // Payloads are comma separated decimal integers with optional spaces, so "3,
                    // 5" becomes [3, 5]. Any non-number, including an empty element, throws and
                    // rejects the profile.
                    String pyldString = readText(parser);
                    String[] stringSPlit = pyldString.split(",");
                    ArrayList<Integer> payLoadToClient = new ArrayList<>();
                    for (int i = 0; i < stringSPlit.length; i++) {
                        payLoadToClient.add(Integer.parseInt(stringSPlit[i].trim(), 10));
                    }

                    // a non-empty list is negotiated against the server payloads
                    if (!payLoadToClient.isEmpty()) {
                        // A non-empty overlap with the server's payloads turns voice interaction
                        // on, and no overlap turns it off. Both outcomes set the misc bit, so the
                        // UI info event is sent either way.
                        if (deviceAppManager.getNegotiatedServerRtpPayloads(payLoadToClient)
                                .size() != 0) {
                            profileNodeData[prfileId] |= NODE_MISC;
                            clientProfile.mIsVoiceInteractionSupport = true;
                        } else {
                            profileNodeData[prfileId] |= NODE_MISC;
                            clientProfile.mIsVoiceInteractionSupport = false;
                        }
                    }
                    // The client's list replaces the defaults entirely, and formClientProfileXml
                    // sends back the client's own list rather than the negotiated one.
                    clientProfile.mRtpPayloads.clear();
                    clientProfile.mRtpPayloads.addAll(payLoadToClient);
                    AcsLog.d(LOG_TAG,
                            "setClientProfile mRtpPayloads.size = " + clientProfile.mRtpPayloads.size());
                    break;

                case "audioMPL":
                    clientProfile.mAudioMpl = Integer.parseInt(readText(parser));
                    AcsLog.d(LOG_TAG, "setClientProfile mAudioMpl:" +
                            clientProfile.mAudioMpl);
                    break;

                case "audioIPL":
                    clientProfile.mAudioIpl = Integer.parseInt(readText(parser));
                    AcsLog.d(LOG_TAG, "setClientProfile mAudioIpl:" +
                            clientProfile.mAudioIpl);
                    break;

                case "lssMax":
                    clientProfile.mLSSMax = Integer.parseInt(readText(parser));
                    // Clamped to 0..1500, so 2000 is stored as 1500 and -5 as 0.
                    if (1500 < clientProfile.mLSSMax) {
                        clientProfile.mLSSMax = 1500;
                    } else if (0 > clientProfile.mLSSMax) {
                        clientProfile.mLSSMax = 0;
                    }
                    AcsLog.d(LOG_TAG, "TMClientProfileService.setClientProfile lssMax :" +
                            clientProfile.mLSSMax);
                    break;

                case "lssAvg":
                    clientProfile.mLssAvg = Integer.parseInt(readText(parser));
                    if (1500 < clientProfile.mLssAvg) {
                        clientProfile.mLssAvg = 1500;
                    } else if (0 > clientProfile.mLssAvg) {
                        clientProfile.mLssAvg = 0;
                    }
                    AcsLog.d(LOG_TAG, "TMClientProfileService.setClientProfile lssAvg is set to " + clientProfile.mLssAvg);
                    break;

                // An unrecognized child is not read, so the END_TAG check that follows throws for
                // it and the whole profile is rejected as invalid.
                default:
                    AcsLog.e(LOG_TAG, "ERROR unknown tag in rtpStreaming");
                    break;
            }

            parser.require(XmlPullParser.END_TAG, null, name);
        }
    }

    /**
     * Only the bluetooth child is read. Its bdAddr and startConnection values replace the node's
     * defaults.
     */
    public static void readConnectivityTag(XmlPullParser parser,
            ClientprofileNode clientProfile) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "connectivity");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("bluetooth")) {

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    name = parser.getName();
                    parser.require(XmlPullParser.START_TAG, null, name);

                    if ("bdAddr".equalsIgnoreCase(name)) {
                        clientProfile.mBdAddr = readText(parser);
                    } else if ("startConnection".equalsIgnoreCase(name)) {
                        String str = readText(parser);
                        // Only "false" or "0" turn the connection off; any other text, including
                        // an empty element, sets it to true.
                        clientProfile.mBtStartConnection = !(str.equals("false") || str.equals("0"));
                    }

                    parser.require(XmlPullParser.END_TAG, null, name);
                }
            }
        }
    }

    /**
     * Returns the trimmed text and leaves the parser on the element's end tag. An empty element
     * returns "" with the parser already on its end tag, and a child tag returns "" with the
     * parser left on that child's start tag.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }
    public static XmlPullParser getXmlParserForString(String str)
            throws IOException, XmlPullParserException {
        // the reader stays open, the returned parser keeps reading from it
        StringReader reader = new StringReader(str);
        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing is off, so getName returns the tag as written, prefix included, and
        // the name checks compare against that.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(reader);
        // Moves to the first start tag so the caller's require(START_TAG, ...) sees the root
        // element.
        parser.nextTag();
        return parser;
    }

    /**
     * The argument passed in is the manufacturer string. The checks run in order: a specific
     * manufacturer value with a specific test app installed, then the framework feature bit 8,
     * then the CarModeEnabledOEM list. The first match returns true.
     */
    private boolean getIsCarModeEnabledOEM(String modelName) {
        boolean driveLinkInstalled = false;

        // Whether the drive-link package is installed decides the value passed to
        // setCarmodeSupports for the feature and list matches.
        if (null != mDeviceAppManager
                .getAppInfoFromAppName("com.sec.android.automotive.drivelink")) {
            driveLinkInstalled = true;
        }
        /*
         * manufacturer name of the Comarch head unit
         */
        if ("COMARCH".equals(modelName)) {
            if (null != mDeviceAppManager
                    .getAppInfoFromAppName("com.samsung.android.app.secctstestapp")) {
                setCarmodeSupports(true);
                return true;

            }
        }
        // With the feature bit present, car mode is reported as supported for any manufacturer,
        // and the engine callback fires only if the drive-link package is installed.
        if (isSupportFeature(mContext.getPackageManager(), 8)) {
            setCarmodeSupports(driveLinkInstalled);
            return true;
        }

        for (String clientName : CarModeEnabledOEM) {
            if (clientName.equalsIgnoreCase(modelName)) {
                setCarmodeSupports(driveLinkInstalled);
                return true;
            }
        }
        AcsLog.d(LOG_TAG, "Carmode does not work with this HU");
        return false;
    }

    /**
     * Compares only the manufacturer against CarModeInstallEnabledOEM; the model name just has to
     * be non-null.
     */
    private boolean isCarmodeInstallSupports(String manufactureName, String modelName) {
        if (manufactureName == null || modelName == null) {
            return false;
        }

        for (String clientName : CarModeInstallEnabledOEM) {
            if (manufactureName.equalsIgnoreCase(clientName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the feature level through reflection, and any failure leaves it at 0, which makes the
     * result false. The system feature must exist and every requested bit must be set, so level 12
     * with request 8 gives true and level 4 gives false.
     */
    private boolean isSupportFeature(PackageManager packageManager, int requestFeature) {
        int featureLevel = 0;
        try {
            Method method = PackageManager.class.getMethod("semGetSystemFeatureLevel",
                    String.class);
            featureLevel = (int) method.invoke(packageManager, "com.samsung.feature.drabefen_fw");
        } catch (Exception e) {
            AcsLog.d(LOG_TAG, "semGetSystemFeatureLevel: " + e);
        }
        return packageManager.hasSystemFeature("com.samsung.feature.drabefen_fw")
                && (featureLevel & requestFeature) == requestFeature;
    }

    /**
     * The engine callback is called only when support is true, while the manufacturer notifier is
     * told in every case.
     */
    private void setCarmodeSupports(boolean support) {
        if (mTmsEngineCallback != null && support)
            mTmsEngineCallback.setCarmodeWorking();
        if (mIManufacturerNotifier != null)
            mIManufacturerNotifier.notifySupportsCarmode();
    }

    /**
     * Appends another default node for id 0, refreshing the notification-supported apps from the
     * app manager without removing the stored profile.
     */
    public void setNotificationSupportedClient() {
        setDefaultClientProfiles();
    }

    /**
     * The first action pins the session to its local address and interface, and later actions from
     * the same address pass. From another address, only SetClientProfile is allowed, and it
     * records that address as the next interface; all other actions are refused with
     * OPERATION_REJECTED.
     */
    private boolean checkIPandInterface(String destAddr, Action action) {
        String ifName;
        // With no address pinned yet, an address whose interface resolves to "UNKNOWN" is refused
        // and pins nothing.
        if (mCurrSettings.getIPAddress() == null) {
            ifName = UpnpCurrentSessionSettings.getCurrentActiveInterface(destAddr);
            if ("UNKNOWN".equals(ifName)) {
                AcsLog.e(LOG_TAG,
                        "TMClientProfileService.actionControlReceived interface type is unknown");
                action.setStatus(OPERATION_REJECTED, OPERATION_REJECTED_STR);
                return false;
            }
            AcsLog.d(LOG_TAG, "Setting interface name as " + ifName + ":" + destAddr);
            mCurrSettings.setInterface(ifName);
            mCurrSettings.setIPAddress(destAddr);
        } else if (destAddr.equals(mCurrSettings.getIPAddress())) {
            return true;
        } else {
            AcsLog.d(LOG_TAG, "Request received over other interface");
            // The second address is recorded as the next interface, not pinned, so later
            // GetClientProfile calls from it are still refused.
            if ("SetClientProfile".equals(action.getName())) {
                ifName = UpnpCurrentSessionSettings.getCurrentActiveInterface(destAddr);
                AcsLog.d(LOG_TAG, "Setting next interface as " + ifName + ":" + destAddr);
                mCurrSettings.setNextInterface(ifName);
                mCurrSettings.setNextIPAddress(destAddr);
            } else {
                AcsLog.e(LOG_TAG,
                        "actionControlReceived request recd ");
                action.setStatus(OPERATION_REJECTED, OPERATION_REJECTED_STR);
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the terminal-version file one byte at a time and looks for the space-separated tokens
     * "major 1 minor N". For example, "major 1 minor 2" sets 1.2, which is then capped to 1.1. A
     * minor of 0 also marks car mode as supported.
     */
    private void updateTerminalVersion(ClientprofileNode clientProfile) {
        FileInputStream fstream = null;
        try {
            fstream = new FileInputStream("/sys/class/android_usb/android0/terminal_version");
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while ((i = fstream.read()) != -1) {
                sb.append((char) i);
            }
            String terminal_version = sb.toString();
            StringTokenizer token = new StringTokenizer(terminal_version, " ");
            while (token.hasMoreElements()) {
                // Each comparison consumes a token, so a mismatch resumes scanning from the token
                // after the one that failed.
                if ("major".equals(token.nextToken()) && token.hasMoreTokens()) {
                    if ("1".equals(token.nextToken()) && token.hasMoreTokens()) {
                        clientProfile.mDrabeFenVersionMajor = 1;
                        if ("minor".equals(token.nextToken()) && token.hasMoreTokens()) {
                            clientProfile.mDrabeFenVersionMinor = Integer.parseInt(token
                                    .nextToken().trim());
                            // Minor 0 marks car mode support, and any minor above 1 is capped to
                            // 1, so this path never reports more than 1.1.
                            if (clientProfile.mDrabeFenVersionMinor == 0) {
                                clientProfile.mIsCarmodeSupported = true;
                                AcsLog.d(LOG_TAG, "1.0 Headunit so suuport carmode");
                            } else if (clientProfile.mDrabeFenVersionMinor > 1) {
                                AcsLog.d(LOG_TAG, "client minor version:"
                                        + clientProfile.mDrabeFenVersionMinor);
                                clientProfile.mDrabeFenVersionMinor = 1;
                            }
                            break;
                        }
                    }
                }
            }
            // Logging runs only when the file was read without exception; on an IOException or a
            // bad minor number the profile keeps the values set so far.
            insertLog(mContext, mContext.getPackageName(), clientProfile.mManufacturer, // Client id data will be ACS App Package Name
                    clientProfile.mDrabeFenVersionMajor,
                    clientProfile.mDrabeFenVersionMinor);
            // Manufacture name will be "Det" value"
        } catch (IOException | NumberFormatException e) {
            AcsLog.d(LOG_TAG, "setClientProfile " + e);
        }
        // The stream is closed outside the try so that it is closed on both the success and the
        // exception paths.
        if (fstream != null) {
            try {
                fstream.close();
            } catch (IOException e) {
                AcsLog.d(LOG_TAG, "setClientProfile " + e);
            }
        }
    }
    /**
     * Lists the ids 0..0 that are not yet used, joined with commas. An unused id 0 gives "0,"
     * trimmed to "0", and a used id gives the empty string.
     */
    String findUnUsedProfiles() {
        AcsLog.d(LOG_TAG, "findUnUsedProfiles enter mUsedProfile = " + mUsedProfile);
        StringBuilder strBud = new StringBuilder();
        for (int i = 0; i < 1; i++) {
            if (!mUsedProfile.contains(i)) {
                strBud.append(i);
                strBud.append(",");
            }
        }

        int ind = strBud.lastIndexOf(",");
        AcsLog.d(LOG_TAG, "findUnUsedProfiles exit1:" + strBud.toString());

        // Trims the trailing comma only when one exists past position 0; with nothing appended,
        // lastIndexOf gives -1 and the empty string is returned.
        if (ind > 0) {
            return strBud.toString().substring(0, ind);
        }
        AcsLog.d(LOG_TAG, "findUnUsedProfiles exit:" + strBud.toString());
        return strBud.toString();
    }

    /**
     * Forms the profile XML sent back when an empty profile ends the session.
     */
    private String formTerminationClientProfileXml(int profileID){
        // Sets manufacturer "unknown" and version 1.1 on every node with this id, then
        // formClientProfileXml builds the XML from the last of them.
        ClientprofileNode clientProfile = null;
        for (int i = 0; i < mClientProfilesList.size(); i++) {
            if (mClientProfilesList.get(i).mProfileID == profileID) {
                clientProfile = mClientProfilesList.get(i);
                clientProfile.mManufacturer = "unknown";
                clientProfile.mDrabeFenVersionMajor = SUPPORTED_MAJOR_VERSION;
                clientProfile.mDrabeFenVersionMinor = SUPPORTED_MINOR_VERSION;
                AcsLog.d(LOG_TAG, "formTerminationClientProfileXml found empty client profile profile with id " + profileID
                        + " and client id " + clientProfile.mClientID);
            }
        }
        return formClientProfileXml(profileID);
    }
    /**
     * Sends anything only when the survey-mode floating feature is on. Without DMA support, the
     * data is broadcast to the context provider package; with it, an event goes through the
     * analytics SDK.
     */
    private void insertLog(Context context, String client_id, String det, int majorVersion, int minorVersion) {
        boolean isContextServiceSurveyMode = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
        if (isContextServiceSurveyMode) {
            if (!AcsInternalPresentation.isSupportsDMA(context)) {
                AcsLog.d(LOG_TAG, "insertLog : context service");
                ContentValues ctv = new ContentValues();
                ctv.put("app_id", client_id);
                ctv.put("feature", "MANU");
                // Major and minor are concatenated without a separator, so manufacturer X at 1.1
                // logs "X : 11", and a null manufacturer logs "null : 11".
                ctv.put("extra", det + " : " + majorVersion + minorVersion);
                Intent intent = new Intent("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                intent.putExtra("data", ctv);
                intent.setPackage("com.samsung.android.providers.context");
                context.sendBroadcast(intent);
            } else {
                Map<String, String> dimension = new HashMap<>();
                dimension.put("det", det + " : " + majorVersion + minorVersion);

                SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                        .setEventName("9901")
                        .setDimension(dimension)
                        .build());
            }
        }
    }
    /**
     * Appends at the end, so listeners are called in registration order; the same listener can be
     * added more than once.
     */
    public void registerProfileSetListener(IClientProfileSetListener profileSetListener) {
        AcsLog.d(LOG_TAG, "registering IClientProfileSetListener");
        mProfileSetListeners.add(mProfileSetListeners.size(), profileSetListener);
    }

    /**
     * Removes every profile set listener at once; no single listener can be removed.
     */
    public void unRegisterProfileSetListener() {
        mProfileSetListeners.clear();
    }

    /**
     * Replaces any earlier notifier; only the latest receives car mode notifications.
     */
    public void registerManufacturerNotifier(IManufacturerNotifier manufacturerNotifier) {
        mIManufacturerNotifier = manufacturerNotifier;
    }

    /**
     * Replaces any earlier callback; setCarmodeSupports uses the latest one.
     */
    public void registerTMSEngineCallback(ITmsEningeCallBack tmsEngineCallBack) {
        AcsLog.d(LOG_TAG, "registerTMSEngineCallback");
        mTmsEngineCallback = tmsEngineCallBack;
    }
}
