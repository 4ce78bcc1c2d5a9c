/*
 * Contract of a push plugin: setup with a context, registration with a token, parameters, its
 * provider type, adding, removing and listing tags through listeners, and an on-off switch.
 */
package com.calletro.plugin_manager.push_plugin;

import android.content.Context;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;

import java.util.List;
import java.util.Map;

/**
 * What a PUSH plugin offers PushManager and the push bridge.
 */
public interface PushContract {
    void initPushProvider(Context context);

    void registerPushProvider(Context context, String token);

    void setPluginParams(Map<String, String> params);

    PushPluginsType getPluginType();

    /**
     * Outcomes of the tag calls arrive through the listener, not as return values.
     */
    void addTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener);

    void removeTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener);

    void getTagList(Context context, PushTagLoadedI listener);

    void setPushEnabled(Context context, boolean enabled);
}
