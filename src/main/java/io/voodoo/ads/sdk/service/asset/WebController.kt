/*
 * Pairs a web asset with WebAdView. It shares CreativeController's state with the image controller
 * and differs only in its view and in its empty download step.
 */
package io.voodoo.ads.sdk.service.asset

import android.content.Context
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.reporter.AssetsCacheManager
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView
import io.voodoo.ads.sdk.ui.views.ads.WebAdView

/**
 * Creative controller whose view is a WebAdView; the asset cache defaults to the shared
 * AssetsCacheManager instance.
 */
class WebController(
    context: Context,
    asset: Campaign.Creative.Scene.Asset,
    campaign: Campaign,
    assetsCacheManager: AssetsCacheManager = AssetsCacheManager.getInstance()
) : CreativeController(context, asset, campaign, assetsCacheManager) {

    /**
     * Every scene gets a WebAdView whatever isCurrentScene is, and the listener is attached before
     * the view is returned.
     */
    override fun createView(
        context: Context,
        creativeEventsListener: CreativeEventsListener,
        isCurrentScene: Boolean
    ): BaseAdView {
        // The view receives this controller, so it reaches the asset and campaign through it.
        return WebAdView(context, this).apply {
            eventListener = creativeEventsListener
        }
    }

    // Intentionally does nothing
    override fun download() {
    }
}
