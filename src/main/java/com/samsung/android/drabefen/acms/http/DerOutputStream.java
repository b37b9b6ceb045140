package com.samsung.android.drabefen.acms.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Collects DER encodings; the values themselves are encoded by BouncyCastle. */
public class DerOutputStream extends ByteArrayOutputStream {

    public void putOID(ObjectIdentifier oid) throws IOException {
        write(oid.mOid.getDEREncoded());
    }

    public void putDerValue(DerValue value) throws IOException {
        write(value.mValue.getDEREncoded());
    }

    /** Writes the content of out under the given tag byte (e.g. 0x30, SEQUENCE) and its length. */
    public void write(byte tag, DerOutputStream out) {
        byte[] content = out.toByteArray();
        write(tag);
        if (content.length < 0x80) {
            write(content.length);
        } else {
            int bytes = (32 - Integer.numberOfLeadingZeros(content.length) + 7) / 8;
            write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                write(content.length >> (8 * i));
            }
        }
        write(content, 0, content.length);
    }
}
