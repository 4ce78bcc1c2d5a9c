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
