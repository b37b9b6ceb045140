/*
 * Parses an encoded OCSP response down to its BasicOCSPResp body, then offers the responder's
 * certificates and a signature check, both through the BouncyCastle provider named by PROVIDER. A
 * response whose body is not basic fails construction with an IOException.
 */
package com.samsung.android.drabefen.acms.http;

import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPException;
import org.bouncycastle.ocsp.OCSPResp;

/** A basic OCSP response, read and verified with BouncyCastle. */
public class OCSPResponse {

    /**
     * Must name a registered provider; otherwise NoSuchProviderException, wrapped by each method
     * below.
     */
    private static final String PROVIDER = "BC";

    final BasicOCSPResp mBasicResp;

    public OCSPResponse(byte[] encoded) throws IOException {
        try {
            Object response = new OCSPResp(encoded).getResponseObject();
            // instanceof is false for null too, so a response without a body is refused here as
            // well.
            if (!(response instanceof BasicOCSPResp)) {
                throw new IOException("not a basic OCSP response");
            }
            mBasicResp = (BasicOCSPResp) response;
        } catch (OCSPException e) {
            throw new IOException(e);
        }
    }

    /** The certificates the responder sent along, empty when it sent none. */
    public ArrayList<X509Certificate> getCerts() throws IOException {
        try {
            // Copied into an ArrayList so the caller gets a list it can change.
            return new ArrayList<X509Certificate>(Arrays.asList(mBasicResp.getCerts(PROVIDER)));
        } catch (OCSPException | NoSuchProviderException e) {
            throw new IOException(e);
        }
    }

    /** Whether the response is signed with the key of the given certificate. */
    public boolean verifySignature(X509Certificate cert) throws CertPathValidatorException {
        try {
            // false means the signature does not match this key; provider failures are thrown
            // instead.
            return mBasicResp.verify(cert.getPublicKey(), PROVIDER);
        } catch (OCSPException | NoSuchProviderException e) {
            throw new CertPathValidatorException(e);
        }
    }
}
