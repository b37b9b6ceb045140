/*
 * Formats the wrapped Calendar's instant in GMT, whatever the Calendar's own zone, using a fresh
 * formatter on each call so no formatter is shared between threads.
 */
package com.samsung.mlupnp.http;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** A time written as an HTTP date (RFC 1123, GMT). */
public class Date {

	private Calendar cal;

	public Date(Calendar cal) {
		this.cal = cal;
	}

	public String getDateString() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(cal.getTime());
	}
}
