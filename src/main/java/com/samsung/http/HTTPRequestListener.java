package com.samsung.http;

public interface HTTPRequestListener {
    public void httpRequestRecieved(HTTPRequest httpReq);
}
