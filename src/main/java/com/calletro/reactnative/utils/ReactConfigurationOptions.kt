/*
 * Mutable holder of nullable string settings, all null until set; being Serializable lets it be
 * stored in an Android Bundle or Intent extra.
 */
package com.calletro.reactnative.utils

import java.io.Serializable

class ReactConfigurationOptions : Serializable {
    var identifier: String? = null
    var presentation: String? = null
    var pluginName: String? = null
    var extraProps: String? = null
    var bundleUrl: String? = null
    var bundleName: String? = null
    var moduleName: String? = null
    var title: String? = null
}
