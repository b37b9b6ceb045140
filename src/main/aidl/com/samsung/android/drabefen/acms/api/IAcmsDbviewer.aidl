package com.samsung.android.drabefen.acms.api;

// What AcmsService hands out for its IAcmsDbviewer action: the developer id and setting.
interface IAcmsDbviewer {
    String getDevId();
    void setDevId(String devId);
    void setDevUserSetting(boolean setting);
}
