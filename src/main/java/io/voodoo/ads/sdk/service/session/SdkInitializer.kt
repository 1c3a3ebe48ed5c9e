/*
 * Keeps the SDK's settings in step with the server through a background sync loop. startSyncLoop
 * launches on Dispatchers.Default and first makes sure advertising info is present. It then
 * alternates loadSdkState with a wait of adSettings.recallTimeMillis for as long as
 * sdkManager.isActive holds. A successful sync applies the response, warns when the SDK version is
 * not current, reports a warning when the server disables the SDK, and clears expired cached
 * assets. A failed sync is only reported. Each call to startSyncLoop starts its own loop.
 */
package io.voodoo.ads.sdk.service.session

import android.content.Context
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult.UploadFailure
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult.UploadSuccess
import io.voodoo.ads.sdk.logging.AdsLogger
import io.voodoo.ads.sdk.domain.model.AdSettings
import io.voodoo.ads.sdk.domain.usecase.SyncUseCase
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.config.SdkConfig
import io.voodoo.ads.sdk.service.reporter.AdvertisingIdManager
import io.voodoo.ads.sdk.service.reporter.AssetsCacheManager
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import io.voodoo.ads.sdk.service.request.RequestFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SdkInitializer(
    private val syncRequestUC: SyncUseCase = SyncUseCase(SdkConfig.getInstance().apiService),
    private val advertisingIdManager: AdvertisingIdManager = AdvertisingIdManager.getInstance(),
    private val sdkManager: DefaultSdkManager = DefaultSdkManager
): JobCoroutineScope() {

    private val adSettings: AdSettings = sdkManager.getAdSettings()

    /**
     * Runs once before the loop; advertising info that is already stored is kept.
     */
    private fun ensureAdvertisingInfo() {
        if (adSettings.advertisingInfo == null) {
            adSettings.advertisingInfo = advertisingIdManager.fetchAdvertisingInfo()
        }
    }

    /**
     * Syncs immediately, then every recallTimeMillis milliseconds. isActive is checked only between
     * iterations, so a running sync always finishes.
     */
    fun startSyncLoop(applicationContext: Context) {
        launch(Dispatchers.Default) {
            ensureAdvertisingInfo()
            while(sdkManager.isActive) {
                loadSdkState(applicationContext)
                // The interval is read anew on each pass, so any change applyResponse makes to it
                // governs the very next wait.
                delay(adSettings.recallTimeMillis)
            }
        }
    }

    private fun loadSdkState(context: Context) {
        // A success whose data is null does nothing on that pass.
        when (val result = syncRequestUC.sync(RequestFactory.buildDeviceInfo(context, sdkManager))) {
            is UploadSuccess -> result.data?.also { syncData ->
                adSettings.applyResponse(syncData)
                // Log warnings
                if (!adSettings.isCurrentVersion()) {
                    // The warning text gets the SDK's version and the server-reported version as its
                    // format arguments.
                    AdsLogger.warn(
                        context.getString(
                            R.string.va__latest_sdk_warning, sdkManager.getSdkVersion(), adSettings.version
                        ),
                        true
                    )
                }
                // This is only reported; the loop goes on syncing.
                if (!adSettings.isEnabled) {
                    LogEventReporter.getInstance().reportWarning(
                        "SDK is disabled by server",
                        LogErrorType.SDK_DISABLED
                    )
                }
                // Runs after every successful sync that carries data, so expired assets are
                // cleared once per interval.
                AssetsCacheManager.getInstance().clearExpired()
            }
            is UploadFailure -> {
                // The loop then waits the current interval and tries again.
                LogEventReporter.getInstance().reportError(result.exception)
            }
        }
    }
}
