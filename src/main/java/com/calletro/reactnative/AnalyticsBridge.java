/*
 * Exposes analytics logging to JavaScript as the native module AnalyticsBridge. Each method turns
 * the JS parameter map into a map of strings, logs it at debug level and passes it to
 * AnalyticsAgentUtil as a plain event, the start of a timed event, or the end of one.
 */
package com.calletro.reactnative;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.APLogger;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsBridge extends ReactContextBaseJavaModule {

    public static final String ANALYTICS_BRIDGE = "AnalyticsBridge";

    public AnalyticsBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Every value is turned into a string with toString, and a null value becomes an empty string.
     * JS numbers arrive as doubles, so {count: 3} gives "count" mapped to "3.0". Nested maps and
     * arrays become their Java string form.
     */
    private static Map<String, String> convertToMap(ReadableMap readableMap) {
        HashMap<String, Object> hashMap = readableMap.toHashMap();
        Map<String, String> map = new HashMap<>();

        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue() != null ? entry.getValue().toString() : "";
            map.put(key, val);
        }

        return map;
    }

    @Override
    public String getName() {
        return ANALYTICS_BRIDGE;
    }

    @ReactMethod
    public void postEvent(String eventName, ReadableMap reactMap) {
        Map<String, String> parametersMap = convertToMap(reactMap);

        // The logger gets a read-only view, so it cannot change the map that is then passed to the
        // agent.
        APLogger.getLogger().debug(ANALYTICS_BRIDGE, "Event: " + eventName, Collections.unmodifiableMap(parametersMap));
        AnalyticsAgentUtil.logEvent(eventName, parametersMap);
    }

    @ReactMethod
    public void postTimedEvent(String eventName, ReadableMap reactMap) {
        // Same conversion and logging as postEvent, but the map goes to logTimedEvent.
        // endTimedEvent below goes to endTimedEvent.
        Map<String, String> parametersMap = convertToMap(reactMap);

        APLogger.getLogger().debug(ANALYTICS_BRIDGE, "Timed event start: " + eventName, Collections.unmodifiableMap(parametersMap));
        AnalyticsAgentUtil.logTimedEvent(eventName, parametersMap);
    }

    @ReactMethod
    public void endTimedEvent(String eventName, ReadableMap reactMap) {
        Map<String, String> parametersMap = convertToMap(reactMap);

        APLogger.getLogger().debug(ANALYTICS_BRIDGE, "Timed event end: " + eventName, Collections.unmodifiableMap(parametersMap));
        AnalyticsAgentUtil.endTimedEvent(eventName, parametersMap);
    }
}
