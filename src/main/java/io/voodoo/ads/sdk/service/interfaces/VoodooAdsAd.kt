/*
 * An ad is requested, then shown once available. Full-screen ads add nothing to this contract,
 * while banners add a view that the game places itself and that may be null.
 */
package io.voodoo.ads.sdk.service.interfaces

import android.view.View

/**
 * An ad instance, as the game holds it.
 */
interface VoodooAdsAd {
    val id: String
    fun requestAd()
    fun isAdAvailable(): Boolean
    fun showAd()
    fun setVoodooAdsCallback(voodooAdsCallback: VoodooAdsCallBack?)
}

/** An interstitial or rewarded ad, shown full screen. */
interface VoodooAdsFullScreenAd : VoodooAdsAd

/** A banner ad, whose view the game places in its layout. */
interface VoodooAdsBannerAd : VoodooAdsAd {
    fun getBannerView(): View?
}
