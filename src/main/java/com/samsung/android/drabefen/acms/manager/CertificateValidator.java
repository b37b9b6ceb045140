/*
 * Checks X.509 certificate chains and app metadata against two root certificates that are read
 * from the app assets once, in the constructor, and kept in cccRootCert and ctsRootCert.
 * validateCertChain, validateDevIdCertChain and verifyOCSPChain all read those two fields to
 * anchor a chain. Each chain is ordered from the root side: element i is verified with the public
 * key of element i-1, and element 0 must be signed by one of the two roots. validateCertChain and
 * validateCertInfo parse an AppInfo XML string through AppInfoParser. validateDevIdCertChain
 * instead ties the last certificate to this device's serial-derived id and to a self-signed
 * certificate fetched from a key store. Many failed checks return false, but an expired or wrongly
 * signed certificate in a chain is reported by a thrown exception.
 */
package com.samsung.android.drabefen.acms.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SemSystemProperties;

import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;
import com.samsung.android.drabefen.acms.utils.AppData;
import com.samsung.android.drabefen.acms.utils.AppInfoParser;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Checks DrabeFen application certificates and certificate chains against two root certificates,
 * CCC and CTS, that are read from the app assets when the object is built.
 */
public class CertificateValidator {

    /**
     * Set in setRootCert and used there only for a null check before the assets are read.
     */
    public PackageManager sPackageManager = null;
    public static final String LOG_TAG = "AcmsCertificateValidator";
    /**
     * Parsed from CCC_ROOT_CERT_FILENAME. It stays null if loading fails, and every chain method
     * then returns false before it uses a root.
     */
    public X509Certificate cccRootCert = null;
    /**
     * Parsed from CTS_ROOT_CERT_FILENAME. It is only attempted after the CCC root loads, so a CCC
     * failure leaves this null as well.
     */
    public X509Certificate ctsRootCert = null;
    public Context mContext = null;
    /**
     * Matched as a substring of the issuer's string form, so any issuer DN containing this text
     * passes, not only an exact match.
     */
    public static final String ISSUER_CN = "CN=ACMS CA";
    /**
     * Compared with exact, case-sensitive equals against the platform id parsed from AppInfo.
     */
    public static final String PLATFORM_ANDROID = "Android";
    /**
     * Compared with exact, case-sensitive equals against the runtime id parsed from AppInfo.
     */
    public static final String RUNTIME_NATIVE = "Native";


    /**
     * The boolean returned by setRootCert is not checked here. A failed load shows up only as null
     * root fields.
     */
    public CertificateValidator(Context context) {
        this.mContext = context;
        // Loads the CCC and CTS root certificates from the assets
        setRootCert();

    }

    /**
     * Returns false at the first null context, package manager, resources or asset manager, or
     * when a root file can't be opened or parsed; it returns true only when both roots are loaded.
     */
    private boolean setRootCert() {

        AcmsLog.d(LOG_TAG, "setRootCert() Getting The root cert from asset ");
        if (mContext == null) {
            AcmsLog.d(LOG_TAG, "setRootCert(): context passed is null ");
            return false;
        }
        sPackageManager = mContext.getPackageManager();
        if (null == sPackageManager) {
            AcmsLog.d(LOG_TAG, "setRootCert(): sPackageManager is null");
            return false;
        }
        Resources res = mContext.getResources();
        if (res == null) {
            AcmsLog.e(LOG_TAG, "Resources is null. return");
            return false;

        }
        AssetManager mgr = res.getAssets();
        if (mgr == null) {
            AcmsLog.d(LOG_TAG, "Assets Manager is null. return");
            return false;
        }
        InputStream is_ccc = null;

        try {

            // The stream is handed to the shared AcmsCertificateMngr, which turns it into an
            // X509Certificate.
            is_ccc = mgr.open(AcmsUtil.CCC_ROOT_CERT_FILENAME);

            AcmsCertificateMngr mAcmsCmngr = AcmsCertificateMngr.getAcmsCertificateMngr(mContext);
            cccRootCert = mAcmsCmngr.getCertificateFromInputStream(is_ccc);

        } catch (IOException e) {
            AcmsLog.e(LOG_TAG,
                    " Unable to open the file " + AcmsUtil.CCC_ROOT_CERT_FILENAME);
            e.printStackTrace();

            // Once Resources has been obtained, every exit path calls flushLayoutCache and
            // finishPreloading before returning.
            res.flushLayoutCache();
            res.finishPreloading();

            return false;
        } catch (CertificateException e) {
            // Any CertificateException thrown while building the certificate from the stream ends
            // up here.
            AcmsLog.e(LOG_TAG, " CCC Root Cert is expired ");
            e.printStackTrace();

            res.flushLayoutCache();
            res.finishPreloading();

            return false;
        } finally {
            // Runs on success and on failure. An error while closing is only printed and does not
            // change the result.
            if (is_ccc != null) {
                try {
                    is_ccc.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        InputStream is_cts = null;

        try {
            // CTS loading reuses the same parse path as CCC, with its own stream and its own
            // cleanup.
            is_cts = mgr.open(AcmsUtil.CTS_ROOT_CERT_FILENAME);
            AcmsCertificateMngr mAcmsCmngr = AcmsCertificateMngr.getAcmsCertificateMngr(mContext);
            ctsRootCert = mAcmsCmngr.getCertificateFromInputStream(is_cts);

        } catch (IOException e) {
            AcmsLog.e(LOG_TAG,
                    " Unable to open the file " + AcmsUtil.CTS_ROOT_CERT_FILENAME);
            e.printStackTrace();
            res.flushLayoutCache();
            res.finishPreloading();
            return false;
        } catch (CertificateException e) {
            AcmsLog.e(LOG_TAG, " CTS Root Cert is expired ");
            e.printStackTrace();
            res.flushLayoutCache();
            res.finishPreloading();
            return false;
        } finally {
            if (is_cts != null) {
                try {
                    is_cts.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        // Both roots are now non-null.
        res.flushLayoutCache();
        res.finishPreloading();
        return true;
    }


    /**
     * Checks only the validity period against the current time, not any signature. A null
     * certificate, an expired one or one not yet valid all yield false rather than an exception.
     */
    public boolean validateCert(X509Certificate ccs) { // Validates the
                                                       // certificate
        // (Self-signed) (
        // expiredCheck)
        boolean isVerificationSuccess = true;

        if (ccs == null) {
            AcmsLog.d(LOG_TAG, "Input Certificate is null");
            return false;

        }

        AcmsLog.d(LOG_TAG, "validateCert() " + ccs.getType());
        try {

            ccs.checkValidity();

        } catch (CertificateExpiredException e1) {
            AcmsLog.e(LOG_TAG,
                    "Self-signed certificate is expired."); // Certificate is expired (expired
                                                            // date
            // is less than current
            // date) :
            e1.printStackTrace();
            isVerificationSuccess = false;
        } catch (CertificateNotYetValidException e2) {
            AcmsLog.e(
                    LOG_TAG,
                    "Self-signed certificate's issue date is in future Hence its invalid."); // Certificate
                                                                                            // is
            // not yet valid
            // with the
            // current date
            e2.printStackTrace();
            isVerificationSuccess = false;
        }

        return isVerificationSuccess;
    }


    /**
     * The chain must have the root side first and the app's leaf certificate last. Validity and
     * signature failures propagate as exceptions; only the app id, issuer and root-match checks
     * return false.
     */
    public boolean validateCertChain(X509Certificate[] cer, String appInfoData)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, CertificateException,
            XmlPullParserException {

        boolean certVerificationSuccess = true;
        AcmsLog.d(LOG_TAG, "validateCertChain() Enter " + cer.length);

        if (appInfoData == null) {
            AcmsLog.d(LOG_TAG, "AppInfo xml is null; Hence return");
            return false;
        }
        // The AppInfo XML is parsed before the chain is looked at, so malformed XML throws
        // XmlPullParserException out of this method.
        AppData appData = AppInfoParser.getDataFromAppInfo(appInfoData);

        // The leaf's subject DN must contain the app id as a substring; for example, subject
        // "CN=abc123" with app id "abc123" passes. The check is skipped when either the subject or
        // the app id is null.
        if (cer[cer.length-1].getSubjectDN() != null && appData.getAppId() != null && !cer[cer.length-1].getSubjectDN().toString().contains(appData.getAppId())) {
            AcmsLog.d(LOG_TAG, "AppID in AppInfo is different form CN's App ID");
            return false;
        }

        // The leaf's issuer must contain ISSUER_CN; for example, "CN=ACMS CA, O=Example" passes.
        X500Principal principal = cer[cer.length - 1].getIssuerX500Principal();
        if (principal == null) {
            AcmsLog.d(LOG_TAG, "Issuer CN is null");
            return false;
        }
        AcmsLog.d(LOG_TAG, "Issuer CN: " + principal.toString());


        if (!principal.toString().contains(ISSUER_CN)) {
            AcmsLog.d(LOG_TAG, "Issuer CN: " + principal.toString()
                    + " does not contain ACMS CA. Hence returning false");
            return false;
        }

        // Verifies the certificate chain by using the root
        // certificates loaded from the assets
        if (cer.length <= 1) {
            // A single-certificate chain is rejected by throwing IllegalArgumentException, not by
            // returning false.
            AcmsLog.e(LOG_TAG, "Only One Certificate Received");
            throw new IllegalArgumentException();
        }
        AcmsUtil.printCerts(cer);
        // checkValidity throws CertificateExpiredException or CertificateNotYetValidException out
        // of the method for any certificate outside its period.
        for (X509Certificate cert : cer) { // Verifying the validity of every
                                           // certificate
            // from the chain
            // if any certificate from the chain is expired this method
            // will throw an exception
            cert.checkValidity();
        }

        // Always true here, given the length check above. With three certs, i=2 verifies cer[2]
        // with cer[1]'s key, then i=1 verifies cer[1] with cer[0]'s key. A bad link throws
        // SignatureException.
        if (cer.length >= 2) {
            AcmsLog.d(LOG_TAG, "validateCert() Entered to verify the cert chain");
            for (int i = (cer.length - 1); i > 0; i--) {
                AcmsLog.d(LOG_TAG, "validateCert() Checking validity " + i);
                X509Certificate cert = cer[i - 1];
                // if the certificate is not signed by the issuer this method
                // will
                // throw an exception.
                PublicKey publicKey = cert.getPublicKey();
                cer[i].verify(publicKey);
            }

        }

        // Null roots mean setRootCert failed in the constructor.
        if (cccRootCert == null || ctsRootCert == null) {
            AcmsLog.e(LOG_TAG, "root Cert is null: Might be Manupulated");
            return false;
        }


        // The root is chosen by comparing cer[0]'s issuer with each root's issuer DN; CTS is tried
        // first, then CCC.
        X500Principal topCertIssuerDn = cer[0].getIssuerX500Principal();
        X500Principal cccDn = cccRootCert.getIssuerX500Principal();
        X500Principal ctsDn = ctsRootCert.getIssuerX500Principal();

        AcmsLog.d(LOG_TAG, "Verifying Root Cert");

        if (topCertIssuerDn.equals(ctsDn)) {
            AcmsLog.d(LOG_TAG, "Root is CTS: verifying last certificate and root certificate");
            PublicKey publicKey = ctsRootCert.getPublicKey();
            cer[0].verify(publicKey);
            // Verifies the root's signature with its own key, so a root that isn't signed by
            // itself throws.
            ctsRootCert.verify(ctsRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");

        } else if (topCertIssuerDn.equals(cccDn)) {
            AcmsLog.d(LOG_TAG, "Root is CCC: verifying last certificate and root certificate");
            PublicKey publicKey = cccRootCert.getPublicKey();
            cer[0].verify(publicKey);
            cccRootCert.verify(cccRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");

        } else {
            // An issuer matching neither root is the only root-stage outcome that returns false
            // instead of throwing.
            certVerificationSuccess = false;
        }

        return certVerificationSuccess;

    }


    /**
     * Checks only the parsed AppInfo against this device; the certificate array is used only for
     * logging its length.
     */
    public boolean validateCertInfo(X509Certificate[] cer, String appInfoData) throws IOException,
            XmlPullParserException {
        AcmsLog.d(LOG_TAG, "validateCertInfo() Enter " + cer.length);
        boolean appInfoVerifionSuccess = true;
        String platformVersionInString = Build.VERSION.RELEASE; // Example:"5.0.1"
        int platformVersion = Build.VERSION.SDK_INT; // Example:21 in lollipop

        if (appInfoData == null) {
            AcmsLog.d(LOG_TAG, "AppInfo xml is null; Hence return");
            return false;
        }
        AppData appData = AppInfoParser.getDataFromAppInfo(appInfoData);

        // The platform must equal PLATFORM_ANDROID and the runtime must equal RUNTIME_NATIVE, or
        // the result is false.
        if (!PLATFORM_ANDROID.equals(appData.getPlatformId())) {
            AcmsLog.d(LOG_TAG,
                    "validateCertInfo() Fails. The application is not for Android Platform");
            return false;
        }


        if (!RUNTIME_NATIVE.equals(appData.getRunTimeId())) {
            AcmsLog.d(LOG_TAG,
                    "validateCertInfo() Fails. The application runtime Id is not Native");
            return false;
        }
        // checks for the blacklisted platform
        String blacklsitedPlatform = appData.getBlackListedPlatform();
        // A missing blacklist tag fails validation; the tag is required even when nothing is
        // blacklisted.
        if (blacklsitedPlatform == null) {
            AcmsLog.d(LOG_TAG,
                    "validateCertInfo() Fails. blacklistedplatform tag is not present in the xml");
            return false;
        }

        // Entries are split on commas without trimming. For "21,5.0.1", a device at SDK 21 fails
        // on the first entry, and one whose release string is "5.0.1" fails on the second. An
        // entry such as " 21" is not parsed as a number and is compared with the release string
        // instead.
        String[] blackListedPlatformArray = blacklsitedPlatform.split(",");
        for (String blackListedPlatformSplit : blackListedPlatformArray) {
            try { // numeric entries are compared with the SDK level
                int blackListedPlatformSplitInInt = Integer.parseInt(blackListedPlatformSplit);
                if (platformVersion == blackListedPlatformSplitInInt) {
                    AcmsLog.d(LOG_TAG,
                            "validateCertInfo() Fails. The device platform version is a blacklisted version for this application"
                                    + blackListedPlatformSplitInInt);
                    return false;
                }
            } catch (NumberFormatException e) {
                // other entries are compared with the release string
                if (platformVersionInString.equals(blackListedPlatformSplit)) {
                    AcmsLog.d(LOG_TAG,
                            "validateCertInfo() Fails. The device platform version is a blacklisted version for this application"
                                    + platformVersionInString);
                    return false;
                }
            }
        }

        // Reached only when no blacklist entry matches the device.
        return appInfoVerifionSuccess;
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from checkValidity and verify escape without a
     * throws clause, so callers still receive them.
     */
    @SneakyThrows
    public boolean validateDevIdCertChain(X509Certificate devIdCertArray[], AppEntry matchedAppEntry) {
        boolean isDevIdValidationSuccess = true;

                /*1. Each certificate must fall within its validity period.
    2. Each certificate must be signed with the private key corresponding to the public key
    listed in the preceding certificate.*/
        AcmsLog.d(LOG_TAG, "validateDevIdCertChain() " + devIdCertArray.length);
        // Any certificate outside its validity period throws out of the method, as in
        // validateCertChain.
        for (X509Certificate cert : devIdCertArray) { // Verifying the validity
                                                      // of every certificate from the chain
            // if any certificate from the chain is expired this method will throw an exception
            cert.checkValidity();
        }

        if (devIdCertArray.length >= 2) {
            AcmsLog.d(LOG_TAG, "validateDevIdCertChain() Entered to verify the cert chain");
            // Same link check as validateCertChain: each cert[i] must verify with cert[i-1]'s
            // public key, from the leaf end down to index 1.
            for (int i = (devIdCertArray.length - 1); i > 0; i--) {
                AcmsLog.d(LOG_TAG, "validateDevIdCertChain() Checking validity " + i);
                X509Certificate cert = devIdCertArray[i - 1];
                // if the certificate is not signed by the issuer this method
                // will throw an exception.
                PublicKey publicKey = cert.getPublicKey();
                devIdCertArray[i].verify(publicKey);
            }

        }

        // Unlike validateCertChain, the root is checked here before the issuer check on the leaf.
        if (cccRootCert == null || ctsRootCert == null) {
            AcmsLog.e(LOG_TAG, "root Cert is null: Might be Manupulated");
            return false;
        }

        X500Principal topCertIssuerDn = devIdCertArray[0].getIssuerX500Principal();
        X500Principal cccDn = cccRootCert.getIssuerX500Principal();
        X500Principal ctsDn = ctsRootCert.getIssuerX500Principal();


        AcmsLog.d(LOG_TAG, "Verifying Root Cert");
        // The root is chosen from cert 0's issuer DN, CTS first, and that root's own signature is
        // also verified. If neither root matches, the method returns false.
        if (topCertIssuerDn.equals(ctsDn)) {
            AcmsLog.d(LOG_TAG, "Root is CTS: verifying last certificate and root certificate");
            PublicKey publicKey = ctsRootCert.getPublicKey();
            devIdCertArray[0].verify(publicKey);
            ctsRootCert.verify(ctsRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");

        } else if (topCertIssuerDn.equals(cccDn)) {
            AcmsLog.d(LOG_TAG, "Root is CCC: verifying last certificate and root certificate");
            PublicKey publicKey = cccRootCert.getPublicKey();
            devIdCertArray[0].verify(publicKey);
            cccRootCert.verify(cccRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");

        } else {
            return false;
        }


        // The last certificate's issuer must contain ISSUER_CN, as for app chains.
        X500Principal principal = devIdCertArray[devIdCertArray.length - 1].getIssuerX500Principal();

        if (principal == null) {
            AcmsLog.d(LOG_TAG, "Issuer CN is null");
            return false;
        }
        AcmsLog.d(LOG_TAG, "Issuer CN: " + principal.toString());
        if (!principal.toString().contains(ISSUER_CN)) {
            AcmsLog.d(LOG_TAG, "Issuer CN: " + principal.toString()
                    + " does not contain ACMS CA. Hence returning false");
            return false;
        }

        String serverIdofCert = null;
        try {
            // The server id list is read from the last certificate and must contain this device's
            // id.
            serverIdofCert = AppInfoParser.getServerIdFromCert(devIdCertArray[devIdCertArray.length - 1]);
            // The device serial comes from ril.serialnumber. When that is null or equals the zero
            // value compared below, ro.serialno is used instead.
            String serialnubmer = SemSystemProperties.get("ril.serialnumber");

            if (serialnubmer == null || serialnubmer.equals("00000000000")) {
                serialnubmer = SemSystemProperties.get("ro.serialno");
                if (serialnubmer == null) {
                    AcmsLog.e(LOG_TAG, "serialnumber is null! so exit");
                    return false;
                }
            }

            // AcmsUtil derives the id compared with the certificate's server id list from the
            // serial.
            String serverId = AcmsUtil.getDeviceUUID(serialnubmer);

            if (serverId == null) {
                AcmsLog.e(LOG_TAG, "server id is null! so exit");
                return false;
            }

            // The match is a substring test on the certificate's server id string.
            if (serverIdofCert == null || !serverIdofCert.contains(serverId)) {
                AcmsLog.d(LOG_TAG,
                        "validateDevIdCertChain(): Device Server Id is not in the Server Id list of DevId Cert ");
                return false;
            } else {
                        /*Fetch the self signed cert from the key store corresponding to
                                 *  the application
                                */

                String appId = matchedAppEntry.getAppId();
                AcmsCertificateMngr mAcmsCmngr = AcmsCertificateMngr.getAcmsCertificateMngr(mContext);
                // The app's self-signed chain is looked up by the app id of the matched entry;
                // element 0 supplies the dev id to compare.
                X509Certificate selfSignedCertArray[] = mAcmsCmngr.getFromKeyStore(appId);
                if (selfSignedCertArray == null) {
                    AcmsLog.d(LOG_TAG, "No Entry present in keystore for the appId: " + appId);
                    return false;

                }
                String devIdFromSelfSigned = AppInfoParser.getDevIdFromCert(selfSignedCertArray[0]);
                String devIdFromDevIdCert = AppInfoParser.getDevIdFromCert(devIdCertArray[devIdCertArray.length - 1]);

                // The dev ids must match exactly. A null dev id from the DevId certificate fails,
                // and a null from the self-signed certificate also fails, because equals(null) is
                // false.
                if (devIdFromDevIdCert == null || !devIdFromDevIdCert.equals(devIdFromSelfSigned)) {
                    AcmsLog.d(
                            LOG_TAG,
                            "validateDevIdCertChain(): DevId from Self-signed Cert and from DevId Cert are not matching ");
                    return false;
                }
            }

        } catch (XmlPullParserException e) {

            // Parser and I/O errors during the id checks return false rather than propagating.
            e.printStackTrace();
            return false;
        } catch (IOException e) {

            e.printStackTrace();
            return false;
        }

        // Reached only after the validity, signature, root, issuer, server id and dev id checks
        // have all passed.
        return isDevIdValidationSuccess;

    }


    /**
     * Runs the same validity, link and root checks as validateCertChain, without the AppInfo, app
     * id, ISSUER_CN or length checks. A single certificate skips the link loop and goes straight
     * to the root comparison.
     */
    public boolean verifyOCSPChain(X509Certificate[] cer) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
            CertificateException {

        boolean certVerificationSuccess = true;

        AcmsLog.d(LOG_TAG, "verifyOCSPChain() " + cer.length);
        // Verifies the certificate chain by using the root
        // certificates loaded from the assets
        AcmsUtil.printCerts(cer);

        // Each certificate outside its validity period throws rather than returning false.
        for (X509Certificate cert : cer) { // Verifying the validity of every certificate from the
                                           // chain
            cert.checkValidity();
        }

        // With two certs, only i=1 runs: cer[1] must verify with cer[0]'s public key.
        if (cer.length >= 2) {
            AcmsLog.d(LOG_TAG, "verifyOCSPChain() Entered to verify the cert chain");
            for (int i = (cer.length - 1); i > 0; i--) {
                AcmsLog.d(LOG_TAG, "verifyOCSPChain() Checking validity " + i);
                X509Certificate cert = cer[i - 1];

                PublicKey publicKey = cert.getPublicKey();
                cer[i].verify(publicKey);
            }

        }

        // Null roots mean the constructor failed to load them, so no chain can be anchored.
        if (cccRootCert == null || ctsRootCert == null) {
            AcmsLog.e(LOG_TAG, "root Cert is null: Might be Manupulated");
            return false;
        }


        X500Principal topCertIssuerDn = cer[0].getIssuerX500Principal();
        X500Principal cccDn = cccRootCert.getIssuerX500Principal();
        X500Principal ctsDn = ctsRootCert.getIssuerX500Principal();

        AcmsLog.d(LOG_TAG, "Verifying Root Cert");

        // cer[0]'s issuer picks CTS before CCC. The chosen root must sign cer[0] and itself; any
        // other issuer yields false.
        if (topCertIssuerDn.equals(ctsDn)) {
            AcmsLog.d(LOG_TAG, "Root is CTS: verifying last certificate and root certificate");
            PublicKey publicKey = ctsRootCert.getPublicKey();
            cer[0].verify(publicKey);
            ctsRootCert.verify(ctsRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");

        } else if (topCertIssuerDn.equals(cccDn)) {
            AcmsLog.d(LOG_TAG, "Root is CCC: verifying last certificate and root certificate");
            PublicKey publicKey = cccRootCert.getPublicKey();
            cer[0].verify(publicKey);
            cccRootCert.verify(cccRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");

        } else {
            certVerificationSuccess = false;
        }
        return certVerificationSuccess;
    }



}
