/*
 * Robolectric tests of interstitial and rewarded ads, run end to end against a local TestServer.
 * The helpers start the SDK and wait for sync, serve a campaign for a format and request it
 * through a zone instance. They then show the ad and build FullScreenAdActivity from the intent it
 * started. The tests read the activity's views, move the main looper clock forward and count
 * tracking requests by name. Together they check loading, display, clicks, closing, caching,
 * failures and the store modal.
 */
package io.voodoo.ads.sdk

import android.app.Application
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.ViewFlipper
import io.voodoo.ads.sdk.service.ad.FullScreenAd
import io.voodoo.ads.sdk.service.asset.WebController
import io.voodoo.ads.sdk.service.reporter.AssetsCacheManager
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import io.voodoo.ads.sdk.ui.FullScreenAdActivity
import io.voodoo.ads.sdk.ui.views.FullScreenAdView
import io.voodoo.ads.sdk.ui.views.ModalAdView
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView
import io.voodoo.ads.sdk.ui.views.ads.ImageAdView
import io.voodoo.ads.sdk.ui.views.ads.PlayableAdView
import io.voodoo.ads.sdk.ui.views.ads.StoreAdView
import io.voodoo.ads.sdk.ui.views.ads.VideoAdView
import io.voodoo.ads.sdk.ui.views.ads.WebAdView
import io.voodoo.ads.sdk.ui.views.commun.CloseButton
import java.time.Duration
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory

@RunWith(RobolectricTestRunner::class)
class FullScreenAdTest {
    private lateinit var server: TestServer
    private lateinit var app: Application
    private val callback = RecordingCallback()
    private val events get() = callback.events

    @Before fun setUp() { server = TestServer() }
    @After fun tearDown() = server.shutdown()

    /**
     * Waits for the sync request, so the server's settings apply before any ad request.
     */
    private fun start() {
        app = TestSdk.hostApp(server.url)
        VoodooAds.initialize(app)
        TestSdk.waitUntil { server.paths().contains("/sync") }
    }

    /** Serves a campaign of [main] and [end] assets (none when [main] is null), requests it, waits for the result. */
    private fun request(main: List<String>?, end: List<String> = emptyList(), duration: Int = 1,
                        zone: String = "zone", format: String = "interstitial"): FullScreenAd {
        // A null main removes the format's campaign, so the server answers with none.
        if (main == null) server.campaigns.remove(format)
        else server.campaigns[format] = TestServer.campaignJson(server.url, format, main, end, duration)
        // The format picks the factory: "rewarded" gives a rewarded instance, and anything else
        // gives an interstitial.
        val ad = if (format == "rewarded") VoodooAds.getRewardedAdInstance(app, callback, zone)
            else VoodooAds.getInterstitialAdInstance(app, callback, zone)
        // Clearing before the request leaves only this request's result in events.
        events.clear()
        ad.requestAd()
        TestSdk.waitUntil { events.isNotEmpty() }
        return ad as FullScreenAd
    }

    /** Shows [ad], once its creatives are cached when [cached], in the activity that it starts. */
    private fun show(ad: FullScreenAd, cached: Boolean = true): FullScreenAdActivity {
        // Web creatives load from the network and download nothing, so only the other controllers
        // are waited on.
        if (cached) TestSdk.waitUntil { ad.creativeControllers.values.all { it is WebController || it.isDownloaded() } }
        ad.showAd()
        // The intent that showAd() started is used to build the activity, and setup() takes it
        // through create, start and resume.
        return Robolectric.buildActivity(FullScreenAdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun FullScreenAdActivity.mainView(): FullScreenAdView = findViewById(R.id.va__fullScreenAdMainView)
    private fun FullScreenAdActivity.close(): CloseButton = findViewById(R.id.va__closeButton)
    /**
     * Moves the main looper's clock forward, so delayed posts such as the close delay can run.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Counts tracking requests whose path starts with "/track?n=<name>&".
     */
    private fun tracked(name: String) = server.requests.count { it.path.startsWith("/track?n=$name&") }

    @Test
    fun interstitialFromRequestToDismissal() {
        start()
        // A video main scene and an image end scene.
        val ad = request(listOf("video"), listOf("image"))
        assertEquals(listOf("loaded:true"), events)

        // Without waiting for the cache, the ad is shown while its video may still be downloading.
        val activity = show(ad, cached = false)
        assertTrue(activity.mainView().getChildAt(0) is VideoAdView)
        val close = activity.close()
        TestSdk.waitUntil { close.isShown }
        // The first click moves to the end scene, child 1 of the flipper, and the second click
        // finishes the activity.
        close.performClick()
        assertEquals(1, activity.findViewById<ViewFlipper>(R.id.va__fullScreenAdView).displayedChild)
        close.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("loaded:true", "displayed", "dismissed:VA_STATUS_CODE_SUCCESS"), events)
    }

    @Test
    fun rewardedIsItsOwnInstanceAndItsPlayableBridgeClicks() {
        start()
        // Only a request whose placementFormat is "rewarded" is served a campaign.
        val ad = request(listOf("playable"), format = "rewarded")
        assertEquals(listOf("loaded:true"), events)
        // The same zone with a different format gives a different instance.
        assertNotSame(ad, VoodooAds.getInterstitialAdInstance(app, null, "zone"))

        val activity = show(ad)
        val playable = activity.mainView().getChildAt(0) as PlayableAdView
        // The playable's web view exposes its bridge under "VoodooAds", and that bridge object is
        // the PlayableAdView itself.
        val bridge = shadowOf(playable.findViewById<WebView>(R.id.va__playableView)).getJavascriptInterface("VoodooAds")
        // Each bridge click opens the link, but the callback records only one click.
        repeat(2) {
            (bridge as PlayableAdView).trackClick()
            assertEquals("https://example.com/click", shadowOf(app).nextStartedActivity.dataString)
        }
        assertEquals(listOf("loaded:true", "displayed", "clicked"), events)
        TestSdk.waitUntil { activity.close().isShown }
        activity.close().performClick()
        // After the close, exactly one click tracking request went out for the two clicks.
        TestSdk.waitUntil(timeoutMs = 15000) { tracked("adclose") == 1 && tracked("clicktracking") > 0 }
        assertEquals(1, tracked("clicktracking"))
    }

    @Test
    fun oneInstancePerFormatAndZoneUntilInvalidated() {
        // There is no initialize here, since instances can be got without starting the SDK.
        app = TestSdk.hostApp(server.url)
        val ad = VoodooAds.getInterstitialAdInstance(app, callback, "zone")
        // The same format and zone give the same instance, even with a null callback, and the id
        // finds that instance.
        assertSame(ad, VoodooAds.getInterstitialAdInstance(app, null, "zone"))
        assertSame(ad, VoodooAds.getFullScreenManagerById(ad.id))
        assertNotSame(ad, VoodooAds.getInterstitialAdInstance(app, null, "other"))
        // Invalidation drops the instance, so the same zone then gives a new one.
        VoodooAds.invalidateAdInstance(ad.id)
        assertNull(VoodooAds.getFullScreenManagerById(ad.id))
        assertNotSame(ad, VoodooAds.getInterstitialAdInstance(app, null, "zone"))
    }

    @Test
    fun eachCreativeViewLoadsItsAsset() {
        start()
        val webViews = mapOf("playable" to R.id.va__playableView, "webview" to R.id.va__webView, "store" to R.id.va__storeWebView)
        // Each type uses its own zone, so each gets a new instance and its own campaign.
        mapOf("video" to VideoAdView::class, "image" to ImageAdView::class, "playable" to PlayableAdView::class,
            "webview" to WebAdView::class, "store" to StoreAdView::class).forEach { (type, viewClass) ->
            val activity = show(request(listOf(type), zone = type))
            val view = activity.mainView().getChildAt(0)
            assertEquals(type, viewClass, view::class)
            when (type) {
                "video" -> {
                    val bar = view.findViewById<ProgressBar>(R.id.va__progressBar)
                    // The progress bar counts up to 1000 and moves while the video plays.
                    TestSdk.waitUntil { bar.max == 1000 && bar.progress > 0 }
                    // The video's completion leads on like a close.
                    TestSdk.waitUntil(stepMs = 100) { activity.isFinishing }
                    // The video's completion ended the ad with a success status.
                    assertEquals("dismissed:VA_STATUS_CODE_SUCCESS", events.last())
                }
                "image" -> TestSdk.waitUntil { view.findViewById<View>(R.id.va__loader).visibility == View.GONE }
                else -> {
                    val web = view.findViewById<WebView>(webViews.getValue(type))
                    val loader = view.findViewById<View>(R.id.va__loader)
                    val url = if (type == "webview") "${server.url}assets/page.html"
                        else "file://" + (view as BaseAdView).controller.downloadFile.absolutePath
                    assertEquals(type, url, shadowOf(web).lastLoadedUrl)
                    // The store shows no loader; the others show one until the page finishes.
                    assertEquals(type, type != "store", loader.visibility == View.VISIBLE)
                    assertTrue(type, web.settings.javaScriptEnabled)
                    // Calls the client's onPageFinished directly to simulate the end of the load.
                    shadowOf(web).webViewClient.onPageFinished(web, url)
                    assertEquals(View.GONE, loader.visibility)
                    // After the load, the playable is given a script that calls the bridge's
                    // trackClick.
                    if (type == "playable") assertTrue(shadowOf(web).lastLoadedUrl.contains("VoodooAds.trackClick()"))
                }
            }
        }
    }

    @Test
    fun assetIsDownloadedOnceReusedAndExpires() {
        start()
        // The cache file that the image controller downloads into.
        val file = request(listOf("image")).creativeControllers.getValue("image").downloadFile
        TestSdk.waitUntil { file.exists() }
        // A second campaign in another zone with the same image shows with its loader already
        // gone. The server saw only one image request, so the cached file was reused.
        val image = show(request(listOf("image"), zone = "other"), cached = false).mainView().getChildAt(0)
        assertEquals(View.GONE, image.findViewById<View>(R.id.va__loader).visibility)
        assertEquals(1, server.paths().count { it == "/assets/image.png" })

        // A fresh file survives the sweep.
        AssetsCacheManager.getInstance().clearExpired()
        assertTrue(file.exists())
        // Moved back one day (86_400_000 ms) plus a minute, past a one-day TTL, so the next sweep
        // deletes it.
        file.setLastModified(System.currentTimeMillis() - 86_400_000 - 60_000)
        AssetsCacheManager.getInstance().clearExpired()
        assertFalse(file.exists())
    }

    @Test
    fun campaignWithoutMainAssetsOrNoCampaignIsNotAvailable() {
        start()
        // An end scene alone does not make the ad available.
        val ad = request(emptyList(), listOf("image"))
        assertEquals(listOf("loaded:false"), events)
        // Another request clears events; the earlier ad's showAd() then records nothing and starts
        // no activity.
        request(null, zone = "none")
        ad.showAd()
        assertEquals(listOf("loaded:false"), events)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun inactiveSdkAnswersFalse() {
        server.sync = TestServer.syncJson(active = false)
        start()
        // The inactive flag arrives with the sync, so the test waits until the SDK reports it.
        TestSdk.waitUntil { !DefaultSdkManager.isActive }
        request(listOf("image"))
        assertEquals(listOf("loaded:false"), events)
        // An inactive SDK answers without asking the server for an ad.
        assertFalse(server.paths().contains("/ad"))
    }

    @Test
    fun failedCreativeShowsTheCloseIcon() {
        server.assets.remove("/assets/video.mp4")
        server.assets.remove("/assets/image.png")
        start()
        // With a 30-second duration, the early close button can only come from the failed
        // download.
        val activity = show(request(listOf("video"), duration = 30), cached = false)
        TestSdk.waitUntil { activity.close().isShown }
        // A download that failed before showAd() shows the icon at once too.
        val ad = request(listOf("image"), duration = 30, zone = "image")
        // Waits until the download has failed before showing the ad.
        TestSdk.waitUntil { ad.creativeControllers.getValue("image").isDownloadFailed }
        val failedBefore = show(ad, cached = false)
        // A short idle runs the posted work, and the button is then shown.
        idle(100)
        assertTrue(failedBefore.close().isShown)
        // An image that does not decode fails too, and its file is deleted.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        server.assets["/assets/image.png"] = Buffer().writeUtf8("png")
        val undecodable = request(listOf("image"), duration = 30, zone = "undecodable")
        val file = undecodable.creativeControllers.getValue("image").downloadFile
        val shown = show(undecodable)
        idle(100)
        assertTrue(shown.close().isShown)
        // A failed decode also deletes the cached file.
        assertFalse(file.exists())
    }

    @Test
    fun endSceneVideoCompletionFinishesTheAd() {
        start()
        // An image main scene and a video end scene.
        val activity = show(request(listOf("image"), listOf("video")))
        TestSdk.waitUntil { activity.close().isShown }
        // The close click moves to the end scene, and the video's completion there finishes the
        // activity.
        activity.close().performClick()
        TestSdk.waitUntil(stepMs = 100) { activity.isFinishing }
        assertEquals("dismissed:VA_STATUS_CODE_SUCCESS", events.last())
    }

    @Test
    fun modalExpandPausesAndCollapseResumesTheAd() {
        start()
        // A video and a store in one scene, so the store goes into the modal.
        val activity = show(request(listOf("video", "store"), duration = 2))
        val modal = activity.findViewById<ModalAdView>(R.id.va__modalAdView)
        assertEquals(View.VISIBLE, modal.visibility)
        assertTrue(modal.findViewById<View>(R.id.va__storeView) is StoreAdView)
        // Only the video is in the main view.
        assertEquals(1, activity.mainView().childCount)
        val bar = activity.mainView().findViewById<ProgressBar>(R.id.va__progressBar)
        TestSdk.waitUntil { bar.progress > 0 }

        val sheet = BottomSheetBehavior.from(modal.findViewById<View>(R.id.va__modalSheetView))
        // The icon click expands the sheet, which pauses the video and the close count.
        ModalAdView.getIconView(modal).performClick()
        TestSdk.waitUntil { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        val progress = bar.progress
        // Three idle seconds pass the 2-second duration, yet the close button stays hidden and the
        // progress stays frozen.
        idle(3000)
        assertFalse(activity.close().isShown)
        assertEquals(progress, bar.progress)

        // Collapsing resumes both: the close button appears and the progress moves on.
        ModalAdView.getIconView(modal).performClick()
        TestSdk.waitUntil { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        TestSdk.waitUntil { activity.close().isShown && bar.progress > progress }

        // A store page that fails to load takes the modal away.
        val store = modal.findViewById<View>(R.id.va__storeView).findViewById<WebView>(R.id.va__storeModalWebView)
        // A simulated main-frame error on the store page hides the modal and removes the store
        // view.
        shadowOf(store).webViewClient.onReceivedError(store, -2, "offline", "store")
        assertEquals(View.INVISIBLE, modal.visibility)
        assertNull(modal.findViewById<View>(R.id.va__storeView))
    }
}
