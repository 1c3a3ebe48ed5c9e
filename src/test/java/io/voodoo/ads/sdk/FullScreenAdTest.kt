package io.voodoo.ads.sdk

import android.widget.ViewFlipper
import io.voodoo.ads.sdk.domain.model.VAData
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.ui.FullScreenAdActivity
import io.voodoo.ads.sdk.ui.views.FullScreenAdView
import io.voodoo.ads.sdk.ui.views.ads.VideoAdView
import io.voodoo.ads.sdk.ui.views.commun.CloseButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullScreenAdTest {
    private lateinit var server: TestServer
    private val events = mutableListOf<String>()
    private val callback = object : VoodooAdsCallBack {
        override fun onAdLoadComplete(isAdAvailable: Boolean) { events += "loaded:$isAdAvailable" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed(data: HashMap<VAData, String>) { events += "dismissed:${data[VAData.VA_DATA_STATUS_CODE]}" }
    }

    @Before fun setUp() { server = TestServer() }
    @After fun tearDown() = server.shutdown()

    @Test
    fun interstitialFromRequestToDismissal() {
        server.campaigns["interstitial"] = TestServer.campaignJson(server.url, "interstitial", listOf("video"), listOf("image"))
        val app = TestSdk.hostApp(server.url)
        VoodooAds.initialize(app)
        val ad = VoodooAds.getInterstitialAdInstance(app, callback, "zone")
        TestSdk.waitUntil { server.paths().contains("/sync") }
        ad.requestAd()
        TestSdk.waitUntil { events.isNotEmpty() }
        assertEquals(listOf("loaded:true"), events)

        ad.showAd()
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(FullScreenAdActivity::class.java, intent).setup().get()
        val main = activity.findViewById<FullScreenAdView>(R.id.va__fullScreenAdMainView)
        assertTrue(main.getChildAt(0) is VideoAdView)
        val close = activity.findViewById<CloseButton>(R.id.va__closeButton)
        TestSdk.waitUntil { close.isShown }
        close.performClick()
        assertEquals(1, activity.findViewById<ViewFlipper>(R.id.va__fullScreenAdView).displayedChild)
        close.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("loaded:true", "displayed", "dismissed:VA_STATUS_CODE_SUCCESS"), events)
    }
}
