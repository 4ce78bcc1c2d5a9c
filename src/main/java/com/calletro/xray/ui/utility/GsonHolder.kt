/*
 * One lazily built, shared Gson instance whose output leaves HTML characters such as < and >
 * unescaped.
 */
package com.calletro.xray.ui.utility

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHolder {
    private val gsonLazy = lazy {
        GsonBuilder()
            .disableHtmlEscaping()
            .create()
    }

    val gson: Gson by gsonLazy
}
