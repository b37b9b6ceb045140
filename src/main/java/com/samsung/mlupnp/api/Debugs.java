package com.samsung.mlupnp.api;

import java.util.ArrayList;

public final class Debugs {

    /**
     * Level codes used only by dispatch. Their numeric order does not follow severity.
     */
    private static final int DEBUG = 2;
    private static final int ERROR = 3;
    private static final int INFO = 0;
    private static final int WARNING = 1;

    /**
     * Logging stays off until on() is called. Every logging method checks this flag before
     * dispatching.
     */
    public static boolean enabled;

    public static String defaultTag = "acme";

    /**
     * Handlers run in registration order. A handler added twice receives each message twice, and
     * one remove drops only one registration.
     */
    public static ArrayList<DebugOutputHandler> handlers = new ArrayList<DebugOutputHandler>();

    /**
     * 등록된 모든 핸들러에 주어진 레벨의 메시지를 전달한다.
     */
    public static final synchronized void dispatch(int type, String tag, String message) {
        for (DebugOutputHandler handler : handlers) {
            switch (type) {
            case INFO:
                handler.info(tag, message);
                break;
            case WARNING:
                handler.warning(tag, message);
                break;
            case DEBUG:
                handler.debug(tag, message);
                break;
            case ERROR:
                handler.error(tag, message);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 주어진 디버그출력 핸들러를 추가한다.
     * 
     * @param handler 추가할 핸들러
     */
    public static final synchronized void addDebugOutputHandler(DebugOutputHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    /**
     * Debug 레벨의 디버그 메시지를 전송한다.
     * 
     * @param tag 토큰
     * @param log 로그메시지
     */
    public static final synchronized void debug(String tag, String log) {
        if (enabled) {
            dispatch(DEBUG, tag, log);
        }
    }

    /**
     * Error 레벨의 디버그 메시지를 전송한다.
     * 
     * @param log 로그메시지
     */
    public static final synchronized void error(String log) {
        if (enabled) {
            dispatch(ERROR, defaultTag, log);
        }
    }

    /**
     * Error 레벨의 디버그 메시지를 전송한다.
     * 
     * @param tag 토큰
     * @param log 로그메시지
     */
    public static final synchronized void error(String tag, String log) {
        if (enabled) {
            dispatch(ERROR, tag, log);
        }
    }

    /**
     * Info 레벨의 디버그 메시지를 전송한다.
     * 
     * @param log 로그메시지
     */
    public static final synchronized void info(String log) {
        if (enabled) {
            dispatch(INFO, defaultTag, log);
        }
    }

    public static boolean isOn() {
        return enabled;
    }

    /**
     * 디버그출력 라이브러리를 off 한다.
     */
    public static final void off() {
        enabled = false;
    }

    /**
     * 디버그출력 라이브러리를 on 한다.
     */
    public static final void on() {
        enabled = true;
    }

    /**
     * 주어진 디버그출력 핸들러를 제거한다.
     * 
     * @param handler 제거할 핸들러
     */
    public static final synchronized void removeDebugOutputHandler(DebugOutputHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Warning 레벨의 디버그 메시지를 전송한다.
     * 
     * @param exception 예외
     */
    public static final synchronized void warning(Exception exception) {
        // Sends exception.getMessage(), which may be null. The exception itself must not be null.
        if (enabled) {
            dispatch(WARNING, defaultTag, exception.getMessage());
        }
    }

    /**
     * Warning 레벨의 디버그 메시지를 전송한다.
     * 
     * @param log 로그메시지
     */
    public static final synchronized void warning(String log) {
        if (enabled) {
            dispatch(WARNING, defaultTag, log);
        }
    }

    /**
     * Warning 레벨의 디버그 메시지를 전송한다.
     * 
     * @param tag 토큰
     * @param exception 예외
     */
    public static final synchronized void warning(String tag, Exception exception) {
        if (enabled) {
            dispatch(WARNING, tag, exception.getMessage());
        }
    }

    /**
     * Warning 레벨의 디버그 메시지를 전송한다.
     * 
     * @param tag 토큰
     * @param log 로그메시지
     */
    public static final synchronized void warning(String tag, String log) {
        if (enabled) {
            dispatch(WARNING, tag, log);
        }
    }

}
