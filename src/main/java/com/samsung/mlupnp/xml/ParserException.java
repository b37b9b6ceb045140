/*
 * Checked error that Parser throws, either wrapping a parser or I/O failure or carrying a message.
 */
package com.samsung.mlupnp.xml;

public class ParserException extends Exception {

	public ParserException(Exception e) {
		super(e);
	}

	public ParserException(String msg) {
		super(msg);
	}
}
