/*
 * Loads a React Native view for an activity. load() checks that the activity is still alive, asks
 * BundleRepository asynchronously for a bundle path, and reports start, cancel, errors and the
 * finished view through the listener. When a path arrives, createViewController builds a
 * ReactInstanceManager with the default and extra packages, starts the named module in a new
 * ReactRootView, and ties the manager to the activity's lifecycle. The lifecycleState field links
 * load time and build time: a loader created in BEFORE_RESUME switches to RESUMED when the
 * activity resumes, and that decides whether the new manager is resumed at once.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import kotlin.Unit;

import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.reactnative.utils.BundleRepository;
import com.calletro.reactnative.utils.InitialProperties;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import reactview.ActivityLifecycleCallbacksWrapper;
import reactview.ReactNativeViewControllerImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Main class that will provide a view for the entry module specified via Builder
 *
 */
public class ReactNativeViewLoader {

    /**
     * Collects the settings that the loader copies. The activity is held weakly so a pending load
     * does not keep it alive. lifecycleState starts as RESUMED and has no setter, so it changes
     * only through the public field.
     */
    public static class ReactNativeViewLoaderBuilder {

        public final WeakReference<Activity> activityRef;
        public String bundleURL;
        public LifecycleState lifecycleState = LifecycleState.RESUMED;
        public String moduleName;
        public ReactNativeBasePlugin.ReactViewLoaderListener listener;
        public ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener;
        public List<ReactPackage> extraPackages;
        public String extraProps;
        public boolean loadLocalBundle = false;


        public ReactNativeViewLoaderBuilder(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public ReactNativeViewLoader build() {
            return new ReactNativeViewLoader(this);
        }

        public ReactNativeViewLoaderBuilder setBundleURL(String bundleURL) {
            this.bundleURL = bundleURL;
            return this;
        }

        public ReactNativeViewLoaderBuilder setLoadLocalBundle(boolean loadLocalBundle) {
            this.loadLocalBundle = loadLocalBundle;
            return this;
        }

        public ReactNativeViewLoaderBuilder setExtraPackages(List<ReactPackage> extraPackages) {
            this.extraPackages = extraPackages;
            return this;
        }

        public ReactNativeViewLoaderBuilder setExtraProps(String extraProps) {
            this.extraProps = extraProps;
            return this;
        }

        public ReactNativeViewLoaderBuilder setListener(ReactNativeBasePlugin.ReactViewLoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public ReactNativeViewLoaderBuilder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public ReactNativeViewLoaderBuilder setReactInstanceEventListener(ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener) {
            this.reactInstanceEventListener = reactInstanceEventListener;
            return this;
        }
    }

    /**
     * Filled once from the builder in the constructor, so later assignments to builder fields do
     * not reach this loader.
     */
    public final WeakReference<Activity> activityRef;
    public String bundleURL;
    /**
     * Read by load() and by createViewController. registerResumeCallback may change it from
     * BEFORE_RESUME to RESUMED between those two calls.
     */
    public LifecycleState lifecycleState;
    public String moduleName;
    public ReactNativeBasePlugin.ReactViewLoaderListener listener;
    public List<ReactPackage> extraPackages;
    public String extraProps;
    public boolean loadLocalBundle;
    public ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener;

    public ReactNativeViewLoader(ReactNativeViewLoaderBuilder builder) {
        this.activityRef = builder.activityRef;
        this.bundleURL = builder.bundleURL;
        this.lifecycleState = builder.lifecycleState;
        this.moduleName = builder.moduleName;
        this.listener = builder.listener;
        this.extraPackages = builder.extraPackages;
        this.extraProps = builder.extraProps;
        this.loadLocalBundle = builder.loadLocalBundle;
        this.reactInstanceEventListener = builder.reactInstanceEventListener;
    }

    /**
     * Only informs the listener. The bundle request that is already running is not stopped, so a
     * later finish can still arrive and the listener has to ignore it.
     */
    public void cancel() {
        if (listener != null) {
            listener.onLoadCanceled();
        }
    }

    /**
     * Creates the default list of packages used for creation ReactRootView
     * <p>
     * Includes:
     * - MainReactPackage
     * - AppDataProviderPackage
     * - APReactNativeBridgePackage
     * - APReactNativeOrientationBridgePackage
     *
     * @return list of React packages to be added
     */
    public final List<ReactPackage> createDefaultPackages() {
        final List<ReactPackage> packages = new ArrayList<>(4);

        packages.add(new MainReactPackage());
        packages.add(new AppDataProviderPackage());
        packages.add(new APReactNativeBridgePackage());
        packages.add(new APReactNativeOrientationBridgePackage());

        return packages;
    }

    /**
     * The defaults come first and extraPackages are added after them. For example, two configured
     * packages give a list of six, and a null extraPackages leaves just the four defaults.
     */
    public final List<ReactPackage> getPackages() {
        List<ReactPackage> packages = createDefaultPackages();

        if (packages == null) {
            packages = new ArrayList<>();
        }

        if (extraPackages != null) {
            packages.addAll(extraPackages);
        }

        return packages;
    }

    /**
     * The path is resolved asynchronously. The success callback receives the path and the failure
     * callback receives an exception, and both are routed back into this loader.
     */
    public final void requestBundlePath(Activity activity) {
        BundleRepository repository = new BundleRepository(activity.getApplicationContext());

        repository.getExistingReactNativeBundlePathAsync(bundleURL, bundlePath -> onBundlePathReady(activity, bundlePath), this::onBundleError);
    }

    /**
     * A null path ends the load silently, with neither onLoadFinished nor onError sent. It returns
     * null to satisfy the Kotlin Unit return type that the callback expects.
     */
    private Unit onBundlePathReady(Activity activity, String bundlePath) {
        if (bundlePath != null) {
            notifyLoadFinished(activity, bundlePath);
        }

        return null;
    }

    /**
     * The listener receives the exception's localized message after a fixed prefix, wrapped in a
     * new Exception by notifyError.
     */
    private Unit onBundleError(Exception exception) {
        notifyError("React manager failed to complete " + exception.getLocalizedMessage());
        return null;
    }

    /**
     * Builds the React instance for one bundle and returns a controller that pairs the manager
     * with its root view.
     */
    public final ReactNativeViewController createViewController(Activity activity, String path) {
        ReactRootView rootView = new ReactRootView(activity);

        ReactInstanceManagerBuilder builder =
                ReactInstanceManager.builder()
                        .setApplication(activity.getApplication())
                        .setCurrentActivity(activity)
                        .setInitialLifecycleState(lifecycleState);

        List<ReactPackage> packages = getPackages();

        for (ReactPackage reactPackage : packages) {
            builder.addPackage(reactPackage);
        }

        // In local mode the path argument is ignored: the bundle comes from the app assets with
        // developer support turned on. Otherwise the file at path is loaded.
        if(loadLocalBundle) {
            builder
                    .setUseDeveloperSupport(true)
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index.android");
        } else {
            builder.setJSBundleFile(path);
        }

        ReactInstanceManager reactInstanceManager = builder.build();

        // Registered before the application is started below, so it is in place when the instance
        // begins creating its context.
        if (reactInstanceEventListener != null) {
            reactInstanceManager.addReactInstanceEventListener(reactInstanceEventListener);
        }

        // Initial props are built from the activity and the extraProps string, then handed to the
        // module as it starts.
        Bundle initialProperties = InitialProperties.getBundle(activity, extraProps);

        rootView.startReactApplication(
                reactInstanceManager,
                moduleName,
                initialProperties);

        // Lifecycle callbacks report only future events, so an already resumed activity gets
        // onHostResume here. In BEFORE_RESUME the manager waits for the next resume, which
        // registerManagerLifecycle forwards.
        if (lifecycleState == LifecycleState.RESUMED) {
            reactInstanceManager.onHostResume(activity, null);
        }

        registerManagerLifecycle(activity, reactInstanceManager);

        return new ReactNativeViewControllerImpl(reactInstanceManager, rootView);
    }

    // Forwards the activity's resume, pause and destroy events to the React instance manager
    public final void registerManagerLifecycle(Activity activity, final ReactInstanceManager manager) {
        // A weak reference keeps the registered callback from holding the manager alive. Once the
        // manager is collected, the events are skipped.
        final WeakReference<ReactInstanceManager> managerRef = new WeakReference<>(manager);

        Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ReactInstanceManager manager = managerRef.get();

                if (manager != null) {
                    manager.onHostResume(activity, null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ReactInstanceManager manager = managerRef.get();

                if (manager != null) {
                    manager.onHostPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ReactInstanceManager manager = managerRef.get();

                if (manager != null) {
                    manager.onHostDestroy(activity);
                }

                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        };

        // The wrapper passes on only this activity's events and unregisters itself once it is
        // destroyed; the inner callback's own unregister call finds nothing registered.
        ActivityLifecycleCallbacksWrapper wrapper = new ActivityLifecycleCallbacksWrapper(activity, callback);

        activity.getApplication().registerActivityLifecycleCallbacks(wrapper);
    }

    /**
     * The view controller is built only when a listener exists. Without one, the bundle path is
     * dropped.
     */
    public final void notifyLoadFinished(Activity activity, String filePath) {
        if (listener != null) {
            listener.onLoadFinished(createViewController(activity, filePath));
        }
    }

    // Switches the loader to the resumed state once the activity resumes
    public final void registerResumeCallback(Activity activity) {
        // A weak reference keeps the pending callback from holding the loader alive.
        final WeakReference<ReactNativeViewLoader> loaderRef = new WeakReference<>(this);

        Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                ReactNativeViewLoader loader = loaderRef.get();

                if (loader != null) {
                    // Changed on the first resume, so a controller built after it calls
                    // onHostResume itself. A controller built before that resume gets the call
                    // through registerManagerLifecycle instead.
                    loader.lifecycleState = LifecycleState.RESUMED;
                }

                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };

        ActivityLifecycleCallbacksWrapper wrapper = new ActivityLifecycleCallbacksWrapper(activity, callback);

        activity.getApplication().registerActivityLifecycleCallbacks(wrapper);
    }

    /**
     * Errors are dropped when no listener is set.
     */
    public final void notifyError(String failMessage) {
        if (listener != null) {
            Exception exception = new Exception(failMessage);

            listener.onError(exception);
        }
    }

    public void load() {
        // A missing or collected activity is reported through notifyError and stops the load
        // before any request is made.
        Activity activity = activityRef != null ? activityRef.get() : null;

        if (activity == null) {
            notifyError("Activity must be set");
            return;
        }

        // Registered before the request so the state change is already in place when the
        // asynchronous path callback builds the view.
        if (lifecycleState == LifecycleState.BEFORE_RESUME) {
            registerResumeCallback(activity);
        }

        requestBundlePath(activity);

        if(listener != null)
            listener.onLoadStart();
    }
}
