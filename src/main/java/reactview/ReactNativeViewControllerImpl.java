/*
 * Exposes a running React Native screen through the ReactNativeViewController interface: getView
 * returns the root view, showDevOptions opens the instance manager's developer dialog, and
 * destroyView tears both down.
 */
package reactview;

import android.view.View;

import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * Handle to a started React root view and the instance manager that runs it.
 */
public class ReactNativeViewControllerImpl implements ReactNativeViewController {

    private final ReactInstanceManager reactInstanceManager;
    private final ReactRootView rootView;

    public ReactNativeViewControllerImpl(ReactInstanceManager reactInstanceManager, ReactRootView rootView) {
        this.reactInstanceManager = reactInstanceManager;
        this.rootView = rootView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void showDevOptions() {
        reactInstanceManager.showDevOptionsDialog();
    }

    @Override
    public void destroyView() {
        // The React application is unmounted from the root view before the instance manager is
        // destroyed. Nothing is recreated afterwards, so this controller has no live view after
        // the call.
        rootView.unmountReactApplication();
        reactInstanceManager.destroy();
    }
}
