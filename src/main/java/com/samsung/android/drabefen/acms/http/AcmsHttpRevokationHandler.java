/*
 * Checks whether applications' certificate chains are revoked. It builds one OCSP request for a
 * batch of apps, posts it over HTTP to the responder URI found in a certificate's Authority
 * Information Access extension, and reports results through the revocation manager's Callback.
 * checkRevocation hands the batch to a RevocationtHttpThread, whose run calls httpRevocation. That
 * method collects cert IDs, sends the request through getResponseForRequest, then runs
 * checkResponseStatus, extractExtensionValues, validateOcspCert and checkResponseSignature in that
 * order, stopping at the first failure. Per-app outcomes go to onSuccess, onError or
 * updateProtocol, and a service monitor counter stays raised while the thread runs.
 */
package com.samsung.android.drabefen.acms.http;

import android.content.Context;

import com.samsung.android.drabefen.acms.api.AcmsManager;
import com.samsung.android.drabefen.acms.api.AcmsServiceMonitor;
import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.manager.AcmsCertificateMngr;
import com.samsung.android.drabefen.acms.manager.AcmsRevocationMngr;
import com.samsung.android.drabefen.acms.manager.AcmsRevocationMngr.Callback;
import com.samsung.android.drabefen.acms.utils.CertificateValidator;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;
import com.samsung.android.drabefen.acms.utils.OcspServerResponseData;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.Extension;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPException;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.ocsp.UnknownStatus;

public class AcmsHttpRevokationHandler {

    public static final String TAG = "AcmsHttpRevokationHandler";

    public static final String HTTP = "http";

    public static final String LDAP = "ldap";

    /**
     * Authority Information Access extension OID. getResponseForRequest scans its raw value for
     * the responder URI.
     */
    public static final String CERT_EXTENSION_AIA = "1.3.6.1.5.5.7.1.1";

    /**
     * OCSP nonce extension OID. It is used both to attach the request nonce and to find the echoed
     * nonce among the response extensions.
     */
    public static final String OCSP_RESP_EXTENSION_NONCE = "1.3.6.1.5.5.7.48.1.2";

    /**
     * The three response extensions below are matched by OID only. Their values are decoded as
     * decimal digits by getIntegerFromOcspExtensionValue.
     */
    public static final String OCSP_RESP_EXTENSION_QUERY_PERIOD = "1.3.6.1.4.1.41577.1.1";

    public static final String OCSP_RESP_EXTENSION_BASE_GRACE_PERIOD = "1.3.6.1.4.1.41577.1.3";

    public static final String OCSP_RESP_EXTENSION_DRIVE_GRACE_PERIOD = "1.3.6.1.4.1.41577.1.2";

    public static final String CHARSET_US_ASCII = "US-ASCII";

    public static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * Package name passed to notifyRevocationCheckResult when a manual check finds no app with a
     * usable chain.
     */
    public static final String NO_PACKAGE_NAME = "no_package_to_show";

    /**
     * Returns false on a null response without calling the callback. Every other failure reports
     * error code 6. The algorithm name check runs before the cryptographic check, so a mismatch
     * never reaches verifySignature.
     */
    private boolean checkResponseSignature(ArrayList<AppEntry> AppEntries,
            Callback callback, X509Certificate headOftheChain,
            BasicOCSPResp basicOCSPResp, OCSPResponse response, boolean isManualRevoc) {
        if (basicOCSPResp == null) {
            return false;
        }
        // Check the signature value
        String respAlgName = basicOCSPResp.getSignatureAlgName();
        AcmsLog.d(TAG, "respAlgName= " + respAlgName);
        String rootCertAlgName = headOftheChain.getSigAlgName();
        AcmsLog.d(TAG, "rootCertAlgName= " + rootCertAlgName);
        // Names are compared case-insensitively, so "SHA256withRSA" and "sha256WithRSA" count as
        // equal.
        if (!(respAlgName.equalsIgnoreCase(rootCertAlgName))) {
            callback.onError(AppEntries, 6,
                    isManualRevoc);
            return false;
        }

        try {
            // Verification uses the same chain element whose algorithm was compared above, not a
            // certificate taken from the response.
            if (!response.verifySignature(headOftheChain)) {
                AcmsLog.d(TAG, "checkRevocation() Ocsp Revocation Not signed");
                callback.onError(AppEntries, 6,
                        isManualRevoc);
                return false;
            }
        } catch (CertPathValidatorException e1) {
            e1.printStackTrace();
            AcmsLog.d(TAG, "checkRevocation() OCSPException Exception");
            callback.onError(AppEntries, 6,
                    isManualRevoc);
            return false;
        }
        AcmsLog.d(TAG, " checkResponseSignature successfull ");
        return true;
    }

    /**
     * Status 0 passes straight through. Each listed non-zero status reports its own callback error
     * code and returns false. Any other non-zero value, such as 4 or 7, falls through and returns
     * true.
     */
    private boolean checkResponseStatus(ArrayList<AppEntry> AppEntries,
            Callback callback, OCSPResp ocspResp, boolean isManualRevoc) {
        int status = ocspResp.getStatus();
        AcmsLog.d(TAG, "ocspResp.getStatus(): " + status);
        if (status != 0) {
            AcmsLog.d(TAG, "ocsp response is not success");

            // Statuses without a mapping below are treated as successful
            if (status == 6) {
                callback.onError(AppEntries, 13,
                        isManualRevoc);
                return false;
            } else if (status == 2) {

                callback.onError(AppEntries, 9,
                        isManualRevoc);
                return false;

            } else if (status == 3) {

                callback.onError(AppEntries, 7,
                        isManualRevoc);
                return false;

            } else if (status == 5) {
                callback.onError(AppEntries, 12,
                        isManualRevoc);
                return false;
            } else if (status == 1) {
                callback.onError(AppEntries, 8,
                        isManualRevoc);
                return false;
            }
        }
        AcmsLog.d(TAG, " OCSP_RESP_SUCCESSFUL ");
        return true;
    }

    /**
     * Walks only the non-critical response extensions, fills an OcspServerResponseData with the
     * three period values, and checks the nonce. Returns null after reporting error code 5 when
     * the nonce differs. A response with no nonce extension passes unchecked. The periods are then
     * converted from cumulative to relative values.
     */
    private OcspServerResponseData extractExtensionValues(ArrayList<AppEntry> AppEntries,
            Callback callback, BigInteger requestNonce, BasicOCSPResp basicOCSPResp,
            boolean isManualRevoc) {

        AcmsLog.d(TAG, "checkRevocation() Version " + basicOCSPResp.getVersion());
        AcmsLog.d(TAG, "checkRevocation() ResponderId " + basicOCSPResp.getResponderId());

        Set<String> extNonCrit = basicOCSPResp.getNonCriticalExtensionOIDs();
        OcspServerResponseData ocspParams = new OcspServerResponseData();

        // DER encoding of the nonce sent in the request
        DEROctetString DER_Nonce = new DEROctetString(requestNonce.toByteArray());

        for (String nonCritOid : extNonCrit) {
            AcmsLog.d(TAG, "checkRevocation() nonCritOid " + nonCritOid);
            byte[] extValue = basicOCSPResp.getExtensionValue(nonCritOid);
            // An OID listed but carrying no value is skipped rather than treated as an error.
            if (extValue == null) {
                AcmsLog.d(TAG, nonCritOid + " No Value ");
                continue;
            }
            if (nonCritOid.equals(OCSP_RESP_EXTENSION_QUERY_PERIOD)) {
                ocspParams.setQueryPeriod(getIntegerFromOcspExtensionValue(extValue));
                AcmsLog.d(TAG, "checkRevocation() " +
                        "OCSP_RESP_EXTENSION_QUERY_PERIOD=" + ocspParams.getQueryPeriod());
            }
            if (nonCritOid.equals(OCSP_RESP_EXTENSION_BASE_GRACE_PERIOD)) {
                ocspParams.setBaseGracePeriod(getIntegerFromOcspExtensionValue(extValue));
                AcmsLog.d(TAG, "checkRevocation() " +
                        "OCSP_RESP_EXTENSION_BASE_GRACE_PERIOD=" +
                        ocspParams.getBaseGracePeriod());
            }
            if (nonCritOid.equals(OCSP_RESP_EXTENSION_DRIVE_GRACE_PERIOD)) {
                ocspParams.setDriveGracePeriod(getIntegerFromOcspExtensionValue(extValue));
                AcmsLog.d(TAG, "checkRevocation() "
                        + "OCSP_RESP_EXTENSION_DRIVE_GRACE_PERIOD="
                        + ocspParams.getDriveGracePeriod());
            }
            if (nonCritOid.equals(OCSP_RESP_EXTENSION_NONCE)) {
                // Byte-for-byte comparison, so any difference in length or content fails,
                // including a sign byte added by BigInteger.toByteArray on one side only.
                boolean nonceRes = Arrays.equals(extValue, DER_Nonce.getDEREncoded());
                if (!nonceRes) {
                    AcmsLog.d(TAG, "checkRevocation() OCSP_RESP_EXTENSION_NONCE Error ");
                    callback.onError(AppEntries,
                            5,
                            isManualRevoc);
                    return null;
                }
            }
        }
        // The order matters because the base period uses the drive value already reduced here.
        // With query 10, drive 30 and base 100, drive becomes 30-10=20 and base becomes
        // 100-20-10=70.
        ocspParams.setDriveGracePeriod(
                ocspParams.getDriveGracePeriod() - ocspParams.getQueryPeriod());
        ocspParams.setBaseGracePeriod(ocspParams.getBaseGracePeriod() -
                ocspParams.getDriveGracePeriod() - ocspParams.getQueryPeriod());
        AcmsLog.d(TAG, "checkRevocation() \n Query[" + ocspParams.getQueryPeriod()
                + "] \n Base[" + ocspParams.getBaseGracePeriod() + "] \n Drive["
                + ocspParams.getDriveGracePeriod() + "]");
        return ocspParams;
    }

    /**
     * Returns a new empty list on each call, so each per-app callback in httpRevocation gets its
     * own single-entry list.
     */
    private ArrayList<AppEntry> getAppListEntries() {

        ArrayList<AppEntry> AppEntries = new ArrayList<AppEntry>();
        return AppEntries;

    }

    /**
     * Reads an extension value laid out as tag, one length byte, then ASCII digits, and returns
     * the decimal number. Returns -1 when the first byte is not the OCTET STRING tag or the
     * decoding charset is missing.
     */
    private int getIntegerFromOcspExtensionValue(byte[] extValue) {
        int retVal = 0;
        String StringArr = null;
        int item = extValue[0];
        // 4 is the DER OCTET STRING tag
        if (item != 4) {
            AcmsLog.d(TAG, " getIntegerFromOcspExtensionValue: Not Octect String");
            return -1;
        }
        try {
            StringArr = new String(extValue, CHARSET_UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -1;
        }
        byte[] byteArray = StringArr.getBytes(Charset.forName(CHARSET_UTF_8));

        AcmsLog.d(TAG, "Array in string from OCSP Response: " + StringArr);

        // Skip tag and length, then read the remaining ASCII digits as a decimal number
        for (int i = 2; i < byteArray.length; i++) {
            int pow = (int) Math.pow(10, (byteArray.length - i - 1));
            retVal = retVal
                    + (byteArray[i] - 48) * pow;
        }
        return retVal;
    }

    /**
     * Extracts the responder URI from the AIA bytes and POSTs the encoded request there. The pkix
     * byte array takes priority over ocspReq. Returns the open connection only on a 2xx reply.
     * Returns null with error code 2 on any other HTTP status, and null without any callback when
     * no http URI is found.
     */
    private HttpURLConnection getResponseForRequest(ArrayList<AppEntry> AppEntries,
            Callback callback,
            byte[] aiaExt, OCSPReq ocspReq,
            boolean isManualRevoc, Context context, byte[] pkixOcspRequest) throws IOException {
        String urlLocal = null;
        if (aiaExt != null) {
            String aiaExtStr;
            try {
                aiaExtStr = new String(aiaExt, CHARSET_US_ASCII);
            } catch (UnsupportedEncodingException uee) {
                throw new IllegalStateException(uee.toString());
            }
            // An "http" match wins. "ldap" is searched only as a fallback, and an ldap URI is
            // later rejected by the startsWith check, so nothing is sent for it.
            int httpIndex = aiaExtStr.indexOf(HTTP);
            if (httpIndex == -1) {
                httpIndex = aiaExtStr.indexOf(LDAP);
            } else {
                AcmsLog.d(TAG, "httpRevocation index of http is not -1 ");
            }
            if (httpIndex != -1) {
                // Assume a one-byte length right before the URI
                int httpURILen = aiaExt[httpIndex - 1];
                urlLocal = new String(aiaExt, httpIndex, httpURILen, Charset.forName(CHARSET_US_ASCII));
            }

        }
        if (urlLocal != null && urlLocal.startsWith(HTTP)) {
            byte[] requestBytes = null;
            if (pkixOcspRequest != null) {
                AcmsLog.d(TAG, "sending pkix ocsp req");
                requestBytes = pkixOcspRequest;
            } else if (ocspReq != null) {
                requestBytes = ocspReq.getEncoded();
            }

            URL url = new URL(urlLocal);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Content type handling
            con.setRequestProperty("Content-Type", "application/ocsp-request");
            con.setRequestProperty("Accept", "application/ocsp-response");
            final String userAgent = AcmsUtil.getDefaultUserAgent(context);
            con.setRequestProperty("User-Agent",
                    userAgent);
            // Output must be enabled before getOutputStream, which makes the connection send a
            // POST.
            con.setDoOutput(true);

            AcmsLog.d(TAG, "OCSP Request URL: " + url.toString());

            OutputStream reqStream = con.getOutputStream();
            DataOutputStream dataOStream = null;

            dataOStream = new DataOutputStream(new BufferedOutputStream(reqStream));

            AcmsLog.d(TAG, "checkRevocation() Sending Request ");
            dataOStream.write(requestBytes);
            dataOStream.flush();
            // The stream is closed before getResponseCode, so the whole request body is sent
            // before the reply is read.
            dataOStream.close();

            AcmsLog.d(TAG, "checkRevocation() Received Response ");
            int iHttp_response = con.getResponseCode();
            // Integer division groups codes by hundreds. 200 and 204 give 2 and pass, while 304
            // gives 3 and 500 gives 5 and fail.
            if (iHttp_response / 100 != 2) {
                AcmsLog.e(TAG, "Http Error " + iHttp_response);
                callback.onError(AppEntries, 2,
                        isManualRevoc);
                return null;
            } else {
                AcmsLog.d(TAG, "checkRevocation() Http Resp "
                        + iHttp_response);
                return con;
            }
        }
        return null;
    }

    /**
     * Returns true only when nextUpdate is present and earlier than thisUpdate. A null nextUpdate
     * gives false, as do equal dates.
     */
    private boolean isUpdated(Date thisUpdate, Date nextUpdate) {
        if (nextUpdate == null) {
            AcmsLog.d(TAG, "Next Update is null");
            return false;
        }
        if (nextUpdate.before(thisUpdate)) {
            return true;
        }
        return false;
    }

    /**
     * Verifies the responder certificates returned in the response. Certificate and signature
     * problems report code 14, while provider, key and algorithm problems report code 2. An empty
     * chain skips verification and returns true.
     */
    private boolean validateOcspCert(ArrayList<AppEntry> AppEntries,
            X509Certificate[] certchain,
            Callback callback, Context context,
            boolean isManualRevoc) {
        try {
            CertificateValidator cv = new CertificateValidator(context);
            if (certchain.length > 0 && !cv.verifyOCSPChain(certchain)) {
                AcmsLog.d(TAG, "checkRevocation() verifyOCSPChain for OCSP failed");
                callback.onError(AppEntries,
                        14, isManualRevoc);
                return false;
            }
        } catch (NoSuchProviderException e1) {
            e1.printStackTrace();
            AcmsLog.d(TAG, "checkRevocation() NoSuchProviderException Error ");
            callback.onError(AppEntries,
                    2, isManualRevoc);
            return false;
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
            AcmsLog.d(TAG, "checkRevocation() InvalidKeyException Error ");
            callback.onError(AppEntries,
                    2, isManualRevoc);
            return false;
        } catch (CertificateException e) {
            e.printStackTrace();
            AcmsLog.d(TAG, "checkRevocation() CertificateException Error ");
            callback.onError(AppEntries,
                    14, isManualRevoc);
            return false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            AcmsLog.d(TAG, "checkRevocation() NoSuchAlgorithmException Error ");
            callback.onError(AppEntries,
                    2, isManualRevoc);
            return false;
        } catch (SignatureException e) {
            e.printStackTrace();
            AcmsLog.d(TAG, "checkRevocation() SignatureException Error ");
            callback.onError(AppEntries,
                    14, isManualRevoc);
            return false;
        }
        return true;
    }

    /**
     * Starts the revocation check of the given applications on a worker thread.
     * @param AppEntries Applications to be checked
     * @param callback Callback of the requester
     * @return always true
     */
    public boolean checkRevocation(ArrayList<AppEntry> AppEntries, Callback callback,
            Context context, boolean isManualRevoc) {
        AcmsLog.d(TAG, "checkRevocation() Enter " + AppEntries.size());
        RevocationtHttpThread revocationHttpThread = new RevocationtHttpThread();
        revocationHttpThread.start(AppEntries, callback, context, isManualRevoc);
        AcmsLog.d(TAG, "checkRevocation Exit");
        return true;
    }

    /**
     * Does the whole check synchronously and is called from RevocationtHttpThread.run. A null list
     * is only logged. Apps lacking a package name or a chain of at least two certificates are
     * dropped, and the rest share one request. Responses are matched to apps by position, so the
     * order of validAppEntried must equal the order of certIdArray.
     */
    public void httpRevocation(ArrayList<AppEntry> AppEntries, Callback callback, Context context,
            boolean isManualRevoc) {

        if (AppEntries == null) {
            AcmsLog.d(TAG, "AppEntries is null: Hence ignore");
        } else {

            Iterator<AppEntry> locallistOfApps = AppEntries.iterator();

            boolean validAppsNotPresent = true;
            byte[] aiaExt = null;
            X509Certificate[] certs = null;
            ArrayList<AppEntry> validAppEntried = new ArrayList<AppEntry>();

            ArrayList<CertId> certIdArray = new ArrayList<CertId>();
            X509Certificate headOftheChain = null;
            AppEntry app = null;

            while (locallistOfApps.hasNext()) {
                app = locallistOfApps.next();
                if (app.getPackageName() == null) {
                    AcmsLog.d(TAG, "Packagename is null: Hence ignore");
                    continue;
                }
                // The return value is discarded.
                app.getAppId();

                certs = AcmsCertificateMngr.getCerts(app, context);
                // At least two certificates are needed because both the last and the
                // second-to-last elements are used below.
                if (certs == null || certs.length < 2) {
                    continue;
                }
                AcmsLog.d(TAG, "checkRevocation() Number of certs " + certs.length);
                X509Certificate rootCert = certs[certs.length - 1];
                // headOftheChain and aiaExt are overwritten on every valid app. The last valid app
                // therefore decides both the responder URL and the certificate used to verify the
                // response signature for the whole batch.
                headOftheChain = certs[certs.length - 2];
                aiaExt = rootCert.getExtensionValue(CERT_EXTENSION_AIA);
                try {
                    CertId certid = new CertId(headOftheChain,
                            new SerialNumber(rootCert.getSerialNumber()));
                    certIdArray.add(certid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The app is added even when CertId construction throws above. The request then
                // holds fewer IDs than validAppEntried, and the response-count check later ends
                // the run.
                validAppEntried.add(app);
                validAppsNotPresent = false;

            }

            // Only manual checks notify the manager. Automatic checks end here silently.
            if (validAppsNotPresent) {

                AcmsLog.d(TAG, "None of the apps have entry in KeyStore. " +
                        "Hence Revocation wont be performed. ");

                if (isManualRevoc) {
                    AcmsManager
                            .getAcmsManager(context)
                            .notifyRevocationCheckResult(NO_PACKAGE_NAME,
                                    Callback.Result.NO_VALIDAPPS_TO_PERFORM_REVOCATION
                                            .ordinal());
                }
                return;
            }
            // A 128-bit random value in [0, 2^128). Its toByteArray form is 17 bytes when the top
            // bit is set, because of the sign byte, and may be shorter when leading bits are zero.
            BigInteger requestNonce = new BigInteger(128, new SecureRandom());
            AcmsLog.d(TAG, "requestNonce= " + requestNonce);

            List<Extension> extensionsArray = new ArrayList<Extension>();
            Extension ext = new ExtensionImpl(OCSP_RESP_EXTENSION_NONCE, requestNonce);
            extensionsArray.add(ext);

            byte[] pkixOcspRequest = null;

            try {
                // On failure the request bytes stay null and ocspReq is also passed as null below.
                pkixOcspRequest = OCSP.getOcspRequestArray(certIdArray, extensionsArray);
            } catch (CertPathValidatorException e1) {
                pkixOcspRequest = null;
                e1.printStackTrace();
            }

            try {
                HttpURLConnection con = getResponseForRequest(validAppEntried,
                        callback, aiaExt, null,
                        isManualRevoc, context, pkixOcspRequest);

                if (con == null) {
                    AcmsLog.d(TAG, "Response is null for OCSP Request ");
                    return;
                }

                // The stream is parsed fully into OCSPResp before it is closed.
                InputStream in = (InputStream) con.getContent();
                OCSPResp ocspResp = new OCSPResp(in);

                if (in != null) {
                    in.close();
                }

                if (!checkResponseStatus(validAppEntried, callback,
                        ocspResp, isManualRevoc)) {
                    AcmsLog.d(TAG, "Response Status is not good");
                    return;
                }
                BasicOCSPResp basicResp =
                        (BasicOCSPResp) ocspResp.getResponseObject();
                if (basicResp == null) {
                    AcmsLog.d(TAG, "Response is not proper for OCSP Request ");
                    return;
                }

                OCSPResponse ocspResponse = new OCSPResponse(ocspResp.getEncoded());

                SingleResp[] Resp = basicResp.getResponses();

                AcmsLog.d(TAG, "checkRevocation() Number of responses " + Resp.length);
                // A count mismatch ends the run without any callback, so the apps get no result.
                if (validAppEntried.size() != Resp.length) {
                    AcmsLog.d(TAG,
                            "checkRevocation() Number of responses and Number of request are not same"
                                    + Resp.length);
                    return;
                }

                OcspServerResponseData ocspParams = extractExtensionValues(
                        validAppEntried, callback,
                        requestNonce, basicResp, isManualRevoc);

                if (ocspParams == null) {
                    return;
                }

                // The certificates are copied into an array because validateOcspCert takes
                // X509Certificate[].
                ArrayList<X509Certificate> tempCertArray = ocspResponse.getCerts();
                X509Certificate[] certchain = new X509Certificate[tempCertArray.size()];
                int i = 0;
                for (Iterator<X509Certificate> iterator = tempCertArray.iterator(); iterator
                        .hasNext(); i++) {
                    certchain[i] = (X509Certificate) iterator.next();
                }

                if (!validateOcspCert(validAppEntried, certchain, callback,
                        context, isManualRevoc)) {
                    return;
                }

                if (!checkResponseSignature(
                        validAppEntried,
                        callback, headOftheChain, basicResp, ocspResponse,
                        isManualRevoc)) {
                    AcmsLog.d(TAG, "Response signature is not proper for app ");
                    return;
                }

                Date producedAtDate = basicResp.getProducedAt();

                AcmsLog.d(TAG, "checkRevocation() Produced at " + producedAtDate.toString());
                locallistOfApps = validAppEntried.iterator();
                // Pairs the i-th response with the i-th app. The serial comparison below only logs
                // and never rejects a mismatch, and an app whose certificates are now null is
                // skipped without a callback.
                for (i = 0; i < Resp.length; i++) {
                    SingleResp P_response = Resp[i];
                    if (locallistOfApps.hasNext()) {
                        BigInteger serialNo = P_response.getCertID().getSerialNumber();

                        AppEntry applist = locallistOfApps.next();
                        certs = AcmsCertificateMngr.getCerts(applist, context);
                        if (certs != null) {
                            AcmsLog.d(TAG, "checkRevocation() Number of certs " + certs.length);
                            X509Certificate rootCert = certs[certs.length - 1];
                            // intValue keeps only the low 32 bits, so serials that differ only
                            // above those bits also log as matching.
                            if (serialNo.intValue() == rootCert.getSerialNumber()
                                    .intValue()) {
                                AcmsLog.d(TAG, " Serial Number Matching the cert being validated");
                            }
                            Date nextUpdate = P_response.getNextUpdate();
                            CertificateStatus certStatus =
                                    (CertificateStatus) P_response.getCertStatus();
                            ArrayList<AppEntry> AppEntry = getAppListEntries();
                            AppEntry.add(applist);
                            // A null status means good. If nextUpdate is missing or not earlier
                            // than producedAt, the app succeeds with the shared ocspParams.
                            // Otherwise it is handed to updateProtocol and no callback fires.
                            if (certStatus == null && !isUpdated(producedAtDate, nextUpdate)) {
                                AcmsLog.d(TAG, "Cert Status is Good ");
                                callback.onSuccess(
                                        AppEntry,
                                        ocspParams, isManualRevoc);
                            } else if (certStatus == null && isUpdated(producedAtDate, nextUpdate)) {

                                AcmsRevocationMngr.getAcmsRevocationMngr(context).updateProtocol(
                                        applist);

                            } else if (certStatus instanceof RevokedStatus) {
                                RevokedStatus revokedStatus =
                                        (RevokedStatus) certStatus;
                                if (revokedStatus.hasRevocationReason()) {
                                    AcmsLog.d(TAG, "Revocation Reason "
                                            + revokedStatus.getRevocationReason());
                                }
                                AcmsLog.d(TAG, "Revocation Date "
                                        + revokedStatus.getRevocationTime().toString());

                                // A revoked status reports code 10, and the reason and time are
                                // only logged.
                                callback.onError(
                                        AppEntry,
                                        10,
                                        isManualRevoc);
                            } else if (certStatus instanceof UnknownStatus) {
                                // Unknown and unrecognised statuses both report code 11.
                                callback.onError(
                                        AppEntry,
                                        11,
                                        isManualRevoc);

                                AcmsLog.d(TAG, "Unknown Status ");
                            } else {
                                AcmsLog.d(TAG, "INVALID Status ");
                                callback.onError(
                                        AppEntry,
                                        11,
                                        isManualRevoc);

                            }

                        }

                    }
                }

            } catch (OCSPException e) {
                // Parsing and transport failures report code 1 for the whole original list,
                // including apps dropped earlier for having no usable chain.
                callback.onError(AppEntries, 1,
                        isManualRevoc);
                e.printStackTrace();

            } catch (IOException e) {
                callback.onError(AppEntries, 1,
                        isManualRevoc);
                e.printStackTrace();

            }

            AcmsLog.d(TAG, "-------------OCSP END---------------");

        }

    }

    /**
     * Carries the request nonce as a non-critical extension for the OCSP request builder. The
     * nonce is stored both raw and as a DER OCTET STRING.
     */
    public static class ExtensionImpl implements java.security.cert.Extension {

        public BigInteger reqNonce;

        public DEROctetString nonceArr;

        public final String id;

        public ExtensionImpl(String Oid, BigInteger reqNonce) {
            id = Oid;
            this.reqNonce = reqNonce;
            nonceArr = new DEROctetString(reqNonce.toByteArray());
        }

        @Override
        public void encode(OutputStream output) throws IOException {
            // Writes a SEQUENCE of the OID and the OCTET STRING-wrapped nonce. The critical flag
            // is left out because it is always false.
            ObjectIdentifier oid = new ObjectIdentifier(id);
            DerOutputStream tmp = new DerOutputStream();
            DerOutputStream tmp2 = new DerOutputStream();
            tmp.putOID(oid);
            tmp.putDerValue(new DerValue(nonceArr.getDEREncoded()));
            // 0x30 is the DER SEQUENCE tag
            tmp2.write((byte) 48, tmp);
            output.write(tmp2.toByteArray());
        }

        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public byte[] getValue() {
            // Returns the raw two's-complement nonce bytes, unlike encode, which writes them
            // inside an OCTET STRING.
            return reqNonce.toByteArray();
        }

        @Override
        public boolean isCritical() {
            return false;
        }

    }

    /**
     * Runs one batch off the caller's thread. The fields are set only by the four-argument start,
     * so calling the inherited start() would run httpRevocation with null arguments.
     */
    private class RevocationtHttpThread extends Thread {
        public ArrayList<AppEntry> mAppEntries;

        public Callback mCallback;

        public Context mContext;

        public boolean mIsManualRevoc;

        public void start(ArrayList<AppEntry> AppEntries, Callback callback, Context context,
                boolean isManualRevoc) {
            AcmsLog.d(TAG, "RevocationtHttpThread.start() size= " + AppEntries.size());
            mAppEntries = AppEntries;
            mCallback = callback;
            mContext = context;
            mIsManualRevoc = isManualRevoc;
            // The counter is raised before super.start. This keeps the service monitor counting
            // this work from before the thread exists until run's finally lowers it.
            AcmsServiceMonitor.getAcmsSvcMonitor().incrementSvcCounter();
            AcmsLog.d(TAG, "Incremented Counter Value : RevocationtHttpThread.start");
            super.start();
        }

        @Override
        public void run() {
            AcmsLog.d(TAG, "RevocationtHttpThread.run() Enter ");
            try {
                httpRevocation(mAppEntries, mCallback, mContext, mIsManualRevoc);
            } finally {
                AcmsServiceMonitor serviceMonitor = AcmsServiceMonitor.getAcmsSvcMonitor();
                if (serviceMonitor != null) {
                    serviceMonitor.decrementSvcCounter();
                }
            }
            AcmsLog.d(TAG, "Decremented Counter Value : RevocationtHttpThread.run");

            AcmsLog.d(TAG, "RevocationtHttpThread.run() Exit");
        }
    }

}
