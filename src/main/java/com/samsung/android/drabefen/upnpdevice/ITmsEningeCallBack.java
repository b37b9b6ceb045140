/*
 * Single no-argument callback, setCarmodeWorking, passing no data to the implementer.
 */
package com.samsung.android.drabefen.upnpdevice;

public interface ITmsEningeCallBack {
	public void setCarmodeWorking();


}
