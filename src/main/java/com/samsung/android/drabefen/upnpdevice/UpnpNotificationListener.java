/*
 * Forwards each incoming notification id string into the device's "ActiveNotiEvent" state variable
 * through TMServerDevice.setStateVariable.
 */
package com.samsung.android.drabefen.upnpdevice;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.mlupnp.upnp.Device;

final class UpnpNotificationListener implements IUpnpNotiListener {
	private Device mDevice = null;
	private String LOG_TAG = "TMSUPnP";

	public UpnpNotificationListener(Device device) {
		mDevice = device;
	}

	@Override
	public void OnNotiReceived(String aString) {
		// A null id is only logged and the state variable is left unchanged; any non-null id,
		// including an empty one, is written through.
		if (aString == null) {
			AcsLog.d(LOG_TAG, "TMServerDevice.OnNotiReceived notiId is null");
		} else {
			AcsLog.d(LOG_TAG, "TMServerDevice.OnNotiReceived notiId is " + aString);
			TMServerDevice.setStateVariable(mDevice, "ActiveNotiEvent", aString);
			AcsLog.d(LOG_TAG, "TMServerDevice.OnNotiReceived set state varibale ActiveNotiEvent with value " + aString);
		}
		AcsLog.d(LOG_TAG, "TMServerDevice.OnNotiReceived exit");
	}
}
