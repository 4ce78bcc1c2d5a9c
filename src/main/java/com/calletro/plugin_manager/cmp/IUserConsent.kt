package com.calletro.plugin_manager.cmp

import android.app.Activity

/**
 * A consent plugin: shows its notice at start-up and tells the listener when it is done.
 */
interface IUserConsent {
    fun presentStartupNotice(activity: Activity, listener: IListener)

    interface IListener {
        fun onComplete()
        // e may be null when the error has only a message.
        fun onError(error: String, e: Throwable?)
    }
}
