/*
 * Typed lookups on string-keyed maps, returning null when the value has another type.
 */
package exoplayer

fun <V> Map<String, V>.getMap(key: String): Map<String, Any?>? = this[key] as? Map<String, Any?>

fun <V> Map<String, V>.getString(key: String): String? {
    val value: V? = this[key]
    return if (value is String) {
        value
    } else {
        null
    }
}
