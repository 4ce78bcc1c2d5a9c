/*
 * Presents each consent hook in registration order on the UI thread, moving on only when the
 * current hook calls back, and tells the callback once the queue empties or any hook fails.
 */
package com.calletro.ui.utils

import android.app.Activity
import com.calletro.plugin_manager.cmp.IUserConsent
import java.util.ArrayDeque
import java.util.Queue
import callback.ConsentCallback

class ConsentHookExecutor(
    private val activity: Activity,
    hooks: List<IUserConsent>,
    private val onComplete: ConsentCallback
) : IUserConsent.IListener {

    private val hooks: Queue<IUserConsent> = ArrayDeque(hooks) // maintain order of registration

    init {
        next()
    }

    private fun next() {
        val next = hooks.poll()
        if (next == null)
            // With an empty hook list this fires during construction.
            onComplete.onComplete()
        else
            activity.runOnUiThread {
                next.presentStartupNotice(activity, this)
            }
    }

    override fun onComplete() = next()

    /**
     * Remaining hooks are not presented after an error.
     */
    override fun onError(error: String, e: Throwable?) {
        onComplete.onError(e ?: RuntimeException(error))
    }
}
