package com.samsung.android.drabefen.upnpdevice;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.mlupnp.upnp.Device;

import java.util.Iterator;
import java.util.List;

/**
 * Turns application events into UPnP state variable updates on the device passed to the
 * constructor.
 */
final class AppStatusCb implements IAppStatusEventsListener {
	private Device mDevice = null;
	private String LOG_TAG = "TMSUPnP";
	
	AppStatusCb(Device device) {
		AcsLog.d(LOG_TAG, "TMServerDevice. " + "AppStatusCb enter");
		mDevice = device;
		AcsLog.d(LOG_TAG, "TMServerDevice. " + "AppStatusCb exit");
	}

	@Override
	public void OnAppListUpdate(String appIds) {
		AcsLog.d(LOG_TAG,"TMServerDevice.OnAppListUpdate enter");
		StringBuilder sb = new StringBuilder();
		// appIds is a comma-separated list of decimal app ids. Each id is rewritten as "0x"-prefixed
		// hex, so "1,255" becomes "0x1,0xff". A null appIds, or any element that is not an integer
		// (including an empty one), throws.
		String[] appIdArray = appIds.split(",");
		//store the hex values to sb appended with "0x" string
		for (String element : appIdArray)
		{
			sb.append("0x").append(Integer.toHexString(Integer.parseInt(element))).append(",");
		}
		// Every element appends a trailing comma, so this strips the last one.
		String buffer = sb.substring(0, sb.length() - 1);
		TMServerDevice.setStateVariable(mDevice, "AppListUpdate",
				buffer);
		AcsLog.d(LOG_TAG, "TMServerDevice."+
				"onAppStatusChange set state varibale OnAppListUpdate with value "+appIds);
	}

	@Override
	public void OnAppStatusUpdate(List<Integer> appIdList) {
		StringBuilder sb = new StringBuilder();
		AcsLog.d(LOG_TAG, "TMServerDevice. "+
				"onAppStatusChange enter");
		if(null == appIdList)
		{
			AcsLog.d(LOG_TAG, "TMServerDevice. "+
					"onAppStatusChange " + " appId list is null");
			return;
		}
		Iterator<Integer> appIdListIterator = appIdList.iterator();
		while (appIdListIterator.hasNext()) {
			//store the hex values to strValue appended with "0x" string
			Integer appId=(Integer)appIdListIterator.next();
			String strValue=Integer.toHexString(appId);
			sb.append("0x").append(strValue);
			// The separator goes only between entries, so no trailing comma needs stripping here.
			if (appIdListIterator.hasNext()) {
				sb.append(",");
			}
		}
		AcsLog.d(LOG_TAG, "TMServerDevice. "+
				"onAppStatusChange stateVarValue =  " + sb);
		// An empty list leaves AppStatusUpdate unchanged instead of eventing an empty value.
		if (0 == sb.length()) {
			AcsLog.e(LOG_TAG, "TMServerDevice." +
					"onAppStatusChange skip set state varibale AppStatusUpdate");
		} else {
			TMServerDevice.setStateVariable(mDevice, "AppStatusUpdate", sb
					.toString());
			AcsLog.d(LOG_TAG, "TMServerDevice."+
					"onAppStatusChange set state varibale AppStatusUpdate with value "+sb.toString());
		}
		AcsLog.d(LOG_TAG, "TMServerDevice. "+
				"onAppStatusChange exit");
	}

	@Override
	public void OnNotiAppListUpdate(String notiAppIds) {
		AcsLog.d(LOG_TAG, "TMServerDevice.OnNotiAppListUpdate enter");
		TMServerDevice.setStateVariable(mDevice, "NotiAppListUpdate", notiAppIds);
		AcsLog.d(LOG_TAG, "TMServerDevice.OnNotiAppListUpdate exit");
	}

}
