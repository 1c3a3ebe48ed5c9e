package io.voodoo.ads.sdk.domain.model

import io.voodoo.ads.sdk.service.reporter.AdvertisingIdManager
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager

/**
 * Advertising identifiers of the device together with its limit-ad-tracking setting.
 */
class AdvertisingInfo(
    private val advertisingId: String,
    private val openIDFA: String,
    val deviceUuid: String,
    private val limitAdTrackingEnabled: Boolean,
) {
    /**
     * Checks if Limited Ad Tracking is enabled.
     * The device setting is only taken into account when
     * [DefaultSdkManager.PrivacyHelper.isTrackingAllowed] is true.
     *
     * @return `true` if ad tracking should be limited, `false` otherwise.
     */
    fun isLimitAdTrackingEnabled(): Boolean {
        // True whenever tracking is not allowed, whatever the flag says; else the flag decides.
        return !DefaultSdkManager.PrivacyHelper.isTrackingAllowed() || limitAdTrackingEnabled
    }

    /**
     * Returns the advertising ID.
     *
     * It returns a zeroed-out UUID if [isLimitAdTrackingEnabled] is true.
     *
     * @return The advertising ID, or a placeholder UUID if tracking is limited.
     */
    fun getAdvertisingId(): String {
        // The placeholder replaces the stored ID when either check in isLimitAdTrackingEnabled
        // asks for it.
        return if (isLimitAdTrackingEnabled())
            AdvertisingIdManager.ZERO_ID
        else
            advertisingId
    }

    /**
     * Returns the open IDFA.
     *
     * It returns a zeroed-out UUID if [DefaultSdkManager.PrivacyHelper.isTrackingAllowed] is false.
     *
     * @return The open IDFA, or a placeholder UUID if restricted.
     */
    fun getOpenIdfa(): String {
        // Unlike getAdvertisingId, this ignores the device limit flag and depends on
        // isTrackingAllowed alone.
        return if (DefaultSdkManager.PrivacyHelper.isTrackingAllowed()) openIDFA else AdvertisingIdManager.ZERO_ID
    }
}
