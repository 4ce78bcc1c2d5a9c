/*
 * Collects the initiated push plugins, configures each one and passes calls on to them:
 * initialization, token registration, adding, removing and listing tags, and the enabled switch.
 * Every public call rebuilds the provider list through getPushProviders. A plugin that fails the
 * cast or the configuration step is logged and skipped, and the rest still run. The enabled flag
 * is stored in LocalStorage as the text "true" or "false". initPushProviders sends the stored flag
 * to the providers only after they are initialized, and a flag that was never stored counts as
 * enabled.
 */
package com.calletro.plugin_manager.push_plugin;

import android.content.Context;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.calletro.storage.LocalStorage;
import com.calletro.util.APLogger;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    public static final String TAG = "PushManager";
    public static final String PUSH_NOTIFICATIONS_ENABLED_KEY = "push_notifications_enabled";

    public PushManager() {
    }

    public static void initPushProviders(Context context) {
        APLogger.debug(TAG, "init push provider");
        List<PushContract> pushProviders = getPushProviders();
        for (PushContract pushProvider : pushProviders) {
            pushProvider.initPushProvider(context);
        }

        // The warning is only logged: all providers have already been initialized by the loop
        // above.
        if (pushProviders.size() > 1) {
            APLogger.warn(TAG, "More than one Push Provider found. This can lead to issues for push providers that use GCM.");
        }

        // This runs after the init loop so that initialized providers receive the flag. It also
        // writes the flag back to storage, so the first run stores "true" when nothing was stored
        // before.
        setPushEnabled(context, getPushNotificationEnabledFlag());
    }

    /**
     * Compares providerName with the enum constant name of each provider's type. The loop does not
     * stop at a match, so when several providers match, the last one in list order wins. No match,
     * or no providers, returns null.
     */
    public static PushContract getProvider(String providerName) {
        PushContract selectedPush = null;
        List<PushContract> allPush = getPushProviders();
        for (PushContract currentProvider : allPush) {
            if (currentProvider.getPluginType().name().equals(providerName)) {
                selectedPush = currentProvider;
            }
        }
        return selectedPush;
    }

    public static void registerPushProviders(Context context, String token) {
        APLogger.debug(TAG, "register push providers with registration id = " + token);
        List<PushContract> pushProviders = getPushProviders();
        for (PushContract pushProvider : pushProviders) {
            pushProvider.registerPushProvider(context, token);
        }
    }

    /**
     * Builds a new list and calls setPluginParams again on every call. An instance that is not a
     * PushContract fails the cast inside the inner try and is left out. If reading the plugin list
     * fails, the result is empty and callers loop over nothing.
     */
    private static List<PushContract> getPushProviders() {
        List<PushContract> pushProviders = new ArrayList<>();
        try {
            List<PluginManager.InitiatedPlugin> pushPlugins = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH);
            for (PluginManager.InitiatedPlugin pushPlugin : pushPlugins) {
                try {
                    PushContract pushContract = (PushContract) pushPlugin.instance;
                    pushContract.setPluginParams(pushPlugin.plugin.configuration);
                    pushProviders.add(pushContract);
                } catch (Exception e) {
                    APLogger.error(TAG, "fail to add push provider", e);
                }
            }
        } catch (Exception e) {
            APLogger.error(TAG, "fail to read push plugins list", e);
        }
        return pushProviders;
    }

    /**
     * Wraps the single type in a list and hands off to the list overload. The add variant below
     * does the same.
     */
    public static void removeTagToPlugins(Context context, PushPluginsType pt, List<String> tags, PushTagRegistrationI listener) {
        List<PushPluginsType> plugins = new ArrayList<>();
        plugins.add(pt);
        removeTagToPlugins(context, plugins, tags, listener);
    }


    public static void addTagToPlugins(Context context, PushPluginsType pt, List<String> tags, PushTagRegistrationI listener) {
        List<PushPluginsType> plugins = new ArrayList<>();
        plugins.add(pt);
        addTagToPlugins(context, plugins, tags, listener);
    }


    /**
     * Only providers whose type is in plugins get the tags. The same listener goes to every
     * matching provider, so it can hear from each one. With no match, it goes to none.
     */
    public static void addTagToPlugins(Context context, List<PushPluginsType> plugins, List<String> tags, PushTagRegistrationI listener) {
        List<PushContract> pushProviders = getPushProviders();
        for (PushContract pushProvider : pushProviders) {
            if (plugins.contains(pushProvider.getPluginType())) {
                pushProvider.addTagToProvider(context, tags, listener);
            }
        }
    }

    public static void removeTagToPlugins(Context context, List<PushPluginsType> plugins, List<String> tags, PushTagRegistrationI listener) {
        List<PushContract> pushProviders = getPushProviders();
        for (PushContract pushProvider : pushProviders) {
            if (plugins.contains(pushProvider.getPluginType())) {
                pushProvider.removeTagToProvider(context, tags, listener);
            }
        }
    }

    /**
     * Each provider whose type equals plugin is asked for its tags, so the listener may be given
     * to more than one provider, or to none.
     */
    public static void getPluginTagList(Context context, PushPluginsType plugin, PushTagLoadedI listener) {
        List<PushContract> pushProviders = getPushProviders();
        for (PushContract pushProvider : pushProviders) {
            if (plugin == pushProvider.getPluginType()) {
                pushProvider.getTagList(context, listener);
            }
        }
    }


    public static boolean getPushEnabled() {
        return getPushNotificationEnabledFlag();
    }

    /**
     * The flag is stored before any provider is told, so getPushEnabled already returns the new
     * value even if a provider call then throws.
     */
    public static void setPushEnabled(Context context, boolean enabled) {
        setPushNotificationsEnabledFlag(enabled);
        List<PushContract> pushProviders = getPushProviders();
        for (PushContract pushProvider : pushProviders) {
            pushProvider.setPushEnabled(context, enabled);
        }
    }

    /**
     * Only the exact text "true" reads as enabled, so a stored "TRUE" or "false" both read as
     * disabled. A missing value reads as enabled.
     */
    private static boolean getPushNotificationEnabledFlag() {
        String enabled = LocalStorage.INSTANCE.get(PUSH_NOTIFICATIONS_ENABLED_KEY);

        if (enabled != null) {
            return enabled.equals("true");
        } else {
            return true;
        }
    }

    private static void setPushNotificationsEnabledFlag(boolean enabled) {
        LocalStorage.INSTANCE.set(PUSH_NOTIFICATIONS_ENABLED_KEY, enabled ? "true" : "false");
    }
}
