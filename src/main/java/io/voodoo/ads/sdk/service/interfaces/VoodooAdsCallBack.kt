/*
 * onAdDismissed receives a map keyed by VAData, with the status under VAData.VA_DATA_STATUS_CODE.
 */
package io.voodoo.ads.sdk.service.interfaces

import io.voodoo.ads.sdk.domain.model.VAData

/**
 * The game's callback for the events of an ad.
 */
interface VoodooAdsCallBack {
    fun onAdLoadComplete(isAdAvailable: Boolean)
    fun onAdDisplayed()
    fun onAdClicked()
    fun onAdDismissed(data: HashMap<VAData, String>)
}
