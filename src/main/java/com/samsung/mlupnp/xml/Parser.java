/*
 * Builds a Node tree from a pull-parser event loop. The loop keeps the open element in currNode,
 * adds each new element to it and climbs to the element's parent on the end tag. Failures during
 * setup, parsing or I/O, and input with no element at all, come out as ParserException.
 */
package com.samsung.mlupnp.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads XML text into a Node tree with Android's XmlPullParser. Names keep their namespace
 * prefixes; xmlns declarations stay as attributes.
 */
public class Parser {

	public Node parse(InputStream in) throws ParserException {
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding leaves the parser to take the encoding from the XML declaration or
			// to use its default.
			xpp.setInput(in, null);
			return parse(xpp);
		} catch (XmlPullParserException e) {
			throw new ParserException(e);
		}
	}

	private Node parse(XmlPullParser xpp) throws ParserException {
		Node rootNode = null;
		Node currNode = null;
		try {
			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT;
					event = xpp.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					Node node = new Node(xpp.getName());
					for (int n = 0; n < xpp.getAttributeCount(); n++)
						node.setAttribute(xpp.getAttributeName(n), xpp.getAttributeValue(n));
					if (currNode == null)
						rootNode = node;
					else
						currNode.addNode(node);
					currNode = node;
					break;
				case XmlPullParser.TEXT:
					// Text before the root has no node and is dropped; the pieces of text on
					// either side of a node's children are joined into one value.
					if (currNode != null)
						currNode.setValue(currNode.getValue() + xpp.getText());
					break;
				case XmlPullParser.END_TAG:
					// The layout between child elements is no value.
					if (currNode.getNNodes() > 0 && currNode.getValue().trim().length() == 0)
						currNode.setValue("");
					// The root's parent is null, so currNode is null again once the root has
					// ended.
					currNode = currNode.getParentNode();
					break;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new ParserException(e);
		}
		if (rootNode == null)
			throw new ParserException("no element");
		return rootNode;
	}
}
