package app.random

import kotlin.random.Random

/**
 * Routes kotlin.random.Random calls to a java.util.Random supplied per access by subclasses.
 */
abstract class AbstractRandom : Random() {
    abstract val random: java.util.Random

    override fun nextBits(bitCount: Int): Int =
        takeBits(random.nextInt(), bitCount)

    override fun nextInt(): Int = random.nextInt()
}

/**
 * Keeps the upper bitCount bits of value; a bitCount of 0 gives 0.
 */
fun takeBits(value: Int, bitCount: Int): Int = value.ushr(32 - bitCount) and (-bitCount).shr(31)
