/*
 * Listens for unused-profile events and writes the reported profile ids, unchanged, into the
 * device's "UnusedProfileIDs" state variable through TMServerDevice.setStateVariable, using the
 * Device given at construction.
 */
package com.samsung.android.drabefen.upnpdevice;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.mlupnp.upnp.Device;

final class ClientProfileEventing implements IClientProfileEventsListener 
{
	private Device mDevice = null;
	private String LOG_TAG = "TMSUPnP";
	
	ClientProfileEventing(Device device) {
		AcsLog.d(LOG_TAG, "TMServerDevice. " + "ClientProfileEventing enter");
		mDevice = device;
		AcsLog.d(LOG_TAG, "TMServerDevice. " + "ClientProfileEventing exit");
	}
	
	@Override
	public void OnUnUsedProfileEvent(String unusedProfileIds) {
		// A null argument is replaced by an empty string, so the state variable is always set on
		// every call, to "" in that case, rather than being handed null.
		if(null == unusedProfileIds)
		{
			unusedProfileIds = "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(unusedProfileIds);
		AcsLog.d(LOG_TAG, "TMServerDevice. "+
				"OnUnUsedPrfoileEvent stateVarValue =  " + sb);
		TMServerDevice.setStateVariable(mDevice, "UnusedProfileIDs", sb.toString());
		AcsLog.d(LOG_TAG, "TMServerDevice."+
				"OnUnUsedPrfoileEvent set state varibale UnusedProfileIDs with value "+sb.toString());		
		AcsLog.d(LOG_TAG, "TMServerDevice." + "OnUnUsedPrfoileEvent exit");
	}
}
