package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

// Use case retrieving the trackers from the repository
class GetTrackersUseCase(private val trackerRepository: TrackerRepository) {
    /**
     * Passes straight through to the repository with no filtering, ordering or caching.
     */
    fun getTrackers(): List<PendingTracker> {
        return trackerRepository.getTrackers()
    }
}
