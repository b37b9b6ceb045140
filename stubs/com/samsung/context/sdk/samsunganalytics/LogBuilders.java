/*
 * Stand-in for the Samsung analytics SDK's log builders
 * (com.samsung.context.sdk.samsunganalytics.LogBuilders): an event log as a map of fields.
 */
package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.Map;

public class LogBuilders {

    public static class EventBuilder {

        private final Map<String, String> mLog = new HashMap<>();

        public EventBuilder setEventName(String name) {
            mLog.put("en", name);
            return this;
        }

        public EventBuilder setDimension(Map<String, String> dimension) {
            mLog.put("cd", String.valueOf(dimension));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mLog);
        }
    }
}
