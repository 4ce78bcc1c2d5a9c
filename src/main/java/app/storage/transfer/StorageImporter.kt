package app.storage.transfer

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.xray.resources.StringResources
import com.calletro.storage.api.Storages
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Import data from JSON object into specified storage
 */
object StorageImporter {

    /**
     * Returns null, after logging, when either the "storages" object or the named storage is
     * absent.
     */
    private fun getStorageData(data: JSONObject, storage: String): JSONObject? {
        val storageData = data.optJSONObject("storages")
        if (storageData == null) {
            APLogger.error("Importer", "Storages data is missing")
            return null
        }

        val stor = storageData.optJSONObject(storage)
        if (stor == null) {
            APLogger.error("Importer", "Storage $storage data is missing")
            return null
        }

        return stor
    }

    /**
     * Main entrypoint for import operation
     *
     * @param data Source data
     * @param merge True - do not clean storage before importing data. False - Free the storage and delete all existing data before importing new data
     */
    fun import(data: JSONObject, merge: Boolean = true) {
        // Storages present in the file but not registered in the app are skipped with a log inside
        // importStorage.
        val storages = data.optJSONObject("storages")
        if (storages == null) {
            APLogger.error("Importer", "Storages data is missing")
            return
        }

        // Each storage is imported independently; one that is missing locally does not stop the
        // rest.
        for (storage in storages.keys()) {
            importStorage(data, storage, merge)
        }
    }

    /**
     * Import only provided namespace data
     *
     * @param data Source data object
     * @param storage Storage name
     * @param namespace Namespace name
     * @param merge True - do not clean storage before importing data. False - delete namespace content before imporeting new data
     */
    @Throws(JSONException::class)
    fun importNamespace(data: JSONObject, storage: String, namespace: String, merge: Boolean = true) {
        val store = Storages.storages[storage]
        if (store == null) {
            APLogger.error("Importer", "Storage " + storage + " not registered")
            return
        }

        val stor = getStorageData(data, storage)
        if (stor != null) {
            val ns = stor.optJSONObject(namespace)
            if (ns == null) {
                APLogger.error("Importer", "Namespace " + namespace + " is not present in imported file in storage " + storage)
                return
            }
            // Without merge only this namespace is cleared, after the file is known to contain it.
            if (!merge) {
                store.removeNamespace(namespace)
            }

            for (key in ns.keys()) {
                // getString throws JSONException for a missing key or null value; earlier keys
                // stay written.
                store.set(key, ns.getString(key), namespace)
            }
        }
    }

    /**
     * Imports data to specific storage from JSON object
     *
     * @param data Source object
     * @param storage Storage name corresponding to the JSON object
     * @param merge True - do not clean storage before importing data. False - Delete storage data before importing
     */
    fun importStorage(data: JSONObject, storage: String, merge: Boolean = true) {
        val store = Storages.storages[storage]
        if (store == null) {
            APLogger.error("Importer", "Storage " + storage + " not registered")
            return
        }

        val stor = getStorageData(data, storage)
        if (stor != null) {
            for (namespace in stor.keys()) {
                // Clearing is per namespace in the file; namespaces absent from the file keep
                // their data even without merge.
                if (!merge) {
                    store.removeNamespace(namespace)
                }
                // getJSONObject throws if a namespace value is not an object; namespaces already
                // processed remain imported.
                val ns = stor.getJSONObject(namespace)
                for (key in ns.keys()) {
                    store.set(key, ns.getString(key), namespace)
                }
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    @Throws(JSONException::class)
    fun importWithConfirm(activity: Activity, json: JSONObject, function: () -> Unit) {
        // Files without a "source" object skip the check and import directly; a source without
        // bundleIdentifier throws.
        val src = json.optJSONObject("source")
        if (src != null) {
            val bundleIdentifier = src.getString("bundleIdentifier")
            if (bundleIdentifier != OSUtil.getPackageName()) {
                AlertDialog.Builder(activity)
                    .setTitle("Application mismatch")
                    .setMessage("You are importing data for bundle $bundleIdentifier while app bundle id is ${OSUtil.getPackageName()}. Please make sure if its a correct file before proceeding")
                    .setPositiveButton(StringResources.xray_btn_share_target_file) { _, _ -> function() }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                // On mismatch the import runs only if the user confirms with the positive button.
                return
            }
        }

        function()
    }
}
