package com.calletro.reactnative

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers AppDataProvider, through which the JavaScript side reads properties, styles and colors.
 */
class AppDataProviderPackage : ReactPackage {

    /**
     * Called once per React application context, and the provider gets that context. No view
     * managers are added.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(AppDataProvider(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
