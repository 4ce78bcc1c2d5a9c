package com.calletro.reactnative.utils

import com.android.volley.toolbox.StringRequest

/**
 * Wraps the URL in a Volley string request; the caller still has to add it to a request queue.
 */
fun String.request(success: (String) -> Unit, error: (Exception) -> Unit): StringRequest {
    return StringRequest(this, { success(it) }, { error(it) })
}
