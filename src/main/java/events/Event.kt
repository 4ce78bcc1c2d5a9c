package events

/**
 * One event on the bus: its payload, the source that posted it and its type; without a type the
 * payload's class name is the type (e.g. "KeyChanged").
 */
class Event<T>(val data: T?, val source: String, val type: String = data?.let { it::class.java.simpleName } ?: "")
