/*
 * Single-method callback, usable as a Kotlin lambda, reporting whether something finished.
 */
package com.calletro.player_protocol.api

fun interface PlayerEventCompletionListener {
    fun onFinish(finished: Boolean)
}
