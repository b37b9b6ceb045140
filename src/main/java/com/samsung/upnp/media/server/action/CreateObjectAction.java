/*
 * Wraps a UPnP action as a create-object request: the target container ID and the element
 * description are read from its arguments, and the new object's ID and result are written back
 * through the setters below.
 */
package com.samsung.upnp.media.server.action;

import com.samsung.upnp.Action;

public class CreateObjectAction extends Action {
	public static final String CONTAINER_ID = "ContainerID";
	public static final String CONTAINER_ID_DLNA = "DLNA.ORG_AnyContainer";
	public static final String ELEMENTS = "Elements";
	public static final String OBJECT_ID = "ObjectID";
	public static final String RESULT = "Result";
	
	public CreateObjectAction(Action action) {
		super(action);
	}
	
	////////////////////////////////////////////////////////////
	// ContainerID
	////////////////////////////////////////////////////////////
	
	public String getContainerID() {
		return getArgumentValue(CONTAINER_ID);
	}
	
	public String getElements() {
		return getArgumentValue(ELEMENTS);
	}

	public boolean isAnyContainer() {
		// True only when the container ID exactly matches the DLNA any-container token, so a
		// request aimed at any container can be told apart from one naming a specific container;
		// the comparison is case-sensitive.
		return getContainerID().equals(CONTAINER_ID_DLNA);
	}

	////////////////////////////////////////////////////////////
	// ObjectID
	////////////////////////////////////////////////////////////
	
	public void setObjectID(String value) {
		setArgumentValue(OBJECT_ID, value);
	}
	
	////////////////////////////////////////////////////////////
	// Result
	////////////////////////////////////////////////////////////
	
	public void setResult(String value) {
		setArgumentValue(RESULT, value);
	}
}
