package push

/** The push plug-in's notification factories build from the same message NotificationHelper takes. */
typealias NotificationData = PushMessage
