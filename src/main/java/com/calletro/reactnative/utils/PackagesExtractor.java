/*
 * Builds ReactPackage instances by reflection from a list of fully qualified class names. The
 * names are trimmed and de-duplicated first. Names whose class cannot be loaded or instantiated
 * are dropped.
 */
package com.calletro.reactnative.utils;

import android.util.Log;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackagesExtractor {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    public final String TAG = this.getClass().getSimpleName();

    public final Set<String> toTrimmedSet(List<String> values) {
        // A HashSet, so " a.B" and "a.B " merge into one entry. Input order is also lost.
        Set<String> result = new HashSet<>();

        for (String value : values) {
            result.add(value.trim());
        }

        return result;
    }

    public ReactPackage getReactPackageForName(String packageName) {
        ReactPackage reactPackage = null;
        try {
            Class pluginClass = Class.forName(packageName);
            // Needs an accessible no-arg constructor. On any failure, null is returned.
            reactPackage = (ReactPackage) pluginClass.newInstance();

        } catch (Exception e) {
            Log.e(TAG, "Could not instantiate ReactPackage for class name");
        }

        return reactPackage;
    }

    public List<ReactPackage> getReactPackagesForNames(List<String> reactPackageNames) {
        List<ReactPackage> result = new ArrayList<>();

        Set<String> trimmedNames = toTrimmedSet(reactPackageNames);
        for (String name : trimmedNames) {
            ReactPackage pack = getReactPackageForName(name);
            if (pack != null) {
                result.add(pack);
            }
        }

        return result;
    }
}
