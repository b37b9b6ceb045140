/*
 * Routes tagged log messages to every registered DebugOutputHandler, but only while the static
 * enabled flag is set. Each public logging method checks the flag, then printDebug walks the
 * handler list and calls the handler method matching the level constant. Overloads without a tag
 * use the default tag. Registration, removal and logging synchronize on the class, so handlers are
 * called while that lock is held.
 */
package com.samsung.api;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * Debug provides a set of method to print debug messages in the DMC API.
 *
 */
public final class Debugs
{
    /**
     * Level codes chosen by the public methods and mapped in printDebug to info, warning, debug
     * and error on each handler.
     */
    static final int INFO = 0;
    static final int WARN = 1;
    static final int DEBUG = 2;
    static final int ERROR = 3;
    /**
     * Starts false, so nothing reaches any handler until on() is called.
     */
    public static boolean enabled = false;
    private static String mTag = "samsung";
    private static ArrayList<DebugOutputHandler> outputList = new ArrayList<DebugOutputHandler>();

    /**
     * Null handlers are ignored; a handler added twice is kept twice and receives every message
     * twice.
     */
    public final static synchronized void addDebugOutputHandler(DebugOutputHandler output)
    {
        if (output != null)
            outputList.add(output);
    }

    final public static synchronized void debug(String tag, String msg)
    {
        if (!enabled)
            return;
        printDebug(DEBUG, tag, msg);
    }

    final public static synchronized void error(String msg)
    {
        if (!enabled)
            return;
        printDebug(ERROR, mTag, msg);
    }

    final public static synchronized void error(String tag, String msg)
    {
        if (!enabled)
            return;
        printDebug(ERROR, tag, msg);
    }

    final public static synchronized void info(String msg)
    {
        if (!enabled)
            return;
        printDebug(INFO, mTag, msg);
    }

    public static boolean isOn()
    {
        return enabled;
    }

    /**
     * Turn off the Debug constraint within the API. 
     */
    final public static void off()
    {
        enabled = false;
    }

    /**
     * Turn on the Debug constraint within the API.
     */
    final public static void on()
    {
        enabled = true;
    }

    /**
     * Handlers run in registration order; an unknown level reaches none of them.
     */
    final private static synchronized void printDebug(int level, String tag,
            String msg)
    {
        Iterator<DebugOutputHandler> it = outputList.iterator();

        while (it.hasNext())
        {
            DebugOutputHandler print = it.next();

            switch (level)
            {
            case INFO:
                print.info(tag, msg);
                break;
            case WARN:
                print.warning(tag, msg);
                break;
            case DEBUG:
                print.debug(tag, msg);
                break;
            case ERROR:
                print.error(tag, msg);
                break;
            default:
                break;
            }
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry; an unregistered handler leaves the
     * list unchanged.
     */
    public final static synchronized void removeDebugOutputHandler(DebugOutputHandler output)
    {
        outputList.remove(output);
    }

    /**
     * Passes the exception's message as the text, which is null when the exception has none.
     */
    final public static synchronized void warning(Exception exc)
    {
        if (!enabled)
            return;
        printDebug(WARN, mTag, exc.getMessage());
    }

    final public static synchronized void warning(String msg)
    {
        if (!enabled)
            return;
        printDebug(WARN, mTag, msg);
    }

    final public static synchronized void warning(String tag, Exception exc)
    {
        if (!enabled)
            return;
        printDebug(WARN, tag, exc.getMessage());
    }

    final public static synchronized void warning(String tag, String msg)
    {
        if (!enabled)
            return;
        printDebug(WARN, tag, msg);
    }
}
