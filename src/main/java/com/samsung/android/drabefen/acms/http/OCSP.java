/*
 * Turns a list of CertId wrappers and optional java.security.cert.Extension objects into the DER
 * bytes of an unsigned OCSP request through BouncyCastle's OCSPReqGenerator. Each Extension is
 * encoded and parsed back so that its OID and value octets can be handed to BouncyCastle's
 * X509Extensions. Any encoding, parsing or type failure reaches the caller as a
 * CertPathValidatorException.
 */
package com.samsung.android.drabefen.acms.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Extension;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.ocsp.OCSPException;
import org.bouncycastle.ocsp.OCSPReqGenerator;

/** Builds OCSP requests with BouncyCastle. */
public class OCSP {

    /**
     * Returns the DER encoding of an unsigned OCSP request for the given certificates, with the
     * given extensions (each encoding itself as an Extension SEQUENCE) as request extensions.
     */
    public static byte[] getOcspRequestArray(List<CertId> certIds, List<Extension> extensions)
            throws CertPathValidatorException {
        try {
            OCSPReqGenerator generator = new OCSPReqGenerator();
            for (CertId certId : certIds) {
                // One Request per CertId, in list order.
                generator.addRequest(certId.mId);
            }
            // A null or empty list skips setRequestExtensions, so the request carries no
            // requestExtensions field.
            if (extensions != null && !extensions.isEmpty()) {
                Vector<ASN1ObjectIdentifier> oids = new Vector<ASN1ObjectIdentifier>();
                Vector<X509Extension> values = new Vector<X509Extension>();
                for (Extension extension : extensions) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    extension.encode(out);
                    // The encoding is SEQUENCE { extnID, critical BOOLEAN optional, extnValue
                    // OCTET STRING }, so element 0 is the OID and the last element is the value
                    // whether the sequence has two elements or three; the critical flag is taken
                    // from isCritical instead.
                    ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(out.toByteArray());
                    oids.add(new ASN1ObjectIdentifier(
                            ((DERObjectIdentifier) seq.getObjectAt(0)).getId()));
                    values.add(new X509Extension(extension.isCritical(),
                            (ASN1OctetString) seq.getObjectAt(seq.size() - 1)));
                }
                generator.setRequestExtensions(new X509Extensions(oids, values));
            }
            return generator.generate().getEncoded();
        } catch (OCSPException | IOException | ClassCastException e) {
            throw new CertPathValidatorException(e);
        }
    }
}
