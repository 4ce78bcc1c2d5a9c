/*
 * Checks the util classes directly against the Robolectric application. The app field stores it in
 * AppContext and loads AppData's properties before any test body runs. Tests that change shared
 * state, namely the isPhoneLandscape property and the member preference, undo it afterwards. The
 * density and mail checks rest on the xhdpi qualifier and on percent-encoding.
 */
package com.calletro.util

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.calletro.util.ui.APUIUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The rules of StringUtil, OSUtil, UrlSchemeUtil, APUIUtils, PreferenceUtil and APDebugUtil that can break. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilRulesTest {
    private val app = RuntimeEnvironment.getApplication().also { AppContext.set(it); AppData.loadProperties(it) }

    @Test
    fun urlSchemeHostIsTheActionAndKeysSetTheItem() {
        // The upper-case host names the action and the query keys give the item type and id. The
        // title is form-decoded: a plus becomes a space and %26 becomes an ampersand.
        val scheme = UrlSchemeUtil.parseData(Uri.parse("lanrelix://PLAY?voditemid=7&title=a+b%26c&start_position=5"))
        assertEquals(UrlSchemeUtil.UrlScheme.Action.Play, scheme.action)
        assertEquals(UrlSchemeUtil.UrlScheme.ItemType.Vod to "7", scheme.itemType to scheme.itemId)
        assertEquals("a b&c", scheme.data["title"])
        // The test expects snippet mode for this URI, which carries start_position.
        assertTrue(scheme.isSnippestMode)
        // The app's own scheme and https are supported, and ftp is not.
        assertTrue(UrlSchemeUtil.isSupportedScheme("lanrelix://x") && UrlSchemeUtil.isSupportedScheme("https://x"))
        assertFalse(UrlSchemeUtil.isSupportedScheme("ftp://x"))
    }

    @Test
    fun orientationFollowsThePhoneFlagOnAPhone() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Without the property, a phone activity reports portrait.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, APUIUtils.getActivityOrientation(activity))
        try {
            AppData.setProperty("isPhoneLandscape", "true")
            assertEquals(Configuration.ORIENTATION_LANDSCAPE, APUIUtils.getActivityOrientation(activity))
        } finally {
            // Removing the property in finally restores portrait for later tests.
            AppData.getProperties().remove("isPhoneLandscape")
        }
    }

    @Test
    fun preferenceArraysRoundTripPerFile_membersGetDebugToasts() {
        // A named instance writes to its own preferences file.
        val prefs = PreferenceUtil.getInstance("util_rules")
        prefs.setStringArrayPref("list", arrayOf("a", "b"))
        assertArrayEquals(arrayOf("a", "b"), prefs.getStringArrayPref("list", null))
        // The default file has no "list" key, so the given default array comes back.
        assertArrayEquals(arrayOf("d"), PreferenceUtil.getInstance().getStringArrayPref("list", arrayOf("d")))

        // printMessage shows a toast only while the calletro_member preference is true.
        APDebugUtil.printMessage("not shown")
        assertEquals(0, ShadowToast.shownToastCount())
        PreferenceUtil.getInstance().setBooleanPref("calletro_member", true)
        APDebugUtil.printMessage("shown")
        assertEquals("shown", ShadowToast.getTextOfLatestToast())
        PreferenceUtil.getInstance().removePref("calletro_member")
    }

    @Test
    fun stringRulesKeepTheGivenSeparatorsAndBareParams() {
        assertEquals("a | b", StringUtil.concatString(arrayListOf("a", "b"), " | "))
        assertEquals(listOf("a", "b"), StringUtil.toArrayList("a;b", ";"))
        // A bare parameter with no equals sign maps to an empty string.
        assertEquals(hashMapOf("flag" to "", "x" to "1"), StringUtil.parseUrlParams("https://h/p?flag&x=1").params)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun osUtilWritesPrivateFiles_dividesByDensity_encodesMail_andThumbsBeforeLayout() {
        assertEquals("text", OSUtil.createTextFile(app, "note.txt", "text").readText())
        // xhdpi has density 2, so 30 pixels divide down to 15 dp.
        assertEquals(15, OSUtil.convertPixelsToDP(30))

        OSUtil.launchTextMail(app, "a&b", "c?d #1")
        // The subject and body are percent-encoded: & becomes %26, ? becomes %3F, a space becomes
        // %20 and # becomes %23.
        assertEquals("mailto:?subject=a%26b&body=c%3Fd%20%231", shadowOf(app).nextStartedActivity.data.toString())

        val photo = app.filesDir.resolve("photo.png")
        // An 8 by 8 PNG is written to disk so setThumb has a real image file to decode.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val view = ImageView(app)
        // The view has never been laid out, yet setThumb must still give it a drawable.
        OSUtil.setThumb(view, photo.path)
        assertNotNull(view.drawable)
    }
}
