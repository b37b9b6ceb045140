/*
 * Fetches certificates for an app entry over HTTP from the certificate host and records them in
 * the app or developer-ID store. fetchAppCert starts a worker thread that keeps the service
 * monitor's counter raised while httpgetAppCert builds the query. getHttpResponse then maps the
 * HTTP status and error body to callback error codes, and the response is split into PEM blocks
 * and parsed. Parsed certificates go through updateDbEntry before onSuccess is called, so a
 * rejected certificate or a failing update ends in onError instead. Results and errors reach the
 * caller only through AppCertCallback, on the worker thread.
 */
package com.samsung.android.drabefen.acms.http;

import android.content.ContentValues;
import android.content.Context;
import android.os.SemSystemProperties;

import com.samsung.android.drabefen.acms.api.AcmsServiceMonitor;
import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.manager.AcmsCertificateMngr;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntry;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntryInterface;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;
import com.samsung.android.drabefen.acms.utils.AppInfoParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the Context used to reach the provider interfaces and the user agent; each fetch gets its
 * own thread, so one instance can have several requests running at once.
 */
public class AcmsHttpCertificateHandler {
    public static final String ACMS_APP_CERT_HOST = "acms.carconnectivity.org";
    /**
     * Both requests go to this same host and differ only by path and parameters.
     */
    public static final String ACMS_DEV_CERT_HOST = "acms.carconnectivity.org";
    public static final String CHARSET_UTF_8 = "UTF-8";
    public static final String NAME_VALUE_SEPARATOR = "=";
    public static final String PARAMETER_SEPARATOR = "&";
    public static final String TAG = "AcmsHttpCertificateHandler";
    public Context mContext;

    /**
     * A new thread is made for each fetch, since a Thread can be started only once.
     */
    private class AppCertHttpThread extends Thread {
        public AppEntry mAppEntry;
        public AppCertCallback mCallback;
        public Boolean misManualCheck;

        private AppCertHttpThread() {
        }

        /**
         * The arguments are stored before super.start so run() sees them. The service counter is
         * raised before the thread runs so the monitor counts the request from the start; run()
         * lowers it in its finally block.
         */
        public void start(AppEntry appEntry, AppCertCallback callback, Boolean isManualCheck) {
            AcmsLog.d(AcmsHttpCertificateHandler.TAG, "HttpThread.start() appID= " + appEntry.getAppId());
            this.mAppEntry = appEntry;
            this.mCallback = callback;
            this.misManualCheck = isManualCheck;
            AcmsServiceMonitor.getAcmsSvcMonitor().incrementSvcCounter();
            AcmsLog.d(AcmsHttpCertificateHandler.TAG, "Incremented Counter Value : AppCertHttpThread.start");
            super.start();
        }

        /**
         * Parser and I/O failures thrown out of httpgetAppCert are only printed, with no callback.
         * The finally block lowers the counter on every exit, including unchecked exceptions.
         */
        public void run() {
            AcmsLog.d(AcmsHttpCertificateHandler.TAG, "HttpThread.run() Enter appID= " + this.mAppEntry.getAppId());
            try {
                AcmsHttpCertificateHandler.this.httpgetAppCert(this.mAppEntry, this.mCallback, this.misManualCheck);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                AcmsServiceMonitor acmsSvcMonitor = AcmsServiceMonitor.getAcmsSvcMonitor();
                if (acmsSvcMonitor != null) {
                    acmsSvcMonitor.decrementSvcCounter();
                }
            }
            AcmsLog.d(AcmsHttpCertificateHandler.TAG, "Decremented Counter Value : AppCertHttpThread.run");
            AcmsLog.d(AcmsHttpCertificateHandler.TAG, "HttpThread.run() Exit");
        }
    }

    /**
     * The bare numbers passed to onError in this class match these constants; for example 2 means
     * an unusable response and 1 a bad request.
     */
    public interface AppCertCallback {
        public static final int ERROR_BAD_REQUEST = 1;
        public static final int ERROR_BAD_RESPONSE = 2;
        public static final int ERROR_CERT_REVOKED = 5;
        public static final int ERROR_DATABASE_OFFLINE = 4;
        public static final int ERROR_NO_CERT_AVAILABLE = 3;

        public enum Result {
            ERROR_NO_DATA_CONNECTIVITY,
            PASS,
            FAIL,
            NO_VALIDAPPS_TO_PERFORM_REVOCATION
        }

        void notifyResult(String packageName, int result);

        void onError(AppEntry appEntry, int error, Boolean isManualCheck);

        void onSuccess(AppEntry appEntry, X509Certificate[] certs, Boolean isManualCheck);
    }

    public AcmsHttpCertificateHandler(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true at once, before any request is made; the outcome arrives later through the
     * callback on the worker thread.
     */
    public boolean fetchAppCert(AppEntry appEntry, AppCertCallback callback, Boolean isManualCheck) {
        AcmsLog.d(TAG, "fetchAppCert() Enter " + appEntry);
        new AppCertHttpThread().start(appEntry, callback, isManualCheck);
        AcmsLog.d(TAG, "fetchAppCert() Exit " + appEntry);
        return true;
    }

    /**
     * A development app is queried by developer ID plus a server ID derived from the device
     * serial, and any other app by app ID with fixed platform fields. The early returns for a
     * missing serial or server ID make no callback. A null response also returns here with no
     * further callback, because getHttpResponse reports its own errors.
     */
    private void httpgetAppCert(AppEntry appEntry, AppCertCallback callback, Boolean isManualCheck) throws XmlPullParserException, IOException {
        String path;
        String host;
        ContentValues parameters = new ContentValues();
        if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
            String devId = DevIdCertEntryInterface.getDevIdCertEntryInterface(this.mContext).getDevIdforAppId(appEntry.getAppId());
            String serialNumber = SemSystemProperties.get("ril.serialnumber");
            // Falls back to ro.serialno when the radio serial property is null or equals the
            // constant compared here.
            if (serialNumber == null || serialNumber.equals("00000000000")) {
                serialNumber = SemSystemProperties.get("ro.serialno");
                if (serialNumber == null) {
                    AcmsLog.e(TAG, "serialnumber is null! so exit");
                    return;
                }
            }
            // The server ID is derived from whichever serial was chosen; a null result stops the
            // request with only a log line.
            String serverId = AcmsUtil.getDeviceUUID(serialNumber);
            if (serverId == null) {
                AcmsLog.e(TAG, "server id is null! so exit");
                return;
            }
            AcmsLog.d(TAG, "Server ID is: " + serverId + "Dev ID is: " + devId);
            parameters.put("certificateVersion", "1.0");
            parameters.put("developerID", devId);
            parameters.put("serverID", serverId);
            path = "/obtainDeveloperCertificate.html";
            host = ACMS_DEV_CERT_HOST;
        } else {
            parameters.put("certificateVersion", "1.0");
            parameters.put("platformID", "Android");
            parameters.put("runtimeID", "Native");
            parameters.put("appID", appEntry.getAppId());
            path = "/obtainCertificate.html";
            host = ACMS_APP_CERT_HOST;
        }
        // Each name and value is URL-encoded in UTF-8 and joined as name=value pairs separated by
        // &.
        String query = encodeContentValues(parameters, CHARSET_UTF_8);
        try {
            AcmsLog.d(TAG, "httpgetCert() host =  " + host);
            // Plain HTTP on port 80; the multi-argument URI constructor quotes any query character
            // that is not legal in a URI, including percent signs.
            URI requestURL = new URI("http", null, host, 80, path, query, null);
            AcmsLog.d(TAG, "URL: " + requestURL.toString());
            String certResponse = getHttpResponse(appEntry, callback, requestURL, null, isManualCheck);
            if (certResponse == null) {
                AcmsLog.d(TAG, "Http Response is not succesfull");
                return;
            }
            // Certificates in the response are separated by blank lines
            String[] certificates = certResponse.split("\n\n\n");
            // Each response line gets a \n appended, so one blank line between PEM blocks appears
            // as \n\n and two appear as \n\n\n. If the three-newline split yields a single piece,
            // the text is split again on two. A length of 0 occurs only when the text is nothing
            // but separators.
            if (certificates.length == 0) {
                callback.onError(appEntry, 2, isManualCheck);
                return;
            } else if (certificates.length == 1) {
                certificates = certResponse.split("\n\n");
                if (certificates.length == 0) {
                    callback.onError(appEntry, 2, isManualCheck);
                    return;
                }
            }
            int noOfCerts = 0;
            // Pieces that parse to null are skipped and the rest are packed to the front. For
            // example, 3 pieces of which 2 parse give noOfCerts 2, and copyOf trims resp to length
            // 2.
            X509Certificate[] resp = new X509Certificate[certificates.length];
            try {
                for (String pemCert : certificates) {
                    X509Certificate cert = null;
                    AcmsCertificateMngr.getAcmsCertificateMngr(this.mContext);
                    // Each piece is turned into US-ASCII bytes before parsing.
                    cert = AcmsCertificateMngr.getCertificateFromInputStream(getByteArrayInputStream(pemCert));
                    if (cert != null) {
                        resp[noOfCerts] = cert;
                        noOfCerts++;
                    }
                }
                if (noOfCerts > 0) {
                    resp = Arrays.copyOf(resp, noOfCerts);
                    try {
                        // onSuccess runs only if updateDbEntry completes; a developer client-ID
                        // rejection arrives as an XmlPullParserException and skips it.
                        updateDbEntry(appEntry, callback, resp);
                        callback.onSuccess(appEntry, resp, isManualCheck);
                        return;
                    } catch (XmlPullParserException | IOException e) {
                        // A rejected certificate is reported as a bad response below
                    }
                } else {
                    AcmsLog.d(TAG, "certs is  null");
                }
                // Reached when no piece parsed or when updateDbEntry threw.
                callback.onError(appEntry, 2, isManualCheck);
            } catch (CertificateException e2) {
                callback.onError(appEntry, 2, isManualCheck);
                e2.printStackTrace();
            }
        } catch (URISyntaxException e3) {
            // A URI that fails its syntax check is reported as a bad request.
            callback.onError(appEntry, 1, isManualCheck);
            e3.printStackTrace();
        }
    }

    /**
     * Returns the body text on 200 and null otherwise. A 400 status or any IOException gives error
     * 1, and a 500 body is read as a numeric code.
     */
    private String getHttpResponse(AppEntry appEntry, AppCertCallback callback, URI url, String certChain, Boolean isManualCheck) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", AcmsUtil.getDefaultUserAgent(this.mContext));
            int httpResponseCode = connection.getResponseCode();
            String responseString;
            // Error bodies are trimmed so a body such as "805\n" compares as "805"; a 200 body
            // keeps its trailing newline for the split in httpgetAppCert.
            if (httpResponseCode == 200) {
                responseString = convertInputStreamToString(connection.getInputStream());
            } else {
                responseString = convertInputStreamToString(connection.getErrorStream());
                if (responseString != null) {
                    responseString = responseString.trim();
                }
            }
            // On 500 the body holds an error code: 8xx means no certificate available, 9xx a revoked one
            if (httpResponseCode == 500) {
                // Traced results: 800 or 805 give 3, 801 gives 4, 900 or 901 give 5, and 700 gives
                // 2. A null body gives 2, and a non-numeric body such as "abc" makes parseInt
                // throw, which is caught below as 2.
                if ("800".equals(responseString)) {
                    AcmsLog.d(TAG, "httpgetAppCert() ERROR_NO_CERT_AVAILABLE");
                } else if ("801".equals(responseString)) {
                    AcmsLog.d(TAG, "httpgetAppCert() ERROR_DATABASE_OFFLINE");
                    callback.onError(appEntry, 4, isManualCheck);
                    return null;
                } else if (responseString != null && Integer.parseInt(responseString) / 100 == 8) {
                    AcmsLog.d(TAG, "httpgetAppCert() ERROR = " + responseString);
                } else {
                    if ("900".equals(responseString)) {
                        AcmsLog.d(TAG, "httpgetAppCert() ERROR_DATABASE_OFFLINE");
                    } else if (responseString == null || Integer.parseInt(responseString) / 100 != 9) {
                        AcmsLog.d(TAG, "httpgetAppCert() 500 No Value");
                        callback.onError(appEntry, 2, isManualCheck);
                        return null;
                    } else {
                        AcmsLog.d(TAG, "httpgetAppCert() ERROR = " + responseString);
                    }
                    callback.onError(appEntry, 5, isManualCheck);
                    return null;
                }
                callback.onError(appEntry, 3, isManualCheck);
                return null;
            } else if (httpResponseCode == 400) {
                AcmsLog.d(TAG, "httpgetAppCert() 400 - Bad Request");
                callback.onError(appEntry, 1, isManualCheck);
                return null;
            } else if (httpResponseCode != 200) {
                AcmsLog.d(TAG, "httpgetAppCert() Error : " + httpResponseCode + " " + responseString);
                return null;
            } else {
                AcmsLog.d(TAG, "httpgetAppCert() Response is 200 OK");
            }
            // A 200 with an empty body arrives here as null and is reported as error 2.
            if (responseString != null) {
                return responseString;
            }
            callback.onError(appEntry, 2, isManualCheck);
            return null;
        } catch (IOException e) {
            callback.onError(appEntry, 1, isManualCheck);
            e.printStackTrace();
            return null;
        } catch (NumberFormatException e) {
            AcmsLog.d(TAG, "httpgetAppCert() 500 Number Format exception");
            callback.onError(appEntry, 2, isManualCheck);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null value encodes as an empty string. For example, appID "a b" and runtimeID "Native"
     * give "appID=a+b&runtimeID=Native", with pairs in the order valueSet returns them.
     */
    public static String encodeContentValues(ContentValues paramsValues, String encoding) {
        try {
            StringBuilder encodedParams = new StringBuilder();
            for (Map.Entry<String, Object> entry : paramsValues.valueSet()) {
                String encodedName = URLEncoder.encode(((String) entry.getKey()).toString(), encoding);
                Object obj = entry.getValue();
                String value = obj != null ? obj.toString() : null;
                String encodedValue = value != null ? URLEncoder.encode(value, encoding) : "";
                if (encodedParams.length() > 0) {
                    encodedParams.append(PARAMETER_SEPARATOR);
                }
                encodedParams.append(encodedName).append(NAME_VALUE_SEPARATOR).append(encodedValue);
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException e) {
            // throwUnchecked never returns. Writing throw here ends the branch for the compiler,
            // and the original UnsupportedEncodingException propagates unwrapped.
            throw throwUnchecked(e);
        }
    }

    // Passes the checked exception on unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site, and the erased cast performs no
        // check at run time.
        throw (T) throwable;
    }

    /**
     * Reads UTF-8 lines and adds \n after each, so \r\n endings become \n. It returns null for an
     * empty body or a null stream: getErrorStream can return null, and the resulting
     * NullPointerException is caught. An IOException mid-read keeps the lines read so far.
     */
    private String convertInputStreamToString(InputStream in) {
        BufferedReader reader = null;
        StringBuilder responseString = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in, CHARSET_UTF_8));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                responseString.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (responseString.length() != 0) {
            return responseString.toString();
        }
        return null;
    }

    private ByteArrayInputStream getByteArrayInputStream(String text2) {
        AcmsLog.d(TAG, "getByteArrayInputStream(): Enter");
        // Any character with no US-ASCII mapping becomes the charset's replacement byte, '?'.
        return new ByteArrayInputStream(text2.getBytes(Charset.forName("US-ASCII")));
    }

    /**
     * For a development app, the client ID and developer ID come from the last certificate and are
     * stored by developer ID; a client ID of "EMPTY" is stored as null. For any other app, the
     * first certificate carrying app info updates the app entry. If no certificate carries app
     * info, nothing is stored, yet the caller still reports success.
     */
    private void updateDbEntry(AppEntry appEntry, AppCertCallback callback, X509Certificate[] certs) throws XmlPullParserException, IOException {
        if (certs != null) {
            if (AcmsUtil.isDevelopmentApp(appEntry.getType())) {
                String clientId = AppInfoParser.getClientIdFromCert(certs[certs.length - 1]);
                if ("EMPTY".equals(clientId)) {
                    clientId = null;
                }
                String devId = AppInfoParser.getDevIdFromCert(certs[certs.length - 1]);
                AcmsLog.d(TAG, "DevId: " + devId + " ClientId: " + clientId);
                String vendorId = SemSystemProperties.get("net.drabefen.manufacturer");
                // The negated condition reduces to: clientId and vendorId are both non-null and
                // equal, ignoring case.
                if (!(clientId == null || vendorId == null || !clientId.equalsIgnoreCase(String.valueOf(vendorId)))) {
                    AcmsLog.d(TAG, "ClientId: " + clientId + " is in the black list ");
                    throw new XmlPullParserException("DEV_blacklist");
                }
                DevIdCertEntry devIdCertEntry = new DevIdCertEntry();
                devIdCertEntry.setClientIds(clientId);
                devIdCertEntry.setDevId(devId);
                DevIdCertEntryInterface.getDevIdCertEntryInterface(this.mContext).updateCertificateForDevId(devIdCertEntry);
                return;
            }
            String info = null;
            X509Certificate cert = null;
            // With two certificates, the second is checked only when the first yields no app info.
            for (X509Certificate c : certs) {
                info = AppInfoParser.getAppInfoFromCert(c);
                if (info != null) {
                    cert = c;
                    break;
                }
            }
            if (info == null) {
                AcmsLog.d(TAG, "httpgetAppCert() Certificate does not contain the app info");
                return;
            }
            // Copies certificate data into appEntry before the provider update writes that entry.
            AppInfoParser.updateGetCertificateData(cert, appEntry);
            AppEntryInterface.getAppEntryInterface(this.mContext).updateCertificate(appEntry);
            AcmsLog.d(TAG, "handleAppAdded() ID = " + appEntry.getAppId());
        }
    }
}
