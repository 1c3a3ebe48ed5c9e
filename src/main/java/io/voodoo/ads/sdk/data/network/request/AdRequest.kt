package io.voodoo.ads.sdk.data.network.request

import java.util.Locale

/**
 * Body of the ad request: the placement, the device and its advertising identifiers.
 */
data class AdRequest(
    val sdkVersion: String,
    val placementFormat: String,
    val placementCode: String?,
    val platform: String,
    val locale: Locale?,
    val networkType: String,
    val deviceModel: String,
    val osVersion: Int,
    val appId: String,
    val advertisingId: String,
    val openIdfa: String,
    val deviceUuid: String,
    val limitAdTracking: Boolean,
    val testMode: Boolean,
    val debugMode: Boolean,
)
