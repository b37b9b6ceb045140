package com.samsung.android.drabefen.util;

import android.net.Uri;

import com.samsung.android.drabefen.acms.provider.AcmsDbProvider;

/**
 * The ACMS certificate tables as the app side names them: the same URIs as AcmsDbProvider's.
 */
public class CertificateDbUtil {

    public static final Uri CONTENT_URI_APP_ENTRY = AcmsDbProvider.CONTENT_URI;

    public static final Uri CONTENT_URI_OF_DEV_ID_CERT = AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT;

    public static final Uri CONTENT_URI_MLTIMEENTRY = AcmsDbProvider.CONTENT_URI_OF_MLTIME;
}
