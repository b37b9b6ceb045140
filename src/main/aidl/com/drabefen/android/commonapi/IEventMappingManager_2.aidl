package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-2 event configuration (EventMappingManager_2).
interface IEventMappingManager_2 {
    Bundle getEventConfiguration();
    oneway void unregister();
}
