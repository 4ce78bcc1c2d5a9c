/*
 * Rewrites analytics events by a MapperConfiguration set at runtime. map walks the rules in order
 * and applies the first one whose regex fully matches the event name or, for rules without a
 * regex, whose event equals the name. An event no rule matches is kept, dropped or kept with a
 * warning, per the configuration's strategy. A matched rule can drop the event, exclude params,
 * take each listed param from the event or from session or local storage, and rename the event.
 * map and setConfiguration both lock on the Mapper instance, so a configuration swap never
 * overlaps a mapping.
 */
package com.calletro.analytics.mapper

import com.calletro.analytics.AnalyticsAgentUtil
import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger

class Mapper : IMapper {

    companion object {
        /**
         * Only the first delimiter splits a source, so the key part may itself contain it.
         */
        const val CTX_DELIM = "/"
    }

    /**
     * Stays null until setConfiguration is called, and map returns every event unchanged until
     * then.
     */
    private var configuration: MapperConfiguration? = null

    /**
     * Removing the value keeps it from being copied again as an unlisted param; a missing required
     * value is only logged, and null is returned.
     */
    private fun popValue(map: MutableMap<String, String>, name: String, required: Boolean, event: String): String? {
        val result = map.remove(name)
        if (result == null && required)
            APLogger.error(AnalyticsAgentUtil.TAG, "Event $event has missing parameter $name")
        return result
    }

    private fun resolveContext(type: String, key: String, required: Boolean, event: String): String? {
        // Only the ctx source type is supported; any other type logs an error and yields null,
        // even for an optional param.
        val context = if (ValueSourceType.ctx.prefix == type) {
            // key is "<namespace>.<name>" or just "<name>" in the default namespace
            val idx = key.indexOf(".")
            // With no dot the namespace is null and the default "calletro.v2" is used.
            val (namespace, name) = if (idx == -1) null to key else key.substring(0, idx) to key.substring(idx + 1)
            // The key "a.b.c" splits at its first dot into namespace "a" and name "b.c"; session
            // storage is read first and local storage only when the session has no value.
            SessionStorage.get(name, namespace ?: "calletro.v2")
                    ?: LocalStorage.get(name, namespace ?: "calletro.v2")
        } else {
            APLogger.error(AnalyticsAgentUtil.TAG, "Event $event failed to resolve parameter $key, unsupported source type $type")
            return null
        }

        // A missing optional value returns null without logging, and the param is then left out of
        // the event.
        if (context == null && required)
            APLogger.error(AnalyticsAgentUtil.TAG, "Event $event failed to resolve parameter $key")

        return context
    }

    // A source of the form "<type>/<key>" is resolved from storage, otherwise it names another event param
    private fun resolveSource(map: MutableMap<String, String>, source: String, required: Boolean, event: String): String? {
        val idx = source.indexOf(CTX_DELIM)
        return if (idx == -1) {
            popValue(map, source, required, event)
        } else {
            resolveContext(source.substring(0, idx), source.substring(idx + 1), required, event)
        }
    }

    /**
     * Returns the value to store under paramName, or null to leave that param out.
     */
    private fun applyParamRule(paramName: String, paramRule: ParamRule, map: MutableMap<String, String>, event: String): String? {
        // A param is required only when optional is explicitly false; a null optional counts as
        // optional.
        return if (paramRule.source == null) {
            popValue(map, paramName, paramRule.optional == false, event)
        } else {
            // A source naming another param pops that param, so it disappears under its own name
            // and appears under paramName.
            resolveSource(map, paramRule.source!!, paramRule.optional == false, event)
        }
    }

    /**
     * Returns null when the rule ignores the event, otherwise a new event holding the listed
     * params first, then the leftovers as the strategy allows.
     */
    private fun applyEventRule(rule: EventRule, event: AnalyticsEvent, matcher: IMatcher? = null): AnalyticsEvent? {
        if (rule.ignore == true)
            return null
        // Works on a copy, so the incoming event's params are never changed by popping.
        val toMap = event.params?.toMutableMap() ?: mutableMapOf()
        val toSet = mutableMapOf<String, String>()
        // Exclusion runs before the param rules, so a rule whose source names an excluded param
        // finds nothing.
        rule.excludeParams?.let { toMap.keys.removeAll(it) }
        rule.params?.forEach { (k, v) ->
            applyParamRule(k, v, toMap, event.name)?.let {
                toSet[k] = it
            }
        }
        if (!toMap.isEmpty()) {
            when (rule.strategy) {
                Strategy.allowUnlisted -> toSet.putAll(toMap)
                Strategy.warnUnlisted -> {
                    APLogger.warn(AnalyticsAgentUtil.TAG, "Event ${event.name} has excess params $toMap")
                    toSet.putAll(toMap)
                }
                // Leftover params are dropped without a warning.
                Strategy.blockUnlisted -> Unit
            }
        }

        val rename = rule.rename
        // For example, regex "click_(.*)" matched on "click_buy" with rename "tap_$1" gives
        // "tap_buy"; an exact-name rule uses its rename literally.
        val nameToSet = if (rename.isNullOrEmpty()) {
            event.name
        } else if (matcher != null) {
            matcher.replaceAll(rename)
        } else {
            rename
        }
        return AnalyticsEvent(nameToSet, toSet)
    }

    /**
     * The first matching rule wins, so the order of rules in the configuration decides which one
     * applies.
     */
    override fun map(event: AnalyticsEvent): AnalyticsEvent? {
        synchronized(this) {
            val config = configuration
            config?.let {
                for (rule in it.rules) {
                    // A rule with a regex is tested only by that regex, and its event field is
                    // ignored.
                    rule.regex?.let { regex ->
                        val matcher = regex.matcher(event.name)
                        if (matcher.matches()) {
                            return applyEventRule(rule, event, matcher)
                        }
                    } ?: run {
                        if (rule.event == event.name) {
                            return applyEventRule(rule, event)
                        }
                    }
                }

                when (config.strategy) {
                    Strategy.allowUnlisted -> return event
                    Strategy.blockUnlisted -> return null
                    Strategy.warnUnlisted -> {
                        APLogger.warn(AnalyticsAgentUtil.TAG, "Unlisted event ${event.name}")
                        return event
                    }
                }
            }
        }

        // Reached only when no configuration is set, because every strategy branch above returns.
        return event
    }

    /**
     * Replaces the whole rule set at once; a map call already running finishes with the old
     * configuration.
     */
    fun setConfiguration(config: MapperConfiguration) {
        synchronized(this) {
            configuration = config
        }
    }
}
