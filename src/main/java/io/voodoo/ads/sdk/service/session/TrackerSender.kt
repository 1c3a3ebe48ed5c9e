/*
 * Uploads a batch of pending trackers on a background coroutine, one at a time, and removes each
 * one from the pending store through the given use case once it has been sent. An AtomicBoolean
 * lets only one batch run at a time. Calls made while a batch is active are dropped rather than
 * queued, so failed or skipped trackers go out only when a later call passes them again.
 */
package io.voodoo.ads.sdk.service.session

import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import io.voodoo.ads.sdk.logging.AdsLogger
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.usecase.RemovePendingTrackerRequestUseCase
import io.voodoo.ads.sdk.domain.usecase.TrackerRequest
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.config.SdkConfig
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The default TrackerRequest uses the tracker service from the SdkConfig singleton; a different
 * one can be passed in.
 */
class TrackerSender(private val trackerRequest: TrackerRequest = TrackerRequest(
    SdkConfig.getInstance().trackerService)) : JobCoroutineScope() {

    private val sending: AtomicBoolean = AtomicBoolean(false)

    fun sendTrackers(trackerElements: List<PendingTracker>,
                     removePendingTrackerRequestUC: RemovePendingTrackerRequestUseCase) {
        // This check comes before the emptiness test, so a call made during a batch returns
        // silently, without the "no trackers" log.
        if (sending.get()) { return }

        if (trackerElements.isNotEmpty()) {
            // Set atomically before the coroutine starts, so that a call made during the batch
            // hits the early return above, and of two racing calls only one starts a batch.
            if (!sending.compareAndSet(false, true)) { return }

            launch(Dispatchers.Default) {
                // Trackers are sent in order. A failed upload is reported and left in the store,
                // so it is retried only when a later call includes it.
                trackerElements.forEach { pendingTracker ->
                    when (val uploadResult = trackerRequest.send(pendingTracker)) {
                        is TrackerSendResult.UploadSuccess -> {
                            AdsLogger.log("Tracker", "[VoodooAds] sendTrackers : Tracker sent. Removing from queue.")

                            removePendingTrackerRequestUC.remove(pendingTracker)
                        }
                        is TrackerSendResult.UploadFailure -> {
                            AdsLogger.log("Tracker", "[VoodooAds] sendTrackers : Tracker not sent, will retry.")
                            LogEventReporter.getInstance().reportError(uploadResult.exception, LogErrorType.TRACKER_ERROR)
                        }
                    }
                }

                // Cleared after the last element, so the next sendTrackers call can start a new
                // batch.
                sending.set(false)
            }
        } else {
            AdsLogger.log("Tracker", "[VoodooAds] sendTrackers : Tracker - No trackers to send")
        }
    }
}
