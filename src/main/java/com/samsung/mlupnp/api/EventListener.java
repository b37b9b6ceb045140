package com.samsung.mlupnp.api;

/**
 * Callback invoked for each received event notification, one state variable name and value per
 * call.
 */
public interface EventListener {

    /**
     * 이벤트 통지를 수신했을 때 호출된다.
     * 
     * @param serviceId 서비스ID
     * @param sequence 시퀀스 ID
     * @param values 상태변수이름
     * @param value 상태변수값
     */
    public void eventNotifyReceived(String serviceId, long sequence, String values, String value);
}
