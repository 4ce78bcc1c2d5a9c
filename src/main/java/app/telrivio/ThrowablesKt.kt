package app.telrivio

import util.SuppressionHandler

/**
 * Skipping self-suppression avoids Throwable's IllegalArgumentException when exception is this.
 */
fun Throwable.addSuppressed(exception: Throwable) {
    val throwable = this
    if (throwable !== exception) {
        SuppressionHandler.instance.addSuppressedSafely(this, exception)
    }
}
