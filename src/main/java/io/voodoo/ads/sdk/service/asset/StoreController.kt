/*
 * Controller for store creatives. It caches its file under the URL hash plus ".html" and builds a
 * StoreAdView. Unlike the video and playable controllers here, it passes the fullscreen flag on to
 * its view.
 */
package io.voodoo.ads.sdk.service.asset

import android.content.Context
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene.Asset
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.reporter.AssetsCacheManager
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView
import io.voodoo.ads.sdk.ui.views.ads.StoreAdView

class StoreController(
    context: Context,
    asset: Asset,
    campaign: Campaign,
    assetsCacheManager: AssetsCacheManager = AssetsCacheManager.getInstance(),
) : CreativeController(
    context,
    asset,
    campaign,
    assetsCacheManager
) {

    override fun createView(
        context: Context,
        creativeEventsListener: CreativeEventsListener,
        fullscreen: Boolean
    ): BaseAdView =
        StoreAdView(context, this, fullscreen).apply {
            eventListener = creativeEventsListener
        }


    /**
     * This uses the same naming as the playable controller, so both kinds are stored as .html
     * files.
     */
    override fun getFileName(downloadUrl: String): String = super.getFileName(downloadUrl) + ".html"
}
