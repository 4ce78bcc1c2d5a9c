/*
 * Checks `PushManager` against one configured push plugin: adding and removing tags, listing them
 * back, finding the provider, and keeping the push-enabled flag in storage. `LocalStorage` is set
 * up first because the enabled flag is read from and written to it.
 */
package com.calletro.plugin_manager

import android.app.Application
import com.calletro.plugin_manager.push_plugin.PushManager
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI
import com.calletro.storage.LocalStorage
import com.calletro.storage.SharedPreferencesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushManagerTest {
    @Test
    fun tagsGoToThePushPluginsAndTheEnabledFlagIsKept() {
        val context = RuntimeEnvironment.getApplication()
        // Storage must be ready before push providers are set up or the enabled flag is read.
        LocalStorage.init(SharedPreferencesRepository(context))
        PluginManager.getInstance().setRemotePluginConfiguration(
            """[{"identifier": "push", "type": "push", "className": "stubs.plugins.InMemoryPushProvider"}]""")
        // A listener that ignores both outcomes, because the test checks the tag list afterwards
        // instead.
        val none = object : PushTagRegistrationI {
            override fun pushRregistrationTagComplete(type: PushPluginsType?, success: Boolean) {}
            override fun pushUnregistrationTagComplete(type: PushPluginsType?, success: Boolean) {}
        }
        // "news" and "sport" are added and then "news" is removed, so the listing must hold only
        // "sport". The listing is read right away, which relies on the callback running before
        // `getPluginTagList` returns.
        PushManager.addTagToPlugins(context, PushPluginsType.FIREBASE, listOf("news", "sport"), none)
        PushManager.removeTagToPlugins(context, PushPluginsType.FIREBASE, listOf("news"), none)
        var listed: List<String>? = null
        PushManager.getPluginTagList(context, PushPluginsType.FIREBASE) { _, tags -> listed = tags }
        assertEquals(listOf("sport"), listed)
        // Looking up the provider by the type name returns the very instance the plugin manager
        // created for "push".
        assertSame(PluginManager.getInstance().getInitiatedPlugin("push").instance, PushManager.getProvider("FIREBASE"))

        PushManager.initPushProviders(context)
        assertEquals(true, PushManager.getPushEnabled())
        PushManager.setPushEnabled(context, false)
        // Storage is set up again over a new repository, so reading false shows the flag was
        // persisted rather than only held in memory.
        LocalStorage.init(SharedPreferencesRepository(context))
        assertEquals(false, PushManager.getPushEnabled())
    }
}
