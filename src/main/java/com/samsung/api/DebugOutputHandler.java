/*
 * Sink for log messages at four levels, each given a tag and text.
 */
package com.samsung.api;

public interface DebugOutputHandler
{
    public void error(String tag, String msg);

    public void debug(String tag, String msg);

    public void info(String tag, String msg);

    public void warning(String tag, String msg);
}
