/*
 * Gathers the initial launch properties for the React Native app into a Bundle. getBundle reads
 * app settings, a styles asset, the package name, localization strings, device flags, version
 * code, a UUID and caller-supplied extra properties. Settings and localization are turned into
 * JSON strings. Assets are read whole as text.
 */
package com.calletro.reactnative.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calletro.identityservice.UUIDUtil;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.facebook.common.internal.ByteStreams;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class InitialProperties {
    /**
     * Returns null on any failure and only logs the file name, so a missing styles.json leaves
     * "styles" null.
     */
    public static String readAssetFile(Context context, String fileName) {
        String result = null;

        try {
            InputStream is = context.getAssets().open(fileName);
            // Uses the platform default charset to decode the bytes.
            result = new String(ByteStreams.toByteArray(is));
            is.close();
        } catch (Exception e) {
            Log.e("InitialProperties", "Error parsing resource file: " + fileName);
        }

        return result;
    }

    public static String propertiesToJson(Properties properties) {
        JSONObject propertiesJson = new JSONObject();
        Enumeration<?> e = properties.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            try {
                // A key whose put fails is logged and left out, and the remaining keys are still
                // added.
                propertiesJson.put(key, properties.get(key));
            } catch (JSONException ex) {
                Log.e("InitialProperties", "Error parsing property named: " + key);
            }
        }

        return propertiesJson.toString();
    }

    public static Bundle getBundle(final Context context) {
        // Passes "{}" so that "extra_props" always holds a JSON object string.
        return getBundle(context, "{}");
    }

    public static Bundle getBundle(final Context context, final String extraProps) {
        Bundle appParams = new Bundle();

        appParams.putString("settings", InitialProperties.propertiesToJson(AppData.getProperties()));

        appParams.putString("styles", InitialProperties.readAssetFile(context, "styles.json"));

        String bundleIdentifier = context.getPackageName();
        appParams.putString("BundleIdentifier", bundleIdentifier);

        appParams.putString("urlScheme", AppData.getProperty("url_scheme_prefix"));

        HashMap<String, String> localizationMap = AppData.getLocalizationStrings();
        // When there is no localization map, the "localization" key is simply absent from the
        // Bundle.
        if (localizationMap != null) {
            JSONObject localizationJson = new JSONObject(localizationMap);
            appParams.putString("localization", localizationJson.toString());
        }

        appParams.putBoolean("is_tablet", OSUtil.isTablet());
        appParams.putInt("app_version_code", OSUtil.getAppVersionCode(AppContext.get()));
        appParams.putString("uuid", UUIDUtil.getUUID());
        appParams.putString("extra_props", extraProps);

        appParams.putBoolean("isRTL", AppData.isRTL());

        return appParams;
    }

}
