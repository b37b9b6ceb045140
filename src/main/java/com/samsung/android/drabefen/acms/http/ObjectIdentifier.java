package com.samsung.android.drabefen.acms.http;

import org.bouncycastle.asn1.DERObjectIdentifier;

/** An ASN.1 object identifier in dotted form, encoded by BouncyCastle. */
public class ObjectIdentifier {

    final DERObjectIdentifier mOid;

    public ObjectIdentifier(String oid) {
        mOid = new DERObjectIdentifier(oid);
    }
}
