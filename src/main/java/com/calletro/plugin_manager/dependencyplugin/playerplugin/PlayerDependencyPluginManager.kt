/*
 * A singleton that relays player lifecycle and progress callbacks from a sender player to the
 * receiver plugins registered for it in the inherited map. Creation registers receivers before
 * notifying them, and dismissal notifies before unregistering, so both events reach the same
 * receivers. Receivers that are not PlayerReceiverPlugin are skipped.
 */
package com.calletro.plugin_manager.dependencyplugin.playerplugin

import com.calletro.player_protocol.api.PlayerEventCompletionListener
import com.calletro.player_protocol.api.QBPlayerObserverProtocol
import com.calletro.plugin_manager.dependencyplugin.base.manager.DependencyPluginManager

object PlayerDependencyPluginManager : DependencyPluginManager(), QBPlayerObserverProtocol {

    private fun triggerDependentPlugins(
        plugin: PlayerSenderPlugin,
        action: (PlayerSenderPlugin, PlayerReceiverPlugin) -> Unit,
    ) {
        getReceiverPlugins(plugin)?.filterIsInstance<PlayerReceiverPlugin>()?.forEach { receiver ->
            action(plugin, receiver)
        }
    }

    override fun playerDidCreate(player: PlayerSenderPlugin) {
        // This must come first, or no receivers are registered yet and none get playerDidCreate.
        initDependentPlugin(player)
        triggerDependentPlugins(player, ::triggerPlayerDidCreate)
    }

    override fun playerDidDismiss(player: PlayerSenderPlugin) {
        triggerDependentPlugins(player, ::triggerPlayerDidDismiss)
        // Removal comes last so the dismiss notification still finds its receivers.
        removeReceiverPlugins(player)
    }

    override fun playerDidFinishPlayItem(
        player: PlayerSenderPlugin,
        completion: PlayerEventCompletionListener
    ) {
        val receivers = getReceiverPlugins(player)?.filterIsInstance<PlayerReceiverPlugin>()

        receivers?.forEach { receiver -> triggerPlayerDidFinishPlayItem(player, receiver, completion) }

        // With no player receivers, nothing else finishes the listener, so it completes with true
        // here. When receivers exist, completion is left to them.
        if (receivers.isNullOrEmpty()) {
            completion.onFinish(true)
        }
    }

    override fun playerProgressUpdate(
        player: PlayerSenderPlugin,
        currentTime: Long,
        duration: Long
    ) {
        // Progress values pass unchanged to every registered player receiver.
        triggerDependentPlugins(player) { _, dependentPlugin ->
            dependentPlugin.playerProgressUpdate(player, currentTime, duration)
        }
    }

    private fun triggerPlayerDidCreate(plugin: PlayerSenderPlugin, receiverPlugin: PlayerReceiverPlugin) {
        receiverPlugin.playerDidCreate(plugin)
    }

    private fun triggerPlayerDidDismiss(plugin: PlayerSenderPlugin, receiverPlugin: PlayerReceiverPlugin) {
        receiverPlugin.playerDidDismiss(plugin)
    }

    private fun triggerPlayerDidFinishPlayItem(plugin: PlayerSenderPlugin, receiverPlugin: PlayerReceiverPlugin, completion: PlayerEventCompletionListener) {
        receiverPlugin.playerDidFinishPlayItem(plugin, completion)
    }
}
