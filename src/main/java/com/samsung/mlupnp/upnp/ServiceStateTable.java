/*
 * Copy-on-write list of state variables, named by the serviceStateTable element, with an index
 * getter.
 */
package com.samsung.mlupnp.upnp;

import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceStateTable extends CopyOnWriteArrayList<StateVariable> {

	////////////////////////////////////////////////
	//	Constants
	////////////////////////////////////////////////

	public final static String ELEM_NAME = "serviceStateTable";

    ////////////////////////////////////////////////
    //	StateVariable
    ////////////////////////////////////////////////

	public StateVariable getStateVariable(int n) {
		// Unlike ServiceList.getService, an out-of-range index here throws instead of returning
		// null.
		return (StateVariable)get(n);
	}
}
