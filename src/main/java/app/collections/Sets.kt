/*
 * Read-only set helpers that return the shared empty set or a singleton set for sizes zero and
 * one.
 */
package app.collections

/**
 * Returns an empty read-only set.
 */
fun <T> emptySet(): Set<T> = kotlin.collections.emptySet()

fun <T> optimizeReadOnlySet(set: Set<T>): Set<T> = when (set.size) {
    0 -> emptySet()
    1 -> singletonSet(set.iterator().next())
    else -> set
}

fun <T> setOf(vararg elements: T): Set<T> = if (elements.size > 0) elements.toSet() else emptySet()
