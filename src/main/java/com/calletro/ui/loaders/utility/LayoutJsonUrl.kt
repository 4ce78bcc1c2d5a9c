/*
 * Marks a request for a layout JSON file; a null or empty id falls back to a device default.
 */
package com.calletro.ui.loaders.utility

class LayoutJsonUrl(
        val customLayoutId: String? = null
) : DownloadableJsonResourceUrlType()
