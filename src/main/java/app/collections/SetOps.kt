package app.collections

/**
 * The receiver is never modified: every path reads it or copies it.
 */
public infix fun <T> Set<T>.minus(elements: Iterable<T>): Set<T> {
    val other = elements.asSetOperand(this)
    if (other.isEmpty())
        // Even with nothing to remove, a copy is returned rather than the receiver itself.
        return this.toSetCopy()

    // Testing membership against a set keeps this set's iteration order.
    if (other is Set<T>) {
        val destination = LinkedHashSet<T>()
        for (element in this) {
            if (element !in other) {
                destination.add(element)
            }
        }
        return destination
    }
    // Copy first so removeAll never mutates the receiver.
    val result = LinkedHashSet<T>(this)
    result.removeAll(other)
    return result
}

/**
 * A set, or any collection when the source has fewer than two elements, is used as is; otherwise
 * membership is tested against a hash set.
 */
fun <T> Iterable<T>.asSetOperand(source: Iterable<T>): Collection<T> =
    if (this is Set<T> || this is Collection<T> && source is Collection<*> && source.size < 2) this as Collection<T> else toHashSet()

fun <T> Set<T>.toSetCopy(): Set<T> = optimizeReadOnlySet(LinkedHashSet(this))
