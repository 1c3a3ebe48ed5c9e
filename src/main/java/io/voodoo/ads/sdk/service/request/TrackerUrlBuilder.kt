/*
 * Turns tracking URL templates into concrete URLs by replacing bracketed placeholders with
 * campaign, device, advertising and connectivity values, then filling in a signature computed over
 * the filled URL. buildTrackingUrls drives the work: it calls buildFingerprint for the
 * placement-code value, replaceParam for each substitution and safedkHttpUrlGet to parse each URL
 * before signing. Any exception is logged and the whole result becomes null.
 */
package io.voodoo.ads.sdk.service.request

import android.content.Context
import android.os.Build
import com.safedk.android.analytics.StartTimeStats
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.logging.AdsLogger
import io.voodoo.ads.sdk.service.utils.getLocale
import io.voodoo.ads.sdk.service.utils.getNetworkTypeName
import io.voodoo.ads.sdk.service.utils.Hashing
import io.voodoo.ads.sdk.service.interfaces.SdkManager
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import java.util.Date
import okhttp3.HttpUrl

internal object TrackerUrlBuilder {

    /**
     * Joins fields with '|' and puts "unknown" in place of null optional fields; e.g. placement
     * format "banner", both optional fields null and bundle id "b" give
     * "banner|android|unknown|unknown|b|unknown".
     */
    private fun buildFingerprint(campaign: Campaign): String {
        return StringBuilder().append(campaign.placementFormat)
            .append("|android|")
            .append(campaign.optionalCode ?: "unknown")
            .append('|')
            .append(campaign.optionalCode ?: "unknown")
            .append('|')
            .append(campaign.campaignBundleId)
            .append('|')
            .append(campaign.optionalFormat ?: "unknown")
            .toString()
    }

    /**
     * The pattern is literal, so a placeholder's square brackets match as text, not as a regex
     * character class. A null or empty value leaves the placeholder in the URL unchanged.
     */
    private fun String.replaceParam(param: String, value: String?): String {
        return if (!value.isNullOrEmpty()) this.replace(Regex(param, RegexOption.LITERAL), value) else this
    }

    /**
     * SafeDK-instrumented HttpUrl.get; returns null when okhttp3 is disabled.
     */
    @JvmStatic
    fun safedkHttpUrlGet(url: String): HttpUrl? {
        Logger.d("OkHttp|SafeDK: Call> Lokhttp3/HttpUrl;->get(Ljava/lang/String;)Lokhttp3/HttpUrl;")
        if (!DexBridge.isSDKEnabled("okhttp3")) {
            return null
        }
        // Timing wraps only the parse; if HttpUrl.get throws on a malformed URL, stopMeasure is
        // skipped and the exception reaches the caller.
        val instance = StartTimeStats.getInstance()
        instance.startMeasure("okhttp3", "Lokhttp3/HttpUrl;->get(Ljava/lang/String;)Lokhttp3/HttpUrl;")
        val httpUrl = HttpUrl.get(url)
        instance.stopMeasure("Lokhttp3/HttpUrl;->get(Ljava/lang/String;)Lokhttp3/HttpUrl;")
        return httpUrl
    }

    /**
     * Build all tracking urls for a campaigns with up-do-date client params.
     */
    fun buildTrackingUrls(context: Context, sdkManager: SdkManager, urls: Array<String>, campaign: Campaign, trackingType: Campaign.EventType, placementFormat: String?) : Array<String>? {
        // Each URL is filled and collected in order. A failure on any one discards the list and
        // yields null rather than a partial array, including a null from safedkHttpUrlGet hitting
        // the !! below.
        try {
            return mutableListOf<String>().run {
                // adInfo may be null; then [UUID], [DEVICEUUID] and [DEVICEFINGERP] stay unfilled,
                // while [LIMIT_AD_TRACKING] becomes "unknown".
                sdkManager.getAdSettings().advertisingInfo.let { adInfo ->
                    urls.forEach { url ->
                        url.replaceParam("[NAME]", trackingType.id)
                            .replaceParam("[AD_ID]", campaign.creative.id)
                            .replaceParam("[PLACEMENTNAME]", campaign.placementFormat)
                            .replaceParam("[PLACEMENTCODE]", buildFingerprint(campaign))
                            .replaceParam("[UUID]", adInfo?.getAdvertisingId())
                            .replaceParam("[CAMPAIGNCODE]", campaign.campaignCode)
                            .replaceParam("[CONNECTIVITY]", context.getNetworkTypeName())
                            .replaceParam("[DATA_SOURCE]", "YOUR_DATA_SOURCE_ID")
                            .replaceParam("[TIMESTAMP]", Date().time.toString())
                            .replaceParam("[DEVICEMODEL]", Build.MODEL)
                            .replaceParam("[DEVICEUUID]", adInfo?.deviceUuid)
                            .replaceParam("[LIMIT_AD_TRACKING]", adInfo?.isLimitAdTrackingEnabled()?.toString() ?: "unknown")
                            .replaceParam("[USERLOCALE]", context.getLocale()?.toString() ?: "unknown")
                            .replaceParam("[DEVICEFINGERP]", adInfo?.getOpenIdfa())
                            .replaceParam("[DEVICEVERSION]", Build.VERSION.SDK_INT.toString())
                            .replaceParam("[PLATFORM]", "android")
                            .replaceParam("[GAMECODE]", DefaultSdkManager.getGameCode())
                            .replaceParam("[TRANSACTIONID]", campaign.transactionId)
                            .replaceParam("[ADVERTISER_ID]", campaign.optionalFormat)
                            .replaceParam("[PUBLISHER_ID]", campaign.optionalCode)
                            .replaceParam("[ZONEID]", placementFormat)
                            .also {
                                // Inside also, this is still the list from run, so the signed URL
                                // is the one collected. The signature input is the URL with every
                                // other placeholder already filled and [SIGNATURE] still present.
                                // Its value therefore depends on the replacements above, including
                                // the per-URL timestamp.
                                this.add(it.replaceParam("[SIGNATURE]", Hashing.sign(safedkHttpUrlGet(it)!!, DefaultSdkManager.getGameCode())))
                            }
                    }
                }

                // This return leaves buildTrackingUrls itself, not just the run block, so the null
                // return below is reached only after an exception.
                return this.toTypedArray()
            }

        } catch (e: Exception) {
            AdsLogger.error("TrackerUrlBuilder", e)
        }

        return null
    }
}
