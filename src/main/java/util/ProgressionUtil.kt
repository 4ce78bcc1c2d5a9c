package util

/**
 * Returns the modular difference of `this` and [other] in the given [divisor].
 * @param divisor should be positive.
 */
public fun Int.getModularDifference(other: Int, divisor: Int): Int {
    // Normalising both values first keeps negative inputs correct. Example:
    // 7.getModularDifference(9, 5) = (2 - 4) mod 5 = 3.
    val thisMod = this.positiveMod(divisor)
    val otherMod = other.positiveMod(divisor)
    return (thisMod - otherMod).positiveMod(divisor)
}

/**
 * Calculates the final element of a bounded arithmetic progression by adjusting
 * its last element to match the progression constraints.
 *
 * @param start The first element of the progression.
 * @param end The value limiting the last element of the progression.
 * @param step The difference by which elements of progression differ from each other.
 *
 * @return The progression's last element, adjusted if needed to match the progression constraints.
 *
 * @throws IllegalArgumentException when the step is zero.
 */
public fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
    // An empty progression returns end unchanged. Example: start 0, end 10, step 3 gives 10 - 1 =
    // 9, so the elements are 0, 3, 6, 9.
    step > 0 -> if (start >= end) end else end - end.getModularDifference(start, step)
    // Example: start 10, end 0, step -3 gives 0 + 1 = 1, so the elements are 10, 7, 4, 1.
    step < 0 -> if (start <= end) end else end + start.getModularDifference(end, -step)
    else -> throw IllegalArgumentException("Step is zero.")
}

public fun Int.positiveMod(divisor: Int): Int {
    // Kotlin % keeps the dividend's sign. For example, -7 % 3 is -1, and adding 3 gives 2. This
    // holds only for a positive divisor.
    val mod = this % divisor
    return if (mod >= 0) mod else mod + divisor
}
