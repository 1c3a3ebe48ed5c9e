package io.voodoo.ads.sdk

import android.content.Context
import io.voodoo.ads.sdk.domain.model.AdFormat
import io.voodoo.ads.sdk.service.ad.BannerAd
import io.voodoo.ads.sdk.service.ad.BaseAd
import io.voodoo.ads.sdk.service.ad.FullScreenAd
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsBannerAd
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsFullScreenAd
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager

/***
 * The VoodooAds class is the entry point for the Voodoo Ads SDK.
 * It cannot be instantiated and exposes static methods. It allows initialization of the SDK, and provides
 * access to ad formats.
 *
 * Key Features:
 * - Initialize the SDK with optional GDPR and consent settings.
 * - Obtain instances of different ad formats such as Banner, Interstitial, and Rewarded.
 * - Manage ad instances through unique IDs.
 *
 * Example usage:
 * ```java
 * // Initialize the SDK
 * VoodooAds.initialize(applicationContext);
 *
 * // Obtain a banner ad instance
 * VoodooAdsBannerAd bannerAd = VoodooAds.getBannerAdInstance(context, callback, "banner_zone_id");
 *
 * // Obtain an interstitial ad instance
 * VoodooAdsFullScreenAd interstitialAd = VoodooAds.getInterstitialAdInstance(context, callback, "interstitial_zone_id");
 *
 * // Obtain a rewarded ad instance
 * VoodooAdsFullScreenAd rewardedAd = VoodooAds.getRewardedAdInstance(context, callback, "rewarded_zone_id");
 * ```
 */
class VoodooAds private constructor() {
    /**
     * State here lives for the whole process. Stored full-screen ads stay in adManagerMap until
     * invalidateAdInstance removes them.
     */
    companion object {

        /***
         * Stores instances of FullScreenAd managers and map them against their respective IDs.
         */
        private val adManagerMap = HashMap<String, FullScreenAd>()

        /***
         * Get a BannerAd instance
         * @param context
         * @param voodooAdsCallBack
         * @param zoneId the zoneId, may be null
         */
        @JvmStatic
        fun getBannerAdInstance(
            context: Context,
            voodooAdsCallBack: VoodooAdsCallBack? = null,
            zoneId: String? = null
        ): VoodooAdsBannerAd {
            // Banner ads are built fresh on every call and never stored in adManagerMap, so
            // getFullScreenManagerById never returns them.
            val id = BaseAd.buildId(AdFormat.BANNER, zoneId)
            return BannerAd(
                context = context,
                adManagerId = id,
                placementFormat = AdFormat.BANNER,
                campaignPlacementSuffix = zoneId,
                sdkManager = DefaultSdkManager
            ).apply {
                setVoodooAdsCallback(voodooAdsCallBack)
            }
        }

        /***
         * Get an Interstitial Ad instance.
         * @param context
         * @param voodooAdsCallback
         * @param zoneId the zoneId, may be null
         */
        @JvmStatic
        fun getInterstitialAdInstance(
            context: Context,
            voodooAdsCallback: VoodooAdsCallBack? = null,
            zoneId: String? = null
        ): VoodooAdsFullScreenAd {
            return getFullScreenAdManager(
                context,
                AdFormat.INTERSTITIAL,
                voodooAdsCallback,
                zoneId
            )
        }

        /***
         * Get a Rewarded Ad instance
         * @param context
         * @param voodooAdsCallBack
         * @param zoneId the zoneId, may be null
         */
        @JvmStatic
        fun getRewardedAdInstance(
            context: Context,
            voodooAdsCallBack: VoodooAdsCallBack? = null,
            zoneId: String? = null
        ): VoodooAdsFullScreenAd {
            return getFullScreenAdManager(context, AdFormat.REWARDED, voodooAdsCallBack, zoneId)
        }

        /***
         * Initialize the SDK with default GDPR values
         * @param context
         */
        @JvmStatic
        fun initialize(context: Context) {
            DefaultSdkManager.initialize(context)
        }

        /**
         * Initialize the SDK with GDPR values
         *
         * @param context
         * @param isGDPRApplicable
         * @param hasUserConsent
         */
        @JvmStatic
        fun initialize(
            context: Context,
            isGDPRApplicable: Boolean = true,
            hasUserConsent: Boolean = false,
        ) {
            // Without @JvmOverloads these defaults apply only to Kotlin callers. A Kotlin call
            // with only a context resolves to the one-argument overload above.
            DefaultSdkManager.initialize(context, isGDPRApplicable, hasUserConsent)
        }

        /**
         * Removes the stored full screen ad manager with the given ID.
         */
        @JvmStatic
        fun invalidateAdInstance(adInstanceId: String) {
            // Removing an absent id does nothing. After removal, the next call for the same format
            // and zone builds a new instance.
            adManagerMap.remove(adInstanceId)
        }

        /**
         * Returns whether Voodoo SDK is initialized.
         */
        @JvmStatic
        fun isInitialized(): Boolean = DefaultSdkManager.isInitialized

        /**
         * Enable or disable verbose logging.
         */
        @JvmStatic
        fun setVerbose(isVerbose: Boolean) {
            DefaultSdkManager.setVerbose(isVerbose)
        }

        /**
         * Update GDPR status with user consent and GDPR applicability.
         */
        @JvmStatic
        fun updateGDPRStatus(
            isGDPRApplicable: Boolean,
            hasUserConsent: Boolean
        ) {
            // The two flags are set by separate calls, so they are not updated as one step.
            DefaultSdkManager.setGdprApplicable(isGDPRApplicable)
            DefaultSdkManager.setUserConsent(hasUserConsent)
        }

        private fun getFullScreenAdManager(
            context: Context,
            adFormat: AdFormat,
            voodooAdsCallback: VoodooAdsCallBack?,
            zoneId: String?
        ): VoodooAdsFullScreenAd {
            val id = BaseAd.buildId(adFormat, zoneId)
            // Full-screen ads are cached under an id built from format and zone. A repeat call
            // with the same format and zone returns the stored instance, and the context and
            // callback passed on that call are ignored.
            return getFullScreenManagerById(id) ?: FullScreenAd(
                context = context,
                adManagerId = id,
                placementFormat = adFormat,
                campaignPlacementSuffix = zoneId,
                sdkManager = DefaultSdkManager
            ).also { instance ->
                adManagerMap[instance.id] = instance
                instance.setVoodooAdsCallback(voodooAdsCallback)
            }
        }

        /**
         * Returns null for banner ids and for ids already invalidated.
         */
        @JvmStatic
        fun getFullScreenManagerById(adManagerId: String): VoodooAdsFullScreenAd? =
            adManagerMap[adManagerId]

    }
}
