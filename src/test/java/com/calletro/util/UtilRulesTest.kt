package com.calletro.util

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.net.Uri
import com.calletro.util.ui.APUIUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J25: the rules of UrlSchemeUtil, APUIUtils, PreferenceUtil and APDebugUtil that can break. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilRulesTest {
    private val app = RuntimeEnvironment.getApplication().also { AppContext.set(it); AppData.loadProperties(it) }

    @Test
    fun urlSchemeHostIsTheActionAndKeysSetTheItem() {
        val scheme = UrlSchemeUtil.parseData(Uri.parse("lanrelix://PLAY?voditemid=7&title=a+b%26c&start_position=5"))
        assertEquals(UrlSchemeUtil.UrlScheme.Action.Play, scheme.action)
        assertEquals(UrlSchemeUtil.UrlScheme.ItemType.Vod to "7", scheme.itemType to scheme.itemId)
        assertEquals("a b&c", scheme.data["title"])
        assertTrue(scheme.isSnippestMode)
        assertTrue(UrlSchemeUtil.isSupportedScheme("lanrelix://x") && UrlSchemeUtil.isSupportedScheme("https://x"))
        assertFalse(UrlSchemeUtil.isSupportedScheme("ftp://x"))
    }

    @Test
    fun orientationFollowsThePhoneFlagOnAPhone() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        assertEquals(Configuration.ORIENTATION_PORTRAIT, APUIUtils.getActivityOrientation(activity))
        try {
            AppData.setProperty("isPhoneLandscape", "true")
            assertEquals(Configuration.ORIENTATION_LANDSCAPE, APUIUtils.getActivityOrientation(activity))
        } finally {
            AppData.getProperties().remove("isPhoneLandscape")
        }
    }

    @Test
    fun preferenceArraysRoundTripPerFile_membersGetDebugToasts() {
        val prefs = PreferenceUtil.getInstance("util_rules")
        prefs.setStringArrayPref("list", arrayOf("a", "b"))
        assertArrayEquals(arrayOf("a", "b"), prefs.getStringArrayPref("list", null))
        assertArrayEquals(arrayOf("d"), PreferenceUtil.getInstance().getStringArrayPref("list", arrayOf("d")))

        APDebugUtil.printMessage("not shown")
        assertEquals(0, ShadowToast.shownToastCount())
        PreferenceUtil.getInstance().setBooleanPref("calletro_member", true)
        APDebugUtil.printMessage("shown")
        assertEquals("shown", ShadowToast.getTextOfLatestToast())
        PreferenceUtil.getInstance().removePref("calletro_member")
    }
}
