/*
 * Controller for video creatives. The URL it downloads, and so the cache file's hashed name, gets
 * ".mp4" added unless it already contains ".mp4". getHlsUrl makes the same change with ".m3u8".
 */
package io.voodoo.ads.sdk.service.asset

import android.content.Context
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene.Asset
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.reporter.AssetsCacheManager
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView
import io.voodoo.ads.sdk.ui.views.ads.VideoAdView

class VideoController(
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
        VideoAdView(context, this).apply {
            eventListener = creativeEventsListener
        }

    /**
     * The check uses contains, not endsWith, so ".mp4" anywhere in the URL, for example in a
     * query, keeps it unchanged. "x/clip" becomes "x/clip.mp4".
     */
    override val assetUrl get() =
        if (asset.url.contains(".mp4")) asset.url else (asset.url + ".mp4")

    /**
     * This works from the raw asset.url, not from assetUrl. "x/clip" becomes "x/clip.m3u8", and
     * "x/clip.mp4" becomes "x/clip.mp4.m3u8".
     */
    fun getHlsUrl(): String =
        if (asset.url.contains(".m3u8")) asset.url else (asset.url + ".m3u8")
}
