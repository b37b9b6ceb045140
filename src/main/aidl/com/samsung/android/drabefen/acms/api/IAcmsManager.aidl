package com.samsung.android.drabefen.acms.api;

import com.samsung.android.drabefen.acms.api.IAcmsListener;

// What AcmsService hands out for its IAcmsManager action: revocation checks, their listeners and
// the developer mode.
interface IAcmsManager {
    void performRevocation();
    void performRevocationCheck(String packageName);
    void registerListener(IAcmsListener listener);
    void unRegisterListener(IAcmsListener listener);
    void setDevMode(boolean mode);
}
