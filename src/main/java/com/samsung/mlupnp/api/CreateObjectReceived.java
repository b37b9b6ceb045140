/*
 * Callback invoked when a create-object request is received; it returns a boolean.
 */
package com.samsung.mlupnp.api;

public interface CreateObjectReceived {
    
    public boolean onCreateObjectReceived();
}
