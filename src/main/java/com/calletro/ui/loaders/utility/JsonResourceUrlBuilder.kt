/*
 * Builds download URLs for JSON resources by matching on the request type and passing a folder,
 * file name or layout id to the APAppMetaData helpers. Layout and cell-style requests without a
 * custom id fall back to defaults chosen by whether the device is a tablet and by the
 * tablet_cell_styles_url and riversConfigurationId properties.
 */
package com.calletro.ui.loaders.utility

import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.calletro.zapp.model.APAppMetaData

class JsonResourceUrlBuilder {

    /**
     * Takes the segment between "layouts/" and "/cell_styles.json", so
     * ".../layouts/abc/cell_styles.json" yields "abc". An empty or unset property, or one with no
     * "layouts/" segment, gives null.
     */
    private fun parseTabletLayoutIdFromConfig() : String? {

        val property = AppData.getProperty("tablet_cell_styles_url", "")

        return property
                .substringAfter("layouts/", "")
                .substringBefore("/cell_styles.json")
                .takeIf { it.isNotEmpty() }

    }

    /**
     * Gives the tablet layout name only on a tablet whose tablet_cell_styles_url is set; null lets
     * getUrl fall back to the mobile layout.
     */
    private fun resolveTabletLayout() : String? =
        when {
            OSUtil.isTablet() && (AppData.getProperty("tablet_cell_styles_url", "")).isNotEmpty() -> DEFAULT_TABLET_LAYOUT
            else -> null
        }

    /**
     * Recomputed on every read: on a tablet the id parsed from tablet_cell_styles_url wins, else
     * riversConfigurationId is used.
     */
    val defaultLayoutId: String
        get() =
            when {
                OSUtil.isTablet() -> parseTabletLayoutIdFromConfig() ?: AppData.getProperty("riversConfigurationId")
                else -> AppData.getProperty("riversConfigurationId")
            }

    fun getUrl(type: DownloadableJsonResourceUrlType) : String =
        when(type){
            is StylesJsonUrl -> APAppMetaData.buildUrl("styles","styles.json")
            is LayoutJsonUrl -> APAppMetaData.buildUrl("layouts",
                    (when {
                        // A null or empty id gives "layout.json" on a phone and
                        // "tablet_layout.json" on a tablet with the property set.
                        type.customLayoutId.isNullOrEmpty() -> resolveTabletLayout() ?: DEFAULT_MOBILE_LAYOUT
                        else -> type.customLayoutId
                    }) + ".json"
            )
            is CellStylesJsonUrl -> APAppMetaData.buildCellStylesUrl(
                    when {
                        type.customLayoutId.isNullOrEmpty() -> defaultLayoutId
                        else -> type.customLayoutId
                    }, "cell_styles.json"
            )
            is PipesEndpointJsonUrl -> APAppMetaData.buildPipesEndpointUrl("endpoints.json")
        }

    companion object {

        const val DEFAULT_MOBILE_LAYOUT = "layout"
        const val DEFAULT_TABLET_LAYOUT = "tablet_layout"
    }

}
