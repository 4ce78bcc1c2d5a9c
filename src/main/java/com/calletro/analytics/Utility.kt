/*
 * Assembles the common analytics parameter map from app build properties and session data. Build
 * values are read once and cached, while the uuid, layout id and platform are read again each time
 * generalParameters is accessed and merged into a new map.
 */
package com.calletro.analytics

import com.calletro.identityservice.UUIDUtil
import com.calletro.session.SessionStorage
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.OSUtil

object Utility {
    // Parameters keys
    const val UUID_KEY = "uuid"
    const val LAYOUT_ID_KEY = "layout_id"
    const val VERSION_KEY = "version"
    const val BUILD_NUMBER_KEY = "build_number"
    const val BUNDLE_ID_KEY = "bundle_id"
    const val SDK_VERSION_KEY = "sdk_version"
    const val QUICKBRICK_VERSION_KEY = "quickbrick_version"
    const val ZAPP_PLATFORM = "zapp_platform"

    /**
     * Built lazily on first access and reused afterwards, so later changes to these properties are
     * not picked up.
     */
    private val constantParameters: Map<String, String> by lazy {
        mapOf(
                VERSION_KEY to OSUtil.getZappAppVersion(),
                BUILD_NUMBER_KEY to OSUtil.getAppVersionCode(AppContext.get()).toString(),
                BUNDLE_ID_KEY to OSUtil.getBundleId(),
                SDK_VERSION_KEY to AppData.getProperty("ZappSdkVersion"),
                QUICKBRICK_VERSION_KEY to AppData.getProperty("quick_brick_version")
        )
    }

    @JvmStatic
    val generalParameters: Map<String, String>
        get() = constantParameters +
            mapOf(
                    UUID_KEY to UUIDUtil.getUUID(),
                    LAYOUT_ID_KEY to layoutId,
                    ZAPP_PLATFORM to SessionStorage.get("platform")!!
            )

    private val layoutId: String
        get() {
            // The session value takes precedence, the app property is the fallback, and an empty
            // string is returned when both are null.
            var layoutId = SessionStorage.get("rivers_configuration_id")
            if (layoutId == null) {
                layoutId = AppData.getProperty("riversConfigurationId")
            }
            return layoutId.orEmpty()
        }
}
