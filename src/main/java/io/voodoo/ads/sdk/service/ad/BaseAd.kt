package io.voodoo.ads.sdk.service.ad

import android.content.Context
import io.voodoo.ads.sdk.domain.model.AdFormat
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.logging.AdsLogger
import io.voodoo.ads.sdk.service.session.RequestAdController
import io.voodoo.ads.sdk.service.interfaces.AdLoader
import io.voodoo.ads.sdk.service.interfaces.SdkManager
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsAd
import java.util.UUID

/**
 * An abstract implementation of [VoodooAdsAd] that links an ad and SDK.
 * @property context a context object.
 * @property placementFormat the format of the ad placement : interstitial, rewarded or banner
 * @property campaignPlacementSuffix the suffix that can be added to the placement
 * @property sdkManager an instance of the [SdkManager]
 */
internal abstract class BaseAd(
    private val context: Context,
    override val id: String,
    private val placementFormat: AdFormat,
    private val campaignPlacementSuffix: String?,
    private val sdkManager: SdkManager
) : VoodooAdsAd, AdLoader {

    /** Ad instance being handled by this service */
    private var ad: Campaign? = null

    /**
     * Stores the ad instance being managed
     * @param ad an ad instance
     */
    override fun setAd(ad: Campaign?) {
        // The ad is stored before onAdLoaded runs, because subclasses read it back through
        // getAd().
        this.ad = ad
        this.onAdLoaded()
    }

    /** Can be processed when ad is loaded */
    protected abstract fun onAdLoaded()

    /** Get ad instance */
    fun getAd(): Campaign? = ad

    /** Get context */
    protected fun getContext(): Context = context

    /** Get ad suffix */
    fun getSuffix(): String? = campaignPlacementSuffix

    /** Get SDK Manager */
    protected fun getSdkManager(): SdkManager = sdkManager

    /** Check if the ad is ready and available to play */
    override fun isAdAvailable(): Boolean {
        // An inactive SDK reports no ad, even when a campaign with assets is already loaded.
        return if (sdkManager.isActive) {
            ad != null && ad!!.hasMainAssets()
        } else {
            AdsLogger.info(
                "io.voodooads.sdk",
                "[VoodooAds] isAdAvailable : [STATE] The Android VoodooAds SDK is NOT ACTIVE"
            )
            false
        }
    }

    /** Request ad */
    override fun requestAd() {
        // The inactive check comes before the initialized check. Both failing branches fall
        // through to setAd() below, so listeners still get a load result.
        when {
            !sdkManager.isActive ->
                AdsLogger.log(
                    "[VoodooAds] request Ad : [STATE] The Android VoodooAds SDK is NOT ACTIVE",
                    sdkManager.isDebugMode
                )
            !sdkManager.isInitialized ->
                AdsLogger.log(
                    "[VoodooAds] request Ad : [STATE] The Android VoodooAds SDK is NOT INITIALIZED",
                    sdkManager.isDebugMode
                )
            else -> {
                AdsLogger.info(
                    "io.voodooads.sdk",
                    "[VoodooAds]request Ad for your app.",
                    sdkManager.isDebugMode
                )
                // create a request controller for this placement and run it
                RequestAdController(
                    placementFormat = placementFormat,
                    placementId = campaignPlacementSuffix,
                    requestAdCallback = this
                ).requestAd()
                // This return skips setAd(). The controller is given this object as its AdLoader
                // and reports the result through it.
                return
            }
        }
        // report the request as done without an ad
        setAd()
    }

    companion object IdGenerator {
        /**
         * Builds the id under which an ad instance is kept: the format's type, plus "-zone" when a
         * zone is given, so that one format and zone always give the same id.
         */
        fun buildId(placementFormat: AdFormat, zoneId: String?): String =
            zoneId?.let { "${placementFormat.type}-$it" } ?: placementFormat.type

        /**
         * Generates the id of the ad
         * @param placementFormat the placement format of the ad
         * @param suffix a possible suffix
         * @return the generated id of the ad
         */
        fun generateId(placementFormat: AdFormat, suffix: String?): String {
            // There is no separator before the UUID. BANNER with suffix "home" gives "banner-home"
            // followed directly by the 36-character UUID. With a null suffix it is "banner"
            // followed by the UUID.
            val builder = StringBuilder(placementFormat.type)
            suffix?.let { builder.append("-").append(it) }
            return builder.append(UUID.randomUUID()).toString()
        }
    }
}
