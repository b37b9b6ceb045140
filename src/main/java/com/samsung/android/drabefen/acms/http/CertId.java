package com.samsung.android.drabefen.acms.http;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPException;

/**
 * Names one certificate in an OCSP request: the SHA-1 hashes of its issuer's name and key, and
 * its serial number.
 */
public class CertId {

    final CertificateID mId;

    public CertId(X509Certificate issuer, SerialNumber serialNumber) throws IOException {
        try {
            mId = new CertificateID(CertificateID.HASH_SHA1, issuer, serialNumber.mNumber);
        } catch (OCSPException e) {
            throw new IOException(e);
        }
    }
}
