package io.voodoo.ads.sdk.service.ad

import android.content.Context
import android.view.View
import io.voodoo.ads.sdk.domain.model.AdFormat
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.VAData
import io.voodoo.ads.sdk.domain.model.VAStatusCode
import io.voodoo.ads.sdk.service.asset.CreativeController
import io.voodoo.ads.sdk.service.interfaces.SdkManager
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsBannerAd
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.service.reporter.EventTracker
import io.voodoo.ads.sdk.ui.views.BannerAdView

/**
 * A concrete implementation of [BaseAd] that links an ad and SDK
 * handled through a [CreativeController].
 * @param context a context object
 * @param adManagerId the ad identifier issued from an [AdManager]
 * @param placementFormat an instance of [AdFormat]
 * @param campaignPlacementSuffix an string representing the suffix that is given in the placement
 * @param sdkManager an instance of the [SdkManager]
 */
internal class BannerAd(
    context: Context,
    adManagerId: String,
    placementFormat: AdFormat,
    campaignPlacementSuffix: String?,
    sdkManager: SdkManager
) : BaseAd(context, adManagerId, placementFormat, campaignPlacementSuffix, sdkManager),
    VoodooAdsBannerAd {

    /** Instance of [VoodooAdsCallBack] */
    private var callback: VoodooAdsCallBack? = null

    /** Instance of [CreativeController] */
    private var creativeController: CreativeController? = null

    /** Defines if this ad has been clicked */
    private var clicked = false

    /**
     * The view is created once, when the ad is constructed. The same instance is returned by
     * getBannerView and shown by showAd.
     */
    private val bannerAdView: BannerAdView = BannerAdView(context, this)

    val creativeControllerInstance: CreativeController?
        get() = creativeController

    /** Can be processed when ad is loaded */
    override fun onAdLoaded() {
        // Only the first asset of the main scene gets a controller. An empty asset list gives no
        // controller. A null result from the factory leaves the previous controller in place.
        this.getAd()?.let { ad ->
            // create controller from the first asset of the main scene
            ad.creative.main.assets.firstOrNull()?.let { asset ->
                this.creativeController = CreativeController.FACTORY.create(
                    context = getContext(),
                    asset = asset,
                    campaign = ad
                )?.also { it.download() } // download creative and assets from controller
            }
        }
        // This fires even when no campaign was set. In that case isAdAvailable() reports false.
        callback?.onAdLoadComplete(isAdAvailable())
    }

    /**
     * Check if the ad has been clicked by the user
     * @return true if the button is clicked, false if not
     */
    fun isClicked() = clicked

    /** Set the clicked value and trigger ad click behaviour */
    fun markClicked() {
        // The flag is set before the callback, so a listener that calls isClicked() already sees
        // true.
        this.clicked = true
        callback?.onAdClicked()
    }

    /** Ad notification : ad displayed */
    fun notifyAdDisplayed() {
        callback?.onAdDisplayed()
    }

    /** Ad notification : ad dismissed */
    fun notifyAdDismissed() {
        val data: HashMap<VAData, String> = HashMap()
        // Dismissal always carries the error status code here, whatever closed the banner.
        data[VAData.VA_DATA_STATUS_CODE] = VAStatusCode.VA_STATUS_CODE_ERROR.toString()
        this.callback?.onAdDismissed(data)
    }

    override fun getBannerView(): View? {
        return bannerAdView
    }

    override fun setVoodooAdsCallback(voodooAdsCallback: VoodooAdsCallBack?) {
        callback = voodooAdsCallback
    }

    override fun showAd() {
        // An impression is tracked only when a campaign is loaded, but the view is shown either
        // way.
        getAd()?.let { ad ->
            // track event: ad viewed
            val eventTracker : EventTracker = EventTracker.EventTrackerFactory.create()
            eventTracker.track(
                context = getContext(),
                eventType = Campaign.EventType.AD_IMPRESSION,
                campaign = ad,
                baseAd = this,
                currentClassName = "BannerAdView"
            )
        }
        bannerAdView.show()
    }
}
