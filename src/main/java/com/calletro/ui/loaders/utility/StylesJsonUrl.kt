/*
 * Marks a request for the shared styles.json file; it carries no parameters.
 */
package com.calletro.ui.loaders.utility

class StylesJsonUrl : DownloadableJsonResourceUrlType()
