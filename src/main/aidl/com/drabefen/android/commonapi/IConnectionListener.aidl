package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 connection callbacks.
oneway interface IConnectionListener {
    void onAudioConnectionsChanged(in Bundle audioConnections);
    void onDrabeFenSessionChanged(boolean established);
    void onRemoteDisplayConnectionChanged(int remoteDisplayConnection);
}
