package com.calletro.reactnative

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the orientation bridge, through which the JavaScript side sets the allowed orientations.
 */
class APReactNativeOrientationBridgePackage : ReactPackage {

    /**
     * Called once per React application context; the bridge module gets that context. This package
     * has no view managers.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(APReactNativeOrientationBridge(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
