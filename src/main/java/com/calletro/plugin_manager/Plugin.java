package com.calletro.plugin_manager;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of the plugin configurations JSON, read by Gson under these field names. Configuration
 * values are kept as strings.
 */
public class Plugin {
    public String name;
    public String identifier;
    public Type type;
    /** Class created by name when the configuration is loaded; a plugin without one has no instance. */
    public String className;
    /**
     * Has no initializer, so Gson leaves it null when the entry has no configuration object.
     */
    public Map<String, String> configuration;
    /**
     * Gson runs the no-arg constructor, so an absent field keeps this empty map.
     */
    public Map<String, String> defaultLocalization = new HashMap<>();
    public boolean isRNPlugin;
    public String reactBundleUrl;
    public List<String> reactPackages = new ArrayList<>();

    public enum Type {
        @SerializedName("general") GENERAL,
        @SerializedName("analytics") ANALYTICS,
        @SerializedName("push") PUSH,
        @SerializedName("error_monitoring") ERROR_MONITORING;

        /** Matches the type name ignoring case; null when none matches. */
        public static Type fromStr(String type) {
            // Compares with the constant's name, so "Error_Monitoring" gives ERROR_MONITORING; a
            // null argument matches nothing.
            for (Type t : values()) {
                if (t.name().equalsIgnoreCase(type)) return t;
            }
            return null;
        }
    }
}
