/*
 * Finds a React Native plugin among all initiated plugins, either by name or by identifier, and
 * attaches the plugin descriptor to the instance it returns. Both lookups fall back to the plugin
 * named "ReactNativeDefault" when the key is empty. Both return null when nothing matches.
 */
package com.calletro.plugin_manager.reactnative;

import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.StringUtil;

import java.util.List;

public class ReactNativePluginManager {

    public static final String TAG = "com.calletro.plugin_manager.reactnative.ReactNativePluginManager";


    public static ReactNativeBasePlugin getReactNativeDefaultPlugin() {
        return getReactNativePlugin("ReactNativeDefault");
    }

    /**
     * The name match ignores case, and only instances of ReactNativeBasePlugin count. The loop
     * does not stop at a match, so the last match wins, and setPlugin runs on every matching
     * instance, not just the one returned.
     */
    public static ReactNativeBasePlugin getReactNativePlugin(String pluginName) {

        ReactNativeBasePlugin rnPlugin = null;

        if (StringUtil.isNotEmpty(pluginName)) {
            List<PluginManager.InitiatedPlugin> initiatedPlugins = PluginManager.getInstance().getAllInitiatedPlugins();
            for (PluginManager.InitiatedPlugin initiatedPlugin : initiatedPlugins) {
                if (initiatedPlugin.plugin.name.equalsIgnoreCase(pluginName) && initiatedPlugin.instance instanceof ReactNativeBasePlugin) {
                    rnPlugin = (ReactNativeBasePlugin) initiatedPlugin.instance;
                    rnPlugin.setPlugin(initiatedPlugin.plugin);
                }
            }
        } else {
            // Falls back to the default lookup, which calls back here with the non-empty
            // "ReactNativeDefault", so the recursion stops after one step.
            return getReactNativeDefaultPlugin();
        }

        return rnPlugin;
    }

    public static ReactNativeBasePlugin getReactNativePluginById(String pluginIdentifier) {

        ReactNativeBasePlugin rnPlugin = null;

        if (StringUtil.isNotEmpty(pluginIdentifier)) {
            List<PluginManager.InitiatedPlugin> initiatedPlugins = PluginManager.getInstance().getAllInitiatedPlugins();
            for (PluginManager.InitiatedPlugin initiatedPlugin : initiatedPlugins) {
                // equalsIgnoreCase is called on the argument, so a plugin whose identifier is null
                // just fails to match.
                if (pluginIdentifier.equalsIgnoreCase(initiatedPlugin.plugin.identifier) && initiatedPlugin.instance instanceof ReactNativeBasePlugin) {
                    rnPlugin = (ReactNativeBasePlugin) initiatedPlugin.instance;
                    rnPlugin.setPlugin(initiatedPlugin.plugin);
                }
            }
        } else {
            return getReactNativeDefaultPlugin();
        }

        return rnPlugin;
    }


}
