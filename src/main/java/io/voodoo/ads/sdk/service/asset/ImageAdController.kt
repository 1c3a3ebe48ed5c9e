/*
 * Pairs an image asset with ImageAdView. CreativeController holds the context, asset, campaign and
 * cache, and createView passes this controller to the view it builds.
 */
package io.voodoo.ads.sdk.service.asset

import android.content.Context
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene.Asset
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.reporter.AssetsCacheManager
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView
import io.voodoo.ads.sdk.ui.views.ads.ImageAdView

/**
 * Controller of an image creative: the image is downloaded to the cache and shown by an
 * [ImageAdView].
 */
class ImageAdController(
    context: Context,
    asset: Asset,
    campaign: Campaign,
    assetsCacheManager: AssetsCacheManager = AssetsCacheManager.getInstance()
) : CreativeController(
    context,
    asset,
    campaign,
    assetsCacheManager
) {

    override fun createView(
        context: Context,
        creativeEventsListener: CreativeEventsListener,
        fullscreen: Boolean,
    ): BaseAdView =
        ImageAdView(context, this).apply {
            // The listener is set before the view is returned, so it is in place before the caller
            // attaches the view anywhere.
            eventListener = creativeEventsListener
        }
}
