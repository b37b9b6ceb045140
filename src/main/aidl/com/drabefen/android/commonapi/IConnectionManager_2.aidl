package com.drabefen.android.commonapi;

// Level-2 connection state (ConnectionManager_2).
interface IConnectionManager_2 {
    boolean isDrabeFenSessionEstablished();
    oneway void unregister();
}
