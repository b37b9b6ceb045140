package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 certification queries of the calling application (CertificationManager).
interface ICertificationManager {
    Bundle getApplicationCertificationInformation(String entity);
    Bundle getApplicationCertificationStatus();
    String getApplicationCertifyingEntities();
    oneway void unregister();
}
