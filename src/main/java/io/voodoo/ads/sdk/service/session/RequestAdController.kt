/*
 * Fetches one ad campaign for a placement and passes the outcome to an AdLoader callback.
 * requestAd starts on the main dispatcher and moves to Dispatchers.Default for the network work.
 * There it makes sure a sync response is held, syncing once if needed, and then requests the
 * campaign. It then returns to the main thread to deliver the result. A success hands the campaign
 * to setAd. A failure, including a missing sync response, calls setAd with no campaign and reports
 * the exception. The adSettings object taken at construction is read and updated along the way.
 */
package io.voodoo.ads.sdk.service.session

import android.content.Context
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult.UploadFailure
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult.UploadSuccess
import io.voodoo.ads.sdk.logging.AdsLogger
import io.voodoo.ads.sdk.domain.model.AdFormat
import io.voodoo.ads.sdk.domain.model.AdSettings
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.usecase.RequestAdUseCase
import io.voodoo.ads.sdk.domain.usecase.SyncUseCase
import io.voodoo.ads.sdk.service.config.SdkConfig
import io.voodoo.ads.sdk.service.interfaces.AdLoader
import io.voodoo.ads.sdk.service.interfaces.SdkManager
import io.voodoo.ads.sdk.service.reporter.AdvertisingIdManager
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import io.voodoo.ads.sdk.service.request.RequestFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Allow to make a request to fetch an ad campaign
 */
class RequestAdController internal constructor(
    private val placementFormat: AdFormat,
    private val placementId: String?,
    private val requestAdCallback: AdLoader,
    private val context: Context = SdkConfig.getInstance().context,
    private val advertisingIdManager: AdvertisingIdManager = AdvertisingIdManager.getInstance(),
    private val syncUC: SyncUseCase = SyncUseCase(SdkConfig.getInstance().apiService),
    private val requestAdUC: RequestAdUseCase = RequestAdUseCase(SdkConfig.getInstance().apiService),
    private val sdkManager: SdkManager = DefaultSdkManager
): JobCoroutineScope() {

    /**
     * Taken once when the controller is built; both ensureConfigLoaded and fetchCampaign read and
     * write it.
     */
    private val adSettings: AdSettings = sdkManager.getAdSettings()

    fun requestAd() {
        launch {
            // Sync and campaign calls run off the main thread; only their result comes back to
            // Main, where the callbacks run.
            val result = withContext(Dispatchers.Default) {
                if (ensureConfigLoaded()) {
                    fetchCampaign()
                } else {
                    UploadFailure(SyncNotCalledException())
                }
            }

            // A result that is neither UploadSuccess nor UploadFailure leaves the callback
            // uncalled.
            if (result is UploadSuccess) {
                onCampaignReady(result.data)
            } else if (result is UploadFailure) {
                onRequestFailed(result.exception)
            }
        }
    }

    private fun onCampaignReady(campaign: Campaign?) {
        requestAdCallback.setAd(campaign)
        AdsLogger.log(
            "io.voodooads.sdk",
            "[VoodooAds] Request campaign is completed",
            sdkManager.isDebugMode
        )
    }

    private fun onRequestFailed(e: Exception) {
        // Called without a campaign so the loader is still notified when the request fails.
        requestAdCallback.setAd()
        LogEventReporter.getInstance().reportError(e)
    }

    /**
     * Returns true at once when a sync response is already held; otherwise it syncs now and
     * applies the response. A success with null data, or any other result, gives false, which
     * requestAd turns into SyncNotCalledException.
     */
    private fun ensureConfigLoaded(): Boolean {
        if (adSettings.isResponseReceived) return true
        return when (val result =
            syncUC.sync(RequestFactory.buildDeviceInfo(context, sdkManager))) {
            is UploadSuccess -> result.data?.let {
                adSettings.applyResponse(it)
                true
            } ?: false
            else -> false
        }
    }

    /**
     * Uses the advertising info cached in adSettings, or fetches it and stores it there before the
     * request is built.
     */
    private fun fetchCampaign(): TrackerSendResult<Campaign> {
        val advertisingInfo =
            adSettings.advertisingInfo ?: advertisingIdManager.fetchAdvertisingInfo()
                .also { adSettings.advertisingInfo = it }
        return requestAdUC.requestAd(
            RequestFactory.buildRequest(context, sdkManager, placementFormat, placementId, advertisingInfo)
        )
    }

    /**
     * Signals that no sync response could be obtained before a campaign request.
     */
    internal class SyncNotCalledException :
        Exception("Syc must be called at least once before requestAd")
}
