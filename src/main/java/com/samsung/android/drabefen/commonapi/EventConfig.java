/*
 * Holds one input and locale description as public fields with plain getters and setters and no
 * validation, so values may be written directly and nothing checks ranges. Int fields start at 0,
 * ituKeySupport at false and the four String fields at null until set.
 */
package com.samsung.android.drabefen.commonapi;

public class EventConfig {

    public int deviceKeySupport;

    public int funcKeySupport;

    /**
     * The only boolean among the support fields; the others are ints.
     */
    public boolean ituKeySupport;

    /**
     * The getters return the String fields as stored, so a field that was never set reads as null.
     */
    public String keyboardCountry;

    public String keyboardLanguage;

    public int knobSupport;

    public int mmKeySupport;

    public int pressureMask;

    public int touchSupport;

    /**
     * Its accessors are named getUICountry and setUICountry with an upper-case UI, as are
     * uiLanguage's, unlike the other accessors.
     */
    public String uiCountry;

    public String uiLanguage;

    public int getDeviceKeySupport() {
        return deviceKeySupport;
    }

    public int getFuncKeySupport() {
        return funcKeySupport;
    }

    public boolean getItuKeySupport() {
        return ituKeySupport;
    }

    public String getKeyboardCountry() {
        return keyboardCountry;
    }

    public String getKeyboardLanguage() {
        return keyboardLanguage;
    }

    public int getKnobSupport() {
        return knobSupport;
    }

    public int getMmKeySupport() {
        return mmKeySupport;
    }

    public int getPressureMask() {
        return pressureMask;
    }

    public int getTouchSupport() {
        return touchSupport;
    }

    public String getUICountry() {
        return uiCountry;
    }

    public String getUILanguage() {
        return uiLanguage;
    }

    public void setDeviceKeySupport(int deviceKeySupport) {
        this.deviceKeySupport = deviceKeySupport;
    }

    public void setFuncKeySupport(int funcKeySupport) {
        this.funcKeySupport = funcKeySupport;
    }

    public void setItuKeySupport(boolean ituKeySupport) {
        this.ituKeySupport = ituKeySupport;
    }

    public void setKeyboardCountry(String keyboardCountry) {
        this.keyboardCountry = keyboardCountry;
    }

    public void setKeyboardLanguage(String keyboardLanguage) {
        this.keyboardLanguage = keyboardLanguage;
    }

    public void setKnobSupport(int knobSupport) {
        this.knobSupport = knobSupport;
    }

    public void setMmKeySupport(int mmKeySupport) {
        this.mmKeySupport = mmKeySupport;
    }

    public void setPressureMask(int pressureMask) {
        this.pressureMask = pressureMask;
    }

    public void setTouchSupport(int touchSupport) {
        this.touchSupport = touchSupport;
    }

    public void setUICountry(String uiCountry) {
        this.uiCountry = uiCountry;
    }

    public void setUILanguage(String uiLanguage) {
        this.uiLanguage = uiLanguage;
    }

}
