package io.voodoo.ads.sdk.service.reporter

import android.content.Context
import io.voodoo.ads.sdk.data.local.TrackerDatabase
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.repository.TrackerRepository
import io.voodoo.ads.sdk.domain.usecase.AddTrackerUseCase
import io.voodoo.ads.sdk.domain.usecase.GetTrackersUseCase
import io.voodoo.ads.sdk.domain.usecase.RemovePendingTrackerRequestUseCase
import io.voodoo.ads.sdk.logging.AdsLogger
import io.voodoo.ads.sdk.logging.AdEventRequestBuilder
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.ad.BaseAd
import io.voodoo.ads.sdk.service.config.SdkConfig
import io.voodoo.ads.sdk.service.interfaces.SdkManager
import io.voodoo.ads.sdk.service.request.TrackerUrlBuilder
import io.voodoo.ads.sdk.service.session.JobCoroutineScope
import io.voodoo.ads.sdk.service.session.TrackerSender
import io.voodoo.ads.sdk.service.utils.isNetworkConnected
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Tracks the events of an ad: stores their trackers and sends them to the backend.
 */
internal interface EventTracker {
    fun track(
        context: Context,
        eventType: Campaign.EventType,
        campaign: Campaign,
        baseAd: BaseAd,
        currentClassName: String,
    )

    object EventTrackerFactory {
        /** The one [TrackerService] of the process, built on first use, as it starts a scheduler. */
        @Volatile
        private var tracker: EventTracker? = null

        @Synchronized
        fun create(): EventTracker = tracker ?: SdkConfig.getInstance().context.let { context ->
            TrackerService(context, TrackerDatabase(context))
        }.also { tracker = it }
    }
}

/**
 * TrackerService is responsible for tracking events and sending them to the backend.
 *
 * Trackers are stored before being sent.
 *
 * They have a lifetime defined in the configuration, if the tracker fails to be sent after this time it is removed.
 *
 * @param context the Android application context
 * @param trackerRepository the tracker repository
 * @param trackerController the tracker controller
 * @param sdkManager the SDK manager
 *
 */
private class TrackerService(
    private val context: Context,
    trackerRepository: TrackerRepository,
    private val trackerController: TrackerSender = TrackerSender(),
    private val sdkManager: SdkManager = DefaultSdkManager,
): JobCoroutineScope(), EventTracker {
    private val pendingTrackerQuery = GetTrackersUseCase(trackerRepository)
    private val trackerWriter = AddTrackerUseCase(trackerRepository)
    private val trackerRemover = RemovePendingTrackerRequestUseCase(trackerRepository)

    init {
        val worker = Executors.newSingleThreadScheduledExecutor()
        // A single-thread executor runs checks one at a time, starting at once and then every
        // TRACKER_JOB_DELAY ms. A run that throws is logged, so that the later runs still come.
        worker.scheduleAtFixedRate({
            try { checkTrackers() } catch (e: Exception) { AdsLogger.error(TAG, e) }
        }, 0, TRACKER_JOB_DELAY, TimeUnit.MILLISECONDS)
    }

    /**
     * This function is called every [TRACKER_JOB_DELAY] milliseconds to check if there are trackers to send.
     */
    private fun checkTrackers() {
        // The list is copied into a mutable list so expired entries can be taken out before
        // sending.
        val list = pendingTrackerQuery.getTrackers().toMutableList()
        removeExpiredTrackers(list)

        if (list.isNotEmpty()) {
            AdsLogger.info(TAG, "[$LOG_TAG] checkTrackers : ${list.size} events to process")
            sendPendingTrackers(list)
        } else {
            AdsLogger.info(TAG, "[$LOG_TAG] checkTrackers : Tracker - No tracker to send")
        }
    }

    /**
     * Stores an event in the database for later processing
     *
     * @param context          the Android application context
     * @param campaign              the campaign
     * @param ad                 the ad manager
     * @param eventType        the event type
     * @param className        the class name
     */
    @Throws(JSONException::class)
    private fun storeTracker(
        context: Context,
        campaign: Campaign,
        ad: BaseAd,
        eventType: Campaign.EventType,
        className: String,
    ) {
        val tracker = AdEventRequestBuilder.build(context, campaign, ad, eventType)

        trackerWriter.addEvent(
            tracker,
            className,
            System.currentTimeMillis() + sdkManager.getAdSettings().trackerTTLMillis,
        )
    }

    /**
     * Enqueues the tracker urls in the database for later processing
     *
     * @param campaign              the campaign
     * @param eventType   the event type
     * @param context     the Android application context
     * @param ad    the ad manager
     * @param className   the class name
     */
    private fun enqueueTrackerUrls(
        campaign: Campaign,
        eventType: Campaign.EventType,
        context: Context,
        ad: BaseAd,
        className: String,
    ) {
        val trackingUrls = campaign.getTrackingUrls(eventType)
        // If there are no URLs for this event type, nothing is stored. A null result from
        // buildTrackingUrls also stores nothing.
        if (trackingUrls.isNullOrEmpty()) return
        TrackerUrlBuilder.buildTrackingUrls(context, sdkManager, trackingUrls, campaign, eventType, ad.getSuffix())
            ?.forEach { url ->
                trackerWriter.addTracker(url, className, System.currentTimeMillis() + sdkManager.getAdSettings().trackerTTLMillis)
            }
    }

    /**
     * Removes the trackers that are expired from the database
     *
     * @param trackerRequests the list of trackers
     */
    private fun removeExpiredTrackers(
        trackerRequests: MutableList<PendingTracker>,
    ) {
        val iterator = trackerRequests.iterator()
        while (iterator.hasNext()) {
            val tracker = iterator.next()

            // The comparison is strict, so a tracker whose expiration equals the current time is
            // kept for one more tick.
            if (tracker.expiration < System.currentTimeMillis()) {
                LogEventReporter.getInstance()
                    .reportWarning("Remove tracker : $tracker", LogErrorType.TRACKER_ERROR)
                AdsLogger.warning(
                    TAG,
                    "[$LOG_TAG] sendPendingTrackers : Tracker failed after ${sdkManager.getAdSettings().trackerTTLMillis} ms expiration, aborting the tracker",
                )
                trackerRemover.remove(tracker)
                // Removing through the iterator keeps the loop valid. Expired trackers are dropped
                // from both the store and this list, so they are never sent.
                iterator.remove()
            }
        }
    }

    /**
     * Sends the trackers to the backend
     *
     * @param trackerRequests the list of trackers
     */
    private fun sendPendingTrackers(
        trackerRequests: MutableList<PendingTracker>,
    ) {
        // When offline, nothing is sent or removed. Stored trackers are retried on a later tick
        // until they expire.
        if (!context.isNetworkConnected()) return

        if (trackerRequests.isNotEmpty()) {
            trackerController.sendTrackers(trackerRequests, trackerRemover)
        } else {
            AdsLogger.warning(TAG, "[$LOG_TAG] sendPendingTrackers : Tracker - No trackers to send")
        }
    }

    /**
     * Tracks an event, enqueues the tracker url and stores the event for sending to the backend.
     *
     * @param context          the Android application context
     * @param eventType        the event type
     * @param campaign              the campaign
     * @param baseAd           the ad manager
     * @param currentClassName the class name
     */
    override fun track(
        context: Context,
        eventType: Campaign.EventType,
        campaign: Campaign,
        baseAd: BaseAd,
        currentClassName: String,
    ) {
        // This runs on a background dispatcher so the caller is never blocked by storage work.
        launch(Dispatchers.Default) {
            enqueueTrackerUrls(campaign, eventType, context, baseAd, currentClassName)
            // URLs are stored before the event. If building the event throws JSONException, the
            // URL trackers already added stay stored.
            storeTracker(context, campaign, baseAd, eventType, currentClassName)
        }
    }

    companion object {
        /**
         * This is the period of the check, in milliseconds.
         */
        private const val TRACKER_JOB_DELAY: Long = 5000
        private const val TAG = "Tracker"
        private const val LOG_TAG = "VoodooAds"
    }
}
