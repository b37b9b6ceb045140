/*
 * Serves the IDrabeFenDbviewer binder interface by passing device ID and user setting calls on to
 * the IAcmsDbviewer binder of AcmsService. init binds to AcmsService, and the connection callback
 * stores the remote interface once the bind completes; deinit unbinds and clears it. Until the
 * connection arrives, or after it drops, the setters only log and getDevId returns null.
 */
package com.samsung.android.drabefen.upnpdevice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.drabefen.android.service.IDrabeFenDbviewer;
import com.samsung.android.drabefen.acms.api.AcmsService;
import com.samsung.android.drabefen.acms.api.IAcmsDbviewer;
import com.samsung.android.drabefen.util.AcsLog;

/**
 * This class implements the Manager that will host apis that may
 * be used by other modules in the TMS
 */
public class DrabeFenDbViewerMngr extends IDrabeFenDbviewer.Stub {
    public static final String TAG = "TMSDrabeFenDbViewerMngr";
    
    public static final String ACMS_SERVICE_INTENT = "com.samsung.android.drabefen.acms.api.IAcmsDbviewer";
    public ServiceConnection mServiceConnection = null;
    public Context mContext = null;
	public IAcmsDbviewer mAcmsDbService;
    
	
	/**
	 * Constructor of {@link DrabeFenDbViewerMngr}
	 * @param context Context that may be used by this class
	 */
	public DrabeFenDbViewerMngr(Context context) {
	    mAcmsDbService = null;
	    mContext = context;
	}
	
	
	/**
	 * Initialises the resources of {@link DrabeFenDbViewerMngr}
	 */
	public void init() {
		AcsLog.d(TAG, "Enter Init()");
		
		// The connection object is built once and reused; deinit nulls it, so a later init builds
		// a fresh one.
		if (mServiceConnection == null) {
			AcsLog.d(TAG, "mServiceConnection is null. So creating");
			mServiceConnection = new ServiceConnection() {
		
				public void onServiceConnected(ComponentName component, IBinder binder) {
					mAcmsDbService = IAcmsDbviewer.Stub.asInterface(binder);
				}
		
				public void onServiceDisconnected(ComponentName component) {
					mAcmsDbService = null;
				}
			};
		}
		
		Intent intent = new Intent(mContext, AcmsService.class);
		intent.setAction(ACMS_SERVICE_INTENT);
		// Binding is asynchronous: mAcmsDbService stays null until onServiceConnected runs, and
		// BIND_AUTO_CREATE starts the service if it is not running.
		mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	
	public void deinit() {
	    if(mServiceConnection != null) {
	        mContext.unbindService(mServiceConnection);
	    }
		
		mAcmsDbService = null;
		mServiceConnection = null;
	}
	
	@Override
	public void setDevId(String devId) throws RemoteException {
		AcsLog.d(TAG, "Enter setDevId ");
		
		// Copied to a local so the null check and the call use the same reference even if
		// onServiceDisconnected clears the field in between.
		IAcmsDbviewer service = mAcmsDbService;
		if (service != null) {
			service.setDevId(devId);
		} else {
			AcsLog.d(TAG, "Acms Db Service is null");
		}
		
	}

	@Override
	public String getDevId() throws RemoteException {
		String devId = null;
		AcsLog.d(TAG, "Enter getDevId ");
		
		IAcmsDbviewer service = mAcmsDbService;
		if (service != null) {
			devId = service.getDevId();
		} else {
			AcsLog.d(TAG, "Acms Db Service is null");
		}
		
		return devId;
	}


	@Override
	public void setDevUserSetting(boolean userSetting) throws RemoteException {
		AcsLog.d(TAG, "Enter setDevUserSetting ");
		
        IAcmsDbviewer service = mAcmsDbService;
        if (service != null) {
            service.setDevUserSetting(userSetting);
        } else {
            AcsLog.d(TAG, "Acms Db Service is null");
        }
	}


}
