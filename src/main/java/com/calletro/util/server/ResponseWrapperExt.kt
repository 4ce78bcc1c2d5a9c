package com.calletro.util.server

import java.net.HttpURLConnection

/** The ETag header, whatever the case of its name. */
fun ResponseWrapper.getEtag(): String? = headers.entries.firstOrNull { it.key.equals("ETag", true) }?.value

/**
 * True only for status 304 Not Modified.
 */
fun ResponseWrapper.isNonModified(): Boolean = code == HttpURLConnection.HTTP_NOT_MODIFIED
