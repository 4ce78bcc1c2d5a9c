package com.calletro.plugin.xray.storages.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.storage.transfer.StorageExporter
import app.xray.resources.ResourceIds
import com.calletro.storage.api.IStorage

/** One storage in the storages list: its name and namespaces; a click offers it for export. */
class StorageView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun bind(tag: String, storage: IStorage, importExport: IImportExport) {
        findViewById<TextView>(ResourceIds.lbl_title).apply {
            // Shows e.g. "main: a, b, c", since joinToString separates with a comma and a space.
            text = "$tag: ${storage.namespaces.joinToString()}"
            // The export map is built again each time the screen calls the exporter.
            setOnClickListener { importExport.askExport { StorageExporter().addStorage(tag).buildExport() } }
        }
    }
}
