/*
 * Builds a trimmed copy of a content node from a comma-separated property filter. getContentNode
 * always keeps id, parentID, restricted, dc:title and upnp:class, then adds attributes named with
 * a leading @ and other named properties. It collects res and res@x entries into a list of
 * resource attribute names, and filterProperties then copies each visible res property with only
 * those attributes.
 */
package com.samsung.mlupnp.upnp.media.server.object;

import com.samsung.mlupnp.api.Debugs;
import com.samsung.mlupnp.upnp.media.server.object.container.ContainerNode;
import com.samsung.mlupnp.upnp.media.server.object.item.IHiddenProperty;
import com.samsung.mlupnp.upnp.media.server.object.item.ItemNode;
import com.samsung.mlupnp.xml.Attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public class Filter {
	public Filter() {
	}

	/**
	 * Mutates the given list, adding protocol at the end and protocolInfo at the front. A null or
	 * empty list returns no res at all, so a filter naming no res entry drops every resource.
	 * Example: filter res gives [res], extended to [protocolInfo, res, protocol], so each res
	 * keeps just its protocolInfo attribute.
	 */
	public final ContentPropertyList filterProperties(ContentNode contentNode, List<String> requestedAttrList) {
		ContentPropertyList properties = new ContentPropertyList();
		if (requestedAttrList == null || requestedAttrList.size() == 0)
			return properties;
		requestedAttrList.add("protocol");
		if (!requestedAttrList.contains("protocolInfo"))
			requestedAttrList.add(0, "protocolInfo");
		if ( contentNode.isItemNode() ) {
			for (ContentProperty prop : contentNode.getProperties("res")) {
				// Properties marked IHiddenProperty never appear in the filtered output.
				if (prop instanceof IHiddenProperty)
					continue;
				ContentProperty filteredProp = new ContentProperty(prop.getName(), prop.getValue());
				for (int index = prop.getNAttributes() - 1; index >= 0; index--) {
					Attribute attribute = prop.getAttribute(index);
					if (containsString(attribute.getName(), requestedAttrList)) {
						filteredProp.addAttribute(prop.getAttribute(index));
					}
				}
				properties.add(filteredProp);
			}
		}
		
		return properties;
	}

	/**
	 * res@size gives size. A bare res@ has no second token and throws NoSuchElementException,
	 * which getContentNode catches.
	 */
	public final String stripResPrefix(String prop) {
		if (prop.contains("res@")) {
			StringTokenizer tokens = new StringTokenizer(prop);
			tokens.nextToken("@");
			return tokens.nextToken("@");
		} else {
			return prop;
		}
	}

	public final boolean containsString(String value, List<String> list) {
		for (String s : list) {
			if (s.equals(value))
				return true;
		}
		return false;
	}

	public final boolean isResourceName(String propName) {
		if (propName.equals("res") || propName.contains("res@"))
			return true;
		return false;
	}

	public ContentNode getContentNode(ContentNode contentNode, String filter) {
		ContentNode filteredNode = null;
		// A node that is neither a container nor an item yields null.
		if (contentNode.isContaierNode())
			filteredNode = new ContainerNode();
		else if (contentNode.isItemNode())
			filteredNode = new ItemNode();
		if (filteredNode == null)
			return null;
		// Any exception is only logged, and the node is returned with whatever was copied before
		// it.
		try {
			Attribute id = contentNode.getAttribute("id");
			Attribute parentID = contentNode.getAttribute("parentID");
			Attribute restricted = contentNode.getAttribute("restricted");

			ContentProperty title = contentNode.getProperty("dc:title");
			ContentProperty uClass = contentNode.getProperty("upnp:class");

			// Clears whatever the new node's constructor set, so the copy holds only what follows.
			filteredNode.removeAllAttribute();
			filteredNode.removeAllProperty();

			filteredNode.addAttribute(id);
			filteredNode.addAttribute(parentID);
			filteredNode.addAttribute(restricted);

			filteredNode.addProperty(title);
			filteredNode.addProperty(uClass);

			StringTokenizer tokens = new StringTokenizer(filter, ",");
			CopyOnWriteArrayList<String> filterList = new CopyOnWriteArrayList<String>();

			while (tokens.hasMoreTokens()) {
				String value = tokens.nextToken();
				filterList.add(value);
			}

			ArrayList<String> requestedAttrList = new ArrayList<String>();

			for (int i = 0; i < filterList.size(); i++) {
				String value = filterList.get(i);

				// StringTokenizer never returns empty tokens, so substring(0, 1) always has a
				// character to read.
				if (value.substring(0, 1).equals("@")) {
					value = value.substring(1);
					// These three, like the title and class below, were added above; skipping them
					// keeps them from being added twice.
					if (value.equals("id") || value.equals("parentID") || value.equals("restricted")) {
						continue;
					} else {
						Attribute attr = contentNode.getAttribute(value);
						if (attr != null)
							filteredNode.addAttribute(attr);
					}

				} else if (value.equals("upnp:class") || value.equals("dc:title")) {
					continue;
				} else if (isResourceName(value)) {
					requestedAttrList.add(stripResPrefix(value));
				} else {
					ContentProperty p = contentNode.getProperty(value);
					if (p != null) {
						filteredNode.addProperty(p);
					}
				}
			}
			ContentPropertyList filteredProperties = filterProperties(contentNode, requestedAttrList);
			for (ContentProperty contentProperty : filteredProperties) {
				if (contentProperty.getName().equals("res")
						&& (contentProperty instanceof ResourceProperty)) {
					filteredNode.addProperty((ResourceProperty) contentProperty);
				} else
					filteredNode.addProperty(contentProperty);
			}
		} catch (Exception e) {
			Debugs.debug("Filter ", "error");
		}

		return filteredNode;
	}
}
