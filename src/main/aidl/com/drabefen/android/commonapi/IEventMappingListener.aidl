package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 event configuration and mapping callbacks.
oneway interface IEventMappingListener {
    void onEventConfigurationChanged(in Bundle eventConfiguration);
    void onEventMappingChanged(in Bundle eventMapping);
}
