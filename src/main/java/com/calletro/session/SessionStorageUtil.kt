/*
 * Forwards session reads and writes to SessionStorage, with identifier passed as the namespace.
 */
package com.calletro.session

object SessionStorageUtil {

    fun get(key: String, identifier: String): String? =
            SessionStorage.get(key, identifier)

    fun set(key: String, value: String?, identifier: String) =
            SessionStorage.set(key, value, identifier)
}
