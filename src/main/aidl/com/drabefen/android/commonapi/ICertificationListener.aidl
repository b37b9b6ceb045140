package com.drabefen.android.commonapi;

// Level-1 certification callback; the caller's own status changed.
oneway interface ICertificationListener {
    void onCertificationStatusChanged();
}
