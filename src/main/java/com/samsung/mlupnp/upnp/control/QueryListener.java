package com.samsung.mlupnp.upnp.control;

import com.samsung.mlupnp.upnp.StateVariable;

public interface QueryListener {
	/** True answers the variable's value to a QueryStateVariable request; false refuses it. */
	public boolean queryControlReceived(StateVariable stateVar);
}
