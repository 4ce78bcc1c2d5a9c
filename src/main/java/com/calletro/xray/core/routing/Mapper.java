/*
 * Decides which named sinks receive an event, using filter sets stored per category. Filters are
 * keyed by category and then by sink name. findFilters resolves a category to the nearest stored
 * set, and getAcceptingSinks starts from every sink name and removes each sink whose filter
 * rejects the event. A sink with no filter in the chosen set stays accepted. Reads and writes of
 * the filter map lock on sinkFilters.
 */
package com.calletro.xray.core.routing;

import com.calletro.xray.core.ISink;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Mapper {
    /**
     * This is the live key view of the sink map that was passed in, so sinks added to or removed
     * from that map show up here; reads lock on this set.
     */
    public final Set<String> sinkNames;
    /**
     * Maps category to a map of sink name to filter; the empty category is the root fallback.
     */
    public final Map<String, HashMap<String, ISinkFilter>> sinkFilters = new HashMap<>();

    public Mapper(Map<String, ISink> sinks) {
        this.sinkNames = sinks.keySet();
    }

    // Walks up the '/'-separated path until a filter set is found, falling back to the root ("")
    public final HashMap<String, ISinkFilter> findFilters(String category) {
        // The category must not be null. getAcceptingSinks calls this while holding the
        // sinkFilters lock, because it reads plain HashMaps.
        if (category.isEmpty()) {
            return this.sinkFilters.get("");
        }
        HashMap<String, ISinkFilter> filters = this.sinkFilters.get(category);
        if (filters != null) {
            return filters;
        }
        int separatorIndex = category.lastIndexOf('/');
        String prefix = category;
        // Example: "ui/list/row" tries "ui/list", then "ui", then falls back to the root. The loop
        // stops at index 0, so a category starting with '/', such as "/x", goes straight to the
        // root.
        while (separatorIndex > 0) {
            prefix = prefix.substring(0, separatorIndex);
            HashMap<String, ISinkFilter> prefixFilters = this.sinkFilters.get(prefix);
            if (prefixFilters != null) {
                return prefixFilters;
            }
            separatorIndex = prefix.lastIndexOf('/');
        }
        return this.sinkFilters.get("");
    }

    public Set<String> getAcceptingSinks(String category, String subsystem, int level) {
        HashSet<String> acceptingSinks;
        synchronized (this.sinkNames) {
            // Every sink starts out accepted. The copy is made under the lock so that a change to
            // the sink map cannot disturb it.
            acceptingSinks = new HashSet<>(this.sinkNames);
        }
        HashMap<String, ISinkFilter> filters;
        // Copied under lock too, so a filter set or removed meanwhile never alters the map walked
        // below.
        synchronized (this.sinkFilters) {
            filters = findFilters(category);
            if (filters != null) {
                filters = new HashMap<>(filters);
            }
        }
        // With no filter set, not even at the root, every sink accepts.
        if (filters == null) {
            return acceptingSinks;
        }
        for (Map.Entry<String, ISinkFilter> entry : filters.entrySet()) {
            // A null filter entry is skipped, so that sink stays accepted. Example: with sinks {a,
            // b, c} and a set holding only a rejecting filter for a, the result is {b, c}.
            if (entry.getValue() != null && !entry.getValue().accept(category, subsystem, level)) {
                acceptingSinks.remove(entry.getKey());
            }
        }
        return acceptingSinks;
    }

    public boolean hasAcceptingSink(String category, String subsystem, int level) {
        // Builds the full accepting set only to test whether it is empty.
        return !getAcceptingSinks(category, subsystem, level).isEmpty();
    }

    public void setSinkFilter(String category, final String sinkName, final ISinkFilter filter) {
        synchronized (this.sinkFilters) {
            // A null filter removes that sink's entry, and an emptied set is dropped so that
            // lookups for this category fall through to a parent or the root. A null filter for a
            // category with no set does nothing.
            HashMap<String, ISinkFilter> filters = this.sinkFilters.get(category);
            if (filters != null) {
                if (filter != null) {
                    filters.put(sinkName, filter);
                } else {
                    filters.remove(sinkName);
                    if (filters.isEmpty()) {
                        this.sinkFilters.remove(category);
                    }
                }
            } else if (filter != null) {
                this.sinkFilters.put(category, new HashMap<String, ISinkFilter>() {
                    {
                        put(sinkName, filter);
                    }
                });
            }
        }
    }
}
