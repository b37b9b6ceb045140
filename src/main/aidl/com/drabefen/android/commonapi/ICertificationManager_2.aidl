package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-2 certification queries of the caller or any application (CertificationManager_2).
interface ICertificationManager_2 {
    Bundle getAnyApplicationCertificationInformation(String packageName, String entity);
    Bundle getAnyApplicationCertificationStatus(String packageName);
    String getAnyApplicationCertifyingEntities(String packageName);
    Bundle getApplicationCertificationInformation(String entity);
    Bundle getApplicationCertificationStatus();
    String getApplicationCertifyingEntities();
    List<String> getCertifiedApplicationsIdentifierList();
    oneway void unregister();
}
