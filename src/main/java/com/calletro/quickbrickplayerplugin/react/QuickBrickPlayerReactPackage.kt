/*
 * Registers the player view with React Native, exposing no native modules and one
 * QuickBrickDefaultPlayerManager built from the application context.
 */
package com.calletro.quickbrickplayerplugin.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class QuickBrickPlayerReactPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<QuickBrickDefaultPlayerManager> =
        listOf(QuickBrickDefaultPlayerManager(reactContext))
}
