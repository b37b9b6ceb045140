package com.samsung.http;

public interface HTTPReceivedListener {
    
    public void httptRecieved(String info);
}
