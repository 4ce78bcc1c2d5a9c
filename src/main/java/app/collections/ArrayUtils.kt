/*
 * Gives the only element of a one-element array; any other size gives null.
 */
package app.collections

object ArrayUtils {
    fun <T> singleOrNull(array: Array<out T>): T? = if (array.size == 1) array[0] else null
}
