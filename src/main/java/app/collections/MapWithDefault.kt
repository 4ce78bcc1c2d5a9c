/*
 * A Map that also offers getOrImplicitDefault, a lookup returning V for a key.
 */
package app.collections

interface MapWithDefault<K, out V> : Map<K, V> {
    fun getOrImplicitDefault(key: K): V
}
