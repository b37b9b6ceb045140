/*
 * An empty marker interface; implementing it adds only a type.
 */
package com.samsung.mlupnp.upnp.media.server.object.item;

public interface IHiddenProperty
{

}
