/*
 * Forwards DAP requests to one SemDrabeFenDapManager client through static methods, each of which
 * makes one service call and logs the outcome. getInstance builds the singleton. Its constructor
 * creates the client and hands the native layer a weak reference to the instance. It also
 * publishes the same object as mUtilObject. Buffer-returning methods copy the service result into
 * the singleton's public fields, holding the singleton's lock, and then return mUtilObject so the
 * results are read from those fields. The int-returning methods return the service value directly,
 * or -1 if the call throws. deinit finalizes OTA and releases the native side.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.dapmanager.BufferData;
import com.samsung.android.dapmanager.IoBufferData;
import com.samsung.android.dapmanager.SemDrabeFenDapManager;
import com.samsung.android.drabefen.portinginterface.AcsDeviceMngr;
import com.samsung.android.drabefen.util.AcsLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Native bridge that forwards DAP requests to the DAP manager service.
 *
 * @see com.samsung.android.drabefen.portinginterface.AcsDeviceMngr
 */
public class TmsDapServer {
    private static final String LOG_TAG = "TmsDapServer";

    private long mNativeContext;

    private Context mCntxt;

    /**
     * Result fields read through the object returned by the buffer methods; mBuffer1 and
     * mBuffer1Len are written only by setIoBufferData and by setBundle when param is above 1.
     */
    public int mBuffer0Len;
    public int mBuffer1Len;
    public int mRetVal;
    public byte[] mBuffer0;
    public byte[] mBuffer1;

    /**
     * Set by getInstance to the singleton and returned by every buffer method; markCallFailed
     * writes mRetVal through it.
     */
    static public Object mUtilObject;

    /**
     * Cleared by deinit; buffer methods skip storing results while it is null.
     */
    static private TmsDapServer mDapServer = null;
    /**
     * Static but assigned in the constructor, so until an instance exists every static call throws
     * a NullPointerException, which each method's catch turns into -1.
     */
    private static SemDrabeFenDapManager sDapManager;

    /**
     * Each construction replaces the shared sDapManager; the WeakReference passed to native setup
     * does not by itself keep this instance reachable.
     */
    public TmsDapServer(Context context) {
        mCntxt = context;
        AcsLog.d(LOG_TAG, "TmsDapSerever enter");
        sDapManager = new SemDrabeFenDapManager();
        native_dap_server_setup(new WeakReference<TmsDapServer>(this));
        AcsLog.d(LOG_TAG, "TmsDapSerever exit");
    }

    /**
     * returns an instance of TmsDapServer, creating it if not available
     *
     * @param context
     *
     * @return instance of Dap server
     */
    public static TmsDapServer getInstance(Context context) {
        AcsLog.d(LOG_TAG, "getInstance enter ");
        // Only the first call, or the first call after deinit, constructs an instance; later calls
        // ignore the context argument.
        if (mDapServer == null)
        {
            mDapServer = new TmsDapServer(context);
        }
        // Reassigned on every call, so a getInstance after deinit points mUtilObject at the new
        // instance.
        mUtilObject = (TmsDapServer) mDapServer;
        AcsLog.d(LOG_TAG, "getInstance exit ");
        return mDapServer;
    }

    /**
     * destroy the instance of TmsDapServer
     *
     * @return true
     */
    public boolean deinit() {
        AcsLog.d(LOG_TAG, "deinit enter");
        // mDapServer is cleared before OTA is finalized and the native side released, so buffer
        // methods that run afterwards skip storing. mUtilObject still refers to the old instance
        // until getInstance runs again.
        if (null != mDapServer) {
            synchronized (mDapServer) {
                mDapServer = null;
                deinitMLOta();
                native_dap_server_release();
            }
        }
        AcsLog.d(LOG_TAG, "deinit exit");
        return true;
    }

    /**
     * Initialize the OTA session of the DAP manager
     *
     * @return result of the service call, -1 on failure
     */
    private static int initMLOta() {
        // Stays -1 if initializeOta throws; in that case setDapDeinited(false) is also skipped.
        int retVal = -1;
        AcsLog.d(LOG_TAG, "initMLOta enter");
        try{
            retVal = sDapManager.initializeOta();
            AcsLog.d(LOG_TAG, "Service called with return:" + retVal);
            AcsDeviceMngr.getJAcsDeviceMngr().setDapDeinited(false);
        } catch(Exception e) {
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }

        return retVal;
    }

    private static int deinitMLOta() {
        // On success the device manager is flagged as DAP-deinited; on an exception the flag is
        // left unchanged and -1 is returned.
        int retVal = -1;
        AcsLog.d(LOG_TAG, "deinitMLOta enter");
        try{
            retVal = sDapManager.finalizeOta();
            AcsLog.d(LOG_TAG, "Service called with return: " + retVal);
            AcsDeviceMngr.getJAcsDeviceMngr().setDapDeinited(true);
        } catch(Exception e) {
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }

        return retVal;
    }

    private static int checkMLDAPCertificates() {
        // Returns the service value unchanged, or -1 if the call throws.
        int retVal = -1;
        AcsLog.d(LOG_TAG, "checkMLDAPCertificates enter");
        try{
            retVal = sDapManager.checkDeviceCertificate();
            AcsLog.d(LOG_TAG, "Service called with return: " + retVal);
        } catch(Exception e) {
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * The service result goes into the singleton's mBuffer0, mBuffer0Len and mRetVal, and only the
     * returned object is handed back. If the call throws, mRetVal is set to -1; mBuffer0 and
     * mBuffer0Len keep the values of the previous call.
     */
    private static Object extendPcrValue(byte[] appHash, int hashLen) {
        int result = -1;
        AcsLog.d(LOG_TAG, "extendPcrValue enter");
        try{
            BufferData buffer = sDapManager.getExtendPcr(appHash,hashLen);

            // When deinit has run, result stays -1 and the fields keep their earlier values, yet
            // mUtilObject is still returned.
            if(mDapServer!=null) {
                synchronized(mDapServer) {
                    result = mDapServer.setBufferData(buffer);
                }
            }
            AcsLog.d(LOG_TAG, "Service called with return: " + result);
        }catch(Exception e) {
            markCallFailed();
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    /**
     * Same pattern as extendPcrValue, with the challenge bytes passed to the service's signature
     * call.
     */
    private static Object generateSignature(byte[] challengeId, int challengeLen) {
        int result = -1;
        AcsLog.d(LOG_TAG, "generateSignature enter");
        try{
            BufferData buffer = sDapManager.generateSignature(challengeId,challengeLen);

            if(mDapServer!=null)
            {
                synchronized(mDapServer)
                {
                    result = mDapServer.setBufferData(buffer);
                }
            }
            AcsLog.d(LOG_TAG, "Service called with return:" + result);
        }catch(Exception e){
            markCallFailed();
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    private static Object getCACertificate(byte[] certificate, int certificateLen) {
        int result = -1;
        byte[] retVal = null;

        AcsLog.d(LOG_TAG, "getCACertificate enter");
        try{
            // The service takes the length first and the array second, unlike the other calls
            // here.
            retVal = sDapManager.getCaCertificate(certificateLen,certificate);

            if(mDapServer!=null)
            {
                synchronized(mDapServer)
                {
                    // setBuffer copies the returned array; a null or empty array sets mRetVal to
                    // -1 and leaves mBuffer0 as it was.
                    result = mDapServer.setBuffer(retVal);
                    mDapServer.mRetVal = result;
                }
            }
            AcsLog.d(LOG_TAG, "Service called with retrun: " + result);
        }catch(Exception e){
            markCallFailed();
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    /**
     * Stores three certificates in one call; the service takes the three arrays first and the
     * three lengths after them. Buffer fields are not touched, and a thrown exception returns -1
     * without calling markCallFailed.
     */
    private static int getDeviceCertResponse(byte[] devCertificate, int certificateLen,
            byte[] rootcertificate, int rootCertLen, byte[] clientCert, int clientCertLen) {
        int result = -1;
        AcsLog.d(LOG_TAG, "getDeviceCertResponse enter");
        try{
            result = sDapManager
                    .storeDeviceCertificate(devCertificate, rootcertificate, clientCert,
                            certificateLen, rootCertLen, clientCertLen);
            AcsLog.d(LOG_TAG, "Service called with return: " + result);
        }catch(Exception e){
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return result;
    }

    private static Object getDeviceCertificate() {
        int result = -1;
        AcsLog.d(LOG_TAG, "getDeviceCertificate enter");
        try{
            BufferData devCert = sDapManager.getDeviceCertificate();

            if(mDapServer!=null) {
                synchronized(mDapServer) {
                    result = mDapServer.setBufferData(devCert);
                }
            }
            AcsLog.d(LOG_TAG, "Service called with return: " + result);
        }catch(Exception e){
            markCallFailed();
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    private static Object getManufacturerCertificate() {
        int result = -1;
        AcsLog.d(LOG_TAG, "getManufacturerCertificate enter");
        try{
            // The root certificate lands in mBuffer0 and the client certificate in mBuffer1.
            IoBufferData buffer = sDapManager.getManufacturerCertificate();

            if(mDapServer!=null) {
                synchronized(mDapServer) {
                    result = mDapServer.setIoBufferData(buffer);
                }
            }
            AcsLog.d(LOG_TAG, "Service called with return:" + result);
        }catch(Exception e){
            markCallFailed();
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    private static Object getPcRValue() {
        int result = -1;
        AcsLog.d(LOG_TAG, "getPcRValue enter");
        try{
            BufferData buffer = sDapManager.getPcr();
            if(mDapServer!=null) {
                synchronized (mDapServer) {
                    result = mDapServer.setBufferData(buffer);
                }
            }
            AcsLog.d(LOG_TAG, "Service called with return: "+ result);
        }catch(Exception e){
            markCallFailed();
            AcsLog.e(LOG_TAG, "FAILED to call service");
            e.printStackTrace();
        }
        return mUtilObject;
    }

    /**
     * Reads mUtilObject once, so the type check and the lock use the same reference; instanceof is
     * false for null, so nothing happens before getInstance has run.
     */
    private static void markCallFailed() {
        Object util = mUtilObject;
        if (util instanceof TmsDapServer) {
            synchronized (util) {
                ((TmsDapServer) util).mRetVal = -1;
            }
        }
    }

    /**
     * Example: a 3-byte array sets mBuffer0Len to 3, stores a fresh copy and sets mRetVal to 0. A
     * null or zero-length array sets only mRetVal to -1.
     */
    private int setBuffer(byte[] byte_message) {
        AcsLog.d(LOG_TAG, "setBuffer enter");

        if((byte_message != null) && (byte_message.length > 0)) {
            mBuffer0Len = byte_message.length;
            mBuffer0 = Arrays.copyOf(byte_message,mBuffer0Len);
            mRetVal = 0;
        }
        else
            mRetVal = -1;

        AcsLog.d(LOG_TAG, "setBuffer exit");

        return mRetVal;
    }

    /**
     * Missing keys give a null array or 0 by Bundle's defaults. With param 2, the BYTE2 pair also
     * fills mBuffer1 and mBuffer1Len.
     */
    private int setBundle(Bundle bundle ,int param) {
        AcsLog.d(LOG_TAG, "setBundle enter " + param);
        mBuffer0 = bundle.getByteArray("BYTE1");
        mBuffer0Len = bundle.getInt("BYTE1LENGTH");
        mRetVal = bundle.getInt("RESULT");

        if(param > 1)
        {
            mBuffer1 = bundle.getByteArray("BYTE2");
            mBuffer1Len = bundle.getInt("BYTE2LENGTH");
        }
        AcsLog.d(LOG_TAG, "setBundle exit");

        return mRetVal;
    }

    /**
     * The array is assigned without a copy here, and the length comes from the service rather than
     * from the array. A null buffer throws inside the caller's try, which then sets mRetVal to -1
     * through markCallFailed.
     */
    private int setBufferData(BufferData buffer){
        AcsLog.d(LOG_TAG, "setBundle enter ");
        mBuffer0 = buffer.getCertificate();
        mBuffer0Len = buffer.getCertificateLen();
        mRetVal = buffer.getRetVal();

        AcsLog.d(LOG_TAG, "setBufferData exit");
        return mRetVal;
    }

    /**
     * Same as setBufferData, but fills both buffer pairs from one IoBufferData.
     */
    private int setIoBufferData(IoBufferData buffer){
        AcsLog.d(LOG_TAG, "setIoBufferData enter ");
        mBuffer0 = buffer.getRootCertificate();
        mBuffer0Len = buffer.getRootCertificateLen();
        mBuffer1 = buffer.getClientCertificate();
        mBuffer1Len = buffer.getClientCertificateLen();
        mRetVal = buffer.getRetVal();

        AcsLog.d(LOG_TAG, "setIoBufferData exit");
        return mRetVal;
    }

    public native final int native_dap_server_setup(Object dapUtilObject);

    public native final int native_dap_server_release();

}
