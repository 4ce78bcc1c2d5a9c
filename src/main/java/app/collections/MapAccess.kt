package app.collections

import java.util.NoSuchElementException

fun <K, V> Map<K, V>.getOrImplicitDefault(key: K): V {
    // Delegation lets a map that carries its own default answer for absent keys instead of
    // throwing here.
    if (this is MapWithDefault<K, V>) {
        return this.getOrImplicitDefault(key)
    }

    // A null value only counts as missing when the key itself is absent.
    val value = get(key)
    if (value == null && !containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    // A key present with a null value returns null, so the unchecked cast allows a nullable V.
    @Suppress("UNCHECKED_CAST")
    return value as V
}
