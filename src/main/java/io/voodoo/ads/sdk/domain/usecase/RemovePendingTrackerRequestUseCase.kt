/*
 * Forwards to the repository; TrackerDatabase removes by id, so the tracker should come from
 * getTrackers.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

// Use case removing a tracker from the repository
class RemovePendingTrackerRequestUseCase(private val trackerRepository: TrackerRepository) {
    fun remove(tracker: PendingTracker) {
        trackerRepository.removeTracker(tracker)
    }
}
