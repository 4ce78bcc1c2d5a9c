/*
 * Lists every registered storage in its own StorageView and offers export and import of storage
 * data from an actions menu. Each StorageView is bound with this fragment as its IImportExport, so
 * single-storage exports and the full export share the askExport dialog. That dialog turns an
 * exporter's map into JSON and sends it to a shared file or the clipboard. Import starts a file
 * pick, and the result arrives in onActivityResult, where the file is parsed as JSON and handed to
 * StorageImporter behind a confirmation step.
 */
package com.calletro.plugin.xray.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.calletro.plugin.xray.storages.helpers.Share
import com.calletro.plugin.xray.storages.views.IImportExport
import com.calletro.plugin.xray.storages.views.StorageView
import com.calletro.storage.api.Storages
import org.json.JSONException
import org.json.JSONObject
import resources.LayoutResources
import app.xray.resources.MenuResources
import app.xray.resources.ResourceIds
import app.xray.resources.StringResources
import sharing.ShareArrayResources
import app.storage.transfer.FilePicker
import app.storage.transfer.StorageExporter
import app.storage.transfer.StorageImporter
import app.storage.transfer.inflate
import app.storage.transfer.showPopupMenu
import java.util.concurrent.atomic.AtomicInteger

class StoragesFragment : Fragment(), IImportExport {

    companion object {
        @JvmStatic
        fun newInstance() = StoragesFragment()

        private fun showActionsMenu(host: StoragesFragment, view: View) {
            view.showPopupMenu(MenuResources.xray_menu_storages_actions, host::onSelected)
        }

        /**
         * Runs when the file or clipboard button is pressed, and the exporter is called only here,
         * so the data is read at the moment of sharing.
         */
        private fun shareExport(shareType: AtomicInteger, exporter: () -> Map<String, Any?>, activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            val events = when (shareType.get()) {
                0 -> exporter()
                else -> exporter()
            }
            val jsonEvents = Share.gson.toJson(events)
            // The positive button shares a file and the negative one copies to the clipboard; the
            // neutral cancel button has no listener, so it never reaches this point.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                Share.shareAsFile(activity, jsonEvents)
            } else {
                Share.copyToClipboard(activity, jsonEvents)
            }
        }

        private fun onShareTypeSelected(shareType: AtomicInteger, dialog: DialogInterface, which: Int) {
            shareType.set(which)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutResources.xray_fragment_storages, container, false)
        view.setTag(ResourceIds.fragment_title_tag, "Storages")

        view.findViewById<LinearLayout>(ResourceIds.cnt_storages)?.apply {
            Storages.storages.forEach {
                val tag = it.key
                val storage = it.value
                // The inflate extension adds the view to this container and passes it to the
                // lambda, which binds it to one storage's tag and data.
                inflater.inflate<StorageView>(LayoutResources.xray_view_storage_container, this) { storageView ->
                    storageView.bind(tag, storage, this@StoragesFragment)
                }
            }
        }

        view.findViewById<ImageButton>(ResourceIds.btn_actions)?.apply {
            setOnClickListener { showActionsMenu(this@StoragesFragment, it) }
        }

        return view
    }

    /**
     * Every menu item, including unknown ids, reports the click as handled.
     */
    fun onSelected(item: MenuItem?) = when (item?.itemId) {
        ResourceIds.action_export -> {
            export()
            true
        }
        ResourceIds.action_import -> {
            pickImportFile()
            true
        }
        else -> true
    }

    override fun askExport(exporter: () -> Map<String, Any?>) {
        val activity = requireActivity()
        // A mutable holder shared by the choice listener and the button callback; it starts at 0
        // to match the item checked by setSingleChoiceItems.
        val shareType = AtomicInteger(0)
        val shareCallback = DialogInterface.OnClickListener { dialog, which -> shareExport(shareType, exporter, activity, dialog, which) }
        AlertDialog.Builder(activity)
            .setTitle(getString(StringResources.xray_dlg_title_share))
            .setPositiveButton(StringResources.xray_btn_share_target_file, shareCallback)
            .setNegativeButton(StringResources.xray_btn_share_target_clipboard, shareCallback)
            .setNeutralButton(android.R.string.cancel, null)
            .setSingleChoiceItems(ShareArrayResources.xray_share_events_type, 0) { dialog, which -> onShareTypeSelected(shareType, dialog, which) }
            .show()
    }

    /**
     * Builds one map from all storages, but only when a share button in the dialog is pressed.
     */
    fun export() = askExport { StorageExporter().loadAllStorages().buildExport() }

    fun pickImportFile() {
        val activity = requireActivity()
        FilePicker.pickFile(activity, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that FilePicker does not recognise as a successful pick are ignored.
        if (FilePicker.isPickResult(requestCode, resultCode)) {
            val ctx = requireContext()
            val json = FilePicker.readPickedFile(ctx, data!!)
            try {
                val jsonData = JSONObject(json)
                val activity = requireActivity()
                // The import itself is passed in as a lambda, so importWithConfirm decides whether
                // to run it.
                StorageImporter.importWithConfirm(
                    activity,
                    jsonData,
                ) {
                    StorageImporter.import(jsonData)
                }
            } catch (e: JSONException) {
                // A file that is not valid JSON is reported, and nothing is imported.
                Toast.makeText(ctx, "Could not import the file: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

}
