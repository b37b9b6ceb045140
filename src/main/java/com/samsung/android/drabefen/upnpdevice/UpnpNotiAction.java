package com.samsung.android.drabefen.upnpdevice;

import com.samsung.android.drabefen.util.AcsLog;

public class UpnpNotiAction {
    public static final String TAG = "TMSUPnP";
    
	public int mActionId;
	public String mActionName;
	public boolean mLaunchApp;
	
	public final static int BASEACTID = 10;
	/**
	 * Shared by every action of every notification; holds the total count of actions
	 * created and not yet removed.
	 */
	public static int actionCount = 0;
	private static int actionSeq = 0;
    
	public UpnpNotiAction(String actionName, boolean launchApp, int notiUid ) {
	    AcsLog.d(TAG, "UpnpNotiAction.UpnpNotiAction enter name = " + actionName + "launchapp = " + launchApp);
		this.mActionId = generateActionId(notiUid);
		this.mActionName = actionName;
		this.mLaunchApp = launchApp;
        AcsLog.d(TAG, "UpnpNotiAction.UpnpNotiAction new action " + mActionId );
	}
	
	//each action requires unique actionid which will be constructed with the notification uid.
	//every newly added action should be uniqid + i; where i increments for every action added
	private int generateActionId(int notiUid){
	    AcsLog.d(TAG, "UpnpNotiAction.generateActionId enter actionCount = " + actionCount + " mNotiUid = " + notiUid);
	    if(actionCount == 0){
		    AcsLog.d(TAG, "UpnpNotiAction.generateActionId resetting mActionId to BASEACTID");
            mActionId = BASEACTID;
        }
	    actionCount = actionCount + 1;
	    actionSeq = actionSeq + 1;
        // Example: notiUid 11 with the counter at 0 before the call gives id 12; the next action
        // gives 13.
        mActionId = actionSeq + notiUid;
        AcsLog.d(TAG, "UpnpNotiAction.generateActionId enter new mActionId = " + mActionId);

	    return mActionId;
	}
	
	public int getActionId(){
        AcsLog.d(TAG, "UpnpNotiAction.getActionId  = " + mActionId);
        return mActionId;
    }
	
	public void removeAction(){
		AcsLog.d(TAG, "UpnpNotiAction.removeAction = " + mActionId);
		// Only lowers the shared counter; this action's own id is left as it was.
		actionCount = actionCount - 1;

        return;
	}
}
