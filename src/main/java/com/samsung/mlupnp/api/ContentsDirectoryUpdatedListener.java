/*
 * Callback reporting a content directory update, with a boolean flag and an integer result.
 */
package com.samsung.mlupnp.api;

public interface ContentsDirectoryUpdatedListener {

    void updatedDirectory(boolean add, int result);
}
