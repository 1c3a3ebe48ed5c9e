/*
 * A null campaign means no ad; the default argument lets setAd() report that.
 */
package io.voodoo.ads.sdk.service.interfaces

import io.voodoo.ads.sdk.domain.model.Campaign

/**
 * Receives the result of an ad request: the campaign, or null when there is none.
 */
interface AdLoader {
    fun setAd(ad: Campaign? = null)
}
