/*
 * Wraps a regular expression behind IPattern and IMatcher, so Mapper can match event names and
 * build renamed names in the same way on every Android version. compile uses java.util.regex above
 * API level O and the com.google.code.regexp library otherwise. Each matcher call binds one input
 * name, and its replaceAll fills group references in a rename template. Gson reads and writes the
 * interface through IPatternSerializer.
 */
package com.calletro.analytics.mapper

import android.os.Build
import com.google.code.regexp.Pattern
import com.google.gson.annotations.JsonAdapter

@JsonAdapter(IPatternSerializer::class)
interface IPattern {
    companion object {
        @JvmStatic
        fun compile(pattern: String): IPattern {
            // The test is strictly greater than O, so API level O itself takes the compat branch.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                SystemPattern(java.util.regex.Pattern.compile(pattern))
            } else {
                CompatPattern(Pattern.compile(pattern))
            }
        }
    }

    fun matcher(name: String): IMatcher
    fun pattern(): String

    private class SystemPattern(private val pattern: java.util.regex.Pattern) : IPattern {
        override fun matcher(name: String): IMatcher {
            val matcher = pattern.matcher(name)
            return object : IMatcher {
                // matches requires the whole name to match, not just a substring.
                override fun matches(): Boolean {
                    return matcher.matches()
                }

                override fun replaceAll(rename: String): String {
                    return matcher.replaceAll(rename)
                }
            }
        }

        override fun pattern(): String {
            return pattern.pattern()
        }
    }

    private class CompatPattern(private val pattern: Pattern) : IPattern {
        override fun matcher(name: String): IMatcher {
            val matcher = pattern.matcher(name)
            return object : IMatcher {
                override fun matches(): Boolean {
                    return matcher.matches()
                }

                override fun replaceAll(rename: String): String {
                    return matcher.replaceAll(rename)
                }
            }
        }

        override fun pattern(): String {
            // namedPattern returns the expression with its group names kept, not the stripped form
            // the library compiles.
            return pattern.namedPattern()
        }
    }
}
