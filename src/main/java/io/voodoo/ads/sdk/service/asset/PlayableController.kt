/*
 * Controller for playable HTML creatives. Its file is cached under the URL hash plus ".html" and
 * it is shown in a PlayableAdView. getInjectionScript builds a javascript: URL that appends a
 * script to the page's html element, and that script defines a VAPlayableAds object. The object's
 * values come from the SDK ad settings and from the campaign and scene that hold this asset.
 */
package io.voodoo.ads.sdk.service.asset

import android.content.Context
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.AssetType
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene.Asset
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.SceneType
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.interfaces.SdkManager
import io.voodoo.ads.sdk.service.reporter.AssetsCacheManager
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView
import io.voodoo.ads.sdk.ui.views.ads.PlayableAdView

class PlayableController(
    context: Context,
    asset: Asset,
    campaign: Campaign,
    assetsCacheManager: AssetsCacheManager = AssetsCacheManager.getInstance(),
    private val sdkManager: SdkManager = DefaultSdkManager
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
        PlayableAdView(context, this).apply {
            eventListener = creativeEventsListener
        }

    override fun getFileName(downloadUrl: String): String = super.getFileName(downloadUrl) + ".html"

    // Script that exposes the VAPlayableAds object to the playable page
    fun getInjectionScript(): String {
        // This is an empty string when there is no advertising info or no id.
        val advertisingId = sdkManager.getAdSettings().advertisingInfo?.getAdvertisingId().orEmpty()
        val placementFormat = this.campaign.placementFormat
        val publisherName = this.campaign.optionalBundleId.orEmpty()

        val creative = campaign.creative
        // Only the END scene type reads creative.end; every other scene type reads creative.main.
        val scene = if (asset.sceneType == SceneType.END) creative.end else creative.main
        // This is 1 only when the scene has more than one asset and at least one of them is STORE.
        // For example, a playable plus a store asset gives 1, while a lone store asset gives 0.
        val isStoreCombined =
            if (scene.assets.size > 1 && scene.assets.any { it.type == AssetType.STORE }) 1 else 0

        // The values are placed inside single-quoted JavaScript literals within the double-quoted
        // innerHTML. isStoreCombined is formatted with %d but quoted, so the page sees the string
        // '1' or '0'. voodooAdsExit calls VoodooAds.trackClick, which must be in scope on the
        // page.
        return String.format(
            """javascript:(function(){
                    var parent = document.getElementsByTagName('html').item(0);
                    var script = document.createElement('script');
                    script.type = 'text/javascript';
                    script.innerHTML ="
                        var VAPlayableAds = {
                            voodooAdsExit : function() { VoodooAds.trackClick(); },
                            idfa: '%s',
                            placementFormat: '%s',
                            publisherName: '%s',
                            isStoreCombined: '%d',
                        };
                        ";
                    parent.appendChild(script);
                    })()
                """,
            advertisingId,
            placementFormat,
            publisherName,
            isStoreCombined
        )

    }
}
