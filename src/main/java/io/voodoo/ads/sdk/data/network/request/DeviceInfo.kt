package io.voodoo.ads.sdk.data.network.request

import java.util.Locale

/**
 * Body of the sync request: the game, the SDK and the device.
 */
data class DeviceInfo(
    val gameCode: String,
    val sdkVersion: String,
    val publisherId: String,
    val platform: String,
    val locale: Locale?,
    val deviceModel: String,
    val osVersion: Int,
    val appId: String,
)
