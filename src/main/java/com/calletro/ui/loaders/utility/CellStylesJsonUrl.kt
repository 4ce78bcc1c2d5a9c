/*
 * Marks a request for the cell_styles.json resource, optionally for a given layout id instead of
 * the default one.
 */
package com.calletro.ui.loaders.utility

class CellStylesJsonUrl(
        val customLayoutId: String? = null
) : DownloadableJsonResourceUrlType()
