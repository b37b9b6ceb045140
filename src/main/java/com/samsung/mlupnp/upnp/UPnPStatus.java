package com.samsung.mlupnp.upnp;

/** A UPnP error code and its description, as a SOAP fault carries them. */
public class UPnPStatus {

	public final static int INVALID_ACTION = 401;
	public final static int INVALID_VAR = 404;
	public final static int ACTION_FAILED = 501;

	private int code;
	private String description;

	public UPnPStatus() {
		this(ACTION_FAILED, "Action Failed");
	}

	public UPnPStatus(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
