package com.samsung.android.drabefen.acms.provider;

/**
 * This is helper class to contain the most recent time at which the last DrabeFen Connection was
 * established
 */
public class MlConnectedTimeEntry {
    /* Variable to hold the mirror link connected time */
    public long mConnectedTime;

    /**
     * @return mConnectedTime
     */
    public long getConnectedTime() {
        return mConnectedTime;
    }

    /**
     * Set the corresponding value to variable
     *
     * @param mlConnectedTime the mirror link connected time
     */
    public void setConnectedTime(long mlConnectedTime) {
        mConnectedTime = mlConnectedTime;
    }
}
