package com.samsung.mlupnp.upnp.control;

import com.samsung.mlupnp.upnp.Action;

public interface ActionListener {
	/**
	 * Performs the action and sets its out-arguments; false refuses it, with the status set by
	 * Action.setStatus.
	 */
	public boolean actionControlReceived(Action action);
}
