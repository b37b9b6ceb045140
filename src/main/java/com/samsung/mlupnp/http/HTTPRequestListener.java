/*
 * Callback invoked by HTTPServer.performRequestListener for each request passed in.
 */
package com.samsung.mlupnp.http;

public interface HTTPRequestListener {
    public void httpRequestRecieved(HTTPRequest httpReq);
}
