package events

/**
 * Receives the events of one type; an empty source matches every source.
 */
abstract class Subscription(val type: String, val source: String) {
    abstract fun onEvent(eventHolder: EventHolder<*>)

    /**
     * The type comparison is exact and case-sensitive.
     */
    fun matches(event: Event<*>) = event.type == type && (source.isEmpty() || event.source == source)
}
