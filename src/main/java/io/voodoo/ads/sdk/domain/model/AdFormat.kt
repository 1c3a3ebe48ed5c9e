/*
 * Lists the ad placement formats; each type string begins ad instance ids.
 */
package io.voodoo.ads.sdk.domain.model

internal enum class AdFormat(val type: String) {
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    BANNER("banner")
}
