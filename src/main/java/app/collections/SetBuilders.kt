/*
 * Wraps a single element in an immutable one-element set.
 */
package app.collections

import java.util.Collections

fun <T> singletonSet(element: T): Set<T> = Collections.singleton(element)
