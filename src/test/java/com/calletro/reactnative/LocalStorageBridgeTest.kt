/*
 * Checks the host's local-storage bridge: plain and keychain items are set under a namespace or
 * under none, read back, listed and removed. settle gives the resolved value of each call, and
 * unknown keys and namespaces are expected to answer null.
 */
package com.calletro.reactnative

import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.RunningApp
import stubs.RunningApp.settle

/** LocalStorage through the module the host registered: items, keychain items, all items; unknown keys and namespaces answer null. */
@RunWith(RobolectricTestRunner::class)
class LocalStorageBridgeTest {

    @Test
    fun theHostsLocalStorageKeepsItemsAndKeychainItems_andAnswersNullForUnknownOnes() {
        val bridge = RunningApp.module<ReactNativeLocalStorageBridge>(RunningApp.reactContext())
        assertEquals(true, settle { bridge.setItem("a", "1", "ns", it) }.first)
        // A value set with a null namespace is read back with an empty one, so both reach the same
        // default entries.
        settle { bridge.setItem("b", "2", null, it) }
        settle { bridge.setKeychainItem("t", "s3cret", "ns", it) }
        assertEquals("2", settle { bridge.getItem("b", "", it) }.first)
        assertEquals("s3cret", settle { bridge.getKeychainItem("t", "ns", it) }.first)
        // getAllItems includes the .namespace marker key next to the stored items. The keychain
        // item set in the same namespace is not listed.
        assertEquals(mapOf(".namespace" to "ns", "a" to "1"), (settle { bridge.getAllItems("ns", it) }.first as ReadableMap).toHashMap())

        settle { bridge.removeItem("a", "ns", it) }
        settle { bridge.removeKeychainItem("t", "ns", it) }
        assertNull(settle { bridge.getItem("a", "ns", it) }.first)
        assertNull(settle { bridge.getKeychainItem("t", "ns", it) }.first)
        assertNull(settle { bridge.getAllItems("nope", it) }.first)
    }
}
