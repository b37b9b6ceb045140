/*
 * An empty marker interface: it declares no methods, so implementing it only tags a class.
 */
package com.samsung.upnp.media.server.object.item;

public interface IHiddenProperty {

}
