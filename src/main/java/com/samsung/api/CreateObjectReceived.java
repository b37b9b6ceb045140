/*
 * Callback invoked on a received create-object request, answering with a boolean.
 */
package com.samsung.api;

public interface CreateObjectReceived
{
    boolean onCreateObjectReceived();
}
