/*
 * Builds a TPM-style quote over PCR 10 and signs it. getPcrQuote reads the PCR value through
 * TmsDapServer and serializes the selection and value into a composite. It hashes that composite
 * with SHA-1, then packs the version bytes, the QUOT tag, the digest and the caller's nonce into
 * quote-info bytes. TmsDapServer signs those bytes, and the nested classes hold the intermediate
 * structures. Of the caller's TpmQuoteInfo, only the quoteInfo and signature fields are set.
 */
package com.samsung.android.drabefen.DapServer;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.TmsDapServer;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TmsDapTmp {

    /**
     * Return codes of getPcrQuote: 0 on success, -2 when the PCR read fails and -128 when signing
     * fails.
     */
    public static final int MLDAPAPIERR_NO_ERROR = 0;
    public static final int MLDAPAPIERR_PCR_ERROR = -2;
    public static final int MLDAPAPIERR_MAX = -128;
    public static final int TPM_PCR_BUF_SIZE = 20;
    public static final int TPM_NO_OF_PCRS = 24;
    public static final int TPM_NONCE_SIZE = 20;
    public static final int TPM_DIGEST_SIZE = 20;
    public static final int CHAR_BIT = 8;
    public static final int DAP_PCR_NUMBER = 10;

    public static final String TAG = "TmsDapTmp";

    /**
     * Worked layout: the composite is a 2-byte selection size, 3 selection bytes, a 4-byte value
     * size and 20 PCR bytes, 29 bytes in all, hashed to a 20-byte digest. With a 20-byte nonce the
     * quote info is 4 + 4 + 20 + 20 = 48 bytes.
     */
    public static int getPcrQuote(byte[] nonce, TpmQuoteInfo quoteInfo) {
        TmpPcrComposite pcrRead = new TmpPcrComposite();
        TmsDapServer tmsDapServer;

        pcrRead.select.sizeOfSelect = (short) pcrRead.select.pcrSelect.length; //3
        // PCR 10 falls in byte 10/8 = 1 at bit 10%8 = 2, so pcrSelect becomes {0x00, 0x04, 0x00}.
        pcrRead.select.pcrSelect[DAP_PCR_NUMBER/CHAR_BIT] |=
                (1 << (DAP_PCR_NUMBER % CHAR_BIT)); // Selects PCR 10
        pcrRead.valueSize = TPM_PCR_BUF_SIZE;//20
        tmsDapServer = (TmsDapServer) TmsDapServer.getPcRValue();
        if (tmsDapServer != null && tmsDapServer.mRetVal == MLDAPAPIERR_NO_ERROR) {
            // The returned value must be no longer than the 20-byte pcrValueBuf, or arraycopy
            // throws.
            System.arraycopy(tmsDapServer.mBuffer0, 0, pcrRead.pcrValueBuf, 0, tmsDapServer
                    .mBuffer0Len);
        } else {
            AcsLog.e(TAG, "ERROR in reading PCR value");
            return MLDAPAPIERR_PCR_ERROR;
        }

        // 40 bytes leaves room for the 29-byte composite, and flip trims pcrData to exactly what
        // was written.
        ByteBuffer buffer = ByteBuffer.allocate(40);
        buffer.putShort(pcrRead.select.sizeOfSelect); //indicating the length of pcrSelect
        buffer.put(pcrRead.select.pcrSelect); // make a deep copy of pcrSelect
        buffer.putInt(pcrRead.valueSize); //indicating the size of pcrValueBuf
        buffer.put(pcrRead.pcrValueBuf); // make a deep copy of the pcrValueBuf
        buffer.flip();
        byte[] pcrData = new byte[buffer.limit()];
        buffer.get(pcrData);
        byte[] digestValue = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(pcrData);
            digestValue = messageDigest.digest(); //returns the SHA-1 hash
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // A local TpmQuoteInfo holds the fields, and only its serialized bytes reach the caller's
        // object.
        TpmQuoteInfo tpmQuoteInfo = new TpmQuoteInfo();
        tpmQuoteInfo.version.major = 1;
        tpmQuoteInfo.version.minor = 1;
        tpmQuoteInfo.version.revMajor = 0;
        tpmQuoteInfo.version.revMinor = 0;
        tpmQuoteInfo.fixed[0] = 'Q';
        tpmQuoteInfo.fixed[1] = 'U';
        tpmQuoteInfo.fixed[2] = 'O';
        tpmQuoteInfo.fixed[3] = 'T';
        tpmQuoteInfo.digestValue = digestValue;
        tpmQuoteInfo.externalData = nonce;

        // At least 100 bytes are allocated. flip trims quoteInfoData to the bytes actually put, in
        // the order version, fixed tag, digest, nonce.
        buffer = ByteBuffer.allocate(Math.max(100, 4 + tpmQuoteInfo.fixed.length
                + tpmQuoteInfo.digestValue.length + tpmQuoteInfo.externalData.length));
        buffer.put(tpmQuoteInfo.version.major);
        buffer.put(tpmQuoteInfo.version.minor);
        buffer.put(tpmQuoteInfo.version.revMajor);
        buffer.put(tpmQuoteInfo.version.revMinor);
        buffer.put(tpmQuoteInfo.fixed);
        buffer.put(tpmQuoteInfo.digestValue);
        buffer.put(tpmQuoteInfo.externalData);
        buffer.flip();
        byte[] quoteInfoData = new byte[buffer.limit()];
        buffer.get(quoteInfoData);
        quoteInfo.quoteInfo = new byte[quoteInfoData.length];
        System.arraycopy(quoteInfoData, 0, quoteInfo.quoteInfo, 0, quoteInfoData.length);

        /* Get Signature of the QUOTE Info by calling dap generate signature.  */
        tmsDapServer = (TmsDapServer) TmsDapServer.generateSignature(quoteInfoData, quoteInfoData
                .length);
        // The signature length comes from mBuffer0Len, so only the filled part of the returned
        // buffer is kept.
        if (tmsDapServer != null && tmsDapServer.mRetVal == MLDAPAPIERR_NO_ERROR) {
            AcsLog.d(TAG, "Dap generate signature success");
            quoteInfo.signature = new byte[tmsDapServer.mBuffer0Len];
            System.arraycopy(tmsDapServer.mBuffer0, 0, quoteInfo.signature, 0,
                    tmsDapServer.mBuffer0Len);
        } else {
            AcsLog.e(TAG, "ERROR DAP generate signature failed");
            return MLDAPAPIERR_MAX;
        }
        return MLDAPAPIERR_NO_ERROR;
    }



    /**
     * Pairs a PCR selection with one PCR value; getPcrQuote serializes it field by field.
     */
    public static class TmpPcrComposite {

        public TmpPcrComposite() {
            select = new TpmPcrSelection();
            pcrValueBuf = new byte[TPM_PCR_BUF_SIZE];
        }

        public TpmPcrSelection select;
        public int valueSize;
        public byte pcrValueBuf[];
    }

    /**
     * Holds the quote fields plus two outputs: quoteInfo takes the serialized bytes and signature
     * takes the result of generateSignature.
     */
    static class TpmQuoteInfo {
        public TpmQuoteInfo() {
            version = new TpmStructVersion();
            fixed = new byte[4];
            digestValue = new byte[TPM_DIGEST_SIZE];
            externalData = new byte[TPM_NONCE_SIZE];
        }

        public TpmStructVersion version;
        public byte fixed[];
        public byte digestValue[];
        public byte externalData[];

        public byte[] quoteInfo;
        public byte signature[];
    }


    /**
     * These four bytes are written first in the quote info, each set to 1, 1, 0, 0 by getPcrQuote.
     */
    static class TpmStructVersion {
        public byte major;
        public byte minor;
        public byte revMajor;
        public byte revMinor;

        public TpmStructVersion() {}
    }

    static class TpmPcrSelection {
        public short sizeOfSelect;
        public byte pcrSelect[];

        public TpmPcrSelection() {
            // (24 + 7) / 8 rounds up to 3 bytes, one bit per PCR.
            pcrSelect = new byte[(TPM_NO_OF_PCRS + CHAR_BIT - 1) / CHAR_BIT];
        }
    }
}
