/*
 * Read-only set of inputs for loading a React Native view: the host activity, bundle URL, module
 * name, extra props text, the load and React instance listeners, and whether to load a local
 * bundle. Values are collected in the nested builder, which requires only the activity. build()
 * copies them once through the private constructor. Fields that were never set stay null or false.
 */
package com.calletro.plugin_manager.reactnative;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;

public class ReactNativePluginProps {


    private String bundleURL;
    private String moduleName;
    private ReactNativeBasePlugin.ReactViewLoaderListener listener;
    private String extraProps;
    private ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener;
    /**
     * Stays false unless the builder sets it. It is read through shouldLoadLocalBundle() rather
     * than a get-prefixed getter.
     */
    private boolean shouldLoadLocalBundle;

    public boolean shouldLoadLocalBundle() {
        return shouldLoadLocalBundle;
    }

    private final Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public String getBundleURL() {
        return bundleURL;
    }

    public String getExtraProps() {
        return extraProps;
    }

    public ReactNativeBasePlugin.ReactViewLoaderListener getListener() {
        return listener;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ReactInstanceManager.ReactInstanceEventListener getReactInstanceEventListener() {
        return reactInstanceEventListener;
    }

    /**
     * The constructor is private, so build() is the only way to get an instance. Values are copied
     * field by field, so changing the builder afterwards does not alter an instance already built.
     */
    private ReactNativePluginProps(ReactNativePluginPropsBuilder builder) {
        activity = builder.activity;
        bundleURL = builder.bundleURL;
        moduleName = builder.moduleName;
        listener = builder.listener;
        extraProps = builder.extraProps;
        reactInstanceEventListener = builder.reactInstanceEventListener;
        shouldLoadLocalBundle = builder.shouldLoadLocalBundle;
    }


    /**
     * Each setter returns the builder so calls can be chained. Each build() call gives a new
     * object holding the builder's current values.
     */
    public static class ReactNativePluginPropsBuilder {
        private String bundleURL;
        private String moduleName;
        private ReactNativeBasePlugin.ReactViewLoaderListener listener;
        private String extraProps;
        private ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener;
        private boolean shouldLoadLocalBundle;

        private final Activity activity;

        /**
         * The activity is fixed when the builder is created. Every other field is optional.
         */
        public ReactNativePluginPropsBuilder(Activity activity) {
            this.activity = activity;
        }

        public ReactNativePluginProps build() {
            return new ReactNativePluginProps(this);
        }

        public ReactNativePluginPropsBuilder setBundleURL(String bundleURL) {
            this.bundleURL = bundleURL;
            return this;
        }

        public ReactNativePluginPropsBuilder setExtraProps(String extraProps) {
            this.extraProps = extraProps;
            return this;
        }

        public ReactNativePluginPropsBuilder setListener(ReactNativeBasePlugin.ReactViewLoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public ReactNativePluginPropsBuilder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public ReactNativePluginPropsBuilder setReactInstanceEventListener(ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener) {
            this.reactInstanceEventListener = reactInstanceEventListener;
            return this;
        }

        public ReactNativePluginPropsBuilder setShouldLoadLocalBundle(boolean shouldLoadLocalBundle) {
            this.shouldLoadLocalBundle = shouldLoadLocalBundle;
            return this;
        }
    }

}
