/*
 * Carries one display description as twelve public int fields with matching getters and setters
 * and no checks, so every field starts at 0 and may also be written directly. DisplayManagerImpl
 * copies it into a Bundle whose keys are given per field below.
 */
package com.samsung.android.drabefen.commonapi;

public class DisplayConfig {

    /**
     * Sent as APP_PIXEL_WIDTH.
     */
    public int appHoriRes;

    /**
     * Sent as APP_PIXELS_PER_CLIENT_MM.
     */
    public int appPixels;

    /**
     * Sent as APP_PIXEL_HEIGHT.
     */
    public int appVertRes;

    /**
     * Sent as DISTANCE.
     */
    public int distance;

    /**
     * Sent as MM_HEIGHT, and width below as MM_WIDTH.
     */
    public int height;

    /**
     * Sent as CLIENT_PIXEL_WIDTH, and vertRes below as CLIENT_PIXEL_HEIGHT.
     */
    public int horiRes;

    public int vertRes;

    public int width;

    /**
     * The s-prefixed fields become the SERVER_ keys: sHoriRes as SERVER_PIXEL_WIDTH, sVertRes as
     * SERVER_PIXEL_HEIGHT, sPadCols and sPadRows as SERVER_PAD_COLUMNS and SERVER_PAD_ROWS.
     */
    public int sHoriRes;

    public int sPadCols;

    public int sPadRows;

    public int sVertRes;

    public int getAppHoriRes() {
        return appHoriRes;
    }

    public int getAppPixels() {
        return appPixels;
    }

    public int getAppVertRes() {
        return appVertRes;
    }

    public int getDistance() {
        return distance;
    }

    public int getHeight() {
        return height;
    }

    public int getHoriRes() {
        return horiRes;
    }

    public int getVertRes() {
        return vertRes;
    }

    public int getWidth() {
        return width;
    }

    public int getsHoriRes() {
        return sHoriRes;
    }

    public int getsPadCols() {
        return sPadCols;
    }

    public int getsPadRows() {
        return sPadRows;
    }

    public int getsVertRes() {
        return sVertRes;
    }

    public void setAppHoriRes(int appHoriRes) {
        this.appHoriRes = appHoriRes;
    }

    public void setAppPixels(int appPixels) {
        this.appPixels = appPixels;
    }

    public void setAppVertRes(int appVertRes) {
        this.appVertRes = appVertRes;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHoriRes(int horiRes) {
        this.horiRes = horiRes;
    }

    public void setVertRes(int vertRes) {
        this.vertRes = vertRes;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setsHoriRes(int sHoriRes) {
        this.sHoriRes = sHoriRes;
    }

    public void setsPadCols(int sPadCols) {
        this.sPadCols = sPadCols;
    }

    public void setsPadRows(int sPadRows) {
        this.sPadRows = sPadRows;
    }

    public void setsVertRes(int sVertRes) {
        this.sVertRes = sVertRes;
    }

}
