/*
 * Start-up activity. onCreate shows the preloader and starts the preload sequence, which is built
 * around this activity. Each public step returns a Completable that ends on a callback: the intro
 * video ends, consent finishes, or the React view loads. initializeUILayer stores the view
 * controller that showUI later puts on screen, so showUI may only run after that step has
 * completed. onDestroy disposes the sequence and destroys the React view.
 */
package com.calletro.ui.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import callback.ConsentCallback
import com.calletro.plugin_manager.cmp.ConsentManager
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin
import com.calletro.plugin_manager.reactnative.ReactNativePluginManager
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps
import com.calletro.plugin_manager.reactnative.ReactNativeViewController
import com.calletro.ui.interfaces.HostActivityBase
import com.calletro.ui.loaders.MainActivityPreloadSequence
import com.calletro.ui.utils.ConsentHookExecutor
import com.calletro.util.APDebugUtil
import com.calletro.util.APLogger
import com.calletro.util.ErrorMonitoringUtil
import com.calletro.util.OSUtil
import com.calletro.util.ui.ApplicationPreloader
import com.calletro.util.ui.PreloaderListener
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.disposables.Disposable

/**
 * The launcher: shows the preloader, runs the preload sequence and ends showing the React root view.
 */
class MainActivity : HostActivityBase(), PreloaderListener {

    /**
     * Created in onCreate, and the intro step relies on it already existing.
     */
    lateinit var preloader: ApplicationPreloader
    /**
     * Stays null until the React view has finished loading.
     */
    var viewController: ReactNativeViewController? = null
    /**
     * Kept while the intro plays, so that onIntroVideoFinished can complete the intro step.
     */
    private var introEmitter: CompletableEmitter? = null
    /**
     * The running sequence, kept so onDestroy can stop it.
     */
    private var preload: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preloader is the first content view. showUI later replaces it with the React root
        // view.
        preloader = ApplicationPreloader(this, null)
        // This registration is how onIntroVideoFinished reaches this activity.
        preloader.setListener(this)
        setContentView(preloader)
        // The sequence's result is only logged. A failed step does not close the activity.
        preload = MainActivityPreloadSequence.configure(this).start()
            .subscribe({ APLogger.info(TAG, "Preload sequence completed") },
                { APLogger.error(TAG, "Preload sequence failed", it) })
    }

    override fun onDestroy() {
        // Disposing stops steps that are still pending before the view controller is destroyed.
        preload?.dispose()
        viewController?.destroyView()
        super.onDestroy()
    }

    /** Plays the raw resource "intro" when the app has one; the step completes when it ends or fails. */
    fun playVideoIntroIfPresent(): Completable = Completable.create { emitter ->
        val uri = OSUtil.createRawUri(INTRO_VIDEO)
        // The app has no raw intro resource, so the step completes straight away.
        if (uri == null) {
            emitter.onComplete()
        } else {
            // Stored before showIntro so that the finish callback can find it.
            introEmitter = emitter
            preloader.showIntro(uri, this)
        }
    }

    /**
     * No hook plug-in type exists in this app, so both hook steps complete at once. The application-ready step
     * comes after LOAD_DATA: the error-monitoring plug-ins of the loaded plugin configuration are set up there.
     */
    fun executeHooks(forApplicationReady: Boolean): Completable = Completable.fromAction {
        if (forApplicationReady) ErrorMonitoringUtil.initPlugins(application)
        APLogger.debug(TAG, "Hooks executed, application ready: $forApplicationReady")
    }

    /**
     * The step ends only through the callback. If neither callback is ever called, the step never
     * completes.
     */
    fun executeConsentHooks(): Completable = Completable.create { emitter ->
        ConsentHookExecutor(this, ConsentManager.getConsentPlugins(), object : ConsentCallback {
            override fun onComplete() = emitter.onComplete()
            override fun onError(e: Throwable) = emitter.onError(e)
        })
    }

    fun initializeUILayer(): Completable = Completable.create { emitter ->
        val plugin = ReactNativePluginManager.getReactNativeDefaultPlugin()
        // Without a default React Native plug-in, the step fails instead of waiting.
        if (plugin == null) {
            emitter.onError(IllegalStateException("No React Native plugin is configured"))
            return@create
        }
        // The bundle URL comes from the plug-in's configuration, and the debug settings decide
        // whether a local bundle is loaded.
        val props = ReactNativePluginProps.ReactNativePluginPropsBuilder(this)
            .setBundleURL(plugin.plugin.reactBundleUrl)
            .setModuleName(ReactNativeBasePlugin.DEFAULT_CALLETRO_MODULE_NAME)
            .setShouldLoadLocalBundle(APDebugUtil.shouldLoadReactNativeLocalBundle())
            .setListener(object : ReactNativeBasePlugin.ReactViewLoaderListener {
                override fun onLoadStart() {}
                // The controller is stored before the step completes, so that showUI finds it.
                override fun onLoadFinished(reactNativeViewController: ReactNativeViewController) {
                    viewController = reactNativeViewController
                    emitter.onComplete()
                }
                override fun onError(ex: Exception) = emitter.onError(ex)
                // A canceled load counts as a failure, so the step cannot hang on it.
                override fun onLoadCanceled() = emitter.onError(IllegalStateException("React Native load canceled"))
            })
            .build()
        // This call only starts loading. The step completes later, through the listener.
        plugin.loadReactNativeView(props)
    }

    fun showUI(): Completable = Completable.fromAction {
        // Throws if initializeUILayer has not completed.
        setContentView(viewController!!.view)
    }

    override fun setAppOrientation(orientation: Int) {
        // Takes any ActivityInfo screen orientation constant.
        requestedOrientation = orientation
    }

    override fun releaseOrientation() {
        // Unspecified gives the choice of orientation back to the system.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onPreloaderStart() {}

    override fun onPreloaderFinish() {}

    override fun onIntroVideoFinished() {
        // The emitter is null when no intro was started, and then nothing happens.
        introEmitter?.onComplete()
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Name of the raw resource that the intro step looks up.
         */
        const val INTRO_VIDEO = "intro"
    }
}
