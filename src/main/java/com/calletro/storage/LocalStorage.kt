package com.calletro.storage

/**
 * Every accessor returns null, an empty list or does nothing while the matching repository is
 * unset, so calls made before init are silently lost instead of failing.
 */
object LocalStorage {
    /**
     * Public and writable, so it can be replaced after init; the secure repository can only be set
     * through init.
     */
    var storageRepository: StorageRepository? = null
    /**
     * Stays null unless init is given a second repository, in which case every secure call is a
     * no-op.
     */
    private var secureStorageRepository: StorageRepository? = null

    /**
     * This should be called at the application init and before any module which uses it has been initialized.
     */
    @JvmOverloads
    fun init(
        repository: StorageRepository,
        secureStorageRepository: StorageRepository? = null
    ) {
        // Calling init again replaces both repositories, and passing no secure repository clears
        // any earlier one.
        storageRepository = repository
        // Qualified with the object name because the parameter of the same name shadows the
        // property.
        LocalStorage.secureStorageRepository = secureStorageRepository
    }

    /**
     * Get the value of "key" from namespace.
     */
    @JvmOverloads
    operator fun get(key: String, namespace: String = "calletro.v2") =
        storageRepository?.get(key, namespace)

    /**
     * Get all values from one namespace. Can be quite expensive.
     */
    @JvmOverloads
    fun getNamespace(namespace: String = "calletro.v2") =
        storageRepository?.getNamespace(namespace)

    /**
     * Get all names of namespces for the default storage type.
     */
    val namespaces: List<String>
        get() = storageRepository?.getNamespaces() ?: emptyList()

    /**
     * Get the value of "key" from namespace in secure storage.
     */
    @JvmOverloads
    fun getSecure(key: String, namespace: String = "calletro.v2") =
        secureStorageRepository?.get(key, namespace)

    /**
     * Get all values from one namespace in secure storage. Can be quite expensive.
     */
    @JvmOverloads
    fun getSecureNamespace(namespace: String = "calletro.v2") =
        secureStorageRepository?.getNamespace(namespace)

    /**
     * Get all names of namespces for secure storage type.
     */
    val secureNamespaces: List<String>
        get() = secureStorageRepository?.getNamespaces() ?: emptyList()

    /**
     * Delete the "key" from the namespace.
     */
    @JvmOverloads
    fun remove(key: String, namespace: String = "calletro.v2") =
        storageRepository?.remove(key, namespace)

    /**
     * Delete the namespace.
     */
    @JvmOverloads
    fun removeNamespace(namespace: String = "calletro.v2") =
        storageRepository?.removeNamespace(namespace)

    /**
     * Delete the "key" from the secure namespace.
     */
    @JvmOverloads
    fun removeSecure(key: String, namespace: String = "calletro.v2") =
        secureStorageRepository?.remove(key, namespace)

    /**
     * Delete the secure namespace.
     */
    @JvmOverloads
    fun removeSecureNamespace(namespace: String = "calletro.v2") =
        secureStorageRepository?.removeNamespace(namespace)

    /**
     * Sets the "key" to the "value" in the namespace.
     * Specifying null for "value" deletes the "key" from the namespace, same as calling "remove".
     * @param key the key to be set to the specified value.
     * @param value the value to be set for the specified key or null in order to delete the key.
     * @param namespace the namespace where set the key/value pair.
     */
    @JvmOverloads
    fun set(key: String, value: String?, namespace: String = "calletro.v2") =
        storageRepository?.set(key, value, namespace)

    /**
     * Sets the "key" to the "value" in the secure storage type using namespace.
     * Specifying null for "value" deletes the "key" from the namespace, same as calling "remove".
     * @param key the key to be set to the specified value.
     * @param value the value to be set for the specified key or null in order to delete the key.
     * @param namespace the namespace where set the key/value pair.
     */
    @JvmOverloads
    fun setSecure(key: String, value: String?, namespace: String = "calletro.v2") =
        secureStorageRepository?.set(key, value, namespace)

    /**
     * Sets multiple key/value pair into a specified namespace.
     * @param pairs the map of key/value pairs to be set into the specified namespace.
     * @param namespace the namespace where set the key/value pairs.
     */
    @JvmOverloads
    fun set(pairs: Map<String, String>, namespace: String = "calletro.v2") =
        storageRepository?.set(pairs, namespace)

    /**
     * Sets multiple key/value pair into a specified secure namespace.
     * @param pairs the map of key/value pairs to be set into the specified namespace.
     * @param namespace the namespace where set the key/value pairs.
     */
    @JvmOverloads
    fun setSecure(pairs: Map<String, String>, namespace: String = "calletro.v2") =
        secureStorageRepository?.set(pairs, namespace)
}
