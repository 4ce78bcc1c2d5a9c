/*
 * Holds the Robolectric application in AppContext and checks that the context AppContext.get
 * answers resolves the app's own app_name string resource.
 */
package com.calletro.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.lanrelix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppContextTest {
    @Test
    fun heldContextReadsTheAppsOwnResources() {
        // set has to come before get, because get answers the context held here.
        AppContext.set(RuntimeEnvironment.getApplication())
        assertEquals("Lanrelix", AppContext.get().getString(R.string.app_name))
    }
}
