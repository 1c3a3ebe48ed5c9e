/*
 * Combines the Play services advertising id with two UUIDs made locally into an AdvertisingInfo.
 * It is a lazy singleton built from SdkConfig's context, so SdkConfig.init must have run before
 * the first getInstance. The UUIDs are read from PrefsStore on every access.
 */
package io.voodoo.ads.sdk.service.reporter

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.voodoo.ads.sdk.domain.model.AdvertisingInfo
import io.voodoo.ads.sdk.service.config.SdkConfig

/**
 * Reads the device's advertising id and limit-ad-tracking flag from Google Play services, and
 * keeps the SDK's own random identifiers.
 */
class AdvertisingIdManager private constructor(
    private val context: Context,
    private val prefsStore: PrefsStore
) {
    /** A random UUID made once and kept in the SDK's preferences. */
    val deviceUuid: String
        get() = prefsStore.getOrCreateUuid("device_uuid")

    /** A random UUID made once and kept in the SDK's preferences. */
    val openIDFA: String
        get() = prefsStore.getOrCreateUuid("open_idfa")

    /**
     * Blocks while Play services answers, so it must run off the main thread. Where Play services
     * can't answer, the id is zeroed and limit-ad-tracking is set.
     */
    fun fetchAdvertisingInfo(): AdvertisingInfo {
        // Any exception from Play services, e.g. when they are missing or unavailable, becomes a
        // null info.
        val info = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: Exception) {
            null
        }
        val advertisingId = info?.id
        // A failed lookup and a lookup that returned no id both take this branch.
        return if (advertisingId == null) {
            AdvertisingInfo(ZERO_ID, openIDFA, deviceUuid, true)
        } else {
            AdvertisingInfo(advertisingId, openIDFA, deviceUuid, info.isLimitAdTrackingEnabled)
        }
    }

    companion object {
        internal const val ZERO_ID = "00000000-0000-0000-0000-000000000000"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: AdvertisingIdManager? = null

        /**
         * Synchronized, so concurrent first calls build only one manager.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): AdvertisingIdManager =
            INSTANCE ?: AdvertisingIdManager(SdkConfig.getInstance().context, PrefsStore.Factory.getInstance())
                .also { INSTANCE = it }
    }
}
