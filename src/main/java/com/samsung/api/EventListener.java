/*
 * Callback interface receiving one notified variable and its value, with a udn and sequence
 * number.
 */
package com.samsung.api;

public interface EventListener {
	public void eventNotifyReceived(String udn, long seq, String var, String value);
}
