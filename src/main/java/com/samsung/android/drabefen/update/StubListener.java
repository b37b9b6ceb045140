/*
 * Callbacks for update-check outcomes and APK download results; the check and URL callbacks
 * receive the parsed StubData, the download ones a path or nothing.
 */
package com.samsung.android.drabefen.update;

public interface StubListener {
    public void onNoMatchingApplication(StubData data);
    public void onUpdateNotNecessary(StubData data);
    public void onUpdateAvailable(StubData data);
    public void onGetDownloadUrlSuccess(StubData data);
    public void onGetDownloadUrlFail(StubData data);
    public void onUpdateCheckFail(StubData data);
    public void onDownloadApkFail();
    public void onDownloadApkSuccess(String pathFileName);
}
