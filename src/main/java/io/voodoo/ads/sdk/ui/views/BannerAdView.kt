/*
 * Hosts one banner creative inside a FrameLayout and acts as its CreativeEventsListener. show()
 * replaces any earlier creative view with a new one from the banner's controller and starts its
 * load. The creative then calls back here, and each callback becomes a BannerAd notification. A
 * load marks the ad displayed, a click is tracked and opens the click URL, and a failure hides the
 * view and dismisses the ad.
 */
package io.voodoo.ads.sdk.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene.Asset
import io.voodoo.ads.sdk.service.ad.BannerAd
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.reporter.EventTracker
import io.voodoo.ads.sdk.service.utils.openLink
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView

/**
 * The view of a banner ad, which the game places in its layout. It shows the creative of the
 * banner's controller and reports its events to the [BannerAd].
 */
@SuppressLint("ViewConstructor")
class BannerAdView internal constructor(
    context: Context,
    private val bannerAd: BannerAd
) : FrameLayout(context), CreativeEventsListener {

    private var adView: BaseAdView? = null

    /**
     * Adds and loads the view of the banner's creative; with no campaign or no controller the
     * banner stays empty.
     */
    fun show() {
        // Both checks run before any view is touched, so when either fails the current content
        // stays as it is.
        val controller = bannerAd.creativeControllerInstance ?: return
        if (bannerAd.getAd() == null) return
        // The old creative is released before it leaves the layout.
        adView?.release()
        removeAllViews()
        visibility = View.VISIBLE
        // This view is passed as the listener, so the creative's events come back to the overrides
        // below.
        adView = controller.createView(context, this).also {
            addView(it)
            it.load()
        }
    }

    override fun onLoaded(asset: Asset) {
        bannerAd.notifyAdDisplayed()
    }

    override fun onClick(asset: Asset) {
        // With no campaign a click does nothing: no mark, no tracking and no link.
        val campaign = bannerAd.getAd() ?: return
        bannerAd.markClicked()
        // The click is marked and tracked before the link opens, which starts another activity.
        EventTracker.EventTrackerFactory.create().track(
            context = context,
            eventType = Campaign.EventType.AD_CLICK,
            campaign = campaign,
            baseAd = bannerAd,
            currentClassName = "BannerAdView"
        )
        context.openLink(campaign.getClickUrl())
    }

    override fun onFailed(asset: Asset) {
        // GONE also frees the banner's space in the game's layout.
        visibility = View.GONE
        bannerAd.notifyAdDismissed()
    }

    /**
     * A banner needs no action on completion.
     */
    override fun onCompleted(asset: Asset) {}
}
