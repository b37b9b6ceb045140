/*
 * Callback receiving an updated flag and an object update ID.
 */
package com.samsung.api;

public interface ContentsDirectoryUpdatedListener
{
    void updatedDirectory(boolean updated, int objectUpdateID);
}
