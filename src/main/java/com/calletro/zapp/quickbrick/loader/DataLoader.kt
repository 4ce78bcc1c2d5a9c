/*
 * Fetches remote configuration, plugin configuration and localization JSON through LoaderCache and
 * pushes the results into AppData and PluginManager. initialize returns a Completable that is
 * already complete when offline. Otherwise, on subscribe, it launches an IO coroutine that
 * initializes the cache, runs the three loads and the delegate's onStart in parallel, and then
 * persists AppData. A caught Exception is logged, and the emitter still completes, so callers only
 * ever see completion. Loading the remote configuration also records which localization keys are
 * available.
 */
package com.calletro.zapp.quickbrick.loader

import android.content.Context
import com.calletro.loader.LoaderCache
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.APConnectivity
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.calletro.zapp.model.APAppMetaData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.HashMap

object DataLoader {
    private const val TAG = "DataLoader"
    private const val LOCALIZATIONS = "localizations"
    private const val PLUGIN_CONFIGURATIONS = "plugin_configurations"
    private const val REMOTE_CONFIGURATIONS = "remote_configurations"

    private val gson: Gson = GsonBuilder().create()

    @JvmStatic
    fun getPluginsUrl(): String = APAppMetaData.buildUrl(
        PLUGIN_CONFIGURATIONS,
        "$PLUGIN_CONFIGURATIONS.json"
    )

    @JvmStatic
    fun getRemoteConfigurationUrl(): String = APAppMetaData.buildUrl(
        REMOTE_CONFIGURATIONS,
        "$REMOTE_CONFIGURATIONS.json"
    )

    @JvmStatic
    @JvmOverloads
    fun initialize(context: Context, delegate: DataLoader.IDataLoaderDelegate? = null): Completable {

        val hasConnection = APConnectivity.isConnected(context)

        // When offline nothing is fetched and AppData is not persisted.
        if (!hasConnection) {
            return Completable.complete()
        }

        val appContext = context.applicationContext

        // Completable.create defers the work until subscription, and each subscription starts a
        // new load.
        return Completable.create { emitter ->
            startInitialization(appContext, delegate, emitter)
        }
    }

    private fun startInitialization(context: Context, delegate: IDataLoaderDelegate?, emitter: CompletableEmitter) {
        GlobalScope.launch(Dispatchers.IO) {

            try {
                LoaderCache.default.initialize()

                // coroutineScope makes one failing async cancel its siblings and rethrow to the
                // catch below, so a single bad response skips persistence.
                coroutineScope {
                    // load all remote data in parallel, then persist once everything is done
                    awaitAll(
                            async { loadRemoteConfiguration() },
                            async { loadPluginConfigurations() },
                            async { loadLocalizations() },
                            async { delegate?.onStart() }
                    )

                    // Reached only after all four tasks have finished without throwing.
                    AppData.persistAppData(context)
                }
            } catch (ex: Exception) {
                APLogger.error(TAG, "DataLoader initialize error", ex)
            }

            // Called on both the success and the failure path.
            emitter.onComplete()
        }
    }

    private fun loadLocalizations() {
        val locale = AppData.getLocale()

        // When AppData has a locale, the name comes from OSUtil.reverseJavaLocale(), not from that
        // locale value; with no locale the file is en.json.
        val localization = if (locale != null) OSUtil.reverseJavaLocale() else "en"

        val localizationsUrl = APAppMetaData.buildUrl(LOCALIZATIONS, "$localization.json")

        val sourceData = LoaderCache.default.fetch(localizationsUrl, localizationsUrl).value

        // The anonymous TypeToken subclass keeps the generic arguments, so Gson builds a HashMap
        // of String to String.
        val typeToken = object : TypeToken<HashMap<String, String>>() {}.type

        val localizationStrings: HashMap<String, String> = gson.fromJson(sourceData, typeToken)

        AppData.setLocalizationStrings(localizationStrings)
    }

    private fun loadPluginConfigurations() {

        val pluginsUrl = getPluginsUrl()

        val sourceData = LoaderCache.default.fetch(pluginsUrl, pluginsUrl).value

        // The raw JSON string is handed over unparsed.
        PluginManager.getInstance().setRemotePluginConfiguration(sourceData)
    }

    private fun loadRemoteConfiguration(): String {

        val remoteConfigurationUrl = getRemoteConfigurationUrl()

        val source = LoaderCache.default.fetch(remoteConfigurationUrl, remoteConfigurationUrl).value

        val logData = mapOf("url" to remoteConfigurationUrl, "json" to source)

        APLogger.getLogger().debug(TAG, "remote_configurations data loaded", logData)

        // This runs concurrently with loadLocalizations, so there is no ordering between setting
        // the available localizations and setting the strings.
        applyAvailableLocalizations(source)

        return source
    }

    private fun applyAvailableLocalizations(source: String) {
        val json = JSONObject(source)

        // getJSONObject throws if "localizations" is missing or is not an object, and that fails
        // the whole initialization; {"localizations":{"en":{},"fr":{}}} yields the keys en and fr.
        val keys = json.getJSONObject(LOCALIZATIONS).keys()

        val localizations = keys.asSequence().toList()

        AppData.setAvailableLocalizations(localizations)
    }

    /**
     * Both methods have empty defaults, so an implementer overrides only what it needs; here only
     * onStart is called, on an IO thread, alongside the loads.
     */
    interface IDataLoaderDelegate {
        fun onStart() {
        }

        fun onRemoteConfigurationAvailable() {
        }
    }
}
