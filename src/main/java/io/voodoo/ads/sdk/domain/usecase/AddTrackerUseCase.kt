/*
 * Builds PendingTracker rows for the repository: GET trackers carry only a URL and POST trackers
 * only a body. The id is left for the repository to assign.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.model.RequestType
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

// Use case storing new trackers in the repository
class AddTrackerUseCase(private val trackerRepository: TrackerRepository) {
    /** Stores a tracking URL, sent later as a GET. */
    fun addTracker(url: String, className: String, expiration: Long) {
        // className and expiration are stored as given; TrackerDatabase requires both to be
        // non-null.
        trackerRepository.addTracker(
            PendingTracker(url = url, className = className, expiration = expiration, requestType = RequestType.GET)
        )
    }

    /** Stores an event body, sent later as a POST to the event path. */
    fun addEvent(body: String, className: String, expiration: Long) {
        trackerRepository.addTracker(
            PendingTracker(body = body, className = className, expiration = expiration, requestType = RequestType.POST)
        )
    }
}
