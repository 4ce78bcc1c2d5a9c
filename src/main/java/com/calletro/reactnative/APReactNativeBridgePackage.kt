package com.calletro.reactnative

import com.calletro.ui.quickbrick.components.ChildrenFocusDeactivatorManager
import com.calletro.ui.quickbrick.modules.ReactNativeAppLoaderBridge
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the native modules the JavaScript side reaches through the bridge. Each module is
 * created once per React context and shares that context; its one native view hides its children from focus.
 */
class APReactNativeBridgePackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(
                ReactNativePluginBridge(reactContext),
                ReactNativePushBridge(reactContext),
                ReactNativeSessionStorageBridge(reactContext),
                ReactNativeLocalStorageBridge(reactContext),
                ReactNativePluginManagerBridge(reactContext),
                ReactNativeOfflineAssetsBridge(reactContext),
                ReactNativeEventBusBridge(reactContext),
                AnalyticsBridge(reactContext),
                ReactNativeAppLoaderBridge(reactContext)
        )
    }


    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(ChildrenFocusDeactivatorManager(reactContext))
    }
}
