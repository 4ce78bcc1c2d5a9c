/*
 * Builds single-entry maps and computes the initial hash map capacity needed for an expected
 * number of entries.
 */
package app.collections

import java.util.Collections

fun <K, V> pairToMap(pair: Pair<K, V>): Map<K, V> = Collections.singletonMap(pair.first, pair.second)

fun <K, V> Map<out K, V>.toSingletonMap(): Map<K, V> {
    val single = this.entries.iterator().next()
    return Collections.singletonMap(single.key, single.value)
}

/**
 * Negative sizes are returned unchanged; for example 10 gives 10 / 0.75 + 1 = 14.33, truncated to
 * 14, while 2 gives 3.
 */
fun mapCapacity(expectedSize: Int): Int {
    if (expectedSize < 0)
        return expectedSize
    return when {
        expectedSize < 3 -> expectedSize + 1
        expectedSize < 1073741824 -> ((expectedSize / 0.75F) + 1.0F).toInt()
        else -> Int.MAX_VALUE
    }
}
