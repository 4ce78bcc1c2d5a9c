/*
 * Tests LocalStorage, SessionStorage and the storage console commands directly on a plain
 * Robolectric Application, without the running app. LocalStorage.init takes the repositories, and
 * calling it again with fresh repository objects over the same shared preferences shows that
 * values persist. Storage events and console commands are delivered on the main looper, so idle
 * runs it before any result is checked.
 */
package com.calletro.storage

import android.app.Application
import android.os.Looper
import com.calletro.debugging.ConsoleCommands
import com.calletro.eventbus.CallbackRegistry
import com.calletro.session.SessionStorage
import com.calletro.storage.api.events.KeyChanged
import com.calletro.storage.api.events.KeyRemoved
import com.calletro.storage.api.events.NamespaceRemoved
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import events.Event
import hashing.HashUtils
import events.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StorageTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper's queued tasks, which event delivery and command handling need to
     * finish before results are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun localValuesSurviveANewRepositoryAndSessionKeepsItsOwn() {
        LocalStorage.init(SharedPreferencesRepository(app))
        LocalStorage.set(mapOf("a" to "1", "b" to "2"), "ns")
        // Re-initializing with a new repository over the same preferences must still find the
        // values written before.
        LocalStorage.init(SharedPreferencesRepository(app))
        assertEquals("1", LocalStorage.get("a", "ns"))
        assertEquals("2", LocalStorage.getNamespace("ns")!!["b"])

        // SessionStorage is used here with no init call, and getAll answers the namespace as a
        // JSON string.
        SessionStorage.set("s", "x", "ns")
        assertEquals("x", SessionStorage.get("s", "ns"))
        assertEquals("{\"s\":\"x\"}", SessionStorage.getAll("ns"))
        SessionStorage.remove("s", "ns")
        assertNull(SessionStorage.get("s", "ns"))
    }

    @Test
    fun secureValuesSurviveANewRepositoryAndAreNotPlainInTheirFile() {
        // The second repository takes the secure values, which getSecure reads back after the
        // re-init.
        LocalStorage.init(SharedPreferencesRepository(app), SecureSharedPreferencesRepository(app))
        LocalStorage.setSecure("token", "s3cret", "ns")
        LocalStorage.init(SharedPreferencesRepository(app), SecureSharedPreferencesRepository(app))
        assertEquals("s3cret", LocalStorage.getSecure("token", "ns"))
        // A secure value is not visible through the plain get.
        assertNull(LocalStorage.get("token", "ns"))
        // The secure file is named secure_ plus the MD5 of the namespace. Its dump must have real
        // content yet contain neither the key nor the value as plain text.
        val file = app.getSharedPreferences("secure_" + HashUtils.md5("ns"), 0).all.toString()
        assertTrue(file.length > 100 && "token" !in file && "s3cret" !in file)
    }

    @Test
    fun storageChangesArePublishedToSubscribersOfTheirSource() {
        // "old" was made by an earlier process and is read before it is written in this one
        app.getSharedPreferences(HashUtils.md5("old"), 0).edit().putString(".namespace", "old").commit()
        LocalStorage.init(SharedPreferencesRepository(app))
        // Reading the namespace loads it from its file before any write in this process, and the
        // set on it below must still publish KeyChanged.
        LocalStorage.getNamespace("old")
        val got = mutableListOf<Any?>()
        val receiver = object : CallbackRegistry.ICallbackReceiver<Any> {
            override fun receive(event: Event<Any>) { got.add(event.data) }
        }
        for (type in listOf("KeyChanged", "KeyRemoved", "NamespaceRemoved")) {
            // Every type is subscribed under source StorageEvents/local, so the SessionStorage
            // change, missing from the expected list, is not received.
            EventBus.callbackRegistry.subscribeCallback(type, receiver, Any::class.java, "StorageEvents/local")
        }
        LocalStorage.set("k", "v", "old")
        LocalStorage.set("k", "v", "ev")
        SessionStorage.set("k", "v", "ev")
        LocalStorage.remove("k", "ev")
        LocalStorage.removeNamespace("ev")
        idle()
        // Events arrive in the order of the calls. Removing the last key publishes KeyRemoved, and
        // dropping the namespace adds NamespaceRemoved.
        assertEquals(listOf(KeyChanged("k", "old", "local", "v"), KeyChanged("k", "ev", "local", "v"), KeyRemoved("k", "ev", "local"), NamespaceRemoved("ev", "local")), got)
    }

    @Test
    fun consoleListsOpensAndRunsStorageCommands() {
        LocalStorage.init(SharedPreferencesRepository(app))
        AppContext.set(app)
        // Reading registry initializes ConsoleCommands, so its handlers exist before any command
        // is published.
        ConsoleCommands.registry
        var listed: Map<String, Any>? = null
        // The info override captures the args map, which is where storage.local.list puts the
        // namespaces and their entries.
        APLogger.setLogger(object : APLogger.LogcatLogger() {
            override fun info(tag: String, message: String, args: Map<String, Any>?) { listed = args }
        })
        for (command in listOf("cmdlist", "storage.local.set k v ns", "storage.local.get k ns", "storage.local.list",
                "storage.local.delete k ns", "storage.local.get k ns", "nope", "storage.local.get", "open https://localhost/page", "open")) {
            // Each command line is the event's data, with source console and type console.command.
            // idle lets the handler run before the next command is published.
            EventBus.getDefault().publish(Event(command, "console", "console.command"))
            idle()
        }
        val logs = ShadowLog.getLogs().map { it.msg }
        assertTrue(logs.any { it.startsWith("Registered commands:") && "cmdlist" in it && "storage.secure.list" in it })
        // Only these three output lines start this way: get before delete, the delete, and then
        // get after delete answering null.
        assertEquals(listOf("k ns: v", "deleted k ns", "k ns: null"), logs.filter { it.startsWith("k ns") || it.startsWith("deleted") })
        assertEquals(mapOf(".namespace" to "ns", "k" to "v"), listed!!["ns"])
        assertTrue("Command handler is not registered for nope" in logs)
        assertTrue("Missing arguments for get. Format is key [namespace]" in logs)
        // open starts an activity whose data is the given URL.
        assertEquals("https://localhost/page", shadowOf(app).nextStartedActivity.dataString)
        assertTrue("Missing argument for open url" in logs)
    }
}
