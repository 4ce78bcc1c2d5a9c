/*
 * Loads a React Native view through ReactNativeViewLoader and keeps the resulting controller so
 * developer options can be shown. Each loadReactNativeView first tears down the previous load. It
 * then builds a loader from the packages named in the plugin configuration and the props'
 * settings, and wraps the caller's listener. The wrapper forwards each event, records the finished
 * controller on the adapter, and drops a finish that arrives after its load was canceled.
 */
package com.calletro.reactnative.plugins;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.reactnative.ReactNativeViewLoader;
import com.calletro.reactnative.utils.PackagesExtractor;
import com.facebook.react.ReactPackage;

import java.util.List;

public class APReactNativeAdapter extends ReactNativeBasePlugin {
    public final String TAG = getClass().getSimpleName();

    /**
     * The current load and its finished controller. destroyReactView clears both, and
     * viewController is set only by the listener wrapper.
     */
    public ReactNativeViewLoader viewLoader;
    public ReactNativeViewController viewController;

    @Override
    public void destroyReactView() {
        // Cancelling notifies the listener, whose wrapper then ignores the old load's finish.
        if(viewLoader != null) {
            viewLoader.cancel();
            viewLoader = null;
        }
        viewController = null;
    }

    /**
     * Turns the configured package names into ReactPackage instances, which the loader adds after
     * its defaults.
     */
    public List<ReactPackage> getPackagesFromPluginConfiguration() {
        Plugin plugin = getPlugin();
        PackagesExtractor extractor = new PackagesExtractor();

        return extractor.getReactPackagesForNames(plugin.reactPackages);
    }

    @Override
    public void loadReactNativeView(ReactNativePluginProps reactNativePluginProps) {
        // Cancels any load still running, so its late finish cannot replace the controller of this
        // one.
        destroyReactView();

        List<ReactPackage> packages = getPackagesFromPluginConfiguration();

        // A new wrapper for each load gives each load its own canceled flag.
        ViewLoaderListenerWrapper listenerWrapper = new ViewLoaderListenerWrapper(reactNativePluginProps.getListener());

        viewLoader = new ReactNativeViewLoader.ReactNativeViewLoaderBuilder(reactNativePluginProps.getActivity())
                .setBundleURL(reactNativePluginProps.getBundleURL())
                .setListener(listenerWrapper)
                .setModuleName(reactNativePluginProps.getModuleName())
                .setExtraPackages(packages)
                .setExtraProps(reactNativePluginProps.getExtraProps())
                .setReactInstanceEventListener(reactNativePluginProps.getReactInstanceEventListener())
                .setLoadLocalBundle(reactNativePluginProps.shouldLoadLocalBundle())
                .build();
        viewLoader.load();
    }

    @Override
    public void showDevOptions() {
        // Does nothing until a load has finished, or after destroyReactView.
        if(viewController != null) {
            viewController.showDevOptions();
        }
    }

    public class ViewLoaderListenerWrapper implements ReactViewLoaderListener {
        public ReactViewLoaderListener delegate;
        private boolean canceled;

        public ViewLoaderListenerWrapper(ReactViewLoaderListener listener) {
            this.delegate = listener;
        }

        @Override
        public void onError(Exception exception) {
            if(delegate != null) {
                delegate.onError(exception);
            }
        }

        @Override
        public void onLoadCanceled() {
            canceled = true;
            if(delegate != null) {
                delegate.onLoadCanceled();
            }
        }

        @Override
        public void onLoadFinished(ReactNativeViewController viewController) {
            // The flag is set by onLoadCanceled. Once canceled, the finished controller is neither
            // stored nor passed to the delegate.
            if (canceled) return;
            APReactNativeAdapter.this.viewController = viewController;

            if(delegate != null) {
                delegate.onLoadFinished(viewController);
            }
        }

        @Override
        public void onLoadStart() {
            if(delegate != null) {
                delegate.onLoadStart();
            }
        }
    }
}
