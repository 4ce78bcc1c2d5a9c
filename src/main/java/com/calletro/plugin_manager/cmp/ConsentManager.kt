/*
 * Finds initiated general-type plugins that implement IUserConsent and reports whether any exist.
 */
package com.calletro.plugin_manager.cmp

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager

class ConsentManager {
    companion object {

        @JvmStatic
        fun getConsentPlugins(): List<IUserConsent> {
            // Instances that are not IUserConsent are filtered out, so an empty list means none
            // qualify.
            return PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.GENERAL)
                .map { plugin -> plugin.instance }
                .filterIsInstance<IUserConsent>()
        }

        @JvmStatic
        fun hasConsentPlugins(): Boolean {
            return getConsentPlugins().isNotEmpty()
        }
    }
}
