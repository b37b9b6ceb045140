/*
 * Stand-in for the device's secure element behind
 * com.samsung.android.dapmanager.SemDrabeFenDapManager: one SHA-1 PCR that starts at 20 zero bytes
 * and extends as SHA-1(old || data), a device key pair that signs quotes (RSA with SHA-1, as a TPM
 * quote), and a device certificate issued by a manufacturer certificate under a self-signed root,
 * all made here at first use. It also passes the activity manager's task events on to the
 * registered task watchers; on the host the platform's part is played by moveTaskToFront.
 */
package com.samsung.android.dapmanager;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.x500.X500Principal;

public class SemDrabeFenDapManager {

    private static final String TAG = "SemDrabeFenDapManager";

    private static final long YEAR_MS = 365L * 24 * 60 * 60 * 1000;

    private static byte[] sPcr = new byte[20];

    private static KeyPair sDeviceKey;

    private static X509Certificate sDeviceCert;

    private static X509Certificate sManufacturerCert;

    private static X509Certificate sRootCert;

    private static final List<IMlTaskWatcherCallback> sTaskWatchers = new CopyOnWriteArrayList<>();

    public void registerMLTaskWatcher(IMlTaskWatcherCallback watcher) {
        sTaskWatchers.add(watcher);
    }

    public void unregisterMLTaskWatcher(IMlTaskWatcherCallback watcher) {
        sTaskWatchers.remove(watcher);
    }

    /** The task of that activity came to the front of that display. */
    public static void moveTaskToFront(ComponentName component, int displayId)
            throws RemoteException {
        Bundle task = new Bundle();
        task.putString("componentName", component.flattenToString());
        task.putInt("displayId", displayId);
        for (IMlTaskWatcherCallback watcher : sTaskWatchers) {
            watcher.onTaskToFront(task);
        }
    }

    public int initializeOta() {
        return provision() ? 0 : -1;
    }

    public int finalizeOta() {
        return 0;
    }

    /** 0 when the device certificate is valid now, -18 when it has expired. */
    public int checkDeviceCertificate() {
        if (!provision()) {
            return -1;
        }
        try {
            sDeviceCert.checkValidity();
            return 0;
        } catch (CertificateExpiredException e) {
            return -18;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    public BufferData getPcr() {
        synchronized (SemDrabeFenDapManager.class) {
            return new BufferData(sPcr.clone(), 0);
        }
    }

    public BufferData getExtendPcr(byte[] data, int len) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            synchronized (SemDrabeFenDapManager.class) {
                sha1.update(sPcr);
                sha1.update(data, 0, len);
                sPcr = sha1.digest();
                return new BufferData(sPcr.clone(), 0);
            }
        } catch (GeneralSecurityException e) {
            return new BufferData(null, -1);
        }
    }

    public BufferData generateSignature(byte[] data, int len) {
        if (!provision()) {
            return new BufferData(null, -1);
        }
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(sDeviceKey.getPrivate());
            signer.update(data, 0, len);
            return new BufferData(signer.sign(), 0);
        } catch (GeneralSecurityException e) {
            return new BufferData(null, -1);
        }
    }

    public BufferData getDeviceCertificate() {
        if (!provision()) {
            return new BufferData(null, -1);
        }
        return new BufferData(encoded(sDeviceCert), 0);
    }

    public IoBufferData getManufacturerCertificate() {
        if (!provision()) {
            return new IoBufferData(null, null, -1);
        }
        return new IoBufferData(encoded(sRootCert), encoded(sManufacturerCert), 0);
    }

    /** The root or manufacturer certificate in PEM form, found by the CN of its subject. */
    public byte[] getCaCertificate(int len, byte[] id) {
        if (!provision()) {
            return null;
        }
        String cn = "CN=" + new String(id, 0, len, StandardCharsets.UTF_8);
        for (X509Certificate cert : new X509Certificate[] {sRootCert, sManufacturerCert}) {
            if (cert.getSubjectX500Principal().getName().equals(cn)) {
                String pem = "-----BEGIN CERTIFICATE-----\n"
                        + Base64.getMimeEncoder().encodeToString(encoded(cert))
                        + "\n-----END CERTIFICATE-----\n";
                return pem.getBytes(StandardCharsets.US_ASCII);
            }
        }
        return null;
    }

    /**
     * Takes a new device certificate (DER, in signedData) when it certifies this device's key;
     * 0 when it was stored, -1 otherwise.
     */
    public int storeDeviceCertificate(byte[] signedData, byte[] pkey, byte[] devCertReq,
            int signedDataLen, int pkeyLen, int devCertReqLen) {
        if (!provision()) {
            return -1;
        }
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signedData, 0, signedDataLen));
            if (!cert.getPublicKey().equals(sDeviceKey.getPublic())) {
                return -1;
            }
            synchronized (SemDrabeFenDapManager.class) {
                sDeviceCert = cert;
            }
            return 0;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    private static byte[] encoded(X509Certificate cert) {
        try {
            return cert == null ? null : cert.getEncoded();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static synchronized boolean provision() {
        if (sDeviceCert != null) {
            return true;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair rootKey = generator.generateKeyPair();
            KeyPair manufacturerKey = generator.generateKeyPair();
            KeyPair deviceKey = generator.generateKeyPair();
            X500Principal root = new X500Principal("CN=DAP Root CA");
            X500Principal manufacturer = new X500Principal("CN=DAP Manufacturer CA");
            sRootCert = issue(root, rootKey, root, rootKey, 1, true);
            sManufacturerCert = issue(manufacturer, manufacturerKey, root, rootKey, 2, true);
            sDeviceCert = issue(new X500Principal("CN=DAP Device"), deviceKey, manufacturer,
                    manufacturerKey, 3, false);
            sDeviceKey = deviceKey;
            return true;
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "could not make the device keys: " + e);
            sDeviceCert = null;
            return false;
        }
    }

    private static X509Certificate issue(X500Principal subject, KeyPair subjectKey,
            X500Principal issuer, KeyPair issuerKey, int serial, boolean ca)
            throws GeneralSecurityException {
        long now = System.currentTimeMillis();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(serial));
        generator.setSubjectDN(subject);
        generator.setIssuerDN(issuer);
        generator.setNotBefore(new Date(now - YEAR_MS));
        generator.setNotAfter(new Date(now + 10 * YEAR_MS));
        generator.setPublicKey(subjectKey.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(ca));
        return generator.generate(issuerKey.getPrivate());
    }
}
