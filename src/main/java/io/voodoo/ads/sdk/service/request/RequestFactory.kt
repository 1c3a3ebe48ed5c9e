/*
 * Assembles the network payloads that describe the device and an ad request, combining values read
 * from an SdkManager with the context's locale and the platform Build fields. Both builders read
 * every value at call time and hard-code the platform string "android".
 */
package io.voodoo.ads.sdk.service.request

import android.content.Context
import android.os.Build
import io.voodoo.ads.sdk.data.network.request.AdRequest
import io.voodoo.ads.sdk.data.network.request.DeviceInfo
import io.voodoo.ads.sdk.domain.model.AdFormat
import io.voodoo.ads.sdk.domain.model.AdvertisingInfo
import io.voodoo.ads.sdk.service.utils.getLocale
import io.voodoo.ads.sdk.service.utils.getNetworkTypeName
import io.voodoo.ads.sdk.service.interfaces.SdkManager

internal object RequestFactory {
    /**
     * Arguments are positional, so their order must match the DeviceInfo constructor: game code,
     * SDK version, publisher id, platform, locale, model, OS API level, app id.
     */
    fun buildDeviceInfo(context: Context, sdkManager: SdkManager) =
        DeviceInfo(sdkManager.getGameCode(),
                   sdkManager.getSdkVersion(),
                   sdkManager.getPublisherId(),
                   "android",
                   context.getLocale(),
                   Build.MODEL,
                   Build.VERSION.SDK_INT,
                   sdkManager.getAppId())

    fun buildRequest(context: Context,
                     sdkManager: SdkManager,
                     placementFormat: AdFormat,
                     placementCode: String?,
                     advertisingInfo: AdvertisingInfo): AdRequest {
        // Beyond the device fields, the request carries the placement format's type, a placement
        // code that may be null, the current network type, the identifiers and limit-tracking flag
        // from advertisingInfo, and the test and debug flags.
        return AdRequest(sdkManager.getSdkVersion(),
                         placementFormat.type,
                         placementCode,
                         "android",
                         context.getLocale(),
                         context.getNetworkTypeName(),
                         Build.MODEL,
                         Build.VERSION.SDK_INT,
                         sdkManager.getAppId(),
                         advertisingInfo.getAdvertisingId(),
                         advertisingInfo.getOpenIdfa(),
                         advertisingInfo.deviceUuid,
                         advertisingInfo.isLimitAdTrackingEnabled(),
                         sdkManager.isTestMode(),
                         sdkManager.isDebugMode)
    }
}
