/*
 * The stored type picks the request. The when has no else branch, so adding a RequestType value
 * stops compilation here until the new value is handled.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import io.voodoo.ads.sdk.data.network.TrackerApi
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.model.RequestType

// Use case sending one stored tracker to the backend
class TrackerRequest(private val trackerService: TrackerApi) {
    /** GETs the tracker's URL, or POSTs its body to the event path. */
    fun send(tracker: PendingTracker): TrackerSendResult<String> =
        when (tracker.requestType) {
            // A null url or body is sent as an empty string.
            RequestType.GET -> trackerService.sendTracker(tracker.url.orEmpty())
            RequestType.POST -> trackerService.sendEvent(tracker.body.orEmpty())
        }
}
