package com.calletro.player_protocol.api

import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerSenderPlugin

/**
 * The player's life as its observers hear it: created, progress (milliseconds), an item finished
 * (each observer reports on the completion listener) and dismissed.
 */
interface QBPlayerObserverProtocol {
    /**
     * Every callback receives the sending player, so one observer can follow several players.
     */
    fun playerDidCreate(player: PlayerSenderPlugin)
    fun playerDidDismiss(player: PlayerSenderPlugin)
    fun playerDidFinishPlayItem(player: PlayerSenderPlugin, completion: PlayerEventCompletionListener)
    fun playerProgressUpdate(player: PlayerSenderPlugin, currentTime: Long, duration: Long)
}
