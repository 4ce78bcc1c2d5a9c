/*
 * Base for plugins that load a React Native view from a set of props, destroy it and show
 * developer options. It also has a helper that builds the remote bundle URL and a listener
 * interface for load progress.
 */
package com.calletro.plugin_manager.reactnative;

import com.calletro.plugin_manager.Plugin;
import com.calletro.util.StringUtil;
import com.calletro.zapp.model.APAppMetaData;

public abstract class ReactNativeBasePlugin {
    private static final String DEFAULT_CALLETRO_BUNDLE_URL = "https://{{host}}/zapp/react-native-bundles/{{bundle_name}}/android/index.android.bundle";
    public Plugin plugin;
    public static final String DEFAULT_CALLETRO_MODULE_NAME = "RNRoot";

    public abstract void loadReactNativeView(ReactNativePluginProps props);

    public abstract void destroyReactView();

    public static String getBundleURL(String bundleName) {
        return StringUtil.isNotEmpty(bundleName) ? DEFAULT_CALLETRO_BUNDLE_URL
                .replace("{{bundle_name}}", bundleName)
                .replace("{{host}}", APAppMetaData.getBaseHost())
                : null;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public abstract void showDevOptions();

    /**
     * Reports the stages of a view load. onLoadFinished hands over the controller for the loaded
     * view.
     */
    public interface ReactViewLoaderListener {

        void onLoadStart();

        void onLoadFinished(ReactNativeViewController reactNativeViewController);

        void onError(Exception ex);

        void onLoadCanceled();
    }


}
