/*
 * Keeps an in-memory, process-wide store of session strings grouped into namespaces, all nested
 * under a single "zapp" root entry. init fills the default namespace with device, locale, app and
 * account values, then signals observers registered through registerChanges. get, set, remove and
 * the namespace methods read and change the maps under the object's lock. set, remove and
 * removeNamespace report changes through StorageEvents as session storage. The Observer channel is
 * separate and fires only from init and notifyChange, never from single writes.
 */
package com.calletro.session

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.calletro.app.CustomApplication
import com.calletro.identityservice.UUIDUtil
import com.calletro.storage.api.Storages
import com.calletro.storage.api.events.StorageEvents
import com.calletro.util.APDebugUtil
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.calletro.util.serialization.SerializationUtils
import java.util.Observable
import java.util.Observer

object SessionStorage {
    private const val TAG = "SessionStorage"
    const val DEFAULT_NAMESPACE = "calletro.v2"

    /**
     * Layout is root "zapp" to namespace to key to value, so a default-namespace value sits at
     * session["zapp"]["calletro.v2"][key]. Values may be null, and only the default namespace
     * exists before the first set into another one.
     */
    private val session = mutableMapOf<String, MutableMap<String, MutableMap<String, String?>>>("zapp" to mutableMapOf(DEFAULT_NAMESPACE to mutableMapOf()))
    private val changeEvent: Observable = MutableObservable()


    /**
     * Keys for the default namespace; the first block is written with set, and most of the rest
     * with put inside init.
     */
    const val URL_SCHEME_KEY = "urlScheme"
    const val USER_AGENT_KEY = "userAgent"
    const val DEVICE_NAME = "deviceName"
    const val DEVICE_MAKE = "deviceMake"
    const val DEVICE_MODEL = "deviceModel"
    const val OS_VERSION = "osVersion"
    const val ACCOUNT_ID = "accountId"
    const val BUNDLE_ID = "bundleIdentifier"
    const val OS_TYPE = "os_type"
    const val PLATFORM = "platform"
    const val VERSION = "ver"
    const val CALLETRO2 = "calletro2"
    const val LOCALE = "locale"
    const val DEVICE_TYPE = "deviceType"
    const val DEVICE_WIDTH = "deviceWidth"
    const val DEVICE_HEIGHT = "deviceHeight"
    const val FAMILY_ID = "app_family_id"
    const val VERSION_NAME = "version_name"
    const val STORE = "store"
    const val VENDOR = "device_make"
    const val MODEL = "device_model"
    const val APP_NAME = "app_name"
    const val KEY_DEFAULT_LAYOUT_ID = "default_layout_id"
    const val KEY_ACTIVE_LAYOUT_ID = "active_layout_id"
    const val APPLICATION_ENVIRONMENT = "application_environment"
    const val IS_RTL = "is_rtl"
    const val BUILD_VERSION = "build_version"
    const val BUCKET_ID = "bucket_id"
    const val VERSION_ID = "version_id"
    const val SDK_VERSION = "sdk_version"
    const val ZAPP_ACCOUNT_ID = "zapp_account_id"
    const val ACCOUNTS_ACCOUNT_ID = "accountsAccountId"
    const val LANGUAGE = "language"
    const val LANGUAGE_LOCALE = "languageLocale"
    const val LANGUAGE_CODE = "languageCode"
    const val COUNTRY_LOCALE = "countryLocale"
    const val LANGUAGES = "languages"
    const val COUNTRY = "country"
    const val ADVERTISING_ID = "advertisingIdentifier"
    const val API_SECRET_KEY = "apiSecretKey"
    const val REACT_NATIVE_PACKAGER_ROOT = "react_native_packager_root"
    const val RIVERS_URL = "rivers_url"
    const val RIVERS_CONFIGURATION_ID = "rivers_configuration_id"
    const val REMOTE_CONFIGURATION_URL = "remote_configuration_url"
    const val STYLES_URL = "styles_url"
    const val UUID = "uuid"
    const val PLUGIN_CONFIGURATION_URL = "plugin_configuration_url"


    fun init(context: Context) {
        // Stays null only if the default namespace was taken away with removeNamespace before
        // init, in which case the whole apply block is skipped.
        val zappSession = session["zapp"]?.get(DEFAULT_NAMESPACE)
        val appContext = AppContext.get()
        val deviceType = if (OSUtil.isTablet()) "tablet" else "phone"
        val appLocale = CustomApplication.getApplicationLocale()

        // put writes straight into the map and posts no StorageEvents, while the set calls below
        // post one key-changed or key-removed event per key.
        zappSession?.apply {
            put(ACCOUNT_ID, AppData.getProperty("accountId"))
            put(BUNDLE_ID, OSUtil.getBundleId())
            put(OS_TYPE, "android")
            put(PLATFORM, OSUtil.getPlatform())
            put(VERSION, OSUtil.getZappAppVersion())
            // Stored as the map's toString text, such as {broadcasterId=b1, apiPrivateKey=k1}, not
            // as JSON.
            put(CALLETRO2, mapOf("broadcasterId" to AppData.getProperty("broadcasterId"), "apiPrivateKey" to AppData.getProperty("apiPrivateKey")).toString())
            // A locale of language "en" and country "US" is stored as {language=en, country=US}.
            put(LOCALE, mapOf("language" to appLocale.language, "country" to appLocale.country).toString())
            put(DEVICE_TYPE, deviceType)
            put(DEVICE_WIDTH, OSUtil.getScreenWidth(appContext).toString())
            put(DEVICE_HEIGHT, OSUtil.getScreenHeight(appContext).toString())
            put(FAMILY_ID, AppData.getProperty("appFamilyId"))
            put(VERSION_NAME, OSUtil.getZappAppVersion())
            put(STORE, AppData.getApplicationStore().zappStore.toString())
            put(VENDOR, Build.MANUFACTURER)
            put(MODEL, Build.MODEL)
            put(APP_NAME, context.applicationInfo.nonLocalizedLabel?.toString())
            put(APPLICATION_ENVIRONMENT, APDebugUtil.getIsInDebugMode().toString())
            put(IS_RTL, AppData.isRTL().toString())
            put(BUILD_VERSION, OSUtil.getAppVersionCode(context).toString())
            put(BUCKET_ID, AppData.getProperty("bucketId"))
            put(VERSION_ID, AppData.getProperty("zappVersionId"))
            put(SDK_VERSION, AppData.getProperty("ZappSdkVersion"))
            put(ZAPP_ACCOUNT_ID, AppData.getProperty("accountId"))
            put(ACCOUNTS_ACCOUNT_ID, AppData.getProperty("crossDomainAccountsId"))

            var language = OSUtil.normalizeLanguageCode(appLocale.language)
            set(LANGUAGE_LOCALE, language)
            set(LANGUAGE_CODE, language)
            set(COUNTRY_LOCALE, appLocale.country)
            set(LANGUAGES, AppData.getAvailableLocalizations().joinToString(","))
            set(RIVERS_CONFIGURATION_ID, AppData.getProperty("riversConfigurationId"))
            set(API_SECRET_KEY, AppData.getProperty("apiPrivateKey"))
            set(URL_SCHEME_KEY, "[\"${AppData.getProperty("url_scheme_prefix")}\"]")
            set(DEVICE_NAME, OSUtil.getDeviceName(context))
            set(DEVICE_MAKE, Build.MANUFACTURER)
            set(DEVICE_MODEL, Build.MODEL)
            set(OS_VERSION, "Android ${Build.VERSION.RELEASE}")
            set(USER_AGENT_KEY, WebSettings.getDefaultUserAgent(context))

            val uuid = UUIDUtil.getUUID()
            // With no stored UUID, one is generated and copied into the session.
            if (uuid == null) {
                UUIDUtil.setUUID()
                set(UUID, UUIDUtil.getUUID())
            } else {
                set(UUID, uuid)
            }
        }
        // Observers hear once, after every default value has been written.
        changeEvent.notifyObservers()
    }

    @JvmOverloads
    @Synchronized
    fun get(key: String, namespace: String = DEFAULT_NAMESPACE): String? {
        // Returns null for an unknown namespace, an unknown key, or a key stored with a null
        // value.
        return session["zapp"]?.get(namespace)?.get(key)
    }

    @JvmOverloads
    @Synchronized
    fun set(key: String, value: String?, namespace: String = DEFAULT_NAMESPACE) {
        // Creates a missing namespace on first write, so callers never need to set one up.
        if(session["zapp"]?.get(namespace) == null) {
            session["zapp"]?.set(namespace, mutableMapOf())
        }

        session["zapp"]?.get(namespace)?.set(key, value)

        // A null value stays in the map as a key with no value but is reported to listeners as a
        // removal.
        if (value == null) {
            StorageEvents.postKeyRemoved(key, namespace, Storages.StorageType.session)
        } else {
            StorageEvents.postKeyChanged(key, namespace, Storages.StorageType.session, value)
        }
    }

    @JvmOverloads
    @Synchronized
    fun remove(key: String, namespace: String = DEFAULT_NAMESPACE) {
        // An event is posted only when the key held a non-null value, so removing a missing key or
        // a null-valued key is silent.
        if (session["zapp"]?.get(namespace)?.remove(key) != null) {
            StorageEvents.postKeyRemoved(key, namespace, Storages.StorageType.session)
        }
    }

    @Synchronized
    fun getNamespaces(): List<String> = session["zapp"]?.keys?.toList() ?: emptyList()

    @Synchronized
    fun getNamespace(namespace: String): Map<String, String?>? {
        return session["zapp"]?.get(namespace)
    }

    @Synchronized
    fun removeNamespace(namespace: String) {
        // Any namespace can be dropped, the default included; later gets then return null until a
        // set creates it again.
        session["zapp"]?.remove(namespace)
        // Posted whether or not the namespace existed.
        StorageEvents.postNamespaceRemoved(namespace, Storages.StorageType.session)
    }

    @JvmOverloads
    @Synchronized
    fun getAll(namespace: String? = ""): String {
        // A null or blank namespace serializes the whole structure, including the outer "zapp"
        // key.
        if (namespace.isNullOrBlank()) {
            return SerializationUtils.toJson(session)
        } else {
            return if (session["zapp"]?.get(namespace) != null) {
                SerializationUtils.toJson(session["zapp"]?.get(namespace))
            } else {
                // An unknown namespace gives an empty string rather than JSON.
                return ""
            }
        }
    }

    /**
     * Observers get no arguments and no key, only a signal that something changed.
     */
    fun registerChanges(observer: Observer) {
        changeEvent.addObserver(observer)
    }

    fun unRegisterChanges(observer: Observer) {
        changeEvent.deleteObserver(observer)
    }

    fun notifyChange() {
        changeEvent.notifyObservers()
    }

    // Marks itself changed before notifying so observers are always called
    class MutableObservable : Observable() {
        /**
         * java.util.Observable skips notifying unless the changed flag is set, and super clears
         * the flag again after calling observers.
         */
        public override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }
    }

}
