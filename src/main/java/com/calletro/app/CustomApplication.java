/*
 * Reads and sets the app's locale through the resource Configuration of the context held by
 * AppContext. initLocale uses the device locale when any supported localization from AppData
 * starts with the device language. Otherwise it falls back to the LOCALE property, and only in
 * that fallback does it also push the locale into the resources through setApplicationLocale. The
 * getters then report whatever the configuration holds.
 */
package com.calletro.app;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.calletro.util.APLogger;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.util.List;
import java.util.Locale;

public class CustomApplication {

    public static Configuration getAppConfiguration() {
        return AppContext.get().getResources().getConfiguration();
    }

    public static Locale getApplicationLocale() {
        // Falls back to the system configuration when the app's own configuration carries no
        // locale.
        Locale result = getAppConfiguration().locale;
        if (result == null) {
            result = getDefaultDeviceLocale();
        }
        return result;
    }

    public static String getApplicationLocaleString() {
        Locale appLocale = getApplicationLocale();
        String localeStr = null;
        if (appLocale != null) {
            localeStr = appLocale.getLanguage();
            // Work around for Hebrew language
            if ("iw".equals(localeStr)) {
                localeStr = "he";
            }
        }
        return localeStr;
    }

    public static Locale getDefaultDeviceLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public static void initLocale() {
        Locale deviceLocale = getDefaultDeviceLocale();
        List<String> supportedLocales = AppData.getAvailableLocalizations();

        if (!supportedLocales.isEmpty()) {
            // Both sides are lowercased with a fixed English locale and compared by prefix. A
            // device language "en" therefore matches a supported "en" or "en-us", while an empty
            // supported entry never matches a non-empty language.
            String localeLanguage = deviceLocale.getLanguage().toLowerCase(Locale.ENGLISH);
            for (String appLocale : supportedLocales) {
                appLocale = appLocale.toLowerCase(Locale.ENGLISH);
                if (appLocale.startsWith(localeLanguage)) {
                    AppData.setLocale(deviceLocale);
                    return;
                }
            }
        }

        //in case no locale is supported.
        String propsLocale = AppData.getProperty(APProperties.LOCALE);
        if (!StringUtil.isEmpty(propsLocale)) {
            // The one-argument constructor treats the whole property as the language, so a value
            // such as en_US is not split into language and country.
            Locale locale = new Locale(propsLocale);
            AppData.setLocale(locale);
            setApplicationLocale(locale);

            APLogger.info("CustomApplication", "Application locale was set to " + locale.toString());
        } else {
            APLogger.warn("CustomApplication", "Failed to set default locale, falling back to system");

            AppData.setLocale(deviceLocale);
        }
    }
    
    public static void setApplicationLocale(Locale locale) {
        Configuration config = getAppConfiguration();
        // This changes the Configuration object taken from the app resources and then reapplies
        // it. Passing null metrics keeps the current display metrics.
        config.locale = locale;
        Resources res = AppContext.get().getResources();
        res.updateConfiguration(config, null);
    }
}
