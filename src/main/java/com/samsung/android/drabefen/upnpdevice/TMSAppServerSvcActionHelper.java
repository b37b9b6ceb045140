/*
 * Filters a list of TMSAppInfo entries against a comma-separated filter string, then builds mlupnp
 * XML Node elements that describe one app at a time. filterAppsByAppInfo matches each app in
 * memory through isAppInfoMatching and wildcard regexes. filterAppsByAppCertFilter instead passes
 * the criteria to AppDbInterface and keeps the apps whose package name comes back. Either filter
 * method records in mOptnlEle which optional elements were asked for, and the create*Node methods
 * read that through includeOptionalNode. Before calling the create*Node methods, a caller sets the
 * app with setCurrrntAppInfo and, for icons, the client profile with setCurrentClient, since the
 * instance holds this state between calls.
 */
package com.samsung.android.drabefen.upnpdevice;

import android.content.Context;

import com.samsung.android.drabefen.appmanager.RemotingInfo;
import com.samsung.android.drabefen.appmanager.TMSAppInfo;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.AppDbInterface;
import com.samsung.android.drabefen.util.EntityInfo;
import com.samsung.mlupnp.xml.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TMSAppServerSvcActionHelper {
    /**
     * Tag passed to every AcsLog call; the constructor sets it to an empty string.
     */
    public String LOG_TAG;

    /**
     * Replaces each '*' in a hex filter value, so the wildcard matches a possibly empty run of
     * characters from this class.
     */
    public static final String HEXA_EXPRSN = "([a-fA-F-0-9]*)";
    public Context mContext = null;

    /**
     * Which optional elements to emit: "*" means all of them, otherwise it holds the text built by
     * the last filter call, such as ":providerName:". It is null until a filter method has run,
     * and includeOptionalNode calls contains on it, so a filter method must run before any
     * create*Node method that checks it.
     */
    public String mOptnlEle;
    /**
     * Client profile whose icon width, height and depth override each icon's own values in
     * createIconNode when they are not -1; set through setCurrentClient.
     */
    public ClientprofileNode mCrntTMCProfile = null;
    /**
     * App described by the create*Node methods; every one of them dereferences it, so
     * setCurrrntAppInfo must be called first.
     */
    public TMSAppInfo mTMSAppInfo = null;
    /**
     * Keeps the context for the AppDbInterface lookup in getPackageNamesForMatchingFilter.
     */
    public TMSAppServerSvcActionHelper(Context context) {
        LOG_TAG = "";
        mContext = context;
    }

    private Node getNode(String name) {
        return new Node(name);
    }

    /*
     * The method returns the list of package names for a given filter. The
     * caller of the method will find the app infor for the corresponding
     * package
     */
    private List<String> getPackageNamesForMatchingFilter(Map<String, String> appListFilter) {
        AcsLog.d(LOG_TAG, "Enter getPackageNamesForMatchingFilter ");
        EntityInfo filterValues = new EntityInfo();
        // Each recognised key sets one EntityInfo field, compared exactly and with case; any other
        // key, such as description or icon@width, is dropped and does not narrow the query.
        for (Map.Entry<String, String> entry : appListFilter.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if ("name".equals(key)) {
                filterValues.setEntityName(value);
            } else if ("restricted".equals(key)) {
                filterValues.setRestricted(value);
            } else if ("nonRestricted".equals(key)) {
                filterValues.setNonRestricted(value);
            } else if ("targetList@target"
                    .equals(key)) {
                filterValues.setTargets(value);
            } else if ("serviceList@service"
                    .equals(key)) {
                filterValues.setServices(value);
            } else if ("properties".equals(key)) {
                filterValues.setProperties(value);
            } else if ("signature".equals(key)) {
                filterValues.setSignature(value);
            } else if ("appID".equals(key)) {
                filterValues.setAppID(value);
            } else if ("appUUID".equals(key)) {
                filterValues.setAppUUID(value);
            }

        }

        // A null result is read as no match and is passed up as null, which
        // filterAppsByAppCertFilter turns into a null app list; an empty list is returned as is
        // and then keeps no app.
        AppDbInterface appdbInterface = AppDbInterface.getAppDbInterface(mContext);
        List<String> packageNameList = appdbInterface
                .getFilteredCertifiedEntries(filterValues);
        if (null == packageNameList) {
            AcsLog.d(LOG_TAG, "None of package matches");
            return null;
        }
        AcsLog.d(LOG_TAG, "Returining packages " + packageNameList.size());
        return packageNameList;
    }

    /*
     * Checks whether the given optional element was requested; "*" requests
     * all of them.
     */
    private boolean includeOptionalNode(String nodeName) {
        // The test is a substring search, so a name passes inside any requested key that contains
        // it. With mOptnlEle ":appInfo@trustLevel:", both "appInfo" and "trustLevel" pass, and so
        // does the "trustLevel" check in createAudioInfoNode and createDisplayInfoNode.
        if ("*".equals(mOptnlEle) || mOptnlEle.contains(nodeName)) {
            return true;
        }
        return false;
    }

    /*
     * Checks whether any of the given optional elements was requested; "*"
     * requests all of them.
     */
    private boolean includeOptionalNode(ArrayList<String> arlAttrName) {
        // Returns true at the first name found, using the same substring test as the single-name
        // overload; an empty list passes only for "*".
        if ("*".equals(mOptnlEle)) {
            return true;
        }

        for (String curtAttrName : arlAttrName) {
            if (mOptnlEle.contains(curtAttrName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every key other than appID, name and remotingInfo counts as optional, including compound
     * keys such as icon@width, which filterAppsByAppInfo then records in mOptnlEle.
     */
    private boolean isOptionalAppElement(String nodeName) {
        if (!"appID".equals(nodeName)
                && !"name".equals(nodeName)
                && !"remotingInfo".equals(nodeName)) {
            return true;
        }
        return false;
    }

    /**
     * When allowedProfileIDs is requested, joins with commas the mProfileID of each entry in
     * TMClientProfileService.mClientProfilesList whose app IDs contain the current app ID, in list
     * order; matches at profiles 1 and 3 give "1,3". If no profile lists the app, an
     * allowedProfileIDs node with no value is still returned, and null comes back only when the
     * element was not requested.
     */
    public Node createAllwdPrfIdNode() {
        Node allowedProfileIDNode = null;
        if (true == includeOptionalNode("allowedProfileIDs")) {
            String allowedProfileIDsList = null;
            allowedProfileIDNode = new Node("allowedProfileIDs");
            for (int i = 0; i < TMClientProfileService.mClientProfilesList.size(); i++) {
                if (true == TMClientProfileService.mClientProfilesList.get(i).getAppIDS()
                        .contains(mTMSAppInfo.mAppId)) {
                    // The first match starts the string and later ones are appended after a comma,
                    // so there is no leading or trailing comma.
                    if (null == allowedProfileIDsList) {
                        allowedProfileIDsList = Integer
                                .toString(TMClientProfileService.mClientProfilesList.get(i).mProfileID);
                    } else {
                        allowedProfileIDsList = allowedProfileIDsList.concat(",")
                                .concat(Integer.toString(
                                        TMClientProfileService.mClientProfilesList.get(i).mProfileID));
                    }
                }
            }
            if (null != allowedProfileIDsList) {
                allowedProfileIDNode.setValue(allowedProfileIDsList);
            }
        }
        return allowedProfileIDNode;
    }

    /**
     * The appInfo parent is created only when its first child is added, so the result is null if
     * appInfo was requested but neither child qualifies. A child is added when its value is not -1
     * and its own name was requested; values are written as lowercase hex with a 0x prefix, so a
     * category of 10 becomes "0xa".
     */
    public Node createAppInfoNode() {
        Node appInfoNode = null;
        if (true == includeOptionalNode("appInfo")) {
            if ((-1 != mTMSAppInfo.mAppCategory) && (true == includeOptionalNode(
                    "appCategory"))) {
                appInfoNode = new Node("appInfo");
                Node appCategoryNode = new Node(
                        "appCategory");
                appCategoryNode.setValue("0x" + Integer.toHexString(mTMSAppInfo.mAppCategory));
                appInfoNode.addNode(appCategoryNode);
            }
            if (-1 != mTMSAppInfo.mTrustLevel) {
                if (true == includeOptionalNode(
                        "trustLevel")) {
                    if (null == appInfoNode) {
                        appInfoNode = new Node("appInfo");
                    }
                    Node appTrustlevelNode = new Node(
                            "trustLevel");
                    appTrustlevelNode.setValue("0x" + Integer.toHexString(mTMSAppInfo.mTrustLevel));
                    appInfoNode.addNode(appTrustlevelNode);
                }
            }

        }
        return appInfoNode;
    }

    /**
     * Uses the same lazy-parent pattern for audioInfo: audioType is written as the stored string
     * when not null, while contentCategory, contentRules and trustLevel are written in 0x-prefixed
     * hex when not -1. Children appear in that fixed order, and the result is null when none
     * qualifies.
     */
    public Node createAudioInfoNode() {
        Node audioInfoNode = null;
        if (true == includeOptionalNode("audioInfo")) {
            if ((null != mTMSAppInfo.mAudioType) && (true == includeOptionalNode(
                    "audioType"))) {
                audioInfoNode = new Node("audioInfo");
                Node audioTypeNode = new Node(
                        "audioType");
                audioTypeNode.setValue(mTMSAppInfo.mAudioType);
                audioInfoNode.addNode(audioTypeNode);
            }
            if ((-1 != mTMSAppInfo.mAudioInfoContentCategory)
                    && (true == includeOptionalNode(
                            "contentCategory"))) {
                if (null == audioInfoNode) {
                    audioInfoNode = new Node("audioInfo");
                }
                Node audioContentCatNode = new Node(
                        "contentCategory");
                audioContentCatNode
                        .setValue("0x" + Integer.toHexString(mTMSAppInfo.mAudioInfoContentCategory));
                audioInfoNode.addNode(audioContentCatNode);
            }
            if ((-1 != mTMSAppInfo.mAudioInfoContentRules) && (true == includeOptionalNode(
                    "contentRules"))) {
                if (null == audioInfoNode) {
                    audioInfoNode = new Node("audioInfo");
                }
                Node audioContentRuleNode = new Node(
                        "contentRules");
                audioContentRuleNode
                        .setValue("0x" + Integer.toHexString(mTMSAppInfo.mAudioInfoContentRules));
                audioInfoNode.addNode(audioContentRuleNode);
            }
            if ((-1 != mTMSAppInfo.mAudioInfoTustLevel) && (true == includeOptionalNode(
                    "trustLevel"))) {
                if (null == audioInfoNode) {
                    audioInfoNode = new Node("audioInfo");
                }
                Node audioTrstLveldNode = new Node(
                        "trustLevel");
                audioTrstLveldNode
                        .setValue("0x" + Integer.toHexString(mTMSAppInfo.mAudioInfoTustLevel));
                audioInfoNode.addNode(audioTrstLveldNode);
            }
        }
        return audioInfoNode;
    }

    /**
     * Same lazy-parent pattern for displayInfo, with children contentCategory, contentRules,
     * orientation (a plain string, skipped when null) and trustLevel in that order; -1 marks an
     * absent numeric value.
     */
    public Node createDisplayInfoNode() {
        Node displayInfoNode = null;
        if (true == includeOptionalNode("displayInfo")) {
            if ((-1 != mTMSAppInfo.mDisplayInfoContentCategory)
                    && (true == includeOptionalNode(
                            "contentCategory"))) {
                displayInfoNode = new Node("displayInfo");
                Node displayCntntCatNode = new Node(
                        "contentCategory");
                displayCntntCatNode.setValue(
                        "0x" + Integer.toHexString(mTMSAppInfo.mDisplayInfoContentCategory));
                displayInfoNode.addNode(displayCntntCatNode);
            }
            if ((-1 != mTMSAppInfo.mDisplayInfoContentRules) && (true == includeOptionalNode(
                    "contentRules"))) {
                if (null == displayInfoNode) {
                    displayInfoNode = new Node("displayInfo");
                }
                Node displayCntntRuleNode = new Node(
                        "contentRules");
                displayCntntRuleNode
                        .setValue("0x" + Integer.toHexString(mTMSAppInfo.mDisplayInfoContentRules));
                displayInfoNode.addNode(displayCntntRuleNode);
            }
            if ((null != mTMSAppInfo.mOrientation) && (true == includeOptionalNode(
                    "orientation"))) {
                if (null == displayInfoNode) {
                    displayInfoNode = new Node("displayInfo");
                }
                Node displayInforNode = new Node(
                        "orientation");
                displayInforNode.setValue(mTMSAppInfo.mOrientation);
                displayInfoNode.addNode(displayInforNode);
            }
            if ((-1 != mTMSAppInfo.mDisplayInfoTustLevel) && (true == includeOptionalNode(
                    "trustLevel"))) {
                if (null == displayInfoNode) {
                    displayInfoNode = new Node("displayInfo");
                }
                Node displayTrstLvlNode = new Node(
                        "trustLevel");
                displayTrstLvlNode
                        .setValue("0x" + Integer.toHexString(mTMSAppInfo.mDisplayInfoTustLevel));
                displayInfoNode.addNode(displayTrstLvlNode);
            }

        }
        return displayInfoNode;
    }

    /**
     * The icon list is emitted when "icon" or "mimetype" appears in the request, so any key such
     * as icon@width also enables it. A null mIconList gives null, while an empty one gives an
     * empty iconList node.
     */
    public Node createIconNode() {
        Node iconListNode = null;
        ArrayList<String> arlattrName = new ArrayList<String>();
        arlattrName.add("icon");
        arlattrName.add("mimetype");
        if (true == includeOptionalNode(arlattrName)) {
            if (null != mTMSAppInfo.mIconList) {
                iconListNode = new Node("iconList");
                for (TMSAppInfo.IconInfo iconInfo : mTMSAppInfo.mIconList) {
                    Node iconNode = getNode("icon");
                    Node mimeTypeNode = getNode(
                            "mimetype");
                    mimeTypeNode.setValue(iconInfo.mMimetype);
                    Node widthNode = getNode("width");
                    // For width and height the client profile wins unless it holds -1: a profile
                    // width of 64 and an icon width of 128 emit 64. mCrntTMCProfile must be set,
                    // since it is read for every icon.
                    int value = mCrntTMCProfile.mIcon_width;
                    if (-1 == value) {
                        value = iconInfo.mWidth;
                    }
                    widthNode.setValue(value);
                    Node heightNode = getNode("height");
                    value = mCrntTMCProfile.mIcon_height;
                    if (-1 == value) {
                        value = iconInfo.mHeight;
                    }
                    heightNode.setValue(value);
                    // Depth follows the same rule with the test written the other way round: a
                    // profile value other than -1 is used, otherwise the icon's own depth.
                    Node depthNode = getNode("depth");
                    value = mCrntTMCProfile.mIcon_depth;
                    if (-1 != value) {
                        depthNode.setValue(value);
                    } else {
                        depthNode.setValue(iconInfo.mDepth);
                    }

                    Node urlNode = getNode("url");
                    urlNode.setValue(iconInfo.mUrl);
                    // Children are added in the fixed order mimetype, width, height, depth, url.
                    iconNode.addNode(mimeTypeNode);
                    iconNode.addNode(widthNode);
                    iconNode.addNode(heightNode);
                    iconNode.addNode(depthNode);
                    iconNode.addNode(urlNode);
                    iconListNode.addNode(iconNode);
                }

            }
        }
        return iconListNode;
    }

    /**
     * Returns null unless the app has a provider name and providerName was requested;
     * createProviderUrlNode, createResourceStatusNode and createVariantNode follow the same
     * null-or-node rule.
     */
    public Node createProviderNameNode() {
        Node providerNameNode = null;
        if ((null != mTMSAppInfo.mProviderName) && (true == includeOptionalNode(
                "providerName"))) {
            providerNameNode = new Node("providerName");
            providerNameNode.setValue(mTMSAppInfo.mProviderName);
        }
        return providerNameNode;
    }

    /**
     * The requested name is providerURL, and includeOptionalNode compares case-sensitively, so a
     * key spelled providerUrl would not enable it.
     */
    public Node createProviderUrlNode() {
        Node providerUrlNode = null;
        if ((null != mTMSAppInfo.mProviderURL) && (true == includeOptionalNode(
                "providerURL"))) {
            providerUrlNode = new Node("providerURL");
            providerUrlNode.setValue(mTMSAppInfo.mProviderURL);
        }
        return providerUrlNode;
    }

    /**
     * Unlike the other builders, this one ignores mOptnlEle: it returns a node whenever the app's
     * remoting info has a protocol ID, and null otherwise. getRemotingInfo must not return null
     * here, since its field is read at once.
     */
    public Node createRemotingInfoNode() {
        RemotingInfo remotingInfo = mTMSAppInfo.getRemotingInfo();
        Node remotingInfoNode = null;
        if (null != remotingInfo.mprotocolId) {
            remotingInfoNode = new Node("remotingInfo");
            Node protocolNode = new Node(
                    "protocolID");
            String protocolId = remotingInfo.mprotocolId;
            // VNC is reported as WFD during a Miracast session.
            if (remotingInfo.mprotocolId.equals("VNC")) {
                // The session settings are consulted only for VNC; any other protocol ID is
                // written unchanged.
                UpnpCurrentSessionSettings sessionSettings = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings();
                if (sessionSettings.IsMiracastSession()) {
                    protocolId = "WFD";
                }
            }
            protocolNode.setValue(protocolId);
            remotingInfoNode.addNode(protocolNode);
            // format and direction are added only when set, and audioIPL and audioMPL only when
            // nonzero, so 0 means absent for those two.
            if (null != remotingInfo.mformat) {
                Node formatNode = new Node("format");
                formatNode.setValue(remotingInfo.mformat);
                remotingInfoNode.addNode(formatNode);
            }
            if (null != remotingInfo.mdirection) {
                Node directionNode = new Node(
                        "direction");
                directionNode.setValue(remotingInfo.mdirection);
                remotingInfoNode.addNode(directionNode);
            }
            if (0 != remotingInfo.mAudioIpl) {
                Node audioIplNode = new Node(
                        "audioIPL");
                audioIplNode.setValue(remotingInfo.mAudioIpl);
                remotingInfoNode.addNode(audioIplNode);
            }

            if (0 != remotingInfo.mAudioMpl) {
                Node audioMplNode = new Node("audioMPL");
                audioMplNode.setValue(remotingInfo.mAudioMpl);
                remotingInfoNode.addNode(audioMplNode);
            }

        }
        return remotingInfoNode;
    }

    public Node createResourceStatusNode() {
        Node rsrcSts = null;
        if ((null != mTMSAppInfo.mResourceStatus) && (true == includeOptionalNode(
                "resourceStatus"))) {
            rsrcSts = new Node("resourceStatus");
            rsrcSts.setValue(mTMSAppInfo.mResourceStatus);
        }
        return rsrcSts;
    }

    public Node createVariantNode() {
        Node variantNode = null;
        if ((null != mTMSAppInfo.mVariant) && (true == includeOptionalNode(
                "variant"))) {
            variantNode = new Node("variant");
            variantNode.setValue(mTMSAppInfo.mVariant);
        }
        return variantNode;
    }

    /**
     * Parses the filter, asks the app database which certified packages match it, and keeps the
     * apps from the given list whose mPackageName is among them, in the list's order. A null list
     * gives null, and appCertificateFilter must not be null.
     */
    public List<TMSAppInfo> filterAppsByAppCertFilter(List<TMSAppInfo> configuredAppListCopy,
            String appCertificateFilter) {
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. filterAppsByAppCertFilter enter appCertFilter = "
                        + appCertificateFilter);
        List<TMSAppInfo> appList = null;
        if (null == configuredAppListCopy) {
            return null;
        }
        appList = configuredAppListCopy;
        // Quotes around the whole filter are removed first, so a quoted * is treated like a bare
        // *.
        if (appCertificateFilter.startsWith("\"") && appCertificateFilter.endsWith("\"")) {
            appCertificateFilter = appCertificateFilter.substring(1,
                    appCertificateFilter.length() - 1);
        }

        // A wildcard or empty filter returns the input list itself, not a copy, and marks every
        // optional element as requested.
        if ("*".equals(appCertificateFilter) || "".equals(appCertificateFilter)
                || (0 == appCertificateFilter.length())) {
            mOptnlEle = "*";
            return appList;
        }

        // Nothing is appended to sb in this method, so whenever a filter gets parsed, mOptnlEle
        // ends up as an empty string and no optional element passes includeOptionalNode
        // afterwards.
        StringBuilder sb = new StringBuilder();
        // Splits on every comma with no regard to quotes, so a value cannot itself contain a
        // comma; tokens without '=' are skipped. For example, name="Nav*", appID=* yields name ->
        // Nav, while appID is dropped.
        StringTokenizer appCertificates = new StringTokenizer(appCertificateFilter, ",");
        Map<String, String> filter = new HashMap<String, String>();
        while (appCertificates.hasMoreElements()) {
            String curtElem = (String) appCertificates.nextToken();
            int equalsSign = curtElem.indexOf('=');
            if (-1 == equalsSign) {
                continue;
            }

            String elemName = curtElem.substring(0, equalsSign).trim();

            String elemValue = curtElem.substring(equalsSign + 1).trim();
            if (elemValue.startsWith("\"") && elemValue.endsWith("\"")) {
                elemValue = elemValue.substring(1, elemValue.length() - 1);
            }

            // A bare * adds no criterion. In any other value every * is removed, so the database
            // receives literal text, and Nav* becomes Nav. A repeated key keeps its last value.
            if (!"*".equals(elemValue)) {
                elemValue = elemValue.replace("*", "");
                filter.put(elemName, elemValue);
            }
        }
        // With no criterion left, every app is kept.
        if (0 == filter.size()) {
            AcsLog.d(LOG_TAG, "filter size is zero. hence returnining all apps");
            mOptnlEle = sb.toString();
            return appList;
        }
        List<String> packageNames = getPackageNamesForMatchingFilter(filter);
        // When no package matched, the method returns null instead of an empty list.
        if (null == packageNames) {
            appList = null;
            AcsLog.d(LOG_TAG, "Matching package names is empty");
        } else {
            List<TMSAppInfo> tempAppInfo = appList;
            appList = new ArrayList<TMSAppInfo>();

            for (TMSAppInfo appInfo : tempAppInfo) {
                if (true == packageNames.contains(appInfo.mPackageName)) {
                    appList.add(appInfo);
                }
            }
            mOptnlEle = sb.toString();
            AcsLog.d(LOG_TAG, "TMApplicationServerService.filterAppsByAppInfo exit");
        }
        return appList;
    }

    /**
     * Matches every app against the parsed filter in memory and returns a new LinkedList of those
     * meeting all criteria, in input order, while recording the optional elements the filter
     * names. A null list gives null, and appListFilter must not be null.
     */
    public List<TMSAppInfo> filterAppsByAppInfo(List<TMSAppInfo> configuredAppListCopy,
            String appListFilter) {
        AcsLog.d(LOG_TAG,
                "TMApplicationServerService. filterAppsByAppInfo enter appListFilterExp = "
                        + appListFilter);
        List<TMSAppInfo> appList = null;
        if (null == configuredAppListCopy) {
            return null;
        }
        if (appListFilter.startsWith("\"") && appListFilter.endsWith("\"")) {
            appListFilter = appListFilter.substring(1, appListFilter.length() - 1);
        }

        // A wildcard or empty filter returns the input list itself and requests every optional
        // element.
        if (("*".equals(appListFilter)) || (0 == appListFilter.length())) {
            mOptnlEle = "*";
            return configuredAppListCopy;
        }

        StringBuilder sb = new StringBuilder();
        StringTokenizer appCertificates = new StringTokenizer(appListFilter, ",");
        Map<String, String> filter = new HashMap<String, String>();
        while (appCertificates.hasMoreElements()) {
            String curtElem = (String) appCertificates.nextToken();
            int equalsSign = curtElem.indexOf('=');
            if (-1 == equalsSign) {
                continue;
            }

            String elemName = curtElem.substring(0, equalsSign).trim();

            String elemValue = curtElem.substring(equalsSign + 1).trim();
            if (elemValue.startsWith("\"") && elemValue.endsWith("\"")) {
                elemValue = elemValue.substring(1, elemValue.length() - 1);
            }
            // Unlike the certificate filter, wildcards are kept here because isAppMatching turns
            // each * into a regex; a repeated key keeps its last value.
            filter.put(elemName, elemValue);

            // Optional keys are recorded, each followed by ':', while other keys add only the ':'.
            // For name="Nav*",providerName="Map*", mOptnlEle becomes ":providerName:", so
            // includeOptionalNode("providerName") passes.
            if (isOptionalAppElement(elemName)) {
                sb.append(elemName);
            }
            sb.append(":");
        }
        // If no token had an '=', the map is empty, isAppInfoMatching accepts every app, and
        // mOptnlEle is empty.
        appList = new LinkedList<TMSAppInfo>();
        for (TMSAppInfo appInfo : configuredAppListCopy) {
            if (true == isAppInfoMatching(appInfo, filter)) {
                appList.add(appInfo);
            } else {
                AcsLog.d(LOG_TAG,
                        "TMApplicationServerService.filterAppsByAppInfo (isAppInfoMatching (appInfo, appListFilter) != true)");
            }
        }
        mOptnlEle = sb.toString();
        AcsLog.d(LOG_TAG, "TMApplicationServerService.filterAppsByAppInfo exit");
        return appList;
    }

    /**
     * Every entry of the filter map must match, and the loop stops at the first failure; a key not
     * handled here makes the app fail. HashMap order decides which entry is checked first, but
     * isMatching only ever changes to false, so the result does not depend on that order.
     */
    public boolean isAppInfoMatching(TMSAppInfo appInfo, Map<String, String> appInfoArg) {
        AcsLog.d(LOG_TAG, "TMApplicationServerService.isAppInfoMatching enter");
        boolean isMatching = true;
        for (Map.Entry<String, String> entry : appInfoArg.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // String fields are matched case-insensitively over the whole value, with * as a
            // wildcard; a null field never matches.
            if ("name".equals(key)) {
                if (false == isAppMatching(value, appInfo.mAppDisplayName,
                        "(.*)")) {
                    isMatching = false;
                    break;
                }
            } else if ("description".equals(key)) {
                if (false == isAppMatching(value, appInfo.mDescription,
                        "(.*)")) {
                    isMatching = false;
                    break;
                }
            } else if ("providerName".equals(key)) {
                if (false == isAppMatching(value, appInfo.mProviderName,
                        "(.*)")) {
                    isMatching = false;
                    break;
                }
            } else if ("icon@mimetype".equals(key)) {
                // For icon keys, one matching icon is enough, and an app with no icon list fails.
                boolean match = false;
                if (null == appInfo.mIconList) {
                    isMatching = false;
                    break;
                }

                for (TMSAppInfo.IconInfo curr : appInfo.mIconList) {
                    if (true == isAppMatching(value, curr.mMimetype,
                            "(.*)")) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    isMatching = false;
                    AcsLog.d(LOG_TAG, "No icon mimetype matched");
                    break;
                }
            } else if ("icon@width".equals(key)) {
                boolean match = false;
                if (null == appInfo.mIconList) {
                    isMatching = false;
                    break;
                }
                for (TMSAppInfo.IconInfo curr : appInfo.mIconList) {
                    // The value must be a decimal integer and is compared exactly; a non-numeric
                    // value such as * makes Integer.parseInt throw NumberFormatException out of
                    // this method.
                    if (curr.mWidth == Integer.parseInt(value)) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    isMatching = false;
                    AcsLog.d(LOG_TAG, "No icon width matched");
                    break;
                }

            } else if ("icon@height".equals(key)) {
                boolean match = false;
                if (null == appInfo.mIconList) {
                    isMatching = false;
                    break;
                }
                for (TMSAppInfo.IconInfo curr : appInfo.mIconList) {
                    if (curr.mHeight == Integer.parseInt(value)) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    isMatching = false;
                    AcsLog.d(LOG_TAG, "No icon height matched");
                    break;
                }
            } else if ("remotingInfo@protocolID".equals(key)) {
                // A missing remoting info marks the app as not matching but continues the loop
                // instead of breaking; the result stays false either way.
                if (null == appInfo.getRemotingInfo()) {
                    isMatching = false;
                    continue;
                }
                if (false == isAppMatching(value, appInfo.getRemotingInfo().mprotocolId,
                        "(.*)")) {
                    isMatching = false;
                    break;
                }
            } else if ("appInfo@appCategory".equals(key)) {
                // The value must start with a two-character prefix such as "0x" followed by hex
                // digits. Without a '*', parsing and re-printing makes the form match
                // Integer.toHexString. For
                // example, "0x000A" becomes "a" and is compared with the app's category in hex.
                String checkval = normalizeHexValue(value);
                if (false == isAppMatching(checkval,
                        Integer.toHexString(appInfo.mAppCategory),
                        HEXA_EXPRSN)) {
                    isMatching = false;
                    break;
                }
            } else if ("appInfo@trustLevel".equals(key)) {
                // Same normalization as the category check. An unset value of -1 prints as
                // ffffffff, and a filter of 0x* still matches it, because a lone * becomes a
                // pattern accepting any run of hex characters.
                String checkval = normalizeHexValue(value);
                if (false == isAppMatching(checkval,
                        Integer.toHexString(appInfo.mTrustLevel),
                        HEXA_EXPRSN)) {
                    isMatching = false;
                    break;
                }
            } else if ("displayInfo@contentCategory"
                    .equals(key)) {
                String checkval = normalizeHexValue(value);
                if (false == isAppMatching(checkval,
                        Integer.toHexString(appInfo.mDisplayInfoContentCategory),
                        HEXA_EXPRSN)) {
                    isMatching = false;
                    break;
                }
            } else if ("displayInfo@contentRules".equals(key)) {
                String checkval = normalizeHexValue(value);
                if (false == isAppMatching(checkval,
                        Integer.toHexString(appInfo.mDisplayInfoContentRules),
                        HEXA_EXPRSN)) {
                    isMatching = false;
                    break;
                }
            } else if ("displayInfo@trustLevel".equals(key)) {
                String checkval = normalizeHexValue(value);
                if (false == isAppMatching(checkval,
                        Integer.toHexString(appInfo.mDisplayInfoTustLevel),
                        HEXA_EXPRSN)) {
                    isMatching = false;
                    break;
                }
            } else if ("audioInfo@contentCategory".equals(key)) {
                // The display and audio keys read their own fields, separate from the appInfo
                // ones, so appInfo@trustLevel and audioInfo@trustLevel can match differently for
                // the same app.
                String checkval = normalizeHexValue(value);
                if (false == isAppMatching(checkval,
                        Integer.toHexString(appInfo.mAudioInfoContentCategory),
                        HEXA_EXPRSN)) {
                    isMatching = false;
                    break;
                }
            } else if ("audioInfo@contentRules".equals(key)) {
                String checkval = normalizeHexValue(value);
                if (false == isAppMatching(checkval,
                        Integer.toHexString(appInfo.mAudioInfoContentRules),
                        HEXA_EXPRSN)) {
                    isMatching = false;
                    break;
                }
            } else if ("audioInfo@trustLevel".equals(key)) {
                String checkval = normalizeHexValue(value);
                if (false == isAppMatching(checkval,
                        Integer.toHexString(appInfo.mAudioInfoTustLevel),
                        HEXA_EXPRSN)) {
                    isMatching = false;
                    break;
                }
            } else {
                // Any other key fails the match here, including appID, which
                // getPackageNamesForMatchingFilter does accept.
                AcsLog.d(LOG_TAG, "TMApplicationServerService.isAppInfoMatching key " + key
                        + " cannot be found");
                isMatching = false;
                break;
            }
        }

        AcsLog.d(LOG_TAG, "TMApplicationServerService.isAppInfoMatching exit isMatching = "
                + isMatching);
        return isMatching;
    }

    /**
     * Builds a regex from the request, replacing each * with stingMatch and quoting everything
     * else, then requires it to match the whole value while ignoring case. "nav*" against
     * "Navigation" builds \Qnav\E(.*) and matches, while "nav" alone does not. A null request or
     * value returns false.
     */
    public boolean isAppMatching(String requestedAppinfo, String value, String stingMatch) {
        if ((null == requestedAppinfo) || (null == value)) {
            return false;
        }
        String tempPrp = null;
        tempPrp = buildWildcardExpression(requestedAppinfo, stingMatch);
        Pattern pattern = Pattern.compile(tempPrp, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(value);
        if (false == matcher.matches()) {
            AcsLog.d(LOG_TAG, "TMApplicationServerService.isAppMatching exit false");
            return false;
        }
        AcsLog.d(LOG_TAG, "TMApplicationServerService.isAppMatching exit true");
        return true;
    }

    private String buildWildcardExpression(String requestedAppinfo, String stingMatch) {
        StringBuilder expression = new StringBuilder();
        // The -1 limit keeps trailing empty parts, so a trailing * still yields a final wildcard:
        // "*map*" splits into "", "map", "" and becomes (.*)\Qmap\E(.*). Each * sits between two
        // parts, which is why the wildcard goes before every part but the first.
        String[] parts = requestedAppinfo.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                expression.append(stingMatch);
            }
            // Empty parts add nothing, and Pattern.quote keeps characters like . or ( literal. An
            // empty request gives an empty pattern, which matches only an empty value.
            if (parts[i].length() > 0) {
                expression.append(Pattern.quote(parts[i]));
            }
        }
        return expression.toString();
    }

    /**
     * Drops the first two characters without checking them, so the value needs at least two; "0x"
     * alone leaves no digits and Long.parseLong throws NumberFormatException, as it does for
     * non-hex digits.
     */
    private String normalizeHexValue(String value) {
        String digits = value.substring(2);
        if (digits.contains("*")) {
            // With a wildcard the digits cannot be parsed, so only leading zeros are removed,
            // keeping at least one character: "00A*" becomes "A*", and case is left to the
            // case-insensitive match.
            return digits.replaceFirst("^0+(?=.)", "");
        }
        // Parsing and printing back gives the lowercase form without leading zeros that
        // Integer.toHexString produces: "0xffffffff" becomes "ffffffff", which is how a stored -1
        // prints.
        return Long.toHexString(Long.parseLong(digits, 16));
    }

    public void setCurrentClient(ClientprofileNode crntTMCProfile) {
        // Stores the client profile read by createIconNode.
        mCrntTMCProfile = crntTMCProfile;

    }

    public void setCurrrntAppInfo(TMSAppInfo appInfo) {
        // Stores the app described by every create*Node method; call this before them.
        mTMSAppInfo = appInfo;

    }

}
