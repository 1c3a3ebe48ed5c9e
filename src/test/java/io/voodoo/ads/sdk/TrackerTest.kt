/*
 * Checks how the SDK delivers tracking URLs, analytics events and log reports to a TestServer. It
 * covers what is kept in the tracker database or the log directory while sends fail or the device
 * is offline, how it is resent, and what is dropped for age. Each test builds a host app and
 * initializes the SDK, then waits on the main looper for the recorded requests or stored entries
 * to reach the expected state. A new server is made before each test and shut down after it.
 */
package io.voodoo.ads.sdk

import android.content.Context
import android.net.ConnectivityManager
import io.voodoo.ads.sdk.data.local.TrackerDatabase
import io.voodoo.ads.sdk.domain.model.VAData
import io.voodoo.ads.sdk.domain.usecase.AddTrackerUseCase
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import io.voodoo.ads.sdk.service.reporter.EventTracker
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import io.voodoo.ads.sdk.service.utils.Hashing
import java.io.File
import okhttp3.HttpUrl
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackerTest {
    private lateinit var server: TestServer

    @Before fun setUp() { server = TestServer() }
    @After fun tearDown() = server.shutdown()

    /**
     * Requests are matched by path without the query, while the assertions below compare the full
     * path including the query.
     */
    private fun sent(path: String) = server.requests.filter { it.path.substringBefore('?') == path }
    private fun bodies(path: String) = sent(path).map { it.body.clone().readUtf8() }

    @Test
    fun trackedEventIsKeptWhileRefusedThenSentSignedAndRemoved() {
        server.campaigns["interstitial"] = TestServer.campaignJson(server.url, "interstitial", listOf("image"))
        val app = TestSdk.hostApp(server.url)
        var loaded = false
        VoodooAds.initialize(app)
        val ad = VoodooAds.getInterstitialAdInstance(app, object : VoodooAdsCallBack {
            override fun onAdLoadComplete(isAdAvailable: Boolean) { loaded = isAdAvailable }
            override fun onAdDisplayed() {}
            override fun onAdClicked() {}
            override fun onAdDismissed(data: HashMap<VAData, String>) {}
        }, "zone")
        TestSdk.waitUntil { server.paths().contains("/sync") }
        ad.requestAd()
        TestSdk.waitUntil { loaded && server.paths().contains("/assets/image.png") }

        // From here every request is refused with 500, so the impression's tracking URL and its
        // event both fail.
        server.failWith = 500
        ad.showAd()
        // A second round of sends shows the refused trackers were kept.
        TestSdk.waitUntil(timeoutMs = 12000) { sent("/track").size >= 2 && sent("/event").size >= 2 }
        val db = TrackerDatabase(app)
        // Two entries stay stored while refused, one per kind of send the wait above counted.
        assertEquals(2, db.getTrackers().size)

        server.failWith = null
        // Clearing the failure lets a later send round succeed, after which the entries are
        // removed.
        TestSdk.waitUntil(timeoutMs = 12000) { db.getTrackers().isEmpty() }
        val uuid = DefaultSdkManager.getAdSettings().advertisingInfo!!.deviceUuid
        val query = "n=adimpression&u=$uuid&s="
        // The signature is computed over the URL with its [SIGNATURE] placeholder still in place,
        // together with the publisher id, so the sent path must end with exactly that value.
        val signature = Hashing.sign(HttpUrl.get("${server.url}track?$query[SIGNATURE]"), "publisher-1")
        assertEquals("/track?$query$signature", sent("/track").last().path)
        val event = JSONObject(bodies("/event").last())
        // The event body carries the campaign code and transaction id from the campaign and the
        // zone given to the ad instance.
        assertEquals("adimpression", event.getString("event"))
        assertEquals("code-interstitial", event.getString("campaign_code"))
        assertEquals("tx-1", event.getString("transaction_id"))
        assertEquals("zone", event.getString("zone_id"))
    }

    @Test
    fun expiredTrackerIsDroppedUnsent() {
        val app = TestSdk.hostApp(server.url)
        VoodooAds.initialize(app)
        val db = TrackerDatabase(app)
        val now = System.currentTimeMillis()
        // The third argument is the expiry time: one second in the past for the first entry, one
        // minute ahead for the second.
        AddTrackerUseCase(db).addTracker("${server.url}track?expired", "Test", now - 1000)
        AddTrackerUseCase(db).addTracker("${server.url}track?fresh", "Test", now + 60000)
        // The test relies on create() to start processing the stored entries.
        EventTracker.EventTrackerFactory.create()
        TestSdk.waitUntil(timeoutMs = 12000) { db.getTrackers().isEmpty() }
        // Only the fresh entry reaches the server, yet both leave the database, so the expired one
        // is removed without a request.
        assertEquals(listOf("/track?fresh"), sent("/track").map { it.path })
    }

    @Test
    fun logEventIsUploadedOrKeptOfflineThenResentUnlessOld() {
        val app = TestSdk.hostApp(server.url)
        VoodooAds.initialize(app)
        val reporter = LogEventReporter.getInstance()
        reporter.reportError(Exception("sent-online"))
        TestSdk.waitUntil { bodies("/log").any { "sent-online" in it } }

        val manager = app.getSystemService(ConnectivityManager::class.java)
        val connectivity = shadowOf(manager)
        val online = manager.activeNetworkInfo
        // A null active network makes the SDK treat the device as offline, so reports go to files
        // instead of uploads.
        connectivity.setActiveNetworkInfo(null)
        // Events kept in the same millisecond are each kept.
        repeat(20) { reporter.reportError(Exception("kept-offline")) }
        val dir = app.getDir("va_reporters", Context.MODE_PRIVATE)
        // A file may go between the listing and the read while the purge runs.
        fun kept(text: String) = dir.listFiles()!!.filter { text in runCatching { it.readText() }.getOrDefault("") }
        TestSdk.waitUntil { kept("kept-offline").size == 20 }
        assertFalse(bodies("/log").any { "kept-offline" in it })
        // A copy of a kept file, dated 8 days back: 8 × 24 × 3600 × 1000 = 691,200,000 ms, with
        // the product turning Long at its last factor.
        File(dir, "log_old.txt").apply {
            writeText(kept("kept-offline").first().readText().replace("kept-offline", "too-old"))
            setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)
        }

        connectivity.setActiveNetworkInfo(online)
        // Now that the network is back, purgeSentLogs resends the kept files and removes them once
        // sent, and deletes the aged copy without uploading it.
        reporter.purgeSentLogs()
        TestSdk.waitUntil { kept("kept-offline").isEmpty() && kept("too-old").isEmpty() }
        assertTrue(bodies("/log").any { "kept-offline" in it })
        assertFalse(bodies("/log").any { "too-old" in it })
    }
}
