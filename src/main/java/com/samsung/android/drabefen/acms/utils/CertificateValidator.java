/*
 * Validates X.509 certificate chains and app metadata against two root certificates read from the
 * app's assets when the object is built. The constructor loads both roots. Each chain check then
 * checks validity dates, verifies each certificate's signature with the key of the one before it
 * in the array, and anchors the first element to whichever root's issuer matches its issuer. The
 * chain methods differ in their extra checks: app id and issuer name from an app-info XML, device
 * server id and developer id from the keystore, or none. Signature and date failures surface as
 * thrown exceptions, while policy mismatches return false.
 */
package com.samsung.android.drabefen.acms.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SemSystemProperties;

import com.samsung.android.drabefen.acms.manager.AcmsCertificateMngr;
import com.samsung.android.drabefen.acms.provider.AppEntry;
import com.samsung.android.drabefen.acms.logger.AcmsLog;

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

import javax.crypto.BadPaddingException;
import javax.security.auth.x500.X500Principal;

import org.xmlpull.v1.XmlPullParserException;

public class CertificateValidator {

    private static final String LOG_TAG = "AcmsCertificateValidator";

    private final static String PLATFORM_ANDROID = "Android";
    private final static String RUNTIME_NATIVE = "Native";
    /**
     * Matched as a substring of the leaf issuer's string form, so any issuer name containing this
     * text passes.
     */
    private final static String ISSUER_CN = "CN=ACMS CA";

    /**
     * Set by setRootCert. It stays null if loading failed, which makes every chain method return
     * false once its signature checks have passed.
     */
    private X509Certificate cccRootCert = null;
    private X509Certificate ctsRootCert = null;

    private Context mContext;
    private PackageManager sPackageManager;

    public CertificateValidator(Context context) {

        this.mContext = context;

        // The boolean result is dropped, so a failed load shows up only as null root fields that
        // the chain methods check later.
        setRootCert();
    }

    /**
     * Reads the CCC root first and the CTS root second, each from its own asset file through the
     * certificate manager. Any open or parse failure returns false at once, so a CCC failure
     * leaves the CTS root unloaded too. After the asset manager is obtained, each exit calls
     * flushLayoutCache and finishPreloading on the resources.
     */
    private boolean setRootCert() {
        boolean ret = true;

        InputStream inputStream = null;

        AcmsLog.d(LOG_TAG, "setRootCert() Getting The root cert from asset ");

        if (this.mContext == null) {
            AcmsLog.d(LOG_TAG, "setRootCert(): context passed is null ");
            return false;
        }

        // Fetched here so the method fails early when the context has no package manager.
        this.sPackageManager = this.mContext.getPackageManager();

        if (this.sPackageManager == null) {
            AcmsLog.d(LOG_TAG, "setRootCert(): sPackageManager is null");
            return false;
        }

        final Resources resources = mContext.getResources();

        if (resources == null) {
            AcmsLog.e(LOG_TAG, "Resources is null. return");
            return false;
        }

        AssetManager assetManager = resources.getAssets();

        if (assetManager == null) {
            AcmsLog.d(LOG_TAG, "Assets Manager is null. return");
            return false;
        }

        try {
            // The finally block closes this stream whether parsing succeeded or failed, before the
            // second asset reuses the same variable.
            inputStream = assetManager.open(AcmsUtil.CCC_ROOT_CERT_FILENAME);
            this.cccRootCert = AcmsCertificateMngr.getAcmsCertificateMngr(mContext)
                    .getCertificateFromInputStream(inputStream);

        } catch (IOException e) {
            AcmsLog.e(LOG_TAG, " Unable to open the file " + AcmsUtil.CCC_ROOT_CERT_FILENAME);
            e.printStackTrace();
            resources.flushLayoutCache();
            resources.finishPreloading();
            return false;
        } catch (CertificateException e) {
            AcmsLog.e(LOG_TAG, " CCC Root Cert is expired ");
            e.printStackTrace();
            resources.flushLayoutCache();
            resources.finishPreloading();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when the CCC root loaded, so ctsRootCert is never set without cccRootCert.
        try {
            inputStream = assetManager.open(AcmsUtil.CTS_ROOT_CERT_FILENAME);
            this.ctsRootCert = AcmsCertificateMngr.getAcmsCertificateMngr(mContext)
                    .getCertificateFromInputStream(inputStream);

        } catch (IOException e) {
            AcmsLog.e(LOG_TAG, " Unable to open the file " + AcmsUtil.CTS_ROOT_CERT_FILENAME);
            e.printStackTrace();
            resources.flushLayoutCache();
            resources.finishPreloading();
            return false;
        } catch (CertificateException e) {
            AcmsLog.e(LOG_TAG, " CTS Root Cert is expired ");
            e.printStackTrace();
            resources.flushLayoutCache();
            resources.finishPreloading();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        resources.flushLayoutCache();
        resources.finishPreloading();

        return ret;
    }

    /**
     * Checks only the validity period against the current time, not any signature. Date failures
     * are logged and turned into false instead of thrown, and a null input also returns false.
     */
    public boolean validateCert(X509Certificate cert) {

        if (cert == null) {
            AcmsLog.d(LOG_TAG, "Input Certificate is null");
            return false;
        }

        AcmsLog.d(LOG_TAG, "validateCert() " + cert.getType());

        try {

            cert.checkValidity();
            return true;

        } catch (CertificateExpiredException e) {
            AcmsLog.e(LOG_TAG, "Self-signed certificate is expired.");
            e.printStackTrace();

        } catch (CertificateNotYetValidException e) {
            AcmsLog.e(LOG_TAG,
                    "Self-signed certificate's issue date is in future Hence its invalid.");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs policy checks on the last array element, the leaf, before any cryptography: its subject
     * must contain the app id from the XML, and its issuer must contain ISSUER_CN. It then
     * requires at least two certificates, checks all dates, verifies the chain pairwise and
     * anchors certs[0] to a root.
     */
    public boolean validateCertChain(X509Certificate certs[], String appInfoXml)
            throws InvalidKeyException, CertificateException, 
            CertificateExpiredException, CertificateNotYetValidException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, PackageManager.NameNotFoundException, 
            IOException, XmlPullParserException{

        AcmsLog.d(LOG_TAG, "validateCertChain() Enter " + certs.length);

        if (appInfoXml == null){
            AcmsLog.d(LOG_TAG, "AppInfo xml is null; Hence return");
            return false;
        }

        AppData appData = AppInfoParser.getDataFromAppInfo(appInfoXml);
        
        // Skipped when either side is null. The test is substring containment, so app id abc
        // passes for subject CN=abc and also for CN=xabc1.
        if(certs[certs.length-1].getSubjectDN()!=null && appData.getAppId()!=null && !certs[certs.length-1].getSubjectDN().toString().contains(appData.getAppId())){
            AcmsLog.d(LOG_TAG, "AppID in AppInfo is different form CN's App ID");
            return false;            
        }
        
        X500Principal issCN = certs[certs.length-1].getIssuerX500Principal();

        if(issCN==null){
            AcmsLog.d(LOG_TAG, "Issuer CN is null");
            return false;
        }
        
        AcmsLog.d(LOG_TAG, "Issuer CN: "+ issCN.toString());
        
        if(!issCN.toString().contains(ISSUER_CN)){
            AcmsLog.d(LOG_TAG, "Issuer CN: "+ issCN.toString()+ " does not contain ACMS CA. Hence returning false");
            return false;
        }

        // Checked after the leaf checks, so a one-element array still goes through them first. It
        // then throws rather than returning false.
        if (certs.length <= 1) {
            AcmsLog.e(LOG_TAG, "Only One Certificate Received");
            throw new IllegalArgumentException();
        }
        
        AcmsUtil.printCerts(certs);

        // checkValidity throws on any expired or not-yet-valid certificate, which aborts the whole
        // method.
        for (X509Certificate cert : certs) {
            cert.checkValidity();
        }

        if (certs.length >= 2) {
            AcmsLog.d(LOG_TAG, "validateCert() Entered to verify the cert chain");
            int count = certs.length;

            // Index 0 is nearest the root and the last index is the leaf, so each certs[i] must be
            // signed by the key of certs[i-1]. With three certificates this verifies certs[2] with
            // certs[1]'s key, then certs[1] with certs[0]'s key. verify throws on a mismatch.
            for (int i = count - 1; i > 0; i--) {
                AcmsLog.d(LOG_TAG, "validateCert() Checking validity " + i);
                X509Certificate cert = certs[i - 1];
                PublicKey key = cert.getPublicKey();
                certs[i].verify(key);
            }
        }

        if (this.cccRootCert == null || this.ctsRootCert == null) {
            AcmsLog.e(LOG_TAG, "root Cert is null: Might be Manupulated");
            return false;
        }

        // The issuer of certs[0] is compared with each root's issuer name, CTS first. A match
        // verifies certs[0] with that root's key and then the root with its own key, and no match
        // returns false.
        X500Principal issPrincipal = certs[0].getIssuerX500Principal();
        X500Principal cccPrincipal = this.cccRootCert.getIssuerX500Principal();
        X500Principal ctsPrincipal = this.ctsRootCert.getIssuerX500Principal();

        AcmsLog.d(LOG_TAG, "Verifying Root Cert");
        if (issPrincipal.equals(ctsPrincipal)) {
            AcmsLog.d(LOG_TAG, "Root is CTS: verifying last certificate and root certificate");
            certs[0].verify(this.ctsRootCert.getPublicKey());
            // Self-verification of the root runs on every call. A root not signed by its own key
            // makes verify throw.
            this.ctsRootCert.verify(this.ctsRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");
            return true;
        } else if (issPrincipal.equals(cccPrincipal)) {
            AcmsLog.d(LOG_TAG, "Root is CCC: verifying last certificate and root certificate");
            certs[0].verify(this.cccRootCert.getPublicKey());
            this.cccRootCert.verify(this.cccRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the app-info XML against this device, not the certificates, which are only logged.
     * The platform must be exactly Android and the runtime exactly Native, and a missing blacklist
     * tag fails.
     */
    public boolean validateCertInfo(X509Certificate certs[], String appInfoXml) throws IOException, XmlPullParserException {

        AcmsLog.d(LOG_TAG, "validateCertInfo() Enter " + certs.length);
        String osVersion = Build.VERSION.RELEASE;
        int sdk = Build.VERSION.SDK_INT;

        if (appInfoXml == null){
            AcmsLog.d(LOG_TAG, "AppInfo xml is null; Hence return");
            return false;
        }

        AppData appData = AppInfoParser.getDataFromAppInfo(appInfoXml);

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

        if (appData.getBlackListedPlatform() == null) {
            AcmsLog.d(LOG_TAG,
                    "validateCertInfo() Fails. blacklistedplatform tag is not present in the xml");
            return false;
        }

        // Entries are either SDK levels or release version strings
        for (String token : appData.getBlackListedPlatform().split(",")) {

            try
            {
                // Numeric tokens are compared with SDK_INT and the rest with the release string.
                // For a blacklist of 28,9, a device at SDK 28 fails on the first token, and one
                // with release 9 fails on the second.
                int blkPlatform = Integer.parseInt(token);

                if (sdk == blkPlatform) {
                    AcmsLog.d(LOG_TAG,
                            "validateCertInfo() Fails. The device platform version is a blacklisted version for this application" + blkPlatform);
                    return false;
                }
            }catch (NumberFormatException e) {
                if (osVersion.equals(token)) {
                    AcmsLog.d(LOG_TAG,
                            "validateCertInfo() Fails. The device platform version is a blacklisted version for this application" + osVersion);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Unlike validateCertChain, anchors the chain to a root before checking the leaf issuer, then
     * ties the leaf to this device and app. The device id derived from the serial number must
     * appear in the leaf's server id list. The leaf's developer id must also equal that of the
     * app's stored certificate. A single certificate is accepted here and skips the pairwise loop.
     */
    public boolean validateDevIdCertChain(X509Certificate certs[], AppEntry appEntry) throws InvalidKeyException,
            CertificateExpiredException, CertificateNotYetValidException, CertificateException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
            BadPaddingException {

        X500Principal issCN;
        AcmsLog.d(LOG_TAG, "validateDevIdCertChain() " + certs.length);

        for (X509Certificate cert : certs) {
            cert.checkValidity();
        }

        if (certs.length >= 2) {
            AcmsLog.d(LOG_TAG, "validateDevIdCertChain() Entered to verify the cert chain");
            int count = certs.length;

            for (int i = count - 1; i > 0; i--) {
                AcmsLog.d(LOG_TAG, "validateDevIdCertChain() Checking validity " + i);
                X509Certificate cert = certs[i - 1];
                PublicKey key = cert.getPublicKey();
                certs[i].verify(key);
            }
        }

        if (this.cccRootCert == null || this.ctsRootCert == null) {
            AcmsLog.e(LOG_TAG, "root Cert is null: Might be Manupulated");
            return false;
        }

        X500Principal issPrincipal = certs[0].getIssuerX500Principal();
        X500Principal cccPrincipal = this.cccRootCert.getIssuerX500Principal();
        X500Principal ctsPrincipal = this.ctsRootCert.getIssuerX500Principal();

        AcmsLog.d(LOG_TAG, "Verifying Root Cert");

        if (issPrincipal.equals(ctsPrincipal)) {
            AcmsLog.d(LOG_TAG, "Root is CTS: verifying last certificate and root certificate");
            certs[0].verify(this.ctsRootCert.getPublicKey());
            this.ctsRootCert.verify(this.ctsRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");
        } else if (issPrincipal.equals(cccPrincipal)) {
            AcmsLog.d(LOG_TAG, "Root is CCC: verifying last certificate and root certificate");
            certs[0].verify(this.cccRootCert.getPublicKey());
            this.cccRootCert.verify(this.cccRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");
        } else {
            return false;
        }
        
        // Read from the last element, the leaf, as in validateCertChain.
        issCN = certs[certs.length-1].getIssuerX500Principal();
        
        if(issCN==null){
            AcmsLog.d(LOG_TAG, "Issuer CN is null");
            return false;
        }
        
        AcmsLog.d(LOG_TAG, "Issuer CN: "+ issCN.toString());
        
        if(!issCN.toString().contains(ISSUER_CN)){
            AcmsLog.d(LOG_TAG, "Issuer CN: "+ issCN.toString()+ " does not contain ACMS CA. Hence returning false");
            return false;
        }
        // An IOException from any step in this block is caught and turned into false.
        String serverIds = null;
        try {
            serverIds = AppInfoParser.getServerIdFromCert(certs[certs.length - 1]);
            String serialNumber = SemSystemProperties.get("ril.serialnumber");
            // Fall back to ro.serialno when the RIL serial number is missing or a placeholder
            if (serialNumber == null || serialNumber.equals("00000000000")) {
                // If ro.serialno is also missing, the method fails. The fallback value is not
                // compared with the placeholder.
                serialNumber = SemSystemProperties.get("ro.serialno");
                if (serialNumber == null) {
                    AcmsLog.e(LOG_TAG, "serialnumber is null! so exit");
                    return false;
                }
            }
            // A null result ends the check, since there is no id to look for in the leaf's list.
            String serverId = AcmsUtil.getDeviceUUID(serialNumber);

           if (serverId == null) {
                AcmsLog.e(LOG_TAG, "server id is null! so exit");
                return false;
            }
            // Substring containment, so a device id that matches part of a longer listed id also
            // passes.
            if(serverIds==null||!serverIds.contains(serverId)){
                AcmsLog.d(LOG_TAG, "validateDevIdCertChain(): Device Server Id is not in the Server Id list of DevId Cert ");
                return false;
            }
            
            String appId= appEntry.getAppId();
            // storedCerts[0] is taken as the app's stored self-signed certificate, and its developer id
            // must equal the one in the DevId leaf.
            X509Certificate[] storedCerts = AcmsCertificateMngr.getAcmsCertificateMngr(mContext).getFromKeyStore(appId);
            // No stored entry for the app id leaves nothing to compare the developer id against,
            // so the check fails.
            if(storedCerts==null){
                AcmsLog.d(LOG_TAG, "No Entry present in keystore for the appId: "+appId);
                return false;
            }
            
            String devIdfromselfsignCert = AppInfoParser.getDevIdFromCert(storedCerts[0]);
            
            String devIdfromDevIdCert = AppInfoParser.getDevIdFromCert(certs[certs.length-1]);
            // A null developer id in the stored certificate also fails here, because equals with
            // null is false.
            if(devIdfromDevIdCert==null||!devIdfromDevIdCert.equals(devIdfromselfsignCert)){
                AcmsLog.d(LOG_TAG, "validateDevIdCertChain(): DevId from Self-signed Cert and from DevId Cert are not matching ");
                return false;
            }
            
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs the same date, pairwise and root checks as validateCertChain, with no app-info or
     * issuer checks and no minimum length. A single certificate is checked only against a root.
     */
    public boolean verifyOCSPChain(X509Certificate certs[]) throws InvalidKeyException,
            CertificateException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException {

        AcmsLog.d(LOG_TAG, "verifyOCSPChain() " + certs.length);
        
        AcmsUtil.printCerts(certs);

        for (X509Certificate cert : certs) {
            cert.checkValidity();
        }

        if (certs.length >= 2) {
            AcmsLog.d(LOG_TAG, "verifyOCSPChain() Entered to verify the cert chain");
            int count = certs.length;

            for (int i = count - 1; i > 0; i--) {
                AcmsLog.d(LOG_TAG, "verifyOCSPChain() Checking validity " + i);
                X509Certificate cert = certs[i - 1];
                PublicKey key = cert.getPublicKey();
                certs[i].verify(key);
            }
        }

        // Reached only after every signature in the array has verified, so a missing root turns an
        // otherwise passing chain into false.
        if (this.cccRootCert == null || this.ctsRootCert == null) {
            AcmsLog.e(LOG_TAG, "root Cert is null: Might be Manupulated");
            return false;
        }

        X500Principal issPrincipal = certs[0].getIssuerX500Principal();
        X500Principal cccPrincipal = this.cccRootCert.getIssuerX500Principal();
        X500Principal ctsPrincipal = this.ctsRootCert.getIssuerX500Principal();

        AcmsLog.d(LOG_TAG, "Verifying Root Cert");

        if (issPrincipal.equals(ctsPrincipal)) {
            AcmsLog.d(LOG_TAG, "Root is CTS: verifying last certificate and root certificate");
            certs[0].verify(this.ctsRootCert.getPublicKey());
            this.ctsRootCert.verify(this.ctsRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");
            return true;
        } else if (issPrincipal.equals(cccPrincipal)) {
            AcmsLog.d(LOG_TAG, "Root is CCC: verifying last certificate and root certificate");
            certs[0].verify(this.cccRootCert.getPublicKey());
            this.cccRootCert.verify(this.cccRootCert.getPublicKey());
            AcmsLog.d(LOG_TAG, "Root Cert Verification Success");
            return true;
        } else {
            return false;
        }
    }
}
