/*
 * Looks up Throwable's addSuppressed and getSuppressed methods by reflection once, when
 * SuppressedMethods is first used. addSuppressedSafely calls addSuppressed through that lookup and
 * does nothing if the method was not found. Both methods can be overridden.
 */
package util

import app.collections.ArrayUtils

import java.lang.reflect.Method

import app.random.PerThreadRandom

import kotlin.random.Random

open class ThrowableHelper {
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = PerThreadRandom()

    object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            // A null from the parameter check counts as no match.
            addSuppressedMethod = methods.firstOrNull { method ->
                method.name == "addSuppressed" && ArrayUtils.singleOrNull(method.parameterTypes)?.let { it == Throwable::class.java }
                        ?: false
            }
            getSuppressedMethod = methods.firstOrNull { method -> method.name == "getSuppressed" }
        }
    }
}
