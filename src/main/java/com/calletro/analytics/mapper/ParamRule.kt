/*
 * Marks a mapped param optional and names where its value comes from.
 */
package com.calletro.analytics.mapper

data class ParamRule(var optional : Boolean? = false, var source: String? = null)
