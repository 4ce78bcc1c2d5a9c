/*
 * Marks a request for endpoints.json; it carries no parameters.
 */
package com.calletro.ui.loaders.utility

class PipesEndpointJsonUrl : DownloadableJsonResourceUrlType()
