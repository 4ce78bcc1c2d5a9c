/*
 * Holds one shared ThrowableHelper, exposed to Java callers as a plain static field through
 * @JvmField.
 */
package util

object SuppressionHandler {
    @JvmField
    val instance = ThrowableHelper()
}
