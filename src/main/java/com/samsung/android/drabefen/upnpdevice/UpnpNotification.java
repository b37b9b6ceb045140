/*
 * Keeps notifications and their actions for remote clients, using three static members that every
 * instance shares: the list of current notifications, a notification counter and a list of id
 * strings. A notification gets its uid and id string from notificationId(), which should run
 * before addAction(), because each action id is built from mUid. Lookups by id string scan
 * mCurrentNotifications. toXml renders one match as a Node tree, and the clear methods drop one
 * match, release its actions and call TMNotificationServerService.sendNotify. invokeAction passes
 * a found action to the notifier that setActionFather stored on the matching notification.
 */
package com.samsung.android.drabefen.upnpdevice;

import com.samsung.android.drabefen.appmanager.IUpnpAppEventNotifier;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.mlupnp.xml.Node;

import java.util.ArrayList;

public class UpnpNotification {

    public static final String TAG = "TMSUPnP";

    public final static int BASEUID = 10;
    /**
     * the uid is used for the following
     *      1) generate an unique id for this notification
     *      2) generate unique id for the actions associated with this notification
     */
    public int mUid = 0;
    public int mAppID = 0;
    public String mNotiBody;
    public String mNotiTitle;
    public ArrayList<UpnpNotiAction> mActionList;
    public String mNotiID;
    public IUpnpAppEventNotifier mMyNotifier;
    /**
     * Shared by all instances; genarateUID raises it and deleteNoti lowers it, so it shapes the
     * next uid handed out.
     */
    public static int mNotificationCount = 0;
    /**
     * Read by every static lookup and clear method; when it is null, each lookup finds nothing and
     * each clear returns false.
     */
    public volatile static ArrayList<UpnpNotification> mCurrentNotifications = null;
    /**
     * Receives "Empty Event" at index 0 from every constructor and an id string at index
     * mNotificationCount from every notificationId call.
     */
    public static ArrayList<String> mNotiIDList = new ArrayList<String>();

    public static Node getNode(String name) {
        return new Node(name);
    }

    public static boolean clearNofification(String notiID) {
        AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId enter notiID =" + notiID);
        // A null id or a null list fails at once, before any equals call.
        if (notiID == null || mCurrentNotifications == null) {
            AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId clearing failed");
            return false;
        }
        int size = mCurrentNotifications.size();
        // Only the first match is removed; returning right after remove(i) means the loop never
        // reads past the shortened list.
        for (int i = 0; i < size; i++) {
            if (mCurrentNotifications.get(i).mNotiID.equals(notiID) == true) {
                // Actions are released before the notification leaves the list, which lowers the
                // shared action count.
                removeActions(mCurrentNotifications.get(i));
                mCurrentNotifications.remove(i);
                AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId clearing success");
                // Clients are signalled only on success, with an empty payload.
                TMNotificationServerService.sendNotify("");
                return true;
            }
        }
        AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId clearing failed");
        return false;
    }

    /**
     * Matches on the numeric app id instead of the id string, so when several notifications share
     * one app id, only the earliest in the list is cleared.
     */
    public static boolean clearNofification(int appId) {
        AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId enter appId =" + appId);
        if (mCurrentNotifications == null) {
            AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId clearing failed");
            return false;
        }
        int size = mCurrentNotifications.size();
        for (int i = 0; i < size; i++) {
            AcsLog.d(TAG, "appIds"+mCurrentNotifications.get(i).mAppID);
            if (mCurrentNotifications.get(i).mAppID == appId) {
                String notiID = mCurrentNotifications.get(i).mNotiID;
                removeActions(mCurrentNotifications.get(i));
                mCurrentNotifications.remove(i);
                AcsLog.d(TAG, "UpnpNotification.clearNofification clearing success"+notiID);
                TMNotificationServerService.sendNotify("");
                return true;
            }
        }
        AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId clearing failed");
        return false;
    }

    /**
     * Correctly spelled entry points that only log and delegate to the clearNofification
     * overloads.
     */
    public static boolean clearNotification(String notiID) {
        AcsLog.d(TAG, "UpnpNotification.clearNotification enter notiId =" + notiID);
        return clearNofification(notiID);
    }

    public static boolean clearNotification(int appId) {
        AcsLog.d(TAG, "UpnpNotification.clearNotification enter appId =" + appId);
        return clearNofification(appId);
    }

    public static UpnpNotification getNotificationFromNotiId(String notiID) {
        AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId enter notiID =" + notiID);

        // A null id skips the scan and falls through to the not-found log and a null result.
        if (notiID == null) {
            ;
        } else if (mCurrentNotifications != null) {
            int size = mCurrentNotifications.size();
            for (int i = 0; i < size; i++) {
                AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId mCurrentNotifications.get(" + i
                        + ").mNotiID =  " + mCurrentNotifications.get(i).mNotiID);

                if (mCurrentNotifications.get(i).mNotiID.equals(notiID) == true) {
                    return mCurrentNotifications.get(i);
                }
            }
        }
        AcsLog.d(TAG, "UpnpNotification.getNofificationFromNotiId exit no matching notification for notiid-> " + notiID);

        return null;
    }

    /**
     * Calls removeAction on each action, lowering UpnpNotiAction.actionCount once per action, then
     * empties the list so a repeated call cannot lower it again.
     */
    public static void removeActions(UpnpNotification notification) {
        AcsLog.d(TAG, "UpnpNotification.removeActions enter ");
        // remove the actions
        ArrayList<UpnpNotiAction> actionList = notification.getActionList();
        if (actionList == null) {
            AcsLog.d(TAG, "UpnpNotification.removeActions actionList = null ");
        } else {
            int size = actionList.size();
            for (int i = 0; i < size; i++) {
                actionList.get(i).removeAction();
                AcsLog.d(TAG, "UpnpNotification.removeActions actions removed ");
            }
            actionList.clear();
        }
        AcsLog.d(TAG, "UpnpNotification.removeActions exit ");
        return;
    }

    /**
     * Returns null when no current notification has this id; otherwise it returns the string form
     * of a notification node holding notiID, notiTitle, notiBody, appID and actionList children,
     * in that order.
     */
    public static String toXml(String notiId) {
        AcsLog.d(TAG, "UpnpNotification.toXml enter ");

        // get the notification object from notification id
        UpnpNotification notification = getNotificationFromNotiId(notiId);
        if (notification == null) {
            AcsLog.d(TAG, "UpnpNotification.toXml no matching notification for id " + notiId + " found");
            return null;
        }

        Node notificationNode = new Node("notification");

        // notiid
        Node notiidNode = new Node("notiID");
        String nID = notification.mNotiID;
        notiidNode.setValue(nID);
        notificationNode.addNode(notiidNode);

        // noti title
        Node notiTitleNode = new Node("notiTitle");
        String notiTitle = notification.mNotiTitle;
        notiTitleNode.setValue(notiTitle);
        notificationNode.addNode(notiTitleNode);

        // noti body
        Node notiBodyNode = new Node("notiBody");
        String notiBody = notification.mNotiBody;
        notiBodyNode.setValue(notiBody);
        notificationNode.addNode(notiBodyNode);

        // appID
        Node appIdNode = new Node("appID");
        // Written as hex with a 0x prefix, for example app id 255 gives "0xff".
        String appid = "0x" + Integer.toHexString(notification.mAppID);
        appIdNode.setValue(appid);
        notificationNode.addNode(appIdNode);

        // actionList
        Node actionListNode = new Node("actionList");

        ArrayList<UpnpNotiAction> actionList = notification.getActionList();
        // A notification that never had an action added yields an empty actionList.
        if (actionList == null) {
            AcsLog.d(TAG, "UpnpNotification.toXml ActionList is null");
            actionList = new ArrayList<UpnpNotiAction>();
        }

        // for each action add the action subnode
        int size = actionList.size();
        for (int i = 0; i < size; i++) {
            UpnpNotiAction action = actionList.get(i);
            Node actionNode = getNode("action");

            // actionId
            Node actionIdNode = getNode("actionID");
            // Action ids use the same 0x hex form, for example id 12 becomes "0xc".
            actionIdNode.setValue("0x" + Integer.toHexString(action.getActionId()));
            actionNode.addNode(actionIdNode);

            Node actionNameNode = getNode("actionName");
            actionNameNode.setValue(action.mActionName);
            actionNode.addNode(actionNameNode);

            // LaunchApp
            Node launchAppNode = getNode("launchApp");
            // launchApp is always written as the literal "true" or "false".
            String launchApp = (action.mLaunchApp == true) ? ("true") : ("false");
            launchAppNode.setValue(launchApp);
            actionNode.addNode(launchAppNode);

            // add the action node to the action list
            actionListNode.addNode(actionNode);
        }

        // add the action list to the notification
        notificationNode.addNode(actionListNode);

        AcsLog.d(TAG, "UpnpNotification.toXml exit ");
        return (notificationNode.toString());
    }

    /**
     * appName is only logged; the uid stays 0 until notificationId() runs.
     */
    public UpnpNotification(String appName, int appID) {
        AcsLog.d(TAG, "UpnpNotification.UpnpNotification enter mRelatedAppName = " + appName + "mRelatedAppId = " + appID);
        mAppID = appID;
        mNotiIDList.add(0, "Empty Event");
    }

    private void genarateUID() {
        AcsLog.d(TAG, "UpnpNotification.UpnpNotification enter mNotificationCount = " + mNotificationCount + "mUid = " + mUid);

        // The uid is BASEUID plus the shared count before this call, plus one. Example: the first
        // call gives mUid 11.
        mUid = BASEUID + mNotificationCount;
        mNotificationCount = mNotificationCount + 1;
        mUid = mUid + 1;
    }

    /**
     * Lowering the shared count makes the next genarateUID produce a uid one lower than it would
     * have.
     */
    public void deleteNoti() {
        AcsLog.d(TAG, "UpnpNotification.deleteNoti enter mNotificationCount = " + mNotificationCount);
        mNotificationCount = mNotificationCount - 1;
    }

    /**
     * Stores the notifier that invokeAction later calls with the chosen action.
     */
    public void setActionFather(IUpnpAppEventNotifier mAc) {
        mMyNotifier = mAc;

        return;
    }

    public void addAction(String actionName, boolean launchApp) {
        AcsLog.d(TAG, "UpnpNotification.addAction enter name = " + actionName + "launcApp = " + launchApp);
        // The list is created lazily, so a notification with no actions keeps a null list, which
        // getActionList returns as it is.
        if (mActionList == null) {
            AcsLog.d(TAG, "UpnpNotification.addAction mActionList is null");
            mActionList = new ArrayList<UpnpNotiAction>();
        }
        // Add action to the actionList
        UpnpNotiAction action = new UpnpNotiAction(actionName, launchApp, mUid);
        mActionList.add(action);
    }

    /**
     * Each call takes a fresh uid, so it should run once per notification. For example, the first
     * call for app id 5 gives uid 11 and returns "0xb@0x5".
     */
    public String notificationId() {
        AcsLog.d(TAG, "UpnpNotification.notificationId enter mNotificationCount = " + mNotificationCount + "mUid = " + mUid);
        genarateUID();
        // The index is the count after genarateUID has raised it.
        mNotiIDList.add(mNotificationCount,
                "0x" + Integer.toHexString(mUid) + "@0x" + Integer.toHexString(mAppID));

        AcsLog.d(TAG, "UpnpNotification.notificationId exit notiid = " + "0x" + Integer.toHexString(mUid) + "@0x" + Integer.toHexString(mAppID));

        return ("0x" + Integer.toHexString(mUid) + "@0x" + Integer.toHexString(mAppID));
    }

    /**
     * Linear scan that returns the first action whose id equals actId, or null when there is no
     * list or no match.
     */
    public UpnpNotiAction getAction(int actId) {
        AcsLog.d(TAG, "UpnpNotification.getAction enter actID = " + actId + " mActionList =" + mActionList);

        if (mActionList == null) {
            AcsLog.d(TAG, "UpnpNotification.getAction mActionList is null");
            return null;
        }

        int size = mActionList.size();
        for (int i = 0; i < size; i++) {
            if (mActionList.get(i).getActionId() == actId) {
                AcsLog.d(TAG, "UpnpNotification.getAction return action ");
                return mActionList.get(i);
            }
        }
        AcsLog.d(TAG, "UpnpNotification.getAction exit action not found");
        return null;
    }

    /**
     * Hands out the live list itself, so callers such as removeActions change this notification's
     * actions directly.
     */
    public ArrayList<UpnpNotiAction> getActionList() {
        AcsLog.d(TAG, "UpnpNotification.getActionList enter mActionList = " + mActionList);

        if (mActionList == null) {
            return null;
        } else {
            return (mActionList);
        }
    }

    /**
     * The lookup goes through the static list by notiId, so the object this runs on plays no part.
     * True is returned only when the notification and the action are both found and the notifier
     * has been called.
     */
    public boolean invokeAction(String notiId, int actionId) {
        AcsLog.d(TAG, "UpnpNotification.invokeAction enter notiID =" + notiId + " actionId=" + actionId);

        UpnpNotification notification;
        boolean ret = false;
        notification = getNotificationFromNotiId(notiId);
        if (notification != null) {
            UpnpNotiAction action = notification.getAction(actionId);
            if (action != null) {
                notification.mMyNotifier.invokeNoti(action);
                ret = true;
            }
        }
        AcsLog.d(TAG, "UpnpNotification.invokeAction exit ret =  " + ret);
        return ret;
    }
}
