/*
 * Callback that receives the created content item and a ready flag when an upload completes.
 */
package com.samsung.mlupnp.api;

public interface UploadFinished {
    public void onUploadFinished(ContentItem createdobject, boolean ready);
}
