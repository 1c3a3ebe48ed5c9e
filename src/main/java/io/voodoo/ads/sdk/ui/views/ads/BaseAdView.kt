/*
 * Common base for the ad views: it holds the controller, its asset and the event listener that
 * every subclass reports load, failure and click events to.
 */
package io.voodoo.ads.sdk.ui.views.ads

import android.content.Context
import android.widget.FrameLayout
import io.voodoo.ads.sdk.service.asset.CreativeController
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener

abstract class BaseAdView(context: Context, val controller: CreativeController) : FrameLayout(context) {
    val asset = this.controller.asset

    var eventListener: CreativeEventsListener? = null

    abstract fun load()

    open fun onShown() {}

    open fun onHidden() {}

    open fun release() {
        removeAllViews()
        // The listener is cleared so no event reaches the owner after release.
        eventListener = null
    }
}
