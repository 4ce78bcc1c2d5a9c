/*
 * Handle to a loaded React Native view: it exposes the view, shows developer options and destroys
 * the view.
 */
package com.calletro.plugin_manager.reactnative;

import android.view.View;

public interface ReactNativeViewController {
    View getView();

    void showDevOptions();

    void destroyView();
}
