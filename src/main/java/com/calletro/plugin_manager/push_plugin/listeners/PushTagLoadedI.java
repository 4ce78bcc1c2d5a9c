/*
 * Callback receiving the tag list loaded for the given push provider type.
 */
package com.calletro.plugin_manager.push_plugin.listeners;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;

import java.util.List;

public interface PushTagLoadedI {
    void tagListLoaded(PushPluginsType type, List<String> tags);
}
