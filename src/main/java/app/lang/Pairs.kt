/*
 * Pairs the receiver with the argument; it is not infix, so it is called as a.to(b).
 */
package app.lang

fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
