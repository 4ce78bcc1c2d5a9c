/*
 * Declares an empty interface that carries only the type parameter R.
 */
package app.lang

interface Tagged<R> {
}
