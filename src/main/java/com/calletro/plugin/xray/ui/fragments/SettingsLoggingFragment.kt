/*
 * Builds the logging settings screen and keeps each control tied to the settings of XRayPlugin.
 * onCreateView reads the plugin's effective settings once to seed the switches, spinners,
 * remote-log section and IP log button, then wires listeners that send each change to companion
 * helpers. Most helpers go through updateSettings, which fetches the effective settings again,
 * applies one change and passes the result to applySettings. The IP log dialog instead edits the
 * settings object it read when it opened. Two observers on the plugin's live settings keep the
 * remote-log section and the IP log button text in step with later changes.
 */
package com.calletro.plugin.xray.ui.fragments

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import resources.LayoutResources
import app.xray.resources.ResourceIds
import app.xray.resources.StringResources

import com.calletro.identityservice.UUIDUtil
import com.calletro.plugin.xray.XRayPlugin
import com.calletro.xray.core.LogLevel

import model.LogLevelOption
import model.LoggingSettings

/**
 * A simple [Fragment] subclass.
 */
class SettingsLoggingFragment : Fragment() {

    /**
     * Inflates the layout and tags it with the title "Logging". Controls are bound only when
     * XRayPlugin.getInstance() returns a plugin; with no plugin the view is returned with nothing
     * bound. Each switch's checked state is set before its listener is attached, so seeding the
     * initial value does not write settings back.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view =
            inflater.inflate(LayoutResources.xray_fragment_settings_logging, container, false)
        view.setTag(ResourceIds.fragment_title_tag, "Logging")
        XRayPlugin.getInstance()?.let { plugin ->
            val settings = plugin.getEffectiveSettings()
            //notification toggle button
            val cbNotification =
                view.findViewById<SwitchCompat>(ResourceIds.switchNotification)
            // Comparing with true makes a null setting show as off.
            cbNotification.isChecked = settings.getShowNotification() == true
            cbNotification.setOnCheckedChangeListener { button, isChecked ->
                onNotificationToggled(plugin, button, isChecked)
            }

            //crash reporting toggle button
            val cbCrashReporting =
                view.findViewById<SwitchCompat>(ResourceIds.switchCrashReporting)
            cbCrashReporting.isChecked = settings.getCrashReporting() == true
            cbCrashReporting.setOnCheckedChangeListener { button, isChecked ->
                onCrashReportingToggled(plugin, button, isChecked)
            }

            //shortcut toggle button
            val cbShortcut =
                view.findViewById<SwitchCompat>(ResourceIds.switchShortcut)
            cbShortcut.isChecked = settings.getShortcutEnabled() == true
            cbShortcut.setOnCheckedChangeListener { button, isChecked ->
                onShortcutToggled(plugin, button, isChecked)
            }

            // Choosing a row stores the matching LogLevelOption through updateSettings, and
            // logLevelAt maps the trailing off row to an option with no level.
            setupLevelSpinner(
                spinner = view.findViewById(ResourceIds.cbFileLogLevel),
                defaultLevel = settings.getFileLogLevel()
            ) { selected ->
                updateSettings(plugin) { it.setFileLogLevel(logLevelAt(selected)) }
            }

            setupLevelSpinner(
                spinner = view.findViewById(ResourceIds.cbReactLogLevel),
                defaultLevel = settings.getReactLogLevel()
            ) { selected ->
                updateSettings(plugin) { it.setReactLogLevel(logLevelAt(selected)) }
            }

            //react native debugging logs
            val reactDebugToggle =
                view.findViewById<SwitchCompat>(ResourceIds.switchReactNativeDebugLogging)
            reactDebugToggle.isChecked = settings.getReactNativeDebugLogging() == true
            reactDebugToggle.setOnCheckedChangeListener { button, isChecked ->
                onReactNativeDebugToggled(plugin, button, isChecked)
            }

            //remote logging UUID and disable button
            val cntRemoteLog = view.findViewById<ViewGroup>(ResourceIds.cnt_remoteLog).apply {
                // The section shows only for a non-null, non-empty remote logging value. For null,
                // the check becomes null == false, which is false, so the section is hidden.
                visibility = if (settings.getRemoteLogging()?.isEmpty() == false) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            cntRemoteLog.findViewById<TextView>(ResourceIds.lbl_uuid).apply {
                text = UUIDUtil.getUUID()
                setOnClickListener { copyUuidToClipboard(this, it) }
            }
            view.findViewById<View>(ResourceIds.btnRemoteLogDisable).apply {
                setOnClickListener { onRemoteLogDisableClicked(plugin, it) }
            }
            // Observing with viewLifecycleOwner ties the observer to this view, so later settings
            // changes re-apply the same visibility rule only while the view exists.
            plugin.getLiveSettings().observe(viewLifecycleOwner) { updateRemoteLogVisibility(cntRemoteLog, it) }

            //IP logs button
            val btnIpLog = view.findViewById<Button>(ResourceIds.btnIPLog).apply {
                updateIpLogButtonText(this, settings)
                setOnClickListener { onIpLogClicked(this@SettingsLoggingFragment, plugin, it) }
            }
            // Keeps the button text current after the dialog, or any other caller, applies new
            // settings.
            plugin.getLiveSettings().observe(viewLifecycleOwner) { refreshIpLogButton(this, btnIpLog, it) }
        }
        return view
    }

    /**
     * Opens an editor prefilled with the current IP log URL. The dialog buttons later modify and
     * apply the settings object read here, so changes made elsewhere while the dialog is open are
     * not re-read. Cancel closes it without changes.
     */
    fun showRemoteLogDialog(plugin: XRayPlugin) {
        val settings = plugin.getEffectiveSettings()
        val editText = EditText(requireActivity()).apply {
            this.setText(settings.getIpLogUrl())
        }
        AlertDialog.Builder(requireActivity())
            .setView(editText)
            .setNeutralButton(StringResources.btn_xray_remote_logz_disable) { d, which ->
                onDisableRemoteLogConfirmed(settings, plugin, d, which)
            }
            .setPositiveButton(android.R.string.ok) { d, which ->
                onRemoteLogUrlConfirmed(editText, settings, plugin, d, which)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Shows the stored IP log URL, or the disabled label when the URL is null or empty. It uses
     * getString, so the fragment must be attached.
     */
    fun updateIpLogButtonText(btnIpLog: Button, settings: LoggingSettings) {
        btnIpLog.text = if (settings.getIpLogUrl().isNullOrEmpty()) {
            getString(StringResources.btn_xray_remote_zapp_disabled)
        } else {
            settings.getIpLogUrl()
        }
    }

    companion object {
        /**
         * Use this factory method to
         * create an instance of this fragment.
         */
        @JvmStatic
        fun newInstance() = SettingsLoggingFragment()

        /**
         * Applies one change to freshly fetched effective settings and hands that same object to
         * applySettings. Every switch, spinner and disable-button path goes through here.
         */
        fun updateSettings(plugin: XRayPlugin, update: (LoggingSettings) -> (Unit)) {
            plugin.getEffectiveSettings().apply {
                update(this)
                plugin.applySettings(this)
            }
        }

        private fun onNotificationToggled(plugin: XRayPlugin, button: CompoundButton, checked: Boolean) {
            updateSettings(plugin) { it.setShowNotification(checked) }
        }

        private fun onCrashReportingToggled(plugin: XRayPlugin, button: CompoundButton, checked: Boolean) {
            updateSettings(plugin) { it.setCrashReporting(checked) }
        }

        private fun onShortcutToggled(plugin: XRayPlugin, button: CompoundButton, checked: Boolean) {
            updateSettings(plugin) { it.setShortcutEnabled(checked) }
        }

        private fun onReactNativeDebugToggled(plugin: XRayPlugin, button: CompoundButton, checked: Boolean) {
            updateSettings(plugin) { it.setReactNativeDebugLogging(checked) }
        }

        /**
         * Same rule as the initial visibility: a null or empty value hides the section.
         */
        private fun updateRemoteLogVisibility(cntRemoteLog: ViewGroup, settings: LoggingSettings) {
            cntRemoteLog.visibility = if (settings.getRemoteLogging().isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        /**
         * Copies the same UUID the label shows, as plain text under the clip label "UUID", then
         * confirms with a long toast.
         */
        private fun copyUuidToClipboard(lblUUID: TextView, view: View) {
            val clipboard =
                lblUUID.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("UUID", UUIDUtil.getUUID())
            clipboard!!.setPrimaryClip(clip)
            Toast.makeText(
                lblUUID.context,
                StringResources.msg_uuid_copied,
                Toast.LENGTH_LONG
            ).show()
        }

        private fun onIpLogClicked(fragment: SettingsLoggingFragment, plugin: XRayPlugin, view: View) {
            fragment.showRemoteLogDialog(plugin)
        }

        private fun refreshIpLogButton(fragment: SettingsLoggingFragment, btnIpLog: Button, settings: LoggingSettings) {
            fragment.updateIpLogButtonText(btnIpLog, settings)
        }

        /**
         * Clears remote logging, after which the live settings observer hides the remote-log
         * section.
         */
        private fun onRemoteLogDisableClicked(plugin: XRayPlugin, view: View) {
            updateSettings(plugin) { it.setRemoteLogging(null) }
        }

        private fun onRemoteLogUrlConfirmed(editText: EditText, settings: LoggingSettings,
                                            plugin: XRayPlugin, dialog: DialogInterface?, ignored: Int) {
            val editTextString = editText.text.toString()
            if (editTextString != settings.getIpLogUrl()) {
                settings.setIpLogUrl(normalizeUrl(editText.text.toString()))
                plugin.applySettings(settings)
            }
        }

        /**
         * Clears the IP log URL on the dialog's settings object and applies it, so the button
         * falls back to the disabled label.
         */
        private fun onDisableRemoteLogConfirmed(settings: LoggingSettings, plugin: XRayPlugin,
                                                dialog: DialogInterface?, ignored: Int) {
            settings.setIpLogUrl(null)
            plugin.applySettings(settings)
        }

        /**
         * Lists every LogLevel name followed by an extra off row. A null option or a null level
         * selects index LogLevel.values().size, which is the off row. Otherwise the level's level
         * value is used as the row index.
         */
        fun setupLevelSpinner(spinner: Spinner, defaultLevel: LogLevelOption?, listener: (Int) -> Unit) {
            spinner.adapter = ArrayAdapter(spinner.context,
                android.R.layout.simple_list_item_1, LogLevel.values().map { it.name } + "off")
            val level = defaultLevel?.getLevel()
            when (level) {
                null -> spinner.setSelection(LogLevel.values().size)
                else -> spinner.setSelection(level.level)
            }
            // The listener is attached on a later pass of the spinner's message queue, after the
            // initial selection above has been set.
            spinner.post { bindSelectionListener(spinner, listener) }
        }

        private fun bindSelectionListener(spinner: Spinner, listener: (Int) -> Unit) {
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    listener(position)
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        /**
         * Maps a spinner row back to an option. Rows below the LogLevel count wrap that level, and
         * any other row yields LogLevelOption() with no level. For example, if LogLevel had three
         * values, rows 0 to 2 would map to them and row 3, the off row, would give the empty
         * option.
         */
        fun logLevelAt(position: Int) = when {
            LogLevel.values().size > position -> LogLevelOption(LogLevel.values()[position])
            else -> LogLevelOption()
        }

        fun normalizeUrl(url: String): String {
            // websocket addresses are used as entered
            if (url.startsWith("ws")) return url
            return when {
                !url.startsWith("https://") && !url.startsWith("http://") -> "http://$url"
                else -> url
            }.let {
                when {
                    it.endsWith("/") -> it
                    else -> "$it/"
                }
            }
        }
    }
}
