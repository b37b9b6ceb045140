/*
 * Describes one CDB service: its ID, version, access control and name, plus a started flag and a
 * count of registered apps. prepareCdbServiceInfo builds a local source-side entry, and
 * extractInfo fills an entry from a received description. packAsByteArray writes the wire form: a
 * two-byte ID, five one-byte fields, then the UTF-8 name.
 */
package com.samsung.android.drabefen.CdbSbp;

import com.samsung.android.drabefen.util.AcsLog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class CdbServiceInfo {
    final public int mServiceId;
    public byte mMajorVersion;
    public byte mMinorVersion;
    public String mServiceName;
    public byte mServiceConf;
    public byte mServiceAccessControl;
    public byte mNameLength;
    public SbpSource mSbpSource;
    public SbpSink mSbpSink;
    public int mRegisteredApps;
    public boolean mServiceStarted = false;
    /**
     * Static and shared by every instance; it starts at the first server-side ID.
     */
    public static int mSourceServiceId = CdbEndPoint.TM_CDB_SERVER_SERVICE_START_ID;
    public static final String TAG = "CdbServiceInfo";
    public static final int MIN_SOURCE_SERVICE_ID = 16384;
    public static final int MAX_SOURCE_SERVICE_ID = CdbEndPoint.TM_CDB_SERVER_SERVICE_END_ID;

    public CdbServiceInfo(int serviceId) {
        mServiceId = serviceId;
    }

    public static CdbServiceInfo prepareCdbServiceInfo(String serviceName,
            int majorVersion, int minorVersion, int serviceAccess, int serviceId) {
        CdbServiceInfo info = null;
        // Accepts IDs 16384 to 32767; any other ID gives an error log and a null return, so
        // callers must check the result.
        if (serviceId >= MIN_SOURCE_SERVICE_ID && serviceId <= MAX_SOURCE_SERVICE_ID) {
            info = new CdbServiceInfo(serviceId);
            info.mServiceName = serviceName;
            info.mMajorVersion = (byte) majorVersion;
            info.mMinorVersion = (byte) minorVersion;
            info.mServiceAccessControl = (byte) serviceAccess;
            // The UTF-8 byte length of the name is stored in one byte and read back unsigned with
            // & 0xFF.
            info.mNameLength = (byte) info.mServiceName.getBytes(StandardCharsets.UTF_8).length;
        } else {
            AcsLog.e(TAG, "ERROR service ID is out of defined range");
        }
        return info;

    }

    public void extractInfo(ByteBuffer payload) {
        // Reads the same five one-byte fields, in the order packAsByteArray writes them after the
        // service ID. A zero name length leaves mServiceName unchanged.
        this.mMajorVersion = payload.get();
        this.mMinorVersion = payload.get();
        this.mServiceConf = payload.get();
        this.mServiceAccessControl = payload.get();
        this.mNameLength = payload.get();
        if ((this.mNameLength & 0xFF) > 0) {
            byte[] name = new byte[this.mNameLength & 0xFF];
            payload.get(name);
            this.mServiceName = new String(name);
            AcsLog.d(TAG, "mServiceName:" + mServiceName);
        }
    }

    public boolean isAppRegistered() {
        AcsLog.d(TAG, "Registered apps:" + mRegisteredApps);
        return mRegisteredApps > 0;
    }

    public ByteBuffer packAsByteArray() {
        AcsLog.d(TAG, "packAsByteArray: namelen:" + mNameLength);
        // Size is 2 bytes of ID, 5 one-byte fields, then the name; the name "abc" gives 10 bytes.
        final ByteBuffer bb = ByteBuffer.allocate((mNameLength & 0xFF) + 7);
        bb.putShort((short) mServiceId);
        bb.put(mMajorVersion);
        bb.put(mMinorVersion);
        bb.put(mServiceConf);
        bb.put(mServiceAccessControl);
        bb.put(mNameLength);
        try {
            bb.put(mServiceName.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bb;
    }

    public void registerApp() {
        // Counts registrations; isAppRegistered is true while the count is above zero.
        mRegisteredApps++;
    }

    public void unregisterApp() {
        mRegisteredApps--;
    }

}
