/*
 * Singleton whose toString returns the same text as the standard library's Unit.
 */
package app.lang

object Unit {
    override fun toString() = "kotlin.Unit"
}
