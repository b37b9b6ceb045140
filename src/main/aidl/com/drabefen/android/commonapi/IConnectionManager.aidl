package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 connection state (ConnectionManager).
interface IConnectionManager {
    Bundle getAudioConnections();
    int getRemoteDisplayConnections();
    boolean isDrabeFenSessionEstablished();
    oneway void unregister();
}
