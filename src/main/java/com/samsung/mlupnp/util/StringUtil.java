package com.samsung.mlupnp.util;

public final class StringUtil {

	/** The number the text holds, 0 when it holds none. */
	public static long toLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
