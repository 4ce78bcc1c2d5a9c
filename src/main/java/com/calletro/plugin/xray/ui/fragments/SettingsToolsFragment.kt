/*
 * Builds the X-Ray tools settings screen and wires its controls: a switch that saves the
 * timing-logging flag in the plugin's settings, a button that shares the timing log file, a
 * spinner that sets the analytics toast level, and a button that opens the storefront plugin in
 * debug mode. The click handlers live in the companion object and receive the fragment as host.
 * The share button is looked up in onCreateView. Its visibility is worked out again in onResume
 * and after every switch change, so it shows only while the log file exists.
 */
package com.calletro.plugin.xray.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.calletro.analytics.AnalyticsAgentUtil
import com.calletro.plugin.xray.XRayPlugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.AppData
import reports.sendLogReport
import resources.ArrayResources
import resources.LayoutResources
import app.xray.resources.ResourceIds
import timing.TimingLog

class SettingsToolsFragment : Fragment() {

    companion object {
        const val StorefrontPluginId = "quick-brick-storefront"

        @JvmStatic
        fun newInstance() = SettingsToolsFragment()

        private fun onTimingLoggingToggled(host: SettingsToolsFragment,
                                           plugin: XRayPlugin,
                                           button: CompoundButton,
                                           isChecked: Boolean) {
            // Settings are reloaded, changed and saved on every toggle, so the stored flag follows
            // the latest switch position.
            val settings = plugin.loadSettings()
            settings.setTimingLoggingEnabled(isChecked)
            plugin.saveSettings(settings)
            // Visibility is checked again right away instead of waiting for the next onResume.
            host.updateShareButtonVisibility()
        }

        private fun onShareTimingsClicked(host: SettingsToolsFragment,
                                          view: View) {
            val ctx = host.activity!!
            val logFile = TimingLog.getLogFile()
            sendLogReport(ctx, logFile)
        }

        private fun openStorefrontDebug(host: SettingsToolsFragment,
                                        urlScheme: String?,
                                        view: View) {
            val ctx = host.requireActivity()
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme + "://$StorefrontPluginId?debug=true")))
        }
    }

    /**
     * Assigned in onCreateView and read by updateShareButtonVisibility, so calling that method
     * before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var btnShareTimings: View

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutResources.xray_fragment_settings_tools, container, false)
        view.setTag(ResourceIds.fragment_title_tag, "Tools")

        val plugin = XRayPlugin.getInstance()
        // Without a plugin instance the switch keeps its layout default and gets no listener, so
        // toggling it saves nothing.
        if (plugin != null) {
            val settings = plugin.loadSettings()
            view.findViewById<SwitchCompat>(ResourceIds.switchTimingLogging).apply {
                isChecked = settings.isTimingLoggingEnabled() == true
                setOnCheckedChangeListener { buttonView, isChecked -> onTimingLoggingToggled(this@SettingsToolsFragment, plugin, buttonView, isChecked) }
            }
        }

        btnShareTimings = view.findViewById<View>(ResourceIds.btn_share_timings)
        btnShareTimings.setOnClickListener { onShareTimingsClicked(this@SettingsToolsFragment, it) }

        view.findViewById<Spinner>(ResourceIds.cbAnalyticsToasts).apply {
            val util = AnalyticsAgentUtil.getInstance()
            val adapter = ArrayAdapter.createFromResource(context,
                                                          ArrayResources.xray_analytics_toasts_levels,
                                                          android.R.layout.simple_spinner_dropdown_item)
            setAdapter(adapter)
            // The spinner position is the enum ordinal, so the toast-levels array must list its
            // entries in the same order as the ToastLevel values, because ToastLevelListener maps
            // positions back the same way.
            setSelection(util.getToastLevel().ordinal)
            onItemSelectedListener = ToastLevelListener(util)
        }

        view.findViewById<View>(ResourceIds.btn_dbg_storefront).apply {
            // Flattens the plugin lists of every category and searches them for the storefront
            // identifier; the button stays hidden when no plugin matches.
            val pluginExists = PluginManager.getInstance().pluginsMap.values.flatten().any { it.identifier == StorefrontPluginId }
            if (!pluginExists) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                val urlScheme = AppData.getProperty("url_scheme_prefix")
                setOnClickListener { openStorefrontDebug(this@SettingsToolsFragment, urlScheme, it) }
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        updateShareButtonVisibility()
    }

    fun updateShareButtonVisibility() {
        // The button is hidden first and then shown only when the timing log file exists on disk.
        btnShareTimings.visibility = View.GONE
        val logFile = TimingLog.getLogFile()
        if (logFile.exists()) {
            btnShareTimings.visibility = View.VISIBLE
        }
    }

}
