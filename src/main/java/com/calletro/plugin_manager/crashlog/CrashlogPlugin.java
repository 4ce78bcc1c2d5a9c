package com.calletro.plugin_manager.crashlog;

import android.app.Application;

import java.util.Map;

/**
 * An ERROR_MONITORING plugin: given its configuration, then activated for the application.
 */
public interface CrashlogPlugin {
    /**
     * Receives the plugin's string configuration, before activate is called.
     */
    void init(Map<String, String> configuration);

    void activate(Application application);
}
