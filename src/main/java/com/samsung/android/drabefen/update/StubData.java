/*
 * Plain holder for one update-server reply; StubUtil fills any public field whose name matches an
 * XML element and leaves the rest null.
 */
package com.samsung.android.drabefen.update;

public class StubData {

    public String productId;
    public String productName;
    public String appId;
    public String deltaContentSize;
    public String contentSize;
    public String gSignatureDownloadURL;
    public String signature;
    public String resultCode;
    public String resultMsg;
    public String versionCode;
    public String versionName;
    public String downloadURI;
    public String deltaDownloadURI;

}
