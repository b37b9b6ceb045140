/*
 * Callback interface receiving an uploaded ContentItem and whether the upload succeeded.
 */
package com.samsung.api;

public interface UploadFinished {
	public void onUploadFinished(ContentItem object, boolean bSuccess);
}
