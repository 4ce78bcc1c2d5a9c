/*
 * Turns spinner selections into an analytics toast level by their position.
 */
package com.calletro.plugin.xray.ui.fragments

import android.view.View
import android.widget.AdapterView
import com.calletro.analytics.AnalyticsAgentUtil

class ToastLevelListener(private val util: AnalyticsAgentUtil) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val items = AnalyticsAgentUtil.ToastLevel.values()
        // A position outside the enum, such as -1, falls back to none.
        util.setToastLevel(if (position in 0..items.lastIndex) items[position] else AnalyticsAgentUtil.ToastLevel.none)
    }
}
