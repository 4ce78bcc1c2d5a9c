package app.collections

public infix fun <T> Set<T>.minus(elements: Iterable<T>): Set<T> {
    val other = elements.asSetOperand(this)
    if (other.isEmpty())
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
