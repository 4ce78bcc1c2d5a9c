package com.calletro.reactnative;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.lang.ref.WeakReference;

/**
 * React Native module that lets JavaScript restrict the screen orientation of the current
 * activity.
 */
public class APReactNativeOrientationBridge extends ReactContextBaseJavaModule {

    /**
     * Weak reference, so the module does not keep the React context alive.
     */
    private WeakReference<ReactContext> reactContextWeakReference;

    public APReactNativeOrientationBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContextWeakReference = new WeakReference<ReactContext>(reactContext);
    }

    @Override
    public String getName() {
        return "APReactNativeOrientationBridge";
    }

    /**
     * "all" allows every sensor orientation and "landscape" allows both landscape sides.
     * "portrait" sets portrait. Any other string, and null, keeps the orientation the activity
     * already requests, so the final set call leaves it unchanged.
     */
    @ReactMethod
    public void setAllowedOrientations(String allowedOrientations) {

        // default is: portrait
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Makes null safe to switch on, since a null string in a switch throws. Null then falls to
        // the default branch.
        if (allowedOrientations == null) allowedOrientations = "";

        // With no activity attached to the context there is nothing to orient.
        Activity activity = reactContextWeakReference.get().getCurrentActivity();
        if (activity == null) return;

        switch (allowedOrientations) {
            case "all":
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            case "landscape":
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case "portrait":
                // default value is set in the beginning
                break;

            default:
                orientation = activity.getRequestedOrientation();
        }

        activity.setRequestedOrientation(orientation);

    }

}
