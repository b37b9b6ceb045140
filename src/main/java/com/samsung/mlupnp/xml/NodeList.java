/*
 * Children of a Node, with the same snapshot iteration as AttributeList.
 */
package com.samsung.mlupnp.xml;

import java.util.concurrent.CopyOnWriteArrayList;

public class NodeList extends CopyOnWriteArrayList<Node> {
}
