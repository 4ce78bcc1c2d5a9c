/*
 * Lets JavaScript read app data through the native module AppDataProvider. getConstants publishes
 * the accepted type names under AVAILABLE_TYPES. get resolves a key for one of those types against
 * the current activity and returns the result through the callback. Each Type constant pairs its
 * JS name with a resolver: properties, styles and colors call their providers, while urlScheme and
 * BundleIdentifier always give null.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import appdata.ColorsProvider;
import appdata.PropertiesProvider;
import appdata.StylesProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDataProvider extends ReactContextBaseJavaModule {

    private static final String AVAILABLE_TYPES = "AVAILABLE_TYPES";


    public AppDataProvider(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "AppDataProvider";
    }

    @ReactMethod
    public void get(final String typeStr, final String key, final Callback callback) {
        // getCurrentActivity can return null when no activity is attached. The value is passed to
        // the resolver as it is.
        final Activity activity = getCurrentActivity();
        // JS names the type as AVAILABLE_TYPES lists it, such as "properties". An unknown name
        // throws IllegalArgumentException, and the callback is then never invoked.
        Type type = null;
        // Matching is exact and case-sensitive on the JS name, so "Properties" finds nothing and
        // leads to the exception below.
        for (Type each : Type.values()) if (each.toString().equals(typeStr)) type = each;
        if (type == null) throw new IllegalArgumentException("No type " + typeStr);
        final String value = type.resolveValue(activity, key);

        // Receives null for urlScheme and BundleIdentifier, and otherwise whatever the matching
        // provider returned.
        callback.invoke(value);
    }

    @Override
    public Map<String, Object> getConstants() {
        // The names follow the enum declaration order: properties, styles, colors, urlScheme,
        // BundleIdentifier.
        final Type[] enumVals = Type.values();
        final List<String> resArray = new ArrayList<>(enumVals.length);
        for (Type type : enumVals) {
            resArray.add(type.toString());
        }

        final String[] typesArr = resArray.toArray(new String[0]);
        Map<String, Object> constants = new HashMap<>();
        constants.put(AVAILABLE_TYPES, typesArr);
        return constants;
    }


    public enum Type {
        PROPERTIES("properties") {
            @Override
            public String resolveValue(Context context, String key) {
                return PropertiesProvider.get(context, key);
            }
        },
        STYLES("styles") {
            @Override
            public String resolveValue(Context context, String key) {
                return StylesProvider.get(context, key);
            }
        },
        COLORS("colors") {
            @Override
            public String resolveValue(Context context, String key) {
                return ColorsProvider.get(context, key);
            }
        },

        URL_SCHEME("urlScheme") {
            @Override
            public String resolveValue(Context context, String key) {
                return null;
            }
        },

        BUNDLE_IDENTIFIER("BundleIdentifier") {
            @Override
            public String resolveValue(Context context, String key) {
                return null;
            }
        };

        /**
         * The name JavaScript uses. toString returns it, and both get and getConstants rely on
         * toString rather than name().
         */
        private final String text;

        @Override
        public String toString() {
            return this.text;
        }

        Type(String text) {
            this.text = text;
        }

        public abstract String resolveValue(Context context, String key);
    }
}
