/*
 * Passes the device info to ApiService.sync and returns its result unchanged; server and network
 * problems arrive as UploadFailure.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import io.voodoo.ads.sdk.data.network.ApiService
import io.voodoo.ads.sdk.data.network.request.DeviceInfo
import io.voodoo.ads.sdk.domain.model.SyncData

// Use case syncing the SDK's settings with the ad server
class SyncUseCase(private val apiService: ApiService) {
    fun sync(deviceInfo: DeviceInfo): TrackerSendResult<SyncData> {
        return apiService.sync(deviceInfo)
    }
}
