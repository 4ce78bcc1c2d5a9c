package com.calletro.plugin_manager.dependencyplugin.base.interfaces

/**
 * A plug-in that hears the events of the sender plug-ins of the same dependency type.
 */
interface ReceiverPlugin {
    fun getDependencyType(): String
    /**
     * The sender is passed so the receiver can tell who raised the event.
     */
    fun receiveEvent(eventName: String, sender: SenderPlugin)
}
