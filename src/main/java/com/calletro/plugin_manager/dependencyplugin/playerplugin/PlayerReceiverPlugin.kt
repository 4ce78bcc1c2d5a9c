/*
 * Receiver contract for player events, tagged with the PLAYER dependency type so it pairs with
 * PlayerSenderPlugin senders.
 */
package com.calletro.plugin_manager.dependencyplugin.playerplugin

import com.calletro.player_protocol.api.QBPlayerObserverProtocol
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.ReceiverPlugin
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin

interface PlayerReceiverPlugin : ReceiverPlugin, QBPlayerObserverProtocol {

    override fun getDependencyType(): String = "PLAYER"

    /**
     * Generic named events go to a default that does nothing.
     */
    @Deprecated("")
    override fun receiveEvent(eventName: String, sender: SenderPlugin) = PlayerReceiverDefaults.receiveEventDefault(this, eventName, sender)
}
