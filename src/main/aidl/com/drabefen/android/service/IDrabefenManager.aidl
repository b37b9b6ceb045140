package com.drabefen.android.service;

import android.os.Bundle;
import com.drabefen.android.service.IDrabefenListener;
import com.drabefen.android.service.ILauncherEventListener;

// What Settings binds with com.samsung.android.DRABEFEN_SERVICE (DrabeFenManager).
interface IDrabefenManager {
    List<String> getAllAppList();
    Bundle getApplicationElements(String packageName);
    List<String> getCertifiedAppList();
    void notifySetupWizardFinished();
    void performRevocation();
    void performRevocationCheck(String packageName);
    boolean readTerminalVersion();
    void writeTerminalVersion(boolean ncmReady);
    void registerListener(IDrabefenListener listener);
    void unRegisterListener(IDrabefenListener listener);
    void registerLauncherEventListener(ILauncherEventListener listener);
    void unregisterLauncherEventListener(ILauncherEventListener listener);
    void setDevMode(boolean devMode);
    void switchToCarUI();
}
