/*
 * Routes text commands that arrive on the event bus under the type "console.command" to handlers
 * registered by command name. The shared instance, registry, is created in the companion object.
 * Its init registers the built-in "cmdlist" and "open" commands plus a storage handler, then
 * subscribes to the bus, so commands can arrive once construction finishes. Each incoming string
 * is split into a command word and the rest as its argument, then passed to dispatch, which looks
 * the handler up by name.
 */
package com.calletro.debugging

import android.content.Intent
import android.net.Uri
import app.storage.console.StorageCommandHandler
import com.calletro.eventbus.CallbackRegistry
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import events.Event
import events.EventBus

class ConsoleCommands {
    interface ICommandHandler {
        fun commands(): Set<String>
        fun handle(command: String, argument: String?)
    }

    /**
     * Keys are command names. One handler object sits under each name it lists, and a later
     * register for the same name replaces the earlier handler.
     */
    private val handlers = mutableMapOf<String, ICommandHandler>()

    init {
        // register default commands
        register(object: ICommandHandler {
            override fun commands(): Set<String> {
                return setOf("cmdlist", "open")
            }

            override fun handle(command: String, argument: String?) {
                // cmdlist prints every key present at the time it runs, including those registered
                // after init. Any other command routed here is ignored.
                when (command) {
                    "cmdlist" -> APLogger.info("ConsoleCommands", "Registered commands:\n" + handlers.keys.toList().joinToString("\n"))
                    "open" -> openUrl(command, argument)
                }
            }
        })
        register(StorageCommandHandler())

        // subscribe to commands by Event Bus
        val registry = EventBus.callbackRegistry
        registry.subscribeCallback("console.command", object: CallbackRegistry.ICallbackReceiver<String>{
            override fun receive(event: Event<String>) {
                val commandStr = event.data
                if (commandStr != null) {
                    // For "  open   foo bar " the trim and the two-way split give command "open"
                    // and argument "foo bar". A lone "cmdlist" gives a null argument, and blank
                    // input gives the command "", which dispatch reports as unregistered.
                    val tokens = commandStr.trim().split(" ", limit = 2)
                    val command = tokens[0]
                    val argument = tokens.getOrNull(1)?.trim()
                    dispatch(command, argument)
                }
            }
        }, String::class.java)
    }


    /**
     * An unknown command is logged as an error and nothing is thrown.
     */
    fun dispatch(command: String, argument: String?) {
        val handler = handlers[command]
        if (handler == null) {
            APLogger.error("ConsoleCommands", "Command handler is not registered for " + command)
            return
        }

        handler.handle(command, argument)
    }

    fun openUrl(command: String, argument: String?) {
        if (argument == null || argument.isEmpty()) {
            APLogger.error("ConsoleCommands", "Missing argument for $command url")
            return
        }

        try {
            // Build the intent
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(argument))

            // Android requires NEW_TASK when the context passed to startActivity is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.get().startActivity(intent)
        } catch (ex: Exception) {
            // Any failure, such as no activity being able to handle the URI, is logged instead of
            // propagating to the bus callback.
            APLogger.error("ConsoleCommands", "Failed to open url $argument", ex)
        }
    }

    fun register(handler: ICommandHandler) {
        for (command in handler.commands()) {
            handlers[command] = handler
        }
    }

    companion object {
        @JvmStatic
        val registry = ConsoleCommands()
    }
}
