/*
 * Callback that receives the ClientprofileNode for a client profile being set.
 */
package com.samsung.android.drabefen.upnpdevice;

public interface IClientProfileSetListener {
	public void clientProfileSet(ClientprofileNode pClientProNode);

}
