/*
 * Builds a reduced copy of a content node that keeps only what a comma-separated filter asks for.
 * getContentNode first copies id, parentID, restricted, dc:title and upnp:class. It then walks the
 * filter tokens: "@name" copies an attribute, res-related tokens go to buildResList, and any other
 * token copies the named property.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.api.Debugs;
import com.samsung.upnp.media.server.object.container.ContainerNode;
import com.samsung.upnp.media.server.object.item.IHiddenProperty;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.xml.Attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public class Filter {
	/**
	 * Returns fresh res properties for an item node, each with the same value but only the
	 * attributes named in resFilters; a null or empty filter list, or a container node, gives an
	 * empty list.
	 */
	private ContentPropertyList buildResList(ContentNode node,
			List<String> resFilters) {
		ContentPropertyList resList = new ContentPropertyList();
		if ((resFilters == null) || (resFilters.size() == 0))
			return resList;

		// This changes the caller's list: "protocol" is appended, and "protocolInfo" goes first
		// unless it is already present. For ["size"] the list becomes ["protocolInfo", "size",
		// "protocol"].
		resFilters.add("protocol");

		if (!resFilters.contains("protocolInfo"))
			resFilters.add(0, "protocolInfo");

		if (node.isItemNode()) {
			ContentPropertyList properties = node.getProperties("res");
			for (ContentProperty property : properties) {
				// Properties marked IHiddenProperty are left out of the result entirely.
				if (!(property instanceof IHiddenProperty)) {
					ContentProperty newProperty = new ContentProperty(
							property.getName(), property.getValue());

					for (int i = property.getNAttributes() - 1; i >= 0; i--) {
						Attribute attribute = property.getAttribute(i);
						if (containsFilterName(attribute.getName(), resFilters))
							newProperty.addAttribute(attribute);
					}

					resList.add(newProperty);
				}
			}
		}

		return resList;
	}

	private boolean containsFilterName(String name, List<String> resFilters) {
		for (String filter : resFilters) {
			if (filter.equals(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Strips the res@ prefix: for "res@size" the tokenizer yields "res" first, then "size", which
	 * is returned. Any other filter comes back unchanged.
	 */
	private String getResFilterToken(String filter) {
		String retValue = filter;
		if (filter.contains("res@")) {
			StringTokenizer st = new StringTokenizer(filter);
			st.nextToken("@");
			retValue = st.nextToken("@");
		}

		return retValue;
	}

	private boolean isResFilter(String filter) {
		boolean retValue = false;
		if (filter.equals("res"))
			retValue = true;
		else if (filter.contains("res@"))
			retValue = true;

		return retValue;
	}

	public ContentNode getContentNode(ContentNode src, String filter) {
		ContentNode newContentNode = null;

		if (src.isContaierNode())
			newContentNode = new ContainerNode();
		else if (src.isItemNode()) {
			newContentNode = new ItemNode();
		}
		// A src that is neither a container nor an item gives null.
		if (newContentNode == null) {
			return null;
		}
		try {
			Attribute fidA = src.getAttribute("id");
			Attribute parentIDA = src.getAttribute("parentID");
			Attribute restrictedA = src.getAttribute("restricted");

			ContentProperty dcTitleP = src.getProperty("dc:title");
			ContentProperty upnpClassP = src.getProperty("upnp:class");

			newContentNode.removeAllAttribute();
			newContentNode.removeAllProperty();

			newContentNode.addAttribute(fidA);
			newContentNode.addAttribute(parentIDA);
			newContentNode.addAttribute(restrictedA);
			newContentNode.addProperty(dcTitleP);
			newContentNode.addProperty(upnpClassP);

			// Example: "@childCount,dc:creator,res@size" copies the childCount attribute and the
			// dc:creator property when present, and puts "size" in resFilterList.
			StringTokenizer st = new StringTokenizer(filter, ",");
			List<String> filterList = new CopyOnWriteArrayList<String>();
			for (; st.hasMoreTokens(); filterList.add(st.nextToken()))
				;
			List<String> resFilterList = new ArrayList<String>();
			for (int i = 0; i < filterList.size(); i++) {
				String s = (String) filterList.get(i);
				if (s.substring(0, 1).equals("@")) {
					String name = s.substring(1);
					if ((name.equals("id")) || (name.equals("parentID"))
							|| (name.equals("restricted"))) {
						continue;
					}
					Attribute a = src.getAttribute(name);
					if (a != null) {
						newContentNode.addAttribute(a);
					}
				} else if ((!s.equals("upnp:class"))
						&& (!s.equals("dc:title"))) {
					// A bare "res" becomes the token "res", so res properties are still rebuilt
					// and keep only protocolInfo and protocol.
					if (isResFilter(s))
						resFilterList.add(getResFilterToken(s));
					else {
						ContentProperty p = src.getProperty(s);
						if (p != null)
							newContentNode.addProperty(p);
					}
				}
			}
			ContentPropertyList resList = buildResList(src, resFilterList);
			for (ContentProperty p : resList) {
				if ((p.getName().equals("res"))
						&& ((p instanceof ResourceProperty)))
					newContentNode.addProperty((ResourceProperty) p);
				else {
					newContentNode.addProperty(p);
				}
			}
		} catch (Exception e) {
			Debugs.debug("Filter ", "error");
		}

		return newContentNode;
	}
}
