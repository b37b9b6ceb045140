/*
 * Header values for XML documents, and the escaping that Node applies when it writes text and
 * attributes.
 */
package com.samsung.mlupnp.xml;

public class XML {

	public final static String CONTENT_TYPE = "text/xml; charset=\"utf-8\"";
	public final static String VERSION_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	/** The text with the five characters that XML reserves written as entities. */
	public static String escapeXMLChars(String input) {
		// Null gives "", matching Node's rule that a value is never null.
		if (input == null)
			return "";
		StringBuilder buf = new StringBuilder(input.length());
		for (int n = 0; n < input.length(); n++) {
			char c = input.charAt(n);
			// Each of the five characters becomes its entity and every other character is kept, so
			// "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;".
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&apos;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
