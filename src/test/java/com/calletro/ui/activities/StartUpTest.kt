/*
 * Covers app start-up and the step scheduler behind it. The first test starts the app through
 * RunningApp and reads the PreloadStateManager log to recover the order the steps ran in. It then
 * checks the React root view, the loaded texts, the JS bundle in the files directory and the
 * crashlog plugin. RecordingCrashlog is the plugin class the configuration names, so its calls
 * list shows what start-up handed it. The second test drives PreloadStateManager alone on a
 * trampoline scheduler, and the third points the metadata host away from the CDN and checks that
 * the data load still completes.
 */
package com.calletro.ui.activities

import android.app.Application
import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.crashlog.CrashlogPlugin
import com.calletro.ui.loaders.PreloadStateManager
import com.calletro.ui.loaders.PreloadStateManager.PreloadStep.*
import com.calletro.util.AppData
import com.calletro.util.StringUtil
import com.calletro.zapp.model.APAppMetaData
import com.calletro.zapp.quickbrick.loader.DataLoader
import com.facebook.react.ReactRootView
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import stubs.RunningApp
import java.io.File
import java.util.concurrent.TimeUnit

/** The error-monitoring plug-in the stub CDN's plugin configuration names: records what the start gives it. */
class RecordingCrashlog : CrashlogPlugin {
    /**
     * In call order: the configuration map from init, then the application from activate.
     */
    val calls = mutableListOf<Any>()
    override fun init(configuration: Map<String, String>) { calls += configuration }
    override fun activate(application: Application) { calls += application }
}

/** The app starts from its manifest, loads its data from the CDN and ends showing the React root view. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    @Test
    fun startRunsEachStepAfterItsDependenciesAndShowsTheRootView_aSecondStartReusesBundleAndCache() {
        val activity = RunningApp.start()
        // The step name is the first word after "step " in each log message.
        val steps = ShadowLog.getLogsForTag("PreloadStateManager").map { it.msg.substringAfter("step ").substringBefore(" ") }
        // Every step listed in the enum appears in the log.
        assertEquals(PreloadStateManager.PreloadStep.values().map { it.name }.toSet(), steps.toSet())
        // indexOf finds a name's first appearance, so each check compares the first runs of the
        // two steps.
        fun before(a: PreloadStateManager.PreloadStep, b: PreloadStateManager.PreloadStep) =
            assertTrue("$a before $b", steps.indexOf(a.name) < steps.indexOf(b.name))
        before(STARTUP_HOOK, LOAD_DATA); before(LOAD_DATA, APPLICATION_READY_HOOK); before(VIDEO_INTRO, CONSENT_HOOK)
        before(APPLICATION_READY_HOOK, UI_READY); before(CONSENT_HOOK, RUNNING); before(UI_READY, RUNNING)

        // The view controller's view is the React root, mounted as the first child of the content
        // view.
        val root = activity.viewController!!.view as ReactRootView
        assertEquals("RNRoot", root.jsModuleName)
        assertSame(root, activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals("Lanrelix", StringUtil.getTextFromKey("app_title"))
        assertEquals(listOf("en"), AppData.getAvailableLocalizations())
        // The downloaded JS bundle is stored in filesDir under a name ending in
        // index.android.bundle.js, and exactly one such file exists.
        val bundles = activity.filesDir.listFiles { f: File -> f.name.endsWith("index.android.bundle.js") }!!
        assertEquals(1, bundles.size)
        val crashlog = PluginManager.getInstance().getInitiatedPlugin("crashlog").instance as RecordingCrashlog
        // init received the configuration map before activate received the application.
        assertEquals(listOf(mapOf("dsn" to "in-memory"), activity.application), crashlog.calls)

        // A second start must reuse the bundle rather than rewrite it, so its modification time
        // stays the same.
        val modified = bundles[0].lastModified()
        assertTrue(RunningApp.start().viewController!!.view is ReactRootView)
        assertEquals(modified, bundles[0].lastModified())
    }

    @Test
    fun aStepWaitsForItsDependencies_runsOnce_andAFailureFailsWhatWaitsOnIt() {
        val ran = mutableListOf<String>()
        fun task(name: String) = Completable.fromAction { ran += name }
        // The trampoline scheduler runs each step on the calling thread, which makes the order
        // recorded in ran deterministic.
        val manager = PreloadStateManager(Schedulers.trampoline())
        manager.addStep(STARTUP_HOOK, task("hook"))
        manager.addStep(LOAD_DATA, task("data"), STARTUP_HOOK)
        manager.addStep(UI_READY, task("ui"), LOAD_DATA)
        // RUNNING waits on two steps and runs only after both have completed.
        manager.addStep(RUNNING, task("run"), LOAD_DATA, UI_READY)
        // start answers the error as a Maybe, which is empty (null here) when every step succeeds.
        assertNull(manager.start().blockingGet())
        assertEquals(listOf("hook", "data", "ui", "run"), ran)

        val failing = PreloadStateManager(Schedulers.trampoline())
        // LOAD_DATA fails, so RUNNING, which waits on it, never runs, and start answers the
        // failure.
        failing.addStep(LOAD_DATA, Completable.error(IllegalStateException("CDN down")))
        failing.addStep(RUNNING, task("never"), LOAD_DATA)
        assertEquals("CDN down", failing.start().blockingGet()?.message)
        // ran still holds only the four entries from the first manager.
        assertEquals(4, ran.size)
    }

    @Test
    fun withTheCdnDownTheDataLoadStillCompletesAndKeepsWhatItHad() {
        APAppMetaData.setHost("127.0.0.2")
        val before = AppData.getLocalizationStrings()
        // blockingAwait answers true if the load completes within 20 seconds and false on timeout.
        assertTrue(DataLoader.initialize(RuntimeEnvironment.getApplication()).blockingAwait(20, TimeUnit.SECONDS))
        assertEquals(before, AppData.getLocalizationStrings())
    }
}
