/*
 * Passes the request straight to ApiService.requestAd; a blank answer arrives as UploadSuccess
 * with a null campaign, not as a failure.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import io.voodoo.ads.sdk.data.network.ApiService
import io.voodoo.ads.sdk.data.network.request.AdRequest
import io.voodoo.ads.sdk.domain.model.Campaign

// Use case requesting a campaign from the ad server
class RequestAdUseCase(private val apiService: ApiService) {
    fun requestAd(adRequest: AdRequest): TrackerSendResult<Campaign> {
        return apiService.requestAd(adRequest)
    }
}
