/*
 * Callback with a completion method and an error method taking a Throwable.
 */
package callback

interface ConsentCallback {
    fun onComplete()
    fun onError(e: Throwable)
}
