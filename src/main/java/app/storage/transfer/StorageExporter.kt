package app.storage.transfer

import com.calletro.storage.api.IStorage
import com.calletro.storage.api.Storages
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.calletro.util.OSUtil

/**
 * Data source holder object
 */
@Suppress("kotlin:S1192")
class StorageExporter() {
    private val tag = "Exporter"
    /**
     * Export tree: storage name to namespace name to item key to value text.
     */
    private val storageData = mutableMapOf<String, MutableMap<String, MutableMap<String, String>>>()

    private fun getAppInfo() = mapOf(
        "bundleIdentifier" to OSUtil.getPackageName(),
        "appVersion" to OSUtil.getAppVersion(AppContext.get()),
        "bundleName" to OSUtil.getApplicationName(),
        "appBuild" to OSUtil.getAppVersionCode(AppContext.get()).toString()
    )

    /**
     * Copies the namespace data to the provided export object
     *
     * @param storage Source storage
     * @param data Destination
     * @param namespace Namespace name
     */
    private fun copyNamespace(
        storage: IStorage,
        data: MutableMap<String, MutableMap<String, String>>,
        namespace: String
    ) {
        // The namespace entry is created even when the storage returns no namespace, so it appears
        // empty in the export.
        val entry = getOrCreateEntry(data, namespace)
        val ns = storage.getNamespace(namespace)
        ns?.filterValues { it != null }?.forEach {
            // Null values are left out; the others are flattened with toString, so the export holds only
            // strings whatever the stored type.
            entry[it.key] = it.value.toString()
        }
    }

    /**
     * Starts the process of extending the data source with all available storages
     */
    fun loadAllStorages() = this.apply {
        // Only storages registered at call time are included; later registrations need another
        // call.
        Storages.storages.keys.forEach {
            addStorage(it)
        }
    }

    /**
     * Tries to add a single item to the object
     *
     * @param item Item name
     * @param namespace Namespace name
     * @param storage Storage name
     */
    fun addItem(item: String, namespace: String, storage: String) = this.apply {
        val store = getStorage(storage)
        store?.apply {
            val ns = getNamespace(namespace)
            if (ns == null) {
                APLogger.error(tag, "Namespace $namespace does not exist")
                // The storage map is not touched on failure, so a missing item leaves no empty
                // storage entry.
                return@apply
            }
            val itemData = ns[item]
            if (itemData == null) {
                APLogger.error(tag, "Item $namespace.$item does not exist")
                return@apply
            }
            // Repeated calls merge into the same namespace map; an existing key is overwritten by
            // the latest value.
            val entry = getOrCreateEntry(getOrCreateStorageMap(storage), namespace)
            entry[item] = itemData.toString()
        }
    }

    /**
     * Tries to load a single namespace to the object
     *
     * @param namespace Namespace name
     * @param storage Storage name
     */
    fun addNamespace(namespace: String, storage: String) = this.apply {
        val store = getStorage(storage)
        store?.apply {
            val ns = getNamespace(namespace)
            if (ns == null) {
                APLogger.error(tag, "Namespace $namespace does not exist")
                return@apply
            }
            // The lookup above only guards existence; copyNamespace fetches the namespace again.
            copyNamespace(this, getOrCreateStorageMap(storage), namespace)
        }
    }

    /**
     * Tries to load a single storage to the object
     *
     * @param storage Storage name
     */
    fun addStorage(storage: String) = this.apply {
        val store = getStorage(storage)
        store?.apply {
            // Created before iterating, so a storage with no namespaces still appears as an empty
            // object.
            val storageExport = getOrCreateStorageMap(storage)
            namespaces.forEach {
                copyNamespace(this, storageExport, it)
            }
        }
    }

    private fun getStorage(storage: String): IStorage? {
        val store = Storages.storages[storage]
        if (store == null) {
            APLogger.error(tag, "Storage $storage does not exists")
        }
        return store
    }

    private fun getOrCreateEntry(
        storageExport: MutableMap<String, MutableMap<String, String>>,
        namespace: String
    ): MutableMap<String, String> {
        // Inserts on miss, so later writes through the returned map land in storageExport.
        return storageExport.getOrElse(namespace) {
            mutableMapOf<String, String>().also { storageExport[namespace] = it }
        }
    }

    /**
     * "storages" is the live map, not a copy; later add calls change an already built export.
     */
    fun buildExport(): Map<String, Map<String, Any>> {
        return mapOf(
            "source" to getAppInfo(),
            "storages" to storageData
        )
    }

    private fun getOrCreateStorageMap(storage: String) = storageData.getOrPut(storage) {
        mutableMapOf()
    }
}
