package com.drabefen.android.service;

// What Settings binds with com.samsung.android.drabefen.Dbviewer (DrabeFenDbViewerMngr).
interface IDrabeFenDbviewer {
    void setDevId(String devId);
    String getDevId();
    void setDevUserSetting(boolean userSetting);
}
