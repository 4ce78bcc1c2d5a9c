package com.calletro.plugin_manager.dependencyplugin.playerplugin

import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin

/**
 * Helper object that provides the default implementation
 * of receiveEvent for the PlayerReceiverPlugin interface
 */
object PlayerReceiverDefaults {
    /**
     * Default empty implementation for receiving an event
     *
     * @param plugin PlayerReceiverPlugin instance
     * @param eventName custom event name
     * @param sender SenderPlugin instance
     */
    @JvmStatic
    fun onReceiveEvent(
        plugin: PlayerReceiverPlugin,
        eventName: String,
        sender: SenderPlugin
    ) {
        // No-op
    }

    /**
     * Default delegated implementation
     *
     * @param plugin PlayerReceiverPlugin instance
     * @param eventName custom event name
     * @param sender SenderPlugin instance
     */
    @JvmStatic
    fun receiveEventDefault(
        plugin: PlayerReceiverPlugin,
        eventName: String,
        sender: SenderPlugin,
    ) {
        // Goes through onReceiveEvent so that the single no-op default is kept in one place.
        onReceiveEvent(plugin, eventName, sender)
    }
}
