/*
 * Result code strings compared against StubData.resultCode; the update-check and download-URI
 * groups reuse the values "0" and "1".
 */
package com.samsung.android.drabefen.update;

public class StubCodes {

    public static final String STUB_UPDATE_CHECK_NO_MATCHING_APPLICATION = "0";
    public static final String STUB_UPDATE_CHECK_UPDATE_NOT_NECESSARY = "1";
    public static final String STUB_UPDATE_CHECK_UPDATE_AVAILABLE = "2";
    public static final String STUB_DOWNLOAD_URI_NOT_AVAILABLE = "0";
    public static final String STUB_DOWNLOAD_URI_AVAILABLE = "1";

}
