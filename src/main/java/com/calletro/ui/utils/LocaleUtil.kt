package com.calletro.ui.utils

import android.content.res.Resources
import android.os.Build
import com.calletro.app.CustomApplication
import com.calletro.session.SessionStorage
import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger
import com.calletro.util.AppContext
import com.calletro.util.AppData
import java.util.Locale

object LocaleUtil {

    private const val TAG: String = "LocaleUtil"

    private fun asLocale(language: String): Locale {
        // IETF values usually use hyphen (-) separator but in Android we deal more often with underscore (_)
        // which needs to be converted before Locale creation
        val ietfValue: String = language.replace("_", "-")

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Locale.forLanguageTag(ietfValue)
        else {
            // Splits at the first hyphen only, so "zh-Hant-TW" becomes language "zh" with country
            // "Hant-TW".
            val hyphenIndex: Int = ietfValue.indexOf("-")
            when (hyphenIndex) {
                -1 -> Locale(ietfValue) // no country code
                else -> {
                    val language: String = ietfValue.substring(0, hyphenIndex)
                    val country: String = ietfValue.substring(hyphenIndex + 1)
                    Locale(language, country)
                }
            }
        }
    }

    private fun findPreferredLocale(language: String) =
        getDeviceLocales().find { it.language.equals(language, true) } ?: asLocale(language)

    private fun getDeviceLocales(): List<Locale> = when {
        // If API level 24 or higher, retrieve from multiple Locales list:
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Resources.getSystem().configuration.locales.let {
            // An empty LocaleList falls back to the single configuration locale, so the result is
            // never empty.
            if (it.isEmpty) listOf(Resources.getSystem().configuration.locale)
            else it.run { (0 until size()).map(::get) }
        }
        else -> listOf(Resources.getSystem().configuration.locale)
    }

    /**
     * Compare the app Locale with the persisted UI language, and warn in case of mismatch.
     */
    @JvmStatic
    fun initialize() {
        // Get app locale, initializing it if not yet set
        var appLocale = AppData.getLocale() ?: run {
            CustomApplication.initLocale()
            AppData.getLocale()
        }
        // Second, get the currently persisted UI language
        val persistedUiLanguage: String? = LocalStorage.get("languageLocale")
        persistedUiLanguage?.let {
            if (it.isNotEmpty()) {
                // app locale string with hyphen, not underscore separator
                val ietfStringInUse: String = appLocale.toString().replace("_", "-")
                // Compare both
                if (it != appLocale?.language && it != ietfStringInUse)
                    APLogger.warn(TAG, "App locale $ietfStringInUse and UI language $it do not match")
            }
        }
    }

    private fun resolveLocale(language: String): Locale = when (language.length) {
        // A bare two-letter code prefers a matching device locale, which keeps its country, e.g.
        // "en" picks en_GB if the device lists it.
        2 -> findPreferredLocale(language)
        else -> asLocale(language)
    }

    /**
     * Sets provided Locale value as language for the app.
     * Update SessionStorage and LocalStorage, eventually persisting it accordingly for subsequent
     * app sessions.
     */
    @JvmStatic
    fun setAppLanguage(language: String) {
        APLogger.info(TAG, "Setting app language to $language")
        // Resolve the language string to a Locale
        val locale = resolveLocale(language)
        APLogger.debug(TAG, "Language string $language resolved to locale $locale")
        // 1st, hard-set new Locale as app locale and persist app data
        AppData.setLocale(locale, true)
        AppData.persistAppData(AppContext.get())
        // 2nd, update app resources with new context/locale
        val config = AppContext.get().resources.configuration
        config.locale = locale
        AppContext.get().resources.updateConfiguration(config, null)

        // 3rd, update persisted (Local/Session) Storage with the expected data
        LocalStorage.set("languageLocale", language)
        SessionStorage.set("languageLocale", language)
        SessionStorage.set("languageCode", locale.language)
        SessionStorage.set("countryLocale", locale.country)
    }

}
