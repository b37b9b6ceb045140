package com.drabefen.android.commonapi;

// Level-2 connection callback.
oneway interface IConnectionListener_2 {
    void onDrabeFenSessionChanged(boolean established);
}
