/*
 * Debug-only helpers, mostly gated by a BuildConfig DEBUG flag that is read by reflection.
 * Analytics descriptions are built as a string or a map; both list the event properties and the
 * providers whose class declares a method named like func. The string is sent to the log by
 * logAnalyticsEventData, or to the log and a toast by displayAnalyticsEventData through
 * printMessage. OnApplicationLoaded can install a crash handler that mails the stack trace and
 * device data, then passes the crash on to the previous handler. The member flag and the local
 * bundle flag are kept in PreferenceUtil.
 */
package com.calletro.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.BaseAnalyticsAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class APDebugUtil {

    private static final String CALLETRO_MEMBER = "calletro_member";
    private static final String IGNORE_EXCEPTION_HANDLER = "ignore_exception_handler";
    private static final String IGNORE_MANIFEST_CHECKER = "ignore_manifest_checker";
    public static final String ENABLE_MAILING_EXCEPTIONS = "enable_mailing_exceptions";
    public static final String ENABLE_REACT_NATIVE_LOAD_LOCAL_BUNDLE = "enable_rn_local_bundle";
    private static final String TAG = "APDebugUtil";
    private static final String ANALYTICS_TAG = "Analytics";

    public static void OnApplicationLoaded(Context context) {
        Boolean ignoreManifestChecker = AppData.getBooleanProperty(IGNORE_MANIFEST_CHECKER);
        Boolean ignoreExceptionHandler = AppData.getBooleanProperty(IGNORE_EXCEPTION_HANDLER);

        // The manifest flag is read but not used.
        if (!ignoreExceptionHandler) {
            setDefaultUncaughtExceptionHandler();
        }
    }

    /**
     * Sends the description to printMessage. Outside debug builds the builder returns null,
     * StringUtil.isNotEmpty fails, and nothing is printed or toasted.
     */
    public static void displayAnalyticsEventData(AnalyticsAgentUtil.DataTypes dataType, List<BaseAnalyticsAgent> providers, String dataValue,
                                                 String func, Map<String, String> eventProperties) {
        String analyticsDataString = getAnalyticsEventDataString(dataType, providers, dataValue, func, eventProperties);
        if (StringUtil.isNotEmpty(analyticsDataString)) {
            printMessage(analyticsDataString);
        }
    }

    /**
     * Passes null properties, so the text still holds the EventProperties header but no entries
     * under it.
     */
    public static void displayAnalyticsEventData(AnalyticsAgentUtil.DataTypes dataType, List<BaseAnalyticsAgent> providers, String dataValue, String func) {
        String analyticsDataString = getAnalyticsEventDataString(dataType, providers, dataValue, func, null);
        if (StringUtil.isNotEmpty(analyticsDataString))
            printMessage(analyticsDataString);

    }

    /**
     * Gives the same data as getAnalyticsEventDataString, as a map. It returns null outside debug
     * builds. The map may hold "EventProperties", a copy of the properties, and "Providers", a set
     * of simple class names. Example: with providers [A, B] and func "logEvent", where only A
     * declares logEvent, Providers is {"A"}.
     */
    public static Map<String, Object> getAnalyticsEventData(List<BaseAnalyticsAgent> providers, String func, Map<String, String> eventProperties) {

        if (!isAnalyticsLoggingEnabled()) {
            return null;
        }
        Map<String, Object> analyticsInfo = new HashMap<>();

        if (eventProperties != null) {
            Map<String, String> eventPropertiesMap = new HashMap<>();
            for (Map.Entry<String, String> entry : eventProperties.entrySet()) {
                String pValue = entry.getValue();
                String pKey = entry.getKey();
                // A null value becomes the text "null", so readers of the copy never see a null
                // value.
                if (pValue == null) {
                    pValue = "null";
                }
                eventPropertiesMap.put(pKey, pValue);
            }
            // The key is left out entirely when eventProperties is null.
            analyticsInfo.put("EventProperties", eventPropertiesMap);
        }
        // With a null list the map has no "Providers" key, while an empty list gives an empty set.
        if (providers == null) {
            Log.d(ANALYTICS_TAG, "No analytics providers enabled");
        } else {
            Set<String> providersString = new HashSet<>();
            for (BaseAnalyticsAgent provider : providers) {
                try {
                    // getDeclaredMethods lists only methods declared on the class itself, so a
                    // provider that inherits func from a superclass is not counted. The Set stores
                    // a class once even if several overloads match.
                    Method[] methods = provider.getClass().getDeclaredMethods();
                    for (Method method : methods) {
                        String methodName = method.getName();
                        if (methodName.equals(func)) {
                            providersString.add(provider.getClass().getSimpleName());
                        }
                    }
                } catch (Exception e) {
                    // A failure for one provider is logged and the loop goes on with the rest.
                    Log.d(ANALYTICS_TAG, "fail to find providers\n");
                }
            }
            analyticsInfo.put("Providers", providersString);
            boolean hasProviders = providersString.size() > 0;
            if (hasProviders) {
                Log.d(ANALYTICS_TAG, "for func=" + func + "support providers=" + providersString);
            } else {
                Log.d(ANALYTICS_TAG, "no support providers for func=" + func);
            }
        }
        return analyticsInfo;
    }

    /**
     * Builds text shaped as "Data type: X\nData value: Y\nEventProperties\nk: v\n...Providers:\nA,
     * B, ". It returns null outside debug builds. Provider matching works as in
     * getAnalyticsEventData.
     */
    public static String getAnalyticsEventDataString(AnalyticsAgentUtil.DataTypes dataType, List<BaseAnalyticsAgent> providers, String dataValue,
                                                     String func, Map<String, String> eventProperties) {

        if (!isAnalyticsLoggingEnabled()) {
            return null;
        }

        StringBuilder analyticsInfo = new StringBuilder();

        StringBuilder providersInfo = new StringBuilder();
        StringBuilder propsInfo = new StringBuilder();


        // dataType must be non-null, since toString is called on it here.
        String dataTypeInfo = "Data type: " + dataType.toString() + "\n";
        String dataValueInfo = "Data value: " + dataValue + "\n";

        // The header is written even when there are no properties.
        propsInfo.append("EventProperties").append("\n");
        if (eventProperties != null) {
            for (Map.Entry<String, String> entry : eventProperties.entrySet()) {
                propsInfo.append(entry.getKey());
                if (entry.getValue() != null) {
                    propsInfo.append(": ").append(entry.getValue());
                } else {
                    propsInfo.append(": ").append("null");
                }
                propsInfo.append("\n");
            }
        }

        // The Providers header is likewise always present, even when providers is null.
        providersInfo.append("Providers:").append("\n");
        if (providers == null) {
            Log.d(ANALYTICS_TAG, "No analytics providers enabled");
        } else {
            Set<String> providersString = new HashSet<>();
            for (BaseAnalyticsAgent provider : providers) {
                try {
                    Method[] methods = provider.getClass().getDeclaredMethods();
                    for (Method method : methods) {
                        String methodName = method.getName();
                        if (methodName.equals(func)) {
                            providersString.add(provider.getClass().getSimpleName());
                        }
                    }
                } catch (Exception e) {
                    Log.d(ANALYTICS_TAG, "fail to find providers\n");
                }
            }
            // Each name gets a trailing ", ", the last one included. The order follows HashSet
            // iteration, which is not specified.
            for (String providerString : providersString) {
                providersInfo.append(providerString);
                providersInfo.append(", ");
            }
            boolean hasProviders = providersString.size() > 0;
            if (hasProviders) {
                // This logs the whole builder, including the "Providers:\n" header.
                Log.d(ANALYTICS_TAG, "for func=" + func + "support providers=" + providersInfo);
            } else {
                Log.d(ANALYTICS_TAG, "no support providers for func=" + func);
            }
        }

        analyticsInfo.append(dataTypeInfo);
        analyticsInfo.append(dataValueInfo);
        analyticsInfo.append(propsInfo);
        analyticsInfo.append(providersInfo);

        return analyticsInfo.toString();
    }

    /**
     * Loads <package>.BuildConfig and reads its static DEBUG field. Any exception, such as a
     * missing class or field, leaves the result false.
     */
    public static boolean getIsInDebugMode() {
        boolean result = false;

        try {
            String packageName = OSUtil.getPackageName();
            Class<?> clazz = Class.forName(packageName + ".BuildConfig");
            Field field = clazz.getField("DEBUG");
            result = field.getBoolean(null);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Tying this to debug mode makes both analytics builders return null in release builds.
     */
    public static boolean isAnalyticsLoggingEnabled() {
        return getIsInDebugMode();
    }

    /**
     * Defaults to false until setCalletroMember has stored true.
     */
    public static boolean isCalletroMember() {
        return PreferenceUtil.getInstance().getBooleanPref(CALLETRO_MEMBER, false);
    }

    /**
     * Log-only counterpart of displayAnalyticsEventData, with no toast.
     */
    public static void logAnalyticsEventData(AnalyticsAgentUtil.DataTypes dataType, List<BaseAnalyticsAgent> providers, String dataValue,
                                             String func, Map<String, String> eventProperties) {

        String analyticsDataString = getAnalyticsEventDataString(dataType, providers, dataValue, func, eventProperties);
        if (StringUtil.isNotEmpty(analyticsDataString)) {
            APLogger.debug(ANALYTICS_TAG, analyticsDataString);
        }

    }

    public static void logAnalyticsEventData(AnalyticsAgentUtil.DataTypes dataType, List<BaseAnalyticsAgent> providers, String dataValue, String func) {

        String analyticsDataString = getAnalyticsEventDataString(dataType, providers, dataValue, func, null);
        if (StringUtil.isNotEmpty(analyticsDataString))
            APLogger.debug(ANALYTICS_TAG, analyticsDataString);
    }

    /**
     * The message is always logged under TAG. A toast is shown only for members, using the Context
     * that AppContext.set stored earlier.
     */
    public static void printMessage(String message) {

        APLogger.debug(TAG, message);
        if (isCalletroMember()) {
            Context context = AppContext.get();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only ever writes true, and only in debug builds; nothing here clears the flag.
     */
    public static void setCalletroMember() {
        boolean inDebug = getIsInDebugMode();

        if (inDebug) {
            PreferenceUtil.getInstance().setBooleanPref(CALLETRO_MEMBER, true);
        }
    }

    /**
     * The mailing preference defaults to true, so a debug build gets the handler unless that
     * preference was set to false.
     */
    private static void setDefaultUncaughtExceptionHandler() {

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        boolean shouldEnableMailExceptions = preferenceUtil.getBooleanPref(ENABLE_MAILING_EXCEPTIONS, true);

        if (getIsInDebugMode() && shouldEnableMailExceptions) {
            // The previous handler is captured before replacement so the crash can still reach it
            // at the end.
            final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {

                APLogger.error(TAG, "Uncaught exception " + e.getMessage(), e);

                try {
                    // Runs "logcat -d", which dumps the buffer and exits, and reads its output to
                    // the end before closing the reader and destroying the process.
                    Process process = Runtime.getRuntime().exec("logcat -d");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    while (bufferedReader.readLine() != null) ;
                    bufferedReader.close();
                    process.destroy();

                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));

                    // Looks up the address resource by name. An id of zero or less means it is
                    // absent and no mail is launched.
                    final int mailAddressResId = OSUtil.getStringResourceIdentifier("debug_mail_address");

                    if (mailAddressResId > 0) {
                        final Context context = AppContext.get();

                        // The subject carries the package name; the body is the stack trace
                        // followed by device data.
                        OSUtil.launchMail(context, new String[]{context.getResources().getString(mailAddressResId)}, "crash log - " + OSUtil.getPackageName(), sw.toString() + "\n" + OSUtil.getDeviceData(context), false);
                    }

                } catch (IOException ex) {
                    APLogger.error(TAG, ex.getMessage(), ex);
                }

                // Forwarding to the earlier handler lets the usual crash handling go ahead after
                // the mail step.
                defaultUncaughtExceptionHandler.uncaughtException(thread, e);
            });
        }
    }

    /**
     * Defaults to false when the preference has never been stored.
     */
    public static boolean shouldLoadReactNativeLocalBundle() {
        final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        return preferenceUtil.getBooleanPref(ENABLE_REACT_NATIVE_LOAD_LOCAL_BUNDLE, false);
    }
}
