package com.samsung.mlupnp.xml;

/**
 * A mutable XML element: a name, a text value, attributes and child nodes. toString() gives the
 * element as XML text.
 */
public class Node {

	private String name = "";
	private String value = "";
	private Node parentNode;
	private AttributeList attrList = new AttributeList();
	private NodeList nodeList = new NodeList();

	public Node(String name) {
		this.name = name;
	}

	////////////////////////////////////////////////
	//	Name and value
	////////////////////////////////////////////////

	public String getName() {
		return name;
	}

	public Node getParentNode() {
		return parentNode;
	}

	/** "" when the node has no value. */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = (value == null) ? "" : value;
	}

	public void setValue(int value) {
		setValue(Integer.toString(value));
	}

	////////////////////////////////////////////////
	//	Attributes
	////////////////////////////////////////////////

	public Attribute getAttribute(String name) {
		for (Attribute attr : attrList) {
			if (attr.getName().equals(name))
				return attr;
		}
		return null;
	}

	/** "" when the node has no such attribute. */
	public String getAttributeValue(String name) {
		Attribute attr = getAttribute(name);
		return (attr == null) ? "" : attr.getValue();
	}

	public void setAttribute(String name, String value) {
		Attribute attr = getAttribute(name);
		if (attr != null)
			attr.setValue(value);
		else
			attrList.add(new Attribute(name, value));
	}

	////////////////////////////////////////////////
	//	Child nodes
	////////////////////////////////////////////////

	public int getNNodes() {
		return nodeList.size();
	}

	public Node getNode(int index) {
		return nodeList.get(index);
	}

	/** The first child of that name, or null. */
	public Node getNode(String name) {
		for (Node node : nodeList) {
			if (node.getName().equals(name))
				return node;
		}
		return null;
	}

	/** The value of the first child of that name, "" when there is none. */
	public String getNodeValue(String name) {
		Node node = getNode(name);
		return (node == null) ? "" : node.getValue();
	}

	/** A null node is no child: callers hand in optional elements that may be absent. */
	public void addNode(Node node) {
		if (node == null)
			return;
		node.parentNode = this;
		nodeList.add(node);
	}

	////////////////////////////////////////////////
	//	Output
	////////////////////////////////////////////////

	private void output(StringBuilder buf) {
		buf.append('<').append(name);
		for (Attribute attr : attrList)
			buf.append(' ').append(attr.getName()).append("=\"")
					.append(XML.escapeXMLChars(attr.getValue())).append('"');
		if (value.length() == 0 && nodeList.isEmpty()) {
			buf.append("/>");
			return;
		}
		buf.append('>').append(XML.escapeXMLChars(value));
		for (Node node : nodeList)
			node.output(buf);
		buf.append("</").append(name).append('>');
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		output(buf);
		return buf.toString();
	}
}
