/*
 * Root container of the directory tree, with ID 0, parent ID -1 and the title "Root".
 */
package com.samsung.mlupnp.upnp.media.server.object.container;

public class RootNode extends ContainerNode
{

    ////////////////////////////////////////////////
    //	Constructor 
    ////////////////////////////////////////////////
  
    public RootNode() 
    {
        setID(0);
        setParentID(-1);
        setTitle("Root");
    }

}
