/*
 * Read-only holder that exposes one value and is covariant in T.
 */
package app.lang

interface ValueHolder<out T : Any?> {
    val value: T

}
