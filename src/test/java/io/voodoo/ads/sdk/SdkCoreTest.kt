/*
 * Exercises the ads SDK end to end under Robolectric. Each test builds a fresh host app pointed at
 * a TestServer, initializes the SDK through start(), then drives it and inspects the requests the
 * server recorded. bodies() reads recorded request bodies by path with the query stripped, so
 * assertions can count syncs, ad requests and log uploads. Ad load results reach the tests through
 * RecordingCallback, whose event list loads exposes, and the server is shut down after each test.
 * SdkRulesTest checks the id-zeroing rules and the mapping of HTTP and parse failures without
 * initializing the SDK.
 */
package io.voodoo.ads.sdk

import android.app.Application
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult.UploadFailure
import io.voodoo.ads.sdk.data.network.ApiService
import io.voodoo.ads.sdk.data.network.request.DeviceInfo
import io.voodoo.ads.sdk.domain.exception.HttpErrorException
import io.voodoo.ads.sdk.domain.exception.NetworkErrorException
import io.voodoo.ads.sdk.domain.exception.ParseErrorException
import io.voodoo.ads.sdk.domain.exception.ServerErrorException
import io.voodoo.ads.sdk.domain.model.AdSettings
import io.voodoo.ads.sdk.domain.model.AdvertisingInfo
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.logging.LogLevel
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The value the tests expect in place of the advertising ids whenever tracking is not allowed.
 */
private const val ZERO_ID = "00000000-0000-0000-0000-000000000000"

@RunWith(RobolectricTestRunner::class)
class SdkCoreTest {
    private val server = TestServer()
    private val callback = RecordingCallback()
    /**
     * A getter, so every read goes through to the callback's list as it is at that moment.
     */
    private val loads get() = callback.events

    @After fun tearDown() = server.shutdown()

    /**
     * Order matters: hostApp resets the SDK's singletons and writes the manifest meta-data before
     * initialize reads them.
     */
    private fun start(): Application = TestSdk.hostApp(server.url).also { VoodooAds.initialize(it) }

    /**
     * Bodies are cloned before reading because reading an okio Buffer consumes it, and without the
     * clone a second call would see empty bodies.
     */
    private fun bodies(path: String) =
        server.requests.filter { it.path.substringBefore('?') == path }.map { it.body.clone().readUtf8() }

    @Test
    fun initializeSyncsAtOnceAndPersistsTheAnswer() {
        server.sync = TestServer.syncJson(logLevel = "ERROR", recallMs = 120000)
        start()
        assertTrue(VoodooAds.isInitialized())
        // Initialization returns before the sync answer arrives, so the test runs the looper until
        // the settings report a response.
        TestSdk.waitUntil { DefaultSdkManager.getAdSettings().isResponseReceived }
        assertEquals(1, bodies("/sync").size)
        // A newly built AdSettings must hold the same log level and recall time, so the test
        // expects the sync answer to be stored and not only held in the live settings.
        listOf(DefaultSdkManager.getAdSettings(), AdSettings()).forEach {
            assertEquals(LogLevel.ERROR, it.logLevel)
            assertEquals(120000L, it.recallTimeMillis)
            assertTrue(it.isResponseReceived)
        }
    }

    @Test
    fun verboseLinesAppearOnlyWhileOn() {
        val ad = VoodooAds.getInterstitialAdInstance(start())
        // Clears the captured log first, so each call judges only the lines from this one request.
        fun logged(): Boolean {
            ShadowLog.clear()
            ad.requestAd()
            return ShadowLog.getLogsForTag("io.voodooads.sdk").any { it.msg.contains("request Ad for your app") }
        }
        assertFalse(logged())
        VoodooAds.setVerbose(true)
        assertTrue(logged())
        VoodooAds.setVerbose(false)
        assertFalse(logged())
    }

    @Test
    fun updateGdprStatusZeroesIdsInAdRequests() {
        val ad = VoodooAds.getInterstitialAdInstance(start())
        // Play services can't answer here, so the device's own limit flag is set.
        fun sent(): Pair<String, String> {
            val sent = bodies("/ad").size
            ad.requestAd()
            TestSdk.waitUntil { bodies("/ad").size > sent }
            val body = bodies("/ad").last()
            // The pattern captures up to the next quote or comma, so it reads both quoted strings
            // such as openIdfa and bare booleans such as limitAdTracking.
            fun value(key: String) = Regex("\"$key\":\"?([^\",]+)").find(body)!!.groupValues[1]
            return value("openIdfa") to value("limitAdTracking")
        }
        assertEquals(ZERO_ID to "true", sent())
        // With the first argument true, the second decides: true lets the real id through, and
        // false puts the zero id back.
        VoodooAds.updateGDPRStatus(true, true)
        assertNotEquals(ZERO_ID, sent().first)
        VoodooAds.updateGDPRStatus(true, false)
        assertEquals(ZERO_ID to "true", sent())
    }

    @Test
    fun serverDisablingReportsWarningAndStopsAds() {
        // A 50 ms recall time makes the SDK sync again soon after the first load, which is how it
        // picks up the later inactive answer.
        server.sync = TestServer.syncJson(recallMs = 50)
        server.campaigns["interstitial"] = TestServer.campaignJson(server.url, "interstitial", listOf("image"))
        val ad = VoodooAds.getInterstitialAdInstance(start(), callback)
        ad.requestAd()
        TestSdk.waitUntil { loads.isNotEmpty() }
        assertEquals(listOf("loaded:true"), loads)
        // Switching the answer makes the next periodic sync disable the SDK, which the test
        // detects through the SDK_DISABLED log upload.
        server.sync = TestServer.syncJson(active = false)
        TestSdk.waitUntil { bodies("/log").any { it.contains("\"type\":\"SDK_DISABLED\"") } }
        assertFalse(ad.isAdAvailable())
        // Counting ad requests before and after shows that the disabled SDK answers loaded:false
        // without contacting the server.
        val sent = bodies("/ad").size
        ad.requestAd()
        TestSdk.waitUntil { loads.size == 2 }
        assertEquals(listOf("loaded:true", "loaded:false"), loads)
        assertEquals(sent, bodies("/ad").size)
    }

    @Test
    fun outdatedVersionLogsTheLatestSdkWarning() {
        server.sync = TestServer.syncJson(version = "3.1.0")
        // The expected text is the SDK's own string resource formatted with 3.0.0 and the served
        // 3.1.0, so only an exact match of the logged line passes.
        val warning = start().getString(R.string.va__latest_sdk_warning, "3.0.0", "3.1.0")
        TestSdk.waitUntil { ShadowLog.getLogs().any { it.msg == warning } }
    }
}

/** Pure JVM rules: privacy of the advertising ids and the mapping of server failures. */
class SdkRulesTest {
    /**
     * The status outlives the test, so the first-true, second-false state is restored for whatever
     * runs next.
     */
    @After fun tearDown() = VoodooAds.updateGDPRStatus(true, false)

    @Test
    fun advertisingIdsZeroedUnlessTrackingAllowed() {
        val free = AdvertisingInfo("ad-id", "idfa", "uuid", false)
        val limited = AdvertisingInfo("ad-id", "idfa", "uuid", true)
        fun ids(info: AdvertisingInfo) = listOf(info.getAdvertisingId(), info.getOpenIdfa(), info.isLimitAdTrackingEnabled())
        VoodooAds.updateGDPRStatus(true, false)
        assertEquals(listOf(ZERO_ID, ZERO_ID, true), ids(free))
        VoodooAds.updateGDPRStatus(true, true)
        assertEquals(listOf("ad-id", "idfa", false), ids(free))
        // The device's own limit flag still zeroes the advertising id even with consent given,
        // while the open id passes and the flag stays true.
        assertEquals(listOf(ZERO_ID, "idfa", true), ids(limited))
        // With the first argument false, the ids pass whatever the second says.
        VoodooAds.updateGDPRStatus(false, false)
        assertEquals(listOf("ad-id", "idfa", false), ids(free))
    }

    @Test
    fun failuresMapToExceptionsAndLogTypes() {
        val server = TestServer()
        val api = ApiService(OkHttpClient(), server.url.trimEnd('/'))
        val device = DeviceInfo("game", "3.0.0", "publisher", "android", null, "model", 35, "app")
        // The cast throws if a sync ever succeeds, so every check below needs a failing server
        // setup.
        fun failure() = (api.sync(device) as UploadFailure).exception
        fun check(type: Class<*>, logType: LogErrorType) = failure().let {
            assertTrue("$it", type.isInstance(it))
            assertEquals(logType, LogErrorType.fromException(it))
        }
        server.failWith = 500
        check(ServerErrorException::class.java, LogErrorType.SERVER_ERROR)
        server.failWith = 404
        check(HttpErrorException::class.java, LogErrorType.HTTP_ERROR)
        server.failWith = null
        // A JSON array where an object is expected makes the answer unparsable while the HTTP
        // status is fine.
        server.sync = "[1]"
        check(ParseErrorException::class.java, LogErrorType.PARSE_ERROR)
        // Shutting the server down has to come last, since no later check could reach it; the
        // refused connection yields the network error.
        server.shutdown()
        check(NetworkErrorException::class.java, LogErrorType.NETWORK_ERROR)
    }
}
