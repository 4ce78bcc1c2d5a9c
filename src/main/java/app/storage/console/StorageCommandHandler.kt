/*
 * Exposes the registered storages to the debug console as commands named storage.<type>.<action>.
 * handle parses the command name and finds the storage. dispatch then routes set, get, delete or
 * list to a helper, which reads space-separated arguments through parseArgs. Malformed input is
 * logged and the command is dropped.
 */
package app.storage.console

import com.calletro.debugging.ConsoleCommands
import com.calletro.storage.api.IStorage
import com.calletro.storage.api.Storages
import com.calletro.util.APLogger

class StorageCommandHandler : ConsoleCommands.ICommandHandler {

    companion object {
        const val TAG = "StorageCommandHandler"
    }

    /**
     * Builds four names for each registered storage, so two storages yield eight commands.
     */
    override fun commands(): Set<String> =
        Storages.storages.keys.map { "storage.$it" }
            .flatMap { base ->
                listOf("set", "get", "delete", "list").map { "$base.$it" }
            }.toSet()

    override fun handle(command: String, args: String?) {
        // With limit 4 the split keeps at most four parts, so storage.x.get.more still dispatches
        // get, and the first part is never checked.
        val split = command.split(".", limit = 4)
        if (split.count() < 3) {
            APLogger.error(TAG, "Wrong format")
            return
        }
        val storageType = split[1]
        val storage = Storages.storages[storageType]
        if (storage == null) {
            APLogger.error(TAG, "Storage type $storageType is not registered")
            return
        }
        dispatch(storage, split[2], args)
    }

    fun dispatch(storage: IStorage, action: String, args: String?) {
        when (action) {
            "set" -> setKey(storage, args)
            "get" -> getKey(storage, args)
            "delete" -> deleteKey(storage, args)
            "list" -> listNamespaces(storage)
            else -> APLogger.error(TAG, "Unsupported storage action $action")
        }
    }

    fun deleteKey(storage: IStorage, args: String?) {
        val parsed =
            parseArgs(args, 1, "Missing arguments for delete. Format is key [namespace]")
                ?: return
        // Without a second token the default namespace is used.
        val namespace =
            if (parsed.count() > 1) parsed[1]
            else "calletro.v2"
        val key = parsed[0]
        storage.remove(key, namespace)
        APLogger.info(TAG, "deleted $args")
    }

    fun getKey(storage: IStorage, args: String?) {
        val parsed =
            parseArgs(args, 1, "Missing arguments for get. Format is key [namespace]")
                ?: return
        val namespace =
            if (parsed.count() > 1)
                parsed[1]
            else
                "calletro.v2"
        val key = parsed[0]
        val value = storage.get(key, namespace)
        APLogger.info(TAG, "$args: $value")
    }

    fun setKey(storage: IStorage, args: String?) {
        val parsed =
            parseArgs(args, 2, "Missing arguments for set. Format is key value [namespace]")
                ?: return
        // Tokens are split on single spaces, so a value cannot hold spaces: set k hello world
        // stores hello under the namespace world.
        val namespace =
            if (parsed.count() > 2) parsed[2]
            else "calletro.v2"
        val key = parsed[0]
        val value = parsed[1]
        storage.set(key, value, namespace)
    }

    fun listNamespaces(storage: IStorage) {
        // Logs a map from each namespace to what getNamespace returns for it.
        APLogger.getLogger().info(TAG, "Storage content", storage.namespaces.associateWith {
            storage.getNamespace(it)
        })
    }

    /**
     * Only null or empty input fails at once, while " " splits into two empty tokens and passes a
     * minCount of 2.
     */
    fun parseArgs(args: String?, minCount: Int, errorMessage: String): List<String>? {
        if (args.isNullOrEmpty()) {
            APLogger.error(TAG, errorMessage)
            return null
        }
        val res = args.split(" ")
        if (res.count() < minCount) {
            APLogger.error(TAG, errorMessage)
            return null
        }
        return res
    }
}
