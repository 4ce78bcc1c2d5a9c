/*
 * Holds the plugins parsed from a JSON array of configurations, grouped by type, together with the
 * object built for each from its class name. It also keeps a set of disabled identifiers. Loading
 * replaces both lists at once, while the disabled set survives reloads. Lookups of initiated
 * plugins filter out disabled identifiers, whereas getPlugin and getPluginsMap see every plugin.
 * All public methods synchronize on the one shared instance.
 */
package com.calletro.plugin_manager;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the plugins of the plugin configurations JSON (an array of Plugin entries), creates each
 * one's class by name, and keeps which of them are disabled.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";
    private static final PluginManager instance = new PluginManager();

    /**
     * Keyed by type in first-seen order; each list keeps the JSON order.
     */
    private Map<Plugin.Type, List<Plugin>> pluginsMap = new LinkedHashMap<>();
    private List<InitiatedPlugin> initiatedPlugins = new ArrayList<>();
    /**
     * Holds identifiers, not plugins, and survives reloads, so a disabled id stays disabled when a
     * plugin with that id is loaded again.
     */
    private final Set<String> disabledIds = new HashSet<>();

    public static PluginManager getInstance() {
        return instance;
    }

    public static class InitiatedPlugin {
        public final Plugin plugin;
        /**
         * Null when the plugin has no class name or its class could not be created.
         */
        public final Object instance;

        public InitiatedPlugin(Plugin plugin, Object instance) {
            this.plugin = plugin;
            this.instance = instance;
        }
    }

    /**
     * Replaces all plugins with those of the JSON. A plugin without a class, or whose class cannot be
     * created (logged), has a null instance. Object and array configuration values are kept as their
     * JSON text.
     */
    public synchronized void setRemotePluginConfiguration(String json) {
        Map<Plugin.Type, List<Plugin>> map = new LinkedHashMap<>();
        List<InitiatedPlugin> initiated = new ArrayList<>();
        // The JSON must be a top-level array; anything else throws before the fields are touched,
        // leaving the current plugins in place.
        for (JsonElement entry : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject configuration = entry.getAsJsonObject().getAsJsonObject("configuration");
            if (configuration != null) {
                for (Map.Entry<String, JsonElement> value : configuration.entrySet()) {
                    // Object and array values become their JSON text, for example {"a":1} becomes
                    // the string "{\"a\":1}", so Gson can read configuration as a string map.
                    if (value.getValue().isJsonObject() || value.getValue().isJsonArray()) value.setValue(new JsonPrimitive(value.getValue().toString()));
                }
            }
            Plugin plugin = new Gson().fromJson(entry, Plugin.class);
            // A missing type, or one Gson cannot match to a constant, falls under GENERAL.
            if (plugin.type == null) plugin.type = Plugin.Type.GENERAL;
            List<Plugin> list = map.get(plugin.type);
            if (list == null) map.put(plugin.type, list = new ArrayList<>());
            list.add(plugin);
            Object instance = null;
            try {
                // Needs a no-argument constructor that can be called; a failure is logged and
                // leaves the instance null while the plugin stays listed.
                if (plugin.className != null) instance = Class.forName(plugin.className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Log.e(TAG, "Failed to create plugin " + plugin.identifier + " of class " + plugin.className, e);
            }
            initiated.add(new InitiatedPlugin(plugin, instance));
        }
        // Both fields are swapped only after every entry parsed, so readers never see a half-built
        // set.
        pluginsMap = map;
        initiatedPlugins = initiated;
    }

    public synchronized Map<Plugin.Type, List<Plugin>> getPluginsMap() {
        // Returns the stored map itself; a later load installs a new map rather than changing this
        // one.
        return pluginsMap;
    }

    public synchronized Plugin getPlugin(String identifier) {
        for (List<Plugin> list : pluginsMap.values()) {
            for (Plugin plugin : list) {
                // When identifiers repeat, the first match in type order wins; a plugin with a
                // null identifier never matches.
                if (plugin.identifier != null && plugin.identifier.equals(identifier)) return plugin;
            }
        }
        return null;
    }

    /** The enabled plugins. */
    public synchronized List<InitiatedPlugin> getAllInitiatedPlugins() {
        // A fresh list on each call, so callers may keep or change it.
        List<InitiatedPlugin> result = new ArrayList<>();
        for (InitiatedPlugin p : initiatedPlugins) {
            if (!disabledIds.contains(p.plugin.identifier)) result.add(p);
        }
        return result;
    }

    public synchronized List<InitiatedPlugin> getInitiatedPlugins(Plugin.Type type) {
        List<InitiatedPlugin> result = new ArrayList<>();
        for (InitiatedPlugin p : getAllInitiatedPlugins()) {
            if (p.plugin.type == type) result.add(p);
        }
        return result;
    }

    public synchronized InitiatedPlugin getInitiatedPlugin(String identifier) {
        for (InitiatedPlugin p : getAllInitiatedPlugins()) {
            if (p.plugin.identifier != null && p.plugin.identifier.equals(identifier)) return p;
        }
        return null;
    }

    /** False when no plugin has this identifier. */
    public synchronized boolean enablePlugin(String identifier) {
        // Unknown identifiers are refused and leave the disabled set unchanged.
        if (getPlugin(identifier) == null) return false;
        disabledIds.remove(identifier);
        return true;
    }

    public synchronized boolean disablePlugin(String identifier) {
        if (getPlugin(identifier) == null) return false;
        disabledIds.add(identifier);
        return true;
    }

    public synchronized boolean isPluginEnabled(String identifier) {
        // True only when a plugin with the id is loaded and not disabled.
        return getPlugin(identifier) != null && !disabledIds.contains(identifier);
    }

    /** False for an unknown type. */
    public synchronized boolean enableAllPlugins(Plugin.Type type) {
        return setAllEnabled(type, true);
    }

    public synchronized boolean disableAllPlugins(Plugin.Type type) {
        return setAllEnabled(type, false);
    }

    private boolean setAllEnabled(Plugin.Type type, boolean enabled) {
        // A null type is the only failure; a type with no plugins still returns true.
        if (type == null) return false;
        List<Plugin> list = pluginsMap.get(type);
        if (list != null) {
            for (Plugin plugin : list) {
                // Works on identifiers, so other plugins sharing an id, even of another type,
                // change with these.
                if (enabled) disabledIds.remove(plugin.identifier);
                else disabledIds.add(plugin.identifier);
            }
        }
        return true;
    }
}
