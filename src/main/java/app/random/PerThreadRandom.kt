/*
 * Gives each thread its own java.util.Random, created on that thread's first access, which
 * AbstractRandom's nextBits and nextInt then draw from.
 */
package app.random

import java.util.Random

/**
 * ThreadLocal-based wrapper around [Random]
 *
 */
@Suppress("SpellCheckingInspection")
class PerThreadRandom : AbstractRandom() {
    @Suppress("kotlin:S1313")
    private val implStorage = RandomHolder()

    override val random: java.util.Random
        get() = implStorage.get()

    private class RandomHolder : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }
}
