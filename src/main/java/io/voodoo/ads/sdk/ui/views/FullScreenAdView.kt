/*
 * Builds and drives the creatives of one scene. setup() asks the full-screen ad's controllers,
 * keyed by asset type id, for one view per asset, adds the views in position order and starts each
 * load. pause() and resume() pass visibility to every view, and stop() releases them all. Views
 * from setup() stay until stop(), so calling setup() again without stop() adds to them.
 */
package io.voodoo.ads.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.AssetType
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene
import io.voodoo.ads.sdk.service.ad.FullScreenAd
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView

/**
 * One scene of a full-screen ad: the views of its creatives, stacked in asset position order.
 */
class FullScreenAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val adViews = mutableListOf<BaseAdView>()

    /**
     * Adds and loads the view of each asset of [scene], made by the ad's controller for its type.
     * A store that shares the scene with another asset is left to the modal.
     */
    internal fun setup(adManager: FullScreenAd, scene: Scene, listener: CreativeEventsListener) {
        // Example: a scene with a video at position 0 and a store at position 1 has two assets, so
        // only the video view is added here. A scene holding only a store shows it in place. An
        // asset type with no controller is skipped.
        val storeInModal = scene.hasStoreAsset() && scene.assetCount > 1
        scene.assets.sortedBy { it.position }
            .filterNot { storeInModal && it.type == AssetType.STORE }
            .forEach { asset ->
                adManager.creativeControllers[asset.type.id]?.createView(context, listener)?.let { view ->
                    adViews.add(view)
                    // Later positions are added later, so they are drawn over earlier ones.
                    addView(view)
                    view.load()
                }
            }
    }

    fun pause() {
        adViews.forEach { it.onHidden() }
    }

    fun resume() {
        adViews.forEach { it.onShown() }
    }

    /**
     * Releases the views of the scene.
     */
    fun stop() {
        // Views are released before they are removed, and clearing the list lets setup() start
        // again from an empty view.
        adViews.forEach { it.release() }
        adViews.clear()
        removeAllViews()
    }
}
