package io.voodoo.ads.sdk.service.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.voodoo.ads.sdk.domain.model.AdFormat
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.VAData
import io.voodoo.ads.sdk.domain.model.VAStatusCode
import io.voodoo.ads.sdk.logging.AdsLogger
import io.voodoo.ads.sdk.service.asset.CreativeController
import io.voodoo.ads.sdk.service.interfaces.SdkManager
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsFullScreenAd
import io.voodoo.ads.sdk.service.reporter.EventTracker
import io.voodoo.ads.sdk.ui.FullScreenAdActivity

/**
 * A concrete implementation of [BaseAd] that links an ad and SDK
 * handled through a [CreativeController].
 * @param context a context object
 * @param adManagerId the ad identifier issued from an [AdManager]
 * @param placementFormat an instance of [AdFormat]
 * @param campaignPlacementSuffix an string representing the suffix that is given in the placement
 * @param sdkManager an instance of the [SdkManager]
 */
internal class FullScreenAd(
    context: Context,
    adManagerId: String,
    placementFormat: AdFormat,
    campaignPlacementSuffix: String?,
    sdkManager: SdkManager
) : BaseAd(context, adManagerId, placementFormat, campaignPlacementSuffix, sdkManager),
    VoodooAdsFullScreenAd {

    /** Instance of [VoodooAdsCallBack] */
    private var callback: VoodooAdsCallBack? = null

    /** Defines if this ad has been clicked */
    private var clicked = false

    /** Instances of [CreativeController] constructed from campaign's creative asset */
    val creativeControllers = HashMap<String, CreativeController>()

    /** Instantiate [FullScreenAdActivity]; a context that is not an activity needs a new task */
    private fun showFullScreenActivity() =
        getContext().startActivity(
            FullScreenAdActivity.createIntent(getContext(), id)
                .apply { if (getContext() !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        )

    /** Request ad view cleaning (controllers and click prerequisite) */
    private fun clearControllers() {
        // Each controller is cancelled before the map drops it. The clicked flag is reset so the
        // next show starts unclicked.
        creativeControllers.values.forEach { it.cancel() }
        creativeControllers.clear()
        clicked = false
    }

    /** Can be processed when ad is loaded */
    override fun onAdLoaded() {
        getAd()?.let { ad ->
            val assets = mutableListOf<Campaign.Creative.Scene.Asset>().apply {
                // Main-scene assets are added before end-scene assets, so for a shared type the
                // end-scene controller is stored last.
                addAll(ad.creative.main.assets)
                addAll(ad.creative.end.assets)
            }
            // create instances of controllers based on assets
            assets.forEach {
                // Assets for which the factory returns null get no controller and are skipped.
                CreativeController.FACTORY.create(getContext(), it, ad)
                    ?.also { creativeController ->
                        val key = it.type.id
                        // store controller and download assets
                        creativeController.download()
                        // Controllers are keyed by asset type value. A later asset of the same
                        // type replaces the earlier entry, even though its download has already
                        // started.
                        creativeControllers[key] = creativeController
                    }
            }
        }
        // broadcast the result of the ad request
        callback?.onAdLoadComplete(isAdAvailable())
    }

    fun dismissWithStatus(adShowStatus: VAStatusCode) {
        // The status code is passed as its toString() value under VA_DATA_STATUS_CODE.
        val data: HashMap<VAData, String> = hashMapOf(VAData.VA_DATA_STATUS_CODE to adShowStatus.toString())
        // The listener is notified before the controllers are cancelled and the map is cleared.
        this.callback?.onAdDismissed(data)
        this.clearControllers()
    }

    /**
     * Check if the ad has been clicked by the user
     * @return true if the button is clicked, false if not
     */
    fun isClicked() = clicked

    /** Set the clicked value and trigger ad click behaviour */
    fun markClicked() {
        clicked = true
        callback?.onAdClicked()
    }

    override fun setVoodooAdsCallback(voodooAdsCallback: VoodooAdsCallBack?) {
        callback = voodooAdsCallback
    }

    override fun showAd() {
        // When no ad is available, nothing happens: no callback fires and no activity starts.
        if (isAdAvailable()) {
            AdsLogger.info(
                "io.voodooads.sdk",
                "[VoodooAds]\u00a0Showing the ad for the placement ${getAd()?.placementFormat}",
                getSdkManager().isDebugMode
            )
            // onAdDisplayed fires before the impression is tracked and before the activity starts.
            callback?.onAdDisplayed()
            getAd()?.let { ad ->
                val eventTracker : EventTracker = EventTracker.EventTrackerFactory.create()
                eventTracker.track(
                    context = getContext(),
                    eventType = Campaign.EventType.AD_IMPRESSION,
                    campaign = ad,
                    baseAd = this,
                    currentClassName = "FullScreenAdActivity"
                )
            }
            // Only the ad id goes into the intent.
            showFullScreenActivity()
        }
    }
}
