package com.calletro.ui.loaders

import com.calletro.ui.activities.MainActivity
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Handles the configuration and setup of preloading tasks for MainActivity.
 * Preloading tasks are configured via [PreloadStateManager] with steps mapped to their corresponding operations.
 */
object MainActivityPreloadSequence {

    /**
     * Configures the preloading process for the given [MainActivity] instance.
     *
     * This method sets up various steps, such as playing an intro video, executing hooks,
     * data loading, applying consent hooks, and preparing and showing the UI. It uses the provided
     * [scheduler] or defaults to the main thread scheduler, and returns a [PreloadStateManager]
     * that runs each step once the steps it depends on are done.
     *
     * @param activity The [MainActivity] for which the preload sequence is configured.
     * @param scheduler An optional scheduler to execute preloading tasks, defaulting to the main thread scheduler.
     * @return A [PreloadStateManager] instance ready to process the preloading steps.
     */
    @JvmStatic
    fun configure(
        activity: MainActivity,
        scheduler: Scheduler = AndroidSchedulers.mainThread()
    ): PreloadStateManager {
        val manager = PreloadStateManager(scheduler)

        // Define and add steps
        val playVideoIntroStep = PreloadStateManager.PreloadStep.VIDEO_INTRO
        // Has no dependencies, so the intro can play while the startup hooks and data loading
        // proceed.
        manager.addStep(playVideoIntroStep, activity.playVideoIntroIfPresent())

        val startupHookStep = PreloadStateManager.PreloadStep.STARTUP_HOOK
        manager.addStep(startupHookStep, activity.executeHooks(false))

        val loadDataStep = PreloadStateManager.PreloadStep.LOAD_DATA
        // Data loading waits for the startup hook, so hooks can act before the layout resources
        // are fetched.
        manager.addStep(loadDataStep, AppDataLoader.initialize(activity.applicationContext), startupHookStep)

        val applicationReadyHookStep = PreloadStateManager.PreloadStep.APPLICATION_READY_HOOK
        manager.addStep(applicationReadyHookStep, activity.executeHooks(forApplicationReady = true), loadDataStep)

        val consentHookStep = PreloadStateManager.PreloadStep.CONSENT_HOOK
        // Consent hooks wait for both the intro video and the application-ready hook, so they
        // never run over the intro.
        manager.addStep(consentHookStep, activity.executeConsentHooks(), playVideoIntroStep, applicationReadyHookStep)

        val uiReadyStep = PreloadStateManager.PreloadStep.UI_READY
        // The UI layer can be built in parallel with the intro and consent hooks once the
        // application-ready hook has finished.
        manager.addStep(uiReadyStep, activity.initializeUILayer(), applicationReadyHookStep)

        val showUIStep = PreloadStateManager.PreloadStep.RUNNING
        // Final step; the UI is shown only after consent is applied and the UI layer is ready.
        manager.addStep(showUIStep, activity.showUI(), consentHookStep, uiReadyStep)

        return manager
    }
}
