/*
 * Wraps a generic Action so that a content-directory request to create an object can be read by
 * argument name (the target container and the element description) and answered by setting the new
 * object's ID and result text.
 */
package com.samsung.mlupnp.upnp.media.server.action;

import com.samsung.mlupnp.upnp.Action;

public class CreateObjectAction extends Action {
	public static final String CONTAINER_ID = "ContainerID";
	public static final String CONTAINER_ID_DLNA = "DLNA.ORG_AnyContainer";
	public static final String ELEMENTS = "Elements";
	public static final String OBJECT_ID = "ObjectID";
	public static final String RESULT = "Result";
	
	public CreateObjectAction(Action action) {
		super(action);
	}
	
	public String getContainerID() {
		return getArgumentValue(CONTAINER_ID);
	}
	
	public String getElements() {
		return getArgumentValue(ELEMENTS);
	}
	
	public boolean isAnyContainer() {
		// True only when the requested container ID exactly matches the DLNA any-container value,
		// case included.
		return (getContainerID().equals(CONTAINER_ID_DLNA) ? true : false);
	}
	
	public void setObjectID(String id) {
		setArgumentValue(OBJECT_ID, id);
	}

	public void setResult(String result) {
		setArgumentValue(RESULT, result);
	}
}
