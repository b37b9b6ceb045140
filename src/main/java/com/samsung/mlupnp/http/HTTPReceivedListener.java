/*
 * Callback receiving the start line each time HTTP data is read.
 */
package com.samsung.mlupnp.http;

public interface HTTPReceivedListener {
    
    public void httptRecieved(String info);
}
