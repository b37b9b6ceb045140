package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 event configuration and mappings (EventMappingManager).
interface IEventMappingManager {
    Bundle getEventConfiguration();
    List<Bundle> getEventMappings();
    oneway void unregister();
}
