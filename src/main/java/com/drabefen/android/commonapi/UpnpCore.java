/*
 * Holds the identity of a connected client taken from a UPnP client profile node, and exposes it
 * only after that profile has been applied. setUpnpClientProfile copies the node's id, friendly
 * name, manufacturer and model fields into the public fields and into one shared ClientIdentifier,
 * then sets clientProfileArrived. getClientIdentifier and isClientVersionValid check that flag
 * before answering. The version fields are public and are read as they are.
 */
package com.drabefen.android.commonapi;

import com.samsung.android.drabefen.commonapi.ClientIdentifier;
import com.samsung.android.drabefen.upnpdevice.ClientprofileNode;
import com.samsung.android.drabefen.util.AcsLog;

public class UpnpCore {
	public int clientMajorVersion;
	public int clientMinorVersion;
	public String clientId;
	public String friendlyName;
	public String manufacturer;
	public String modelName;
	public String modelNumber;
	public ClientIdentifier clientIdentifier;
	/**
	 * Stays false until setUpnpClientProfile completes; it gates getClientIdentifier and
	 * isClientVersionValid.
	 */
	public boolean clientProfileArrived;

	public UpnpCore() {
		AcsLog.d("TMSUpnpCore", "Enter Constructor");
		// setUpnpClientProfile fills this same object in place rather than replacing it.
		clientIdentifier = new ClientIdentifier();
		this.clientProfileArrived = false;
		AcsLog.d("TMSUpnpCore", "Exit Constructor");
	}

	public ClientIdentifier getClientIdentifier() {
		AcsLog.d("TMSUpnpCore", "UpnpCore.getClientIdentifier() ");
		// Returns null until a profile has arrived, even though the identifier object already
		// exists.
		if (this.clientProfileArrived != false) {
			return this.clientIdentifier;
		}
		AcsLog.d("TMSUpnpCore", "UpnpCore.getClientIdentifier() No Client Profile ");
		return null;
	}

	public int getClientMajorVersion() {
		AcsLog.d("TMSUpnpCore", "UpnpCore.getClientMajorVersion() " + this.clientMajorVersion);
		return this.clientMajorVersion;
	}

	public int getClientMinorVersion() {
		AcsLog.d("TMSUpnpCore", "UpnpCore.getClientMinorVersion() " + this.clientMinorVersion);
		return this.clientMinorVersion;
	}

	/**
	 * Returns true only when a profile has arrived and neither version field is -1. A value of -1
	 * in either field marks a profile that has no version.
	 */
	public boolean isClientVersionValid() {
		AcsLog.d("TMSUpnpCore", "UpnpCore.getClientMajorVersion() " + this.clientProfileArrived);
		if (!this.clientProfileArrived) {
			AcsLog.d("TMSUpnpCore", "UpnpCore.getClientMajorVersion() Client profile not arrived");
		} else if (this.clientMajorVersion == -1 || this.clientMinorVersion == -1) {
			AcsLog.d("TMSUpnpCore", "UpnpCore.getClientMajorVersion() Client arrived but not ml version");
		} else {
			return true;
		}
		return false;
	}

	public void setUpnpClientProfile(ClientprofileNode node) {
		// This log prints the versions as they stand before the update; the method itself does not
		// change them.
		AcsLog.d("TMSUpnpCore", "UpnpCore.setUpnpClientProfileMlVersion() Version" + this.clientMajorVersion + "." + this.clientMinorVersion);
		this.clientId = node.mClientID;
		AcsLog.d("TMSUpnpCore", "UpnpCore.setUpnpClientProfileMlVersion() ClientID " + this.clientId);
		this.friendlyName = node.mFriendlyName;
		AcsLog.d("TMSUpnpCore", "UpnpCore.setUpnpClientProfileMlVersion() FriendlyName " + this.friendlyName);
		this.manufacturer = node.mManufacturer;
		AcsLog.d("TMSUpnpCore", "UpnpCore.setUpnpClientProfileMlVersion() Manufacturer " + this.manufacturer);
		this.modelName = node.mModelName;
		AcsLog.d("TMSUpnpCore", "UpnpCore.setUpnpClientProfileMlVersion() ModelName " + this.modelName);
		this.modelNumber = node.mModelNumber;
		AcsLog.d("TMSUpnpCore", "UpnpCore.setUpnpClientProfileMlVersion() ModelNumber " + this.modelNumber);
		// The identifier is filled only after every field has been copied. The arrival flag is set
		// last, so the getters report a profile only once it is filled.
		this.clientIdentifier.setClientId(this.clientId);
		this.clientIdentifier.setFriendlyName(this.friendlyName);
		this.clientIdentifier.setManufacturer(this.manufacturer);
		this.clientIdentifier.setModelName(this.modelName);
		this.clientIdentifier.setModelNumber(this.modelNumber);
		this.clientProfileArrived = true;
	}
}
