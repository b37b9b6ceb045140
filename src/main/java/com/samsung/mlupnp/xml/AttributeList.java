/*
 * Attributes of a Node; iteration works on a snapshot, so adding during a loop never throws.
 */
package com.samsung.mlupnp.xml;

import java.util.concurrent.CopyOnWriteArrayList;

public class AttributeList extends CopyOnWriteArrayList<Attribute> {
}
