package com.calletro.analytics.mapper

/**
 * Source types of a param rule's "<type>/<key>" source: ctx reads session, then local storage.
 */
enum class ValueSourceType(val prefix: String) {
    /**
     * For example, ctx/userId has the prefix ctx and the key userId.
     */
    ctx("ctx")
}
