/*
 * Wraps a static DAP manager behind a lazily created singleton, and gates most service calls on
 * the mMLDAPInit flag, which initMLOta sets and deinitMLOta clears. The Object-returning calls
 * write their results into the shared instance mDapServer and return mUtilObject, so getInstance
 * must run first to create that instance and point mUtilObject at it. Callers read those results
 * from the buffer, length and mRetVal fields. The int- and String-returning calls hand their value
 * back directly. Each service call runs under mLock, and any exception is logged and swallowed,
 * which leaves the -1 or empty default in place.
 */
package com.samsung.android.drabefen.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.dapmanager.BufferData;
import com.samsung.android.dapmanager.IoBufferData;
import com.samsung.android.dapmanager.SemDrabeFenDapManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Singleton bridge to SemDrabeFenDapManager. Results reach callers through the public fields
 * mBuffer0, mBuffer0Len, mBuffer1, mBuffer1Len and mRetVal of the returned object. The
 * int-returning methods give -1 when the service was not initialised or threw.
 */
public class TmsDapServer {

    public static final String LOG_TAG = "TmsDapServer";

    public static final boolean DEBUG = false;

    /**
     * Holds the singleton: getInstance creates it and releaseInstance clears it.
     */
    public static TmsDapServer mDapServer;

    public static SemDrabeFenDapManager sDapManager;

    /**
     * Returned by the Object-returning calls. After getInstance it refers to mDapServer; after
     * releaseInstance it is null, so those calls then return null.
     */
    public static Object mUtilObject;

    /**
     * Set to -1 before each buffer-producing service call, then overwritten by the service result
     * or by setBuffer, so a call that throws leaves -1.
     */
    public int mRetVal;

    public long mNativeContext;

    public byte[] mBuffer0 = null;

    public int mBuffer0Len = 0;

    public byte[] mBuffer1 = null;

    public int mBuffer1Len = 0;

    /**
     * Serialises every static use of sDapManager and mMLDAPInit.
     */
    public static final Object mLock = new Object();

    /**
     * Becomes true whenever initializeOta returns without throwing, whatever code it returns.
     * While false, the gated calls skip the service entirely.
     */
    public static boolean mMLDAPInit = false;

    /**
     * Replaces the static manager, so every new instance gets a fresh SemDrabeFenDapManager.
     */
    public TmsDapServer() {
        Log.d(LOG_TAG, "TmsDapSerever enter");
        sDapManager = new SemDrabeFenDapManager();
        Log.d(LOG_TAG, "TmsDapSerever exit");
    }

    public SemDrabeFenDapManager getDapManager() {
        synchronized (mLock) {
            return sDapManager;
        }
    }

    public static int checkMLDAPCertificates() {
        Log.d(LOG_TAG, "checkMLDAPCertificates enter");
        int retVal = -1;
        try {
            synchronized (mLock) {
                // When not initialised, the service is not called and -1 is returned.
                if (mMLDAPInit) {
                    retVal = sDapManager.checkDeviceCertificate();
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return retVal;
    }

    public static int initMLOta() {
        Log.d(LOG_TAG, "initMLOta enter");
        int retVal = -1;
        try {
            synchronized (mLock) {
                retVal = sDapManager.initializeOta();
                // Runs only if initializeOta did not throw; a failure code from the service still
                // marks the manager as initialised.
                mMLDAPInit = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return retVal;
    }

    public static int deinitMLOta() {
        Log.d(LOG_TAG, "deinitMLOta enter");
        int retVal = -1;
        synchronized (mLock) {
            try {
                retVal = sDapManager.finalizeOta();
                // Cleared only when finalizeOta returns normally, so a throwing finalize leaves
                // the flag set.
                mMLDAPInit = false;
            } catch (Exception e) {
                Log.e(LOG_TAG, "FAILED to call service");
                e.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * The first call creates the instance, and later calls return the same one. Every call
     * reassigns mUtilObject, which restores it after releaseInstance.
     */
    public static synchronized TmsDapServer getInstance(Context ctx) {
        Log.d(LOG_TAG, "getInstance enter ");
        if (mDapServer == null) {
            mDapServer = new TmsDapServer();
        }
        mUtilObject = mDapServer;
        Log.d(LOG_TAG, "getInstance exit ");
        return mDapServer;
    }

    public static synchronized void releaseInstance() {
        if (mDapServer != null) {
            // deinit clears the init flag through deinitMLOta, so gated calls stop reaching the
            // service until initMLOta runs again.
            mDapServer.deinit();
            mDapServer = null;
            mUtilObject = null;
        }
    }

    /**
     * Locks both the class and mLock. When the flag is false, it returns mUtilObject with the
     * fields left from the previous call.
     */
    public static synchronized Object generateSignature(byte[] hash, int len) {
        Log.d(LOG_TAG, "generateSignature enter");
        try {
            synchronized (mLock) {
                if (mMLDAPInit) {
                    mDapServer.mRetVal = -1;
                    BufferData data = sDapManager.generateSignature(hash, len);
                    mDapServer.setBufferData(data);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    public static synchronized Object extendPcrValue(byte[] hash, int len) {
        Log.d(LOG_TAG, "extendPcrValue enter");
        try {
            synchronized (mLock) {
                if (mMLDAPInit) {
                    mDapServer.mRetVal = -1;
                    BufferData data = sDapManager.getExtendPcr(hash, len);
                    mDapServer.setBufferData(data);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    public static synchronized Object getDeviceCertificate() {
        Log.d(LOG_TAG, "getDeviceCertificate enter");
        try {
            synchronized (mLock) {
                if (mMLDAPInit) {
                    mDapServer.mRetVal = -1;
                    BufferData data = sDapManager.getDeviceCertificate();
                    mDapServer.setBufferData(data);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    public static synchronized Object getCACertificate(byte[] id, int len) {
        Log.d(LOG_TAG, "getCACertificate enter");
        try {
            synchronized (mLock) {
                if (mMLDAPInit) {
                    mDapServer.mRetVal = -1;
                    // The service takes the length before the array, the reverse of this method's
                    // parameters.
                    byte[] cert = sDapManager.getCaCertificate(len, id);
                    // For a 3-byte certificate, setBuffer stores 3 in mBuffer0Len and returns 0; a
                    // null or empty result gives -1 and keeps the old buffer.
                    mDapServer.mRetVal = mDapServer.setBuffer(cert);
                    Log.d(LOG_TAG, "getCACertificate called" + mDapServer.mRetVal);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    /**
     * Synchronises only on mLock, not on the class. It returns an empty string when not
     * initialised or when the call throws.
     */
    public static String getCACertificate(String CAID) {
        Log.d(LOG_TAG, "getCACertificate for string enter");
        String str = "";
        try {
            synchronized (mLock) {
                if (mMLDAPInit) {
                    mDapServer.mRetVal = -1;
                    // The length passed is a byte count, not a character count, so "ab" gives 2
                    // while a multibyte character adds more than one.
                    byte[] id = CAID.getBytes(StandardCharsets.UTF_8);
                    byte[] cert = sDapManager.getCaCertificate(id.length, id);
                    str = new String(cert, StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return str;
    }

    public static synchronized Object getPcRValue() {
        Log.d(LOG_TAG, "getPcRValue enter");
        try {
            synchronized (mLock) {
                if (mMLDAPInit) {
                    mDapServer.mRetVal = -1;
                    BufferData data = sDapManager.getPcr();
                    mDapServer.setBufferData(data);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    public static synchronized Object getManufacturerCertificate() {
        Log.d(LOG_TAG, "getManufacturerCertificate enter");
        try {
            synchronized (mLock) {
                if (mMLDAPInit) {
                    mDapServer.mRetVal = -1;
                    // Fills both buffer pairs: the root certificate goes to mBuffer0 and the
                    // client certificate to mBuffer1.
                    IoBufferData data = sDapManager.getManufacturerCertificate();
                    mDapServer.setIoBufferData(data);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    public static int getDeviceCertResponse(byte[] signedData, int signedDataLen, byte[] pkey,
            int pkeyLen, byte[] devCertReq, int devCertReqLen) {
        Log.d(LOG_TAG, "getDeviceCertResponse enter");
        int retVal = -1;
        try {
            synchronized (mLock) {
                if (mMLDAPInit) {
                    // The service takes the three arrays first, then their three lengths in the
                    // same order.
                    retVal = sDapManager.storeDeviceCertificate(signedData, pkey, devCertReq,
                            signedDataLen, pkeyLen, devCertReqLen);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return retVal;
    }

    public static int saveDeviceCert(String signedData, String pkey, String devCertReq) {
        Log.d(LOG_TAG, "saveDeviceCert enter");
        int retVal = -1;
        try {
            // Flag 0 is Base64.DEFAULT. Malformed Base64 or a null argument throws before the lock
            // is taken, so the service is never called and -1 is returned.
            byte[] data = Base64.decode(signedData.getBytes(StandardCharsets.UTF_8), 0);
            int len = data.length;
            byte[] key = Base64.decode(pkey.getBytes(StandardCharsets.UTF_8), 0);
            int keyLen = key.length;
            byte[] cert = Base64.decode(devCertReq.getBytes(StandardCharsets.UTF_8), 0);
            int certLen = cert.length;
            synchronized (mLock) {
                if (mMLDAPInit) {
                    retVal = sDapManager.storeDeviceCertificate(data, key, cert, len, keyLen,
                            certLen);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return retVal;
    }

    private int setBufferData(BufferData data) {
        Log.d(LOG_TAG, "setBundle enter ");
        // Only the first buffer pair and mRetVal change; mBuffer1 keeps whatever an earlier call
        // stored there.
        mBuffer0 = data.getCertificate();
        mBuffer0Len = data.getCertificateLen();
        mRetVal = data.getRetVal();
        Log.d(LOG_TAG, "setBufferData exit");
        return mRetVal;
    }

    private int setBuffer(byte[] value) {
        Log.d(LOG_TAG, "setBuffer enter");
        if (value == null || value.length <= 0) {
            mRetVal = -1;
        } else {
            mBuffer0Len = value.length;
            // Stores a copy, so later changes to the caller's array do not reach mBuffer0.
            mBuffer0 = Arrays.copyOf(value, mBuffer0Len);
            mRetVal = 0;
        }
        Log.d(LOG_TAG, "setBuffer exit");
        return mRetVal;
    }

    private int setBundle(Bundle data, int type) {
        Log.d(LOG_TAG, "setBundle enter " + type);
        // A missing key gives null for the array and 0 for the ints, so RESULT absent means
        // mRetVal 0.
        mBuffer0 = data.getByteArray("BYTE1");
        mBuffer0Len = data.getInt("BYTE1LENGTH");
        mRetVal = data.getInt("RESULT");
        // Types 0 and 1 fill only the first pair; type 2 or higher also reads BYTE2 and
        // BYTE2LENGTH into the second pair.
        if (type > 1) {
            mBuffer1 = data.getByteArray("BYTE2");
            mBuffer1Len = data.getInt("BYTE2LENGTH");
        }
        Log.d(LOG_TAG, "setBundle exit");
        return mRetVal;
    }

    private int setIoBufferData(IoBufferData data) {
        Log.d(LOG_TAG, "setIoBufferData enter ");
        mBuffer0 = data.getRootCertificate();
        mBuffer0Len = data.getRootCertificateLen();
        mBuffer1 = data.getClientCertificate();
        mBuffer1Len = data.getClientCertificateLen();
        mRetVal = data.getRetVal();
        Log.d(LOG_TAG, "setIoBufferData exit");
        return mRetVal;
    }

    public boolean deinit() {
        Log.d(LOG_TAG, "deinit enter");
        deinitMLOta();
        Log.d(LOG_TAG, "deinit exit");
        // Returns true whatever deinitMLOta reported.
        return true;
    }

}
