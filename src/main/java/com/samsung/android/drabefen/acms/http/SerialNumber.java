package com.samsung.android.drabefen.acms.http;

import java.math.BigInteger;

/** The serial number of the certificate an OCSP request asks about. */
public class SerialNumber {

    final BigInteger mNumber;

    public SerialNumber(BigInteger number) {
        mNumber = number;
    }
}
