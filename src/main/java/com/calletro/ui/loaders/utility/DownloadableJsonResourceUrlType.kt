/*
 * Closed set of JSON resource kinds, which JsonResourceUrlBuilder.getUrl matches exhaustively to
 * build a download URL.
 */
package com.calletro.ui.loaders.utility

sealed class DownloadableJsonResourceUrlType
