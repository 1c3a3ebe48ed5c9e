/*
 * Every event names its asset, so one listener can serve several assets.
 */
package io.voodoo.ads.sdk.service.interfaces

import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene.Asset

/**
 * Events of a creative's view.
 */
interface CreativeEventsListener {
    fun onLoaded(asset: Asset)
    fun onFailed(asset: Asset)
    fun onClick(asset: Asset)
    fun onCompleted(asset: Asset)
}
