/*
 * Supplies the fixtures the SDK tests share. TestServer is a MockWebServer dispatcher that records
 * every request and answers sync, ad and asset paths from fields the tests change between steps,
 * with failWith overriding every answer. TestSdk.hostApp resets the SDK's process-wide singletons
 * by reflection, then installs the permission and manifest meta-data the SDK reads at
 * initialization. waitUntil drives the Robolectric main looper until a condition holds.
 * RecordingCallback turns the SDK's ad callbacks into strings that tests can compare.
 */
package io.voodoo.ads.sdk

import android.Manifest
import android.app.Application
import android.os.Bundle
import android.os.Looper
import io.voodoo.ads.sdk.domain.model.VAData
import io.voodoo.ads.sdk.service.config.SdkConfig
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.service.reporter.AdvertisingIdManager
import io.voodoo.ads.sdk.service.reporter.AssetsCacheManager
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import io.voodoo.ads.sdk.service.reporter.EventTracker
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import io.voodoo.ads.sdk.service.reporter.PrefsStore
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test support: MockWebServer plays the ad server, and the test's application plays the host
 * app (its manifest meta-data and permissions). The SDK's process-wide singletons are cleared so
 * that each test starts from a new host app.
 */
class TestServer : Dispatcher() {
    /**
     * The dispatcher is set before start, so every request goes through answer() instead of the
     * server's default queue.
     */
    val server = MockWebServer().apply { dispatcher = this@TestServer; start() }
    /**
     * Copy-on-write, because requests are added on server threads while the tests read the list on
     * the test thread.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val url: String get() = server.url("/").toString()

    /** Sync answer, campaign answers by format, and asset bodies by path. */
    var sync = syncJson()
    val campaigns = HashMap<String, String>()
    val assets = HashMap<String, Buffer>().apply {
        // Five seconds of video: mp4 writes 5000 as the mvhd duration on a timescale of 1000 units
        // a second, so the value counts milliseconds.
        put("/assets/video.mp4", Buffer().write(mp4(durationMs = 5000)))
        put("/assets/image.png", Buffer().writeUtf8("png"))
        put("/assets/page.html", Buffer().writeUtf8("<html><body>page</body></html>"))
        put("/assets/store.html", Buffer().writeUtf8("<html><body>store</body></html>"))
        put("/assets/playable.html", Buffer().writeUtf8("<html><body>playable</body></html>"))
    }
    /** Status answered to every request while not null. */
    @Volatile var failWith: Int? = null

    /** Answers without keep-alive, so that shutdown does not wait for the SDK's pooled connections. */
    override fun dispatch(request: RecordedRequest): MockResponse = answer(request).setHeader("Connection", "close")

    private fun answer(request: RecordedRequest): MockResponse {
        requests.add(request)
        // While failWith is set, every path, assets and logs included, gets that bare status; the
        // request is still recorded first.
        failWith?.let { return MockResponse().setResponseCode(it) }
        val path = request.path.substringBefore('?')
        return when {
            path == "/sync" -> MockResponse().setBody(sync)
            // The ad format is read from the request body's placementFormat. A format with no
            // campaign, or a body without the field, gets 204 No Content.
            path == "/ad" -> campaigns[Regex("\"placementFormat\":\"(\\w+)\"")
                .find(request.body.clone().readUtf8())?.groupValues?.get(1)]
                ?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(204)
            // Each answer sends a clone, so the stored buffer keeps its bytes for the next
            // download of the same asset.
            path.startsWith("/assets/") ->
                assets[path]?.let { MockResponse().setBody(it.clone()) } ?: MockResponse().setResponseCode(404)
            else -> MockResponse()
        }
    }

    fun paths(): List<String> = requests.map { it.path.substringBefore('?') }

    /** The SDK's pooled connections may outlive the test: the server is left to close them. */
    override fun shutdown() = try { server.shutdown() } catch (ignored: java.io.IOException) {}

    companion object {
        /**
         * Builds the sync answer. Only the active flag, latest version, log level and recall time
         * vary per test; the TTLs and the engine timeout stay fixed.
         */
        fun syncJson(active: Boolean = true, version: String = "3.0.0", logLevel: String = "WARNING",
                     recallMs: Long = 3600000) =
            """{"isActive":$active,"recallTimeMillis":$recallMs,"assetTTLMillis":86400000,
            "engineTimeoutMillis":10000,"trackerTTLMillis":3600000,"latestSDKVersion":"$version",
            "logLevel":"$logLevel"}"""

        /** A campaign whose scenes hold the given asset types, served from [base]. */
        fun campaignJson(base: String, format: String, main: List<String>, end: List<String> = emptyList(),
                         duration: Int = 1): String {
            // Positions follow list order, and each type maps to one of the stored asset files;
            // the scene name is copied into every asset.
            fun assets(types: List<String>, scene: String) = types.mapIndexed { i, type ->
                val file = mapOf("video" to "video.mp4", "image" to "image.png", "webview" to "page.html",
                    "store" to "store.html", "playable" to "playable.html")[type]
                """{"position":$i,"type":"$type","url":"${base}assets/$file","sceneType":"$scene"}"""
            }.joinToString(",")
            // Every tracking event shares one URL template. TrackerTest shows the SDK filling its
            // bracketed placeholders with the event name, device uuid and signature.
            val events = listOf("adimpression", "clicktracking", "adtransition", "adclose", "aderror")
                .joinToString(",") { """{"event":"$it","urls":["${base}track?n=[NAME]&u=[DEVICEUUID]&s=[SIGNATURE]"]}""" }
            return """{"campaignCode":"code-$format","campaignBundleId":"com.game","placementFormat":"$format",
            "optionalCode":null,"optionalBundleId":"Publisher","optionalFormat":null,"transactionId":"tx-1",
            "creative":{"id":"creative-1","main":{"sceneType":"MAIN","assets":[${assets(main, "MAIN")}],
            "guaranteedDuration":$duration},"end":{"sceneType":"END","assets":[${assets(end, "END")}],
            "guaranteedDuration":0},"click":{"type":"store","url":"https://example.com/click"}},
            "trackingEvents":[$events]}"""
        }

        /** An MP4 holding only an ftyp box and a moov box with its mvhd duration. */
        fun mp4(durationMs: Int): ByteArray = Buffer()
            .writeInt(16).writeUtf8("ftypisom").writeInt(0)
            .writeInt(8 + 108).writeUtf8("moov")
            .writeInt(108).writeUtf8("mvhd").writeInt(0).writeInt(0).writeInt(0)
            .writeInt(1000).writeInt(durationMs).write(ByteArray(80))
            .readByteArray()
    }
}

/** A game's callback that records each event as a word. */
class RecordingCallback : VoodooAdsCallBack {
    /**
     * A thread-safe list, so appends from the SDK and reads by the test do not clash.
     */
    val events = CopyOnWriteArrayList<String>()
    override fun onAdLoadComplete(isAdAvailable: Boolean) { events += "loaded:$isAdAvailable" }
    override fun onAdDisplayed() { events += "displayed" }
    override fun onAdClicked() { events += "clicked" }
    /**
     * The status code entry may be absent, in which case the word reads dismissed:null.
     */
    override fun onAdDismissed(data: HashMap<VAData, String>) { events += "dismissed:${data[VAData.VA_DATA_STATUS_CODE]}" }
}

object TestSdk {
    /** The test's application, set up as a host app pointing the SDK at [serverUrl]. */
    fun hostApp(serverUrl: String, publisherId: String? = "publisher-1"): Application {
        // Reset comes first, so nothing that was cleared gets rebuilt around an earlier test's
        // app.
        reset()
        val app = RuntimeEnvironment.getApplication()
        // Granted so that the SDK's use of the network state is permitted in the test application.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // The meta-data goes into Robolectric's package info for the app, where the SDK looks up
        // its publisher id and server URL; a null publisherId leaves that key out.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply {
                publisherId?.let { putString("VoodooAdsPublisherId", it) }
                putString(SdkConfig.SERVER_URL_KEY, serverUrl)
            }
        return app
    }

    /** Clears the SDK's singletons, which would otherwise keep an earlier test's host app. */
    fun reset() {
        // Each class's static field is set to null by reflection, so the next access builds a new
        // instance bound to the new host app.
        listOf(SdkConfig::class.java, PrefsStore::class.java, LogEventReporter::class.java,
            AdvertisingIdManager::class.java, AssetsCacheManager::class.java).forEach { set(it, "INSTANCE", null) }
        set(EventTracker.EventTrackerFactory::class.java, "tracker", null)
        set(DefaultSdkManager::class.java, "isInitialized", false)
        (get(VoodooAds::class.java, "adManagerMap") as MutableMap<*, *>).clear()
        // Verbose logging is process-wide too, so it is turned off for every test.
        DefaultSdkManager.setVerbose(false)
    }

    /** Runs the main looper, advancing its clock by [stepMs] a round, until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 5000, stepMs: Long = 10, condition: () -> Boolean) {
        // The timeout counts wall-clock time, while the looper's clock moves by stepMs each round;
        // with the defaults a condition gets at most about 500 rounds.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // check throws IllegalStateException with this message once the deadline passes.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            // The short real sleep lets background threads in the SDK and the server make progress
            // between looper rounds.
            Thread.sleep(10)
            // idleFor runs main-thread tasks due within the advanced time, so delayed tasks come
            // due without waiting for them in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        }
    }

    /**
     * Private fields are opened with setAccessible, and these static fields take null as the
     * receiver in set and get.
     */
    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
    private fun set(type: Class<*>, name: String, value: Any?) = field(type, name).set(null, value)
    private fun get(type: Class<*>, name: String): Any? = field(type, name).get(null)
}
