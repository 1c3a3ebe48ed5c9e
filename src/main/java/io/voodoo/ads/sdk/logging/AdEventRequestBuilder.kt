/*
 * Assembles one ad event as a JSON string from the campaign, the ad instance, DefaultSdkManager's
 * settings and the device, stamped with the current time in milliseconds. zone_id comes from
 * ad.getSuffix(), and os_version is the numeric API level.
 */
package io.voodoo.ads.sdk.logging

import android.content.Context
import android.os.Build
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.ad.BaseAd
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import io.voodoo.ads.sdk.service.utils.getLocale
import io.voodoo.ads.sdk.service.utils.getNetworkTypeName
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the JSON body of an ad event, sent to the server's event path. Null values, such as the
 * advertising identifiers before they are known, leave their key out.
 */
internal object AdEventRequestBuilder {
    @Throws(JSONException::class)
    fun build(context: Context, campaign: Campaign, ad: BaseAd, eventType: Campaign.EventType): String {
        val sdkManager = DefaultSdkManager
        // When advertisingInfo is null, all four advertising keys are left out together:
        // advertising_id, open_idfa, device_uuid and limit_ad_tracking.
        val adInfo = sdkManager.getAdSettings().advertisingInfo
        return JSONObject()
            .put("event", eventType.id)
            .put("campaign_code", campaign.campaignCode)
            .put("transaction_id", campaign.transactionId)
            .put("placement_format", campaign.placementFormat)
            .put("zone_id", ad.getSuffix())
            .put("ad_id", ad.id)
            .put("timestamp", System.currentTimeMillis())
            .put("sdk_version", sdkManager.getSdkVersion())
            .put("platform", "android")
            .put("locale", context.getLocale()?.toString())
            .put("connectivity", context.getNetworkTypeName())
            .put("device_model", Build.MODEL)
            .put("os_version", Build.VERSION.SDK_INT)
            .put("app_id", sdkManager.getAppId())
            .put("advertising_id", adInfo?.getAdvertisingId())
            .put("open_idfa", adInfo?.getOpenIdfa())
            .put("device_uuid", adInfo?.deviceUuid)
            .put("limit_ad_tracking", adInfo?.isLimitAdTrackingEnabled())
            .put("test_mode", sdkManager.isTestMode())
            .put("debug_mode", sdkManager.isDebugMode)
            .toString()
    }
}
