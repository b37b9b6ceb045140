package com.samsung.android.drabefen.acms.http;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;

/** One DER-encoded value, parsed by BouncyCastle so that malformed input is refused. */
public class DerValue {

    final ASN1Object mValue;

    public DerValue(byte[] encoded) throws IOException {
        mValue = ASN1Object.fromByteArray(encoded);
    }
}
