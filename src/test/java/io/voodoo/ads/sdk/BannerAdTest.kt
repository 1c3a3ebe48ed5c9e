/*
 * Robolectric tests of the banner flow against a local TestServer, with a new server for each test
 * that is shut down afterwards. Each test serves a campaign and initializes the SDK on a host app
 * pointed at the server. It then requests a banner through the public API. It checks the events
 * the callback recorded, the banner's views and the requests the server received.
 */
package io.voodoo.ads.sdk

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsBannerAd
import io.voodoo.ads.sdk.ui.views.ads.ImageAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    private lateinit var server: TestServer
    private lateinit var app: Application
    private val callback = RecordingCallback()
    private val events get() = callback.events

    @Before fun setUp() { server = TestServer() }
    @After fun tearDown() = server.shutdown()

    /** Requests a banner of [main] creatives; waits for the load and lets its download end. */
    private fun requestBanner(main: List<String> = listOf("image")): VoodooAdsBannerAd {
        // The campaign is served for the "banner" format, and main lists its creative types.
        server.campaigns["banner"] = TestServer.campaignJson(server.url, "banner", main)
        app = TestSdk.hostApp(server.url)
        VoodooAds.initialize(app)
        val ad = VoodooAds.getBannerAdInstance(app, callback, "zone")
        // Waits for the sync request, so the server's settings are in place before the ad request.
        TestSdk.waitUntil { server.paths().contains("/sync") }
        ad.requestAd()
        // With main creatives the test also waits for the image request, so the download has
        // started. The sleep and the looper idle then let it finish and run the posted callbacks.
        TestSdk.waitUntil { events.isNotEmpty() && (main.isEmpty() || server.paths().contains("/assets/image.png")) }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one event: "loaded:true" with main creatives and "loaded:false" without them.
        assertEquals(listOf("loaded:${main.isNotEmpty()}"), events)
        return ad
    }

    @Test
    fun bannerFromRequestToClick() {
        val ad = requestBanner()
        ad.showAd()
        // The creative view is the banner's first child, as show() adds it.
        val creative = (ad.getBannerView() as ViewGroup).getChildAt(0)
        assertTrue(creative is ImageAdView)
        TestSdk.waitUntil { events.contains("displayed") }
        creative.performClick()
        assertEquals(listOf("loaded:true", "displayed", "clicked"), events)
        // The click opened an activity with the campaign's click URL.
        assertEquals("https://example.com/click", shadowOf(app).nextStartedActivity.dataString)
        // Tracking requests go out in the background, so the wait for impression and click
        // tracking is longer.
        TestSdk.waitUntil(timeoutMs = 15000) {
            listOf("adimpression", "clicktracking").all { n -> server.requests.any { it.path.startsWith("/track?n=$n&") } }
        }
    }

    @Test
    fun failedCreativeDismissesTheBanner() {
        // Without the asset the download fails, yet the ad still reports loaded.
        server.assets.remove("/assets/image.png")
        val ad = requestBanner()
        ad.showAd()
        TestSdk.waitUntil { events.size > 1 }
        // onFailed hid the banner and dismissed the ad with an error status.
        assertEquals(View.GONE, ad.getBannerView()!!.visibility)
        assertEquals(listOf("loaded:true", "dismissed:VA_STATUS_CODE_ERROR"), events)
    }

    @Test
    fun bannerWithoutMainAssetsStillAnswers() {
        requestBanner(emptyList())
    }
}
