package com.calletro.ui.loaders

import android.content.Context
import com.calletro.loader.LoaderCache
import com.calletro.storage.LocalStorage
import com.calletro.ui.loaders.utility.CellStylesJsonUrl
import com.calletro.ui.loaders.utility.JsonResourceUrlBuilder
import com.calletro.ui.loaders.utility.LayoutJsonUrl
import com.calletro.ui.loaders.utility.PipesEndpointJsonUrl
import com.calletro.ui.loaders.utility.StylesJsonUrl
import com.calletro.util.APLogger
import com.calletro.zapp.quickbrick.loader.DataLoader
import io.reactivex.Completable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

//load the layout, styles, cell styles and pipes endpoint json resources on start
object AppDataLoader {

    private const val TAG = "AppDataLoader"

    @JvmStatic
    fun initialize(
        context: Context
    ) : Completable {

        // Returns the task that drives this delegate; the preload sequence waits on it as the
        // load-data step.
        return DataLoader.initialize(context, LayoutLoader())
    }

    /**
     * Delegate whose onStart preloads the default layout, styles, cell styles and pipes endpoint
     * into the shared loader cache.
     */
    class LayoutLoader: DataLoader.IDataLoaderDelegate {

        //Default layout Cell style json loader
        private fun loadCellStylesJson() {
            val cellStylesUrl = JsonResourceUrlBuilder().getUrl(CellStylesJsonUrl())
            // The URL serves as both the source and the cache key, so each resource is cached
            // under its own address.
            LoaderCache.default.fetch(cellStylesUrl, cellStylesUrl)
        }

        private suspend fun loadLayoutDefault() {

            try {
                //Store the default layout id, then fetch all layout resources and wait for them
                LocalStorage.set("default_layout_id", JsonResourceUrlBuilder().defaultLayoutId)

                // coroutineScope waits for every child and, if one fetch throws, cancels the rest
                // and rethrows into the catch below, so a single failure is logged and never
                // propagates out of onStart.
                coroutineScope {
                    awaitAll(
                        async { loadLayoutJson() },
                        async { loadStylesJson() },
                        async { loadCellStylesJson() },
                        async { loadPipesEndpointJson() }
                    )
                }
            } catch (e: Exception) {
                APLogger.error(TAG, "AppDataLoader fetch error", e)
            }
        }

        //Default layout json loader
        private fun loadLayoutJson() {
            val layoutUrl = JsonResourceUrlBuilder().getUrl(LayoutJsonUrl())
            LoaderCache.default.fetch(layoutUrl, layoutUrl)
        }

        //for caching the pipes api endpoint
        private fun loadPipesEndpointJson() {
            val pipesEndpointUrl = JsonResourceUrlBuilder().getUrl(PipesEndpointJsonUrl())
            LoaderCache.default.fetch(pipesEndpointUrl, pipesEndpointUrl)
        }

        //Default layout styles json loader
        private fun loadStylesJson() {
            val stylesUrl = JsonResourceUrlBuilder().getUrl(StylesJsonUrl())
            LoaderCache.default.fetch(stylesUrl, stylesUrl)
        }

        override fun onStart() {
            //we load the layout jsons synchronously, blocking until they are fetched
            runBlocking {
                // Runs on the caller's thread and blocks it until all four fetches finish or one
                // throws, so onStart returns only once every resource has been attempted.
                loadLayoutDefault()
            }
        }

        override fun onRemoteConfigurationAvailable() {
            super.onRemoteConfigurationAvailable()
        }
    }
}
