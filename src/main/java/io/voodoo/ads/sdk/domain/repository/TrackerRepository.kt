/*
 * Storage contract for PendingTracker items: read all, add one, remove one.
 */
package io.voodoo.ads.sdk.domain.repository

import io.voodoo.ads.sdk.domain.model.PendingTracker

// Interface: Repository layer
interface TrackerRepository {
    fun getTrackers(): List<PendingTracker>
    fun addTracker(pendingTracker: PendingTracker)
    fun removeTracker(pendingTracker: PendingTracker)
}
