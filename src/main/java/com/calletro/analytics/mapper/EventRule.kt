/*
 * Tells Mapper how to treat one event, matched by exact name or regex: drop it, rename it, or
 * reshape its params under a strategy.
 */
package com.calletro.analytics.mapper

data class EventRule (var event: String? = null,
                      var ignore: Boolean? = false,
                      var params: Map<String, ParamRule>? = null,
                      var rename: String? = null,
                      var excludeParams: Set<String>? = null,
                      var regex: IPattern? = null,
                      var strategy: Strategy = Strategy.allowUnlisted)
