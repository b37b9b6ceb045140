/*
 * Process-wide singleton that scales coordinates by the stored width and height ratios, and packs
 * or unpacks bit fields in a status word.
 */
package com.samsung.android.drabefen.uibc;

public class UibcMLUtility {
    private float mWRatio ;
    private float mHRatio ;
    private static UibcMLUtility mInstance = new UibcMLUtility();


    public static UibcMLUtility getInstance() {
        return mInstance;
    }

    private UibcMLUtility() {

    }

    /**
     * The ratios stay 0.0 until their setters run, so until then a selected axis scales to 0; with
     * mWRatio 0.5, an input of 801 gives 400 because the cast truncates.
     */
    public int convertCoordinates(int input,int param) {
        int returnVal = input;
        if (param == UibcConstants.WRATIO)
            returnVal = (int)(mWRatio * input);
        else if (param == UibcConstants.HRATIO)
            returnVal = (int)(mHRatio * input);
        return returnVal;
    }

    public int getSinkStatus(int uibcFeatureStatus,int mask,int shift) {

        // For example, (0x0C & 0x0C) >> 2 = 3.
        return (uibcFeatureStatus & mask) >> shift;
    }

    public float getmHRatio() {
        return mHRatio;
    }

    public float getmWRatio() {
        return mWRatio;
    }

    /**
     * This clears the field before OR-ing in the new value, so old bits never survive; any status
     * bits that fall outside the mask are dropped.
     */
    public int setSourceStatus(int uibcFeatureStatus,int status,int mask,int shift) {
        int localStatus = uibcFeatureStatus;
        localStatus = localStatus & ~mask;
        localStatus =localStatus | ((status << shift) & mask);
        return localStatus;
    }

    public void setmHRatio(float hRatio) {
        mHRatio = hRatio;
    }

    public void setmWRatio(float wRatio) {
        mWRatio = wRatio;
    }

    public int unsignedIntFromByte(byte b) {
        // For example, (byte) 0xF0 gives 240 instead of -16.
        int unsignedValue = b & 0xFF;
        return unsignedValue;
    }

    public int unsignedIntFromShort(short s) {
        int unsignedValue = s & 0xFFFF;
        return unsignedValue;
    }
}
