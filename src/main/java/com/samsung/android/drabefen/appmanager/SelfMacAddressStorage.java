/*
 * Keeps this device's Bluetooth MAC address as text in BluetoothMac.txt under the app's files
 * directory and caches it in mMacAddress. The constructor reads the file if it exists, otherwise
 * it creates an empty one. writeMacToStorage updates the cache and overwrites the file, but writes
 * only if the file already exists, so it relies on the constructor having created it. I/O errors
 * are logged, never thrown. getMacAddress returns null until a valid address has been read or
 * written.
 */
package com.samsung.android.drabefen.appmanager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.samsung.android.drabefen.util.AcsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SelfMacAddressStorage {

    public static final String FILENAME = "BluetoothMac.txt";

    public static final String LOG_TAG = "SelfMacAddressStorage";

    public static final String CHARSET_UTF_8 = "UTF-8";

    public String mMacAddress = null;

    public Context mCxt;

    public File mFile = null;

    public SelfMacAddressStorage(Context cxt) {
        AcsLog.d(LOG_TAG, "SelfMacAddressStorage.SelfMacAddressStorage enter ");
        mCxt = cxt;
        readMacFmStorage();
        AcsLog.d(LOG_TAG, "SelfMacAddressStorage.SelfMacAddressStorage exit ");
    }

    private void readMacFmStorage() {
        AcsLog.d(LOG_TAG, "SelfMacAddressStorage.init enter ");
        // The path is rebuilt on each read or write from the context's files directory.
        mFile = new File(mCxt.getFilesDir().getPath() + "/" + FILENAME);
        if (mFile.exists()) {
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.init file already exist ");
            readFmFile();
        } else {
            // An empty file is created so that a later writeMacToStorage finds it and can write.
            createStorage();
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.init No File ");
        }
        AcsLog.d(LOG_TAG, "SelfMacAddressStorage.init exit " + mMacAddress);
    }

    private void createStorage() {
        boolean ret = false;
        try {
            ret = mFile.createNewFile();
        } catch (IOException e) {
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.createStorage IOException " + e);
        }
        AcsLog.d(LOG_TAG, "SelfMacAddressStorage.createStorage ret " + ret);
    }

    private void readFmFile() {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(mFile);
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.readFmFile open Success");
            byte buffer[] = new byte[1024];

            // Only 17 bytes are read, the length of a colon-separated address such as
            // 00:11:22:AA:BB:CC.
            int noOfBytesRead = stream.read(buffer, 0, 17);
            AcsLog.d(LOG_TAG, " total bytes read from file is : " + noOfBytesRead);
            String bdAddr = new String(buffer, 0, 17, "UTF-8");
            // The text is cached only if it passes BluetoothAdapter's address-format check. A
            // freshly created empty file therefore leaves mMacAddress null.
            if (BluetoothAdapter.checkBluetoothAddress(bdAddr)) {
                mMacAddress = bdAddr;
            }
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.readFmFile Done" + bdAddr);
        } catch (IOException e) {
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.readFmFile Exception" + e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e1) {
                AcsLog.d(LOG_TAG, "SelfMacAddressStorage.readFmFile Exception" + e1);
            }
        }
    }

    public String getMacAddress() {
        AcsLog.d(LOG_TAG, "SelfMacAddressStorage.getMacAddress " + mMacAddress);
        return mMacAddress;
    }

    public void writeMacToStorage(String macAddr) {
        AcsLog.d(LOG_TAG, "SelfMacAddressStorage.writeMacToStorage enter " + macAddr);

        if (macAddr == null) {
            AcsLog.e(LOG_TAG, "SelfMacAddressStorage.writeMacToStorage wrong mac");
            return;
        }
        // The cache is updated before the file check, so getMacAddress returns the new value even
        // when the file is missing.
        mMacAddress = macAddr;
        mFile = new File(mCxt.getFilesDir().getPath() + "/" + FILENAME);
        if (mFile.exists()) {
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.writeMacToStorage file already exist ");
            writeToFile();
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.writeMacToStorage exit " + mMacAddress);
        } else {
            AcsLog.e(LOG_TAG, "SelfMacAddressStorage.writeMacToStorage No File Error");
        }
    }

    private void writeToFile() {
        FileOutputStream stream = null;
        try {
            // Opening the stream this way truncates the file, so the old address is replaced
            // rather than appended to.
            stream = new FileOutputStream(mFile);
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.writeToFile Stream Obtained");
            // length() counts characters, which equals the UTF-8 byte count for a plain
            // hex-and-colon address.
            stream.write(mMacAddress.getBytes(CHARSET_UTF_8), 0, mMacAddress.length());
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.writeToFile Write Done");
        } catch (IOException e) {
            AcsLog.d(LOG_TAG, "SelfMacAddressStorage.writeToFile Exception" + e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e1) {
                AcsLog.d(LOG_TAG, "SelfMacAddressStorage.writeToFile Exception" + e1);
            }
        }
    }
}
