/*
 * Robolectric tests that open the X-Ray host activity and drive its Logging, Tools and Storages
 * pages the way a user would. `openHost` prepares the app context, local storage and the plugin,
 * then builds the activity. The first test flips switches and checks the saved settings, the
 * posted notification, the dynamic shortcut and the analytics toast level. The second test writes
 * a storage value, exports it to the clipboard and to a shared file, then imports picked files of
 * three kinds. Both tests call `idle` after UI actions because work posted to the main looper only
 * runs when the looper is idled.
 */
package com.calletro.plugin.xray

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.pm.ShortcutManagerCompat
import app.xray.resources.ResourceIds
import com.calletro.analytics.AnalyticsAgentUtil
import com.calletro.plugin.xray.ui.XRayActivity
import com.calletro.plugin.xray.ui.fragments.StoragesFragment
import com.calletro.storage.LocalStorage
import com.calletro.storage.SharedPreferencesRepository
import com.calletro.util.AppContext
import com.calletro.xray.ui.views.DefaultViewPager
import com.lanrelix.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XRayScreensTest {
    /**
     * The Robolectric application that every step uses as its context and for system services, so
     * the notification, clipboard and shortcut checks read the same process state.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the main looper; without it, listeners and dialog actions that
     * post their work would not have run yet when the assertions read the result.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Order matters: the app context and `LocalStorage` are set up before `XRayPlugin.init`, and
     * the activity is built last, so the host finds an initialised plugin that the tests later
     * read through `getInstance()`.
     */
    private fun openHost(): XRayActivity {
        AppContext.set(app)
        LocalStorage.init(SharedPreferencesRepository(app))
        XRayPlugin.init(app)
        // `setup()` takes the activity through create, start and resume. The extra idle runs
        // anything those steps posted, such as fragment work, before the test looks up views.
        return Robolectric.buildActivity(XRayActivity::class.java).setup().get().also { idle() }
    }

    @Test
    fun hostPagesTheScreensAndSettingsAreSavedAndApplied() {
        val activity = openHost()
        val adapter = activity.findViewById<DefaultViewPager>(R.id.pager).adapter!!
        // Titles are read in adapter order, so reordering the pages breaks this check as well as
        // the page-specific lookups below.
        assertEquals(listOf("Logging", "Tools", "Storages"), (0 until adapter.count).map { adapter.getPageTitle(it) })

        // Logging: the notification and shortcut switches save the settings and open the host.
        activity.findViewById<SwitchCompat>(ResourceIds.switchNotification).performClick()
        // Each switch starts off, because a single click must leave the setting true; clicking the
        // notification switch also posts a notification and clicking the shortcut switch publishes
        // a shortcut.
        activity.findViewById<SwitchCompat>(ResourceIds.switchShortcut).performClick()
        assertEquals(true, XRayPlugin.getInstance()!!.loadSettings().getShowNotification())
        // The notification is looked up by the plugin's fixed ID; its content intent must open
        // `XRayActivity`.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(XRayPlugin.NOTIFICATION_ID)
        assertEquals(XRayActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // `single()` requires exactly one dynamic shortcut, so a duplicate published on a second
        // click would fail here.
        assertEquals(XRayActivity::class.java.name, ShortcutManagerCompat.getDynamicShortcuts(app).single().intent.component!!.className)
        // A second click turns the setting back off, and the notification with that ID must then
        // be gone.
        activity.findViewById<SwitchCompat>(ResourceIds.switchNotification).performClick()
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(XRayPlugin.NOTIFICATION_ID))

        // Tools: timing logging is saved, the toast level reaches the analytics.
        activity.findViewById<SwitchCompat>(ResourceIds.switchTimingLogging).performClick()
        assertEquals(true, XRayPlugin.getInstance()!!.loadSettings().isTimingLoggingEnabled())
        // Spinner position 2 must map to `ToastLevel.detailed`. The selection callback is
        // delivered through the looper, hence the idle before reading the analytics level.
        activity.findViewById<Spinner>(ResourceIds.cbAnalyticsToasts).setSelection(2)
        idle()
        assertEquals(AnalyticsAgentUtil.ToastLevel.detailed, AnalyticsAgentUtil.getInstance().getToastLevel())
    }

    @Test
    fun storagesAreListedExportedAndImportedFromAPickedFile() {
        val activity = openHost()
        // Stores key "k" with value "v" in namespace "ns", so the exported JSON has a known path
        // to check.
        LocalStorage.set("k", "v", "ns")
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.storages_fragment) as StoragesFragment
        // The storages page lists three entries in its container.
        assertEquals(3, activity.findViewById<android.view.ViewGroup>(ResourceIds.cnt_storages).childCount)

        // Export to the clipboard, then to a file offered to other apps.
        fragment.export()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button of the export dialog picks the clipboard; idling lets the copy
        // finish before the clipboard is read.
        idle()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The export shape is storages → local → namespace → key, so "v" is found under
        // storages.local.ns.k.
        assertEquals("v", JSONObject(clip).getJSONObject("storages").getJSONObject("local").getJSONObject("ns").getString("k"))
        fragment.export()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The activity started is a chooser whose `EXTRA_INTENT` holds the real send intent, and
        // that intent carries the file URI as `EXTRA_STREAM`.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared file must hold exactly the clipboard text, so both export paths write the
        // same JSON.
        assertEquals(clip, app.contentResolver.openInputStream(uri)!!.reader().readText())

        // Import: a picked file that is not JSON is reported, one without storages is refused, a good one is written back.
        fun pick(json: String) {
            // Starts the picker for a result first; the fake file is written afterwards and handed
            // back as the picked result.
            fragment.pickImportFile()
            val file = File(app.cacheDir, "pick.json").apply { writeText(json) }
            // The picker request is taken from the activity's started-for-result queue, and its
            // own intent is used in `receiveResult` so the result is matched to that request.
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        pick("not json")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not import the file"))
        // This JSON has "local" at the top level instead of under "storages", so it is refused and
        // namespace "ns2" stays empty.
        pick("""{"local":{"ns2":{"a":"b"}}}""")
        assertNull(LocalStorage.get("a", "ns2"))
        // The same data wrapped in "storages" is accepted, and key "a" in "ns2" is written back as
        // "b".
        pick("""{"storages":{"local":{"ns2":{"a":"b"}}}}""")
        assertEquals("b", LocalStorage.get("a", "ns2"))
    }
}
