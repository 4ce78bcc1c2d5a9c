/*
 * Checks StringUtil's text lookup against AppData's localization strings. The test replaces those
 * strings and restores the held map in finally, so state shared with other tests is put back even
 * when an assertion fails.
 */
package com.calletro.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The text lookup: the localization strings, else the key; with none loaded, the app's own string resource. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TextLookupTest {

    @Test
    fun keysResolveToLocalizedTexts_elseToTheKey_elseToTheStringResource() {
        AppContext.set(RuntimeEnvironment.getApplication())
        val held = AppData.getLocalizationStrings()
        try {
            AppData.setLocalizationStrings(hashMapOf("welcome" to "Welcome!"))
            assertEquals("Welcome!", StringUtil.getTextFromKey("welcome"))
            assertEquals("missing_key", StringUtil.getTextFromKey("missing_key"))

            AppData.setLocalizationStrings(null)
            // With no strings loaded, getTextFromKey answers an empty string, not the key. Only
            // the WithFallback variant reads the string resource.
            assertEquals("", StringUtil.getTextFromKey("welcome"))
            assertEquals("Lanrelix", StringUtil.getTextFromKeyWithFallback("app_name"))
        } finally {
            AppData.setLocalizationStrings(held)
        }
    }
}
