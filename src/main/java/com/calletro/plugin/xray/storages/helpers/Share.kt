/*
 * Exports X-Ray text in one of two ways. It can write the text to a JSON file in the app cache and
 * pass that file to sendLogReport. It can also place the text on the clipboard under the label
 * X-Ray.
 */
package com.calletro.plugin.xray.storages.helpers

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.calletro.xray.ui.utility.GsonHolder
import reports.sendLogReport
import java.io.File

/** Hands exported text to another app, as a file or through the clipboard. */
object Share {
    val gson = GsonHolder.gson

    fun shareAsFile(activity: Activity, text: String) {
        // The path is fixed, so each export overwrites the previous file.
        val file = File(activity.cacheDir, "xray/export.json")
        file.parentFile?.mkdirs()
        file.writeText(text)
        sendLogReport(activity, file)
    }

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("X-Ray", text))
    }
}
