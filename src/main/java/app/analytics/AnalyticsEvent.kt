/*
 * Describes one analytics event as fourteen nullable strings, each bound by a Gson SerializedName
 * annotation to a snake_case JSON key, so a serialized event has keys such as event_name and
 * device_uuid. The nested Builder holds mutable copies of the same fields. Its with-methods can be
 * chained in any order, and build copies whatever is set at that moment into a new event. Fields
 * never set stay null.
 */
package app.analytics

import com.google.gson.annotations.SerializedName

/**
 * Properties are read-only vals, so an event cannot change after construction; by Gson's default,
 * null fields are left out of the JSON.
 */
class AnalyticsEvent(
    @SerializedName("event_name")
    val eventName: String?,
    @SerializedName("event_uuid")
    val eventUuid: String?,
    @SerializedName("event_time")
    val eventTime: String?,
    @SerializedName("account_id")
    val accountId: String?,
    @SerializedName("version_id")
    val versionId: String?,
    @SerializedName("app_family")
    val appFamily: String?,
    @SerializedName("app_name")
    val appName: String?,
    @SerializedName("app_version")
    val appVersion: String?,
    @SerializedName("sdk_version")
    val sdkVersion: String?,
    @SerializedName("zapp_platform")
    val zappPlatform: String?,
    @SerializedName("device_name")
    val deviceName: String?,
    @SerializedName("os")
    val os: String?,
    @SerializedName("os_version")
    val osVersion: String?,
    @SerializedName("device_uuid")
    val deviceUuid: String?,
    ) {
    /**
     * Every parameter defaults to null, so a builder can start empty or pre-filled, and its public
     * vars can also be assigned directly.
     */
    class Builder(
        var eventName: String? = null,
        var eventUuid: String? = null,
        var eventTime: String? = null,
        var accountId: String? = null,
        var versionId: String? = null,
        var appFamily: String? = null,
        var appName: String? = null,
        var appVersion: String? = null,
        var sdkVersion: String? = null,
        var zappPlatform: String? = null,
        var deviceName: String? = null,
        var os: String? = null,
        var osVersion: String? = null,
        var deviceUuid: String? = null
    ) {

        /**
         * Each with-method overwrites one field and returns this so calls chain, e.g.
         * Builder().withEventName("play").withOs("android").build(); passing null clears the
         * field.
         */
        fun withEventName(eventName: String?): Builder {
            this.eventName = eventName
            return this
        }

        fun withEventUuid(eventUuid: String?): Builder {
            this.eventUuid = eventUuid
            return this
        }

        fun withEventTime(eventTime: String?): Builder {
            this.eventTime = eventTime
            return this
        }

        fun withAccountId(accountId: String?): Builder {
            this.accountId = accountId
            return this
        }

        fun withVersionId(versionId: String?): Builder {
            this.versionId = versionId
            return this
        }

        fun withAppFamily(appFamily: String?): Builder {
            this.appFamily = appFamily
            return this
        }

        fun withAppName(appName: String?): Builder {
            this.appName = appName
            return this
        }

        fun withAppVersion(appVersion: String?): Builder {
            this.appVersion = appVersion
            return this
        }

        fun withSdkVersion(sdkVersion: String?): Builder {
            this.sdkVersion = sdkVersion
            return this
        }

        fun withZappPlatform(zappPlatform: String?): Builder {
            this.zappPlatform = zappPlatform
            return this
        }

        fun withDeviceName(deviceName: String?): Builder {
            this.deviceName = deviceName
            return this
        }

        fun withOs(os: String?): Builder {
            this.os = os
            return this
        }

        fun withOsVersion(osVersion: String?): Builder {
            this.osVersion = osVersion
            return this
        }

        fun withDeviceUuid(deviceUuid: String?): Builder {
            this.deviceUuid = deviceUuid
            return this
        }

        /**
         * The builder is not reset, so a second build after more with-calls gives an event that
         * keeps every earlier value.
         */
        fun build(): AnalyticsEvent {
            // Arguments are positional and must follow the constructor's order; a swap would
            // compile silently, since all are String?.
            return AnalyticsEvent(
                eventName,
                eventUuid,
                eventTime,
                accountId,
                versionId,
                appFamily,
                appName,
                appVersion,
                sdkVersion,
                zappPlatform,
                deviceName,
                os,
                osVersion,
                deviceUuid
            )
        }
    }
}
