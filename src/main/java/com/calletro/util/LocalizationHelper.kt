/*
 * Looks up plugin strings by key for the app's current language, using a JSON object of
 * per-language maps from the plugin's configuration. The maps are parsed once at construction.
 * Each get then tries the current language, the first language in the JSON, the plugin's default
 * localization and finally the caller's fallback.
 */
package com.calletro.util

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.google.gson.JsonElement
import com.google.gson.JsonParser

class LocalizationHelper(plugin: Plugin) {

    companion object {
        private const val localizationsKey = "localizations"

        /**
         * Expects a value such as {"en":{"ok":"OK"}}. A missing, null or non-object value gives an
         * empty map. Malformed JSON, or a language value that is not an object of strings, throws
         * from Gson.
         */
        private fun extractLocalizations(plugin: Plugin): Map<String, Map<String, String>> {
            val localizations: JsonElement? = plugin.configuration?.get(localizationsKey)?.let { JsonParser.parseString(it) }

            return if (localizations == null || localizations.isJsonNull || !localizations.isJsonObject) {
                mapOf()
            } else localizations.asJsonObject.let { localizationsJson ->
                localizationsJson.entrySet().associate { (key, element) ->
                    key to element.asJsonObject.entrySet().associate { (k, v) -> k to v.asString }
                }
            }
        }
        
        @JvmStatic
        @Throws(Exception::class)
        fun fromPluginId(pluginID: String): LocalizationHelper {
            val plugin = PluginManager.getInstance().getPlugin(pluginID) 
                ?: throw Exception("Plugin ${pluginID} does not exist")
            
            return LocalizationHelper(plugin)
        }
    }

    private val localizations: Map<String, Map<String, String>> = extractLocalizations(plugin)
    /**
     * Takes the first entry in JSON order, or an empty map when there are no localizations.
     */
    private val firstLocalization: Map<String, String> =
        localizations.entries.firstOrNull()?.value ?: mapOf()
    private val defaultLocalization: Map<String, String> = plugin.defaultLocalization

    /**
     * A language that exists but lacks the key falls through to getDefault, the same as a missing
     * language. For example, with locale "de" and only "en" in the JSON, the "en" value is used.
     */
    operator fun get(key: String, fallback: String): String {
        val language = OSUtil.normalizeLanguageCode(AppData.getLocale().language)

        val localization = localizations[language]
        return localization?.get(key) ?: getDefault(key, fallback)
    }

    private fun getDefault(key: String, default: String): String {
        return firstLocalization[key] ?: defaultLocalization[key] ?: default
    }
}
