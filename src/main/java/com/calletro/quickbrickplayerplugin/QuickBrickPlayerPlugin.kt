package com.calletro.quickbrickplayerplugin

import com.calletro.plugin_manager.PluginManager

/**
 * The player plug-in, created by the plug-in manager from the class name in the plugin configuration.
 */
class QuickBrickPlayerPlugin {
    /**
     * Searches only enabled plugins, so a disabled player plugin yields null; the first match
     * wins.
     */
    companion object {
        /** The configuration of the plugin whose class this is, or null when none is configured. */
        @JvmStatic
        fun getConfiguration(): Map<String, String>? = PluginManager.getInstance().allInitiatedPlugins
            .firstOrNull { it.instance is QuickBrickPlayerPlugin }?.plugin?.configuration
    }
}
