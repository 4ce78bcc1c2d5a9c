// Result.Failure is internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lang

/**
 * The Failure wrapper is what throwOnFailure detects and rethrows.
 */
fun createFailure(exception: Throwable): Any {
    return Result.Failure(exception)

}

/**
 * Any other value, including null, returns without throwing.
 */
fun Any?.throwOnFailure() {
    if (this is Result.Failure) {
        throw exception

    }

}
