package com.samsung.mlupnp.api;

/**
 * 디버그 메시지가 출력될 콜백 인터페이스.
 */
public interface DebugOutputHandler {

    /**
     * 디버그 레벨의 로그 메시지.
     */
    public void debug(String tag, String message);

    /**
     * 에러 레벨의 로그 메시지.
     */
    public void error(String tag, String message);

    /**
     * 정보 레벨의 로그 메시지.
     */
    public void info(String tag, String message);

    /**
     * 경고 레벨의 로그 메시지.
     */
    public void warning(String tag, String message);

}
