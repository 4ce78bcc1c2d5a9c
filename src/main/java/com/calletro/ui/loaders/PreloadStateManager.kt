package com.calletro.ui.loaders

import com.calletro.util.APLogger
import io.reactivex.Completable
import io.reactivex.Scheduler

/**
 * Runs the preload steps: each step's task starts on [scheduler] once every step it depends on has
 * completed, and runs once however many steps depend on it. A failed step fails the steps that wait
 * on it and the whole sequence.
 */
class PreloadStateManager(private val scheduler: Scheduler) {

    enum class PreloadStep { VIDEO_INTRO, STARTUP_HOOK, LOAD_DATA, APPLICATION_READY_HOOK, CONSENT_HOOK, UI_READY, RUNNING }

    private val steps = LinkedHashMap<PreloadStep, Completable>()

    fun addStep(step: PreloadStep, task: Completable, vararg dependsOn: PreloadStep) {
        // getValue throws for a dependency that hasn't been added yet, so steps must be added
        // after the steps they depend on. cache() runs the task once, even though each dependent
        // and start() subscribe to it.
        steps[step] = Completable.merge(dependsOn.map { steps.getValue(it) })
            .andThen(task.subscribeOn(scheduler))
            .doOnComplete { APLogger.info(TAG, "Preload step $step completed") }
            .doOnError { APLogger.error(TAG, "Preload step $step failed", it) }
            .cache()
    }

    /** Completes when every step has completed; fails with the first step's error. */
    fun start(): Completable = Completable.merge(steps.values)

    companion object {
        private const val TAG = "PreloadStateManager"
    }
}
