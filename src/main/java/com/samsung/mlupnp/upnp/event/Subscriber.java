package com.samsung.mlupnp.upnp.event;

import java.util.UUID;

/** A GENA subscription: its SID, delivery URL, timeout and the SEQ of its next event. */
public class Subscriber {

	public final static long INFINITE = -1;
	public final static long DEFAULT_TIMEOUT = 1800;

	private String sid;
	private String deliveryURL;
	private long timeout;
	private long subscriptionTime;
	private long notifyCount = 0;

	public Subscriber(String deliveryURL, long timeout) {
		sid = "uuid:" + UUID.randomUUID();
		this.deliveryURL = deliveryURL;
		renew(timeout);
	}

	public String getSID() {
		return sid;
	}

	public String getDeliveryURL() {
		return deliveryURL;
	}

	public void renew(long timeout) {
		this.timeout = timeout;
		subscriptionTime = System.currentTimeMillis();
	}

	public boolean isExpired() {
		return timeout != INFINITE && System.currentTimeMillis() > subscriptionTime + timeout * 1000;
	}

	public synchronized long getNotifyCount() {
		return notifyCount;
	}

	/** SEQ wraps from 4294967295 to 1; 0 belongs to the initial event alone. */
	public synchronized void incrementNotifyCount() {
		notifyCount = (notifyCount == 0xFFFFFFFFL) ? 1 : notifyCount + 1;
	}

	/** The seconds of a TIMEOUT header ("Second-1800", "Second-infinite"); default when absent. */
	public static long toTimeOut(String header) {
		String value = header.trim().toLowerCase();
		if (value.equals("second-infinite"))
			return INFINITE;
		try {
			return Long.parseLong(value.substring("second-".length()));
		} catch (RuntimeException e) {
			return DEFAULT_TIMEOUT;
		}
	}

	public String getTimeOutHeaderValue() {
		return "Second-" + ((timeout == INFINITE) ? "infinite" : Long.toString(timeout));
	}
}
