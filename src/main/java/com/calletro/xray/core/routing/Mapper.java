package com.calletro.xray.core.routing;

import com.calletro.xray.core.ISink;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Decides which named sinks get an event, using per-path filter maps keyed by sink name.
 */
public class Mapper {
    public final Set<String> sinkNames;
    public final Map<String, HashMap<String, ISinkFilter>> sinkFilters = new HashMap();

    public Mapper(Map<String, ISink> map) {
        // Keeps the key set as a live view, not a copy, so changes to that map's keys change the
        // set.
        this.sinkNames = map.keySet();
    }

    // Walks up the '/'-separated path until a filter set is found, falling back to the root ("")
    public final HashMap<String, ISinkFilter> findFilters(String str) {
        if (str.isEmpty()) {
            return this.sinkFilters.get("");
        }
        HashMap<String, ISinkFilter> hashMap = this.sinkFilters.get(str);
        if (hashMap != null) {
            return hashMap;
        }
        int lastIndexOf = str.lastIndexOf(47);
        String substring = str;
        // Stops at index 0, so a leading '/' is never tried as an empty prefix; "a/b/c" tries
        // "a/b/c", "a/b", "a", then root.
        while (lastIndexOf > 0) {
            substring = substring.substring(0, lastIndexOf);
            HashMap<String, ISinkFilter> hashMap2 = this.sinkFilters.get(substring);
            if (hashMap2 != null) {
                return hashMap2;
            }
            lastIndexOf = substring.lastIndexOf(47);
        }
        return this.sinkFilters.get("");
    }

    public Set<String> getAcceptingSinks(String str, String str2, int i) {
        HashSet hashSet;
        // Copies the names under lock so removing rejected sinks never alters the shared set.
        synchronized (this.sinkNames) {
            hashSet = new HashSet(this.sinkNames);
        }
        HashMap<String, ISinkFilter> hashMap;
        // Copied under lock too, so a filter set or removed meanwhile never alters the map walked
        // below.
        synchronized (this.sinkFilters) {
            hashMap = findFilters(str);
            if (hashMap != null) {
                hashMap = new HashMap<>(hashMap);
            }
        }
        // No filters for the path or any parent, so every sink accepts.
        if (hashMap == null) {
            return hashSet;
        }
        for (Map.Entry<String, ISinkFilter> entry : hashMap.entrySet()) {
            // A sink with no filter entry, or a null one, keeps accepting.
            if (entry.getValue() != null && !entry.getValue().accept(str, str2, i)) {
                hashSet.remove(entry.getKey());
            }
        }
        return hashSet;
    }

    public boolean hasAcceptingSink(String str, String str2, int i) {
        return !getAcceptingSinks(str, str2, i).isEmpty();
    }

    /**
     * A null filter removes the sink's entry and drops the path once its map is empty; null for an
     * unknown path does nothing.
     */
    public void setSinkFilter(String str, final String str2, final ISinkFilter iSinkFilter) {
        synchronized (this.sinkFilters) {
            HashMap<String, ISinkFilter> hashMap = this.sinkFilters.get(str);
            if (hashMap != null) {
                if (iSinkFilter != null) {
                    hashMap.put(str2, iSinkFilter);
                } else {
                    hashMap.remove(str2);
                    if (hashMap.isEmpty()) {
                        this.sinkFilters.remove(str);
                    }
                }
            } else if (iSinkFilter != null) {
                // The anonymous HashMap subclass also keeps a reference to this Mapper.
                this.sinkFilters.put(str, new HashMap<String, ISinkFilter>() {
                    {
                        put(str2, iSinkFilter);
                    }
                });
            }
        }
    }
}
