/*
 * Push provider types, with FIREBASE as the sole constant.
 */
package com.calletro.plugin_manager.push_plugin.helper;

public enum PushPluginsType {
    FIREBASE
}
