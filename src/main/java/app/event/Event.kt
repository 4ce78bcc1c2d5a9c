package app.event

/**
 * Event data container
 */
data class Event(
    /**
     * Event category
     */
    val category: String,

    /**
     * Event source name
     */
    val subsystem: String,

    /**
     * Time of event
     */
    val timestamp: Long,

    /**
     * Level
     */
    val level: Int,

    /**
     * Message
     */
    val message: String,

    /**
     * Event data
     */
    val data: Map<String, Any>?,

    /**
     * Event context
     */
    val context: Map<String, Any>?,

    /**
     * Exception
     */
    val exception: Throwable?
)
