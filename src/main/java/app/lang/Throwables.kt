/*
 * Records a suppressed exception through SuppressionHandler, but skips a throwable suppressing
 * itself.
 */
package app.lang

import util.SuppressionHandler

fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        SuppressionHandler.instance.addSuppressedSafely(this, exception)
    }
}
