/*
 * Declares three no-argument callbacks for an engine implementation.
 */
package com.samsung.android.drabefen.engine;

public interface ITmsEningeCallBack
{

	public void startUSBMiracast();
	public void setCarmodeWorking();
	public void restartNative();

}
