/*
 * Fixed top container of the content tree, given ID 0 and parent ID -1.
 */
package com.samsung.upnp.media.server.object.container;

public class RootNode extends ContainerNode {

  public RootNode() {
    setID(0);
    setParentID(-1);
    setTitle("Root");
  }
}
