package com.calletro.storage.api;

import java.util.List;
import java.util.Map;

/**
 * One storage (session, local or secure) as Storages hands it out: string values by key, in named
 * namespaces.
 */
public interface IStorage {
    /**
     * Every read and write names its namespace, so equal keys in different namespaces are separate
     * values.
     */
    String get(String key, String namespace);

    Map<String, Object> getNamespace(String namespace);

    List<String> getNamespaces();

    void remove(String key, String namespace);

    void removeNamespace(String namespace);

    void set(String key, String value, String namespace);

    /**
     * Writes every pair of the map into the same namespace.
     */
    void set(Map<String, String> pairs, String namespace);
}
