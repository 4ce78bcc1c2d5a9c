package events

/**
 * What a subscription is handed on delivery.
 */
class EventHolder<T>(val event: Event<T>) {
    /**
     * The same event with its payload cast to cls; a payload of another class throws.
     */
    fun <R> eventAs(cls: Class<R>): Event<R> = Event(cls.cast(event.data), event.source, event.type)
}
