/*
 * Sender contract for players. Its PLAYER type matches PlayerReceiverPlugin, so those receivers
 * are collected for it.
 */
package com.calletro.plugin_manager.dependencyplugin.playerplugin

import com.calletro.player_protocol.api.QBPlayerProtocol
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin

interface PlayerSenderPlugin : SenderPlugin, QBPlayerProtocol {
    override fun getDependencyType(): String {
        return "PLAYER"
    }
}
