/*
 * Keeps, for each sender plugin, the receiver plugins that share its dependency type, and forwards
 * named events to them. initDependentPlugin must run before a sender's receivers can be read or
 * triggered, and removeReceiverPlugins discards them. Every map access is synchronized on the map
 * itself.
 */
package com.calletro.plugin_manager.dependencyplugin.base.manager

import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.ReceiverPlugin
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerDependencyPluginManager
import java.util.WeakHashMap

open class DependencyPluginManager {

    /**
     * Weak keys let an entry disappear once its sender is no longer reachable elsewhere.
     */
    private val receiverMap = WeakHashMap<SenderPlugin, Collection<ReceiverPlugin>>()

    fun getReceiverPlugins(sender: SenderPlugin): Collection<ReceiverPlugin>? {
        synchronized(receiverMap) {
            return receiverMap[sender]
        }
    }

    fun initDependentPlugin(senderPlugin: SenderPlugin) {
        // The list is a snapshot: receivers initiated later are not added until this runs again
        // for the sender.
        val dependantPlugins = PluginManager.getInstance().getAllInitiatedPlugins()
            .mapNotNull { plugin -> plugin.instance as? ReceiverPlugin }
            .filter { plugin -> plugin.getDependencyType() == senderPlugin.getDependencyType() }

        synchronized(receiverMap) {
            receiverMap[senderPlugin] = dependantPlugins
        }
    }

    fun removeReceiverPlugins(sender: SenderPlugin) {
        synchronized(receiverMap) {
            receiverMap.remove(sender)
        }
    }

    fun triggerEvent(eventName: String, sender: SenderPlugin) {
        // Receivers come from the PlayerDependencyPluginManager object's map rather than this
        // instance's, so only senders registered there get events.
        val receivers = PlayerDependencyPluginManager.getReceiverPlugins(sender)
        receivers?.forEach { receiverPlugin ->
            receiverPlugin.receiveEvent(eventName, sender)
        }
    }
}
