/*
 * Drives the SDK end to end inside one Robolectric test. A bare activity initializes VoodooAds,
 * then three ad instances are requested from the server whose URL comes from the adserver.url
 * system property, and each ad is shown while its view tree is printed. The ad callbacks add names
 * to a shared set, and the polling helper checks that set, so the test waits on callbacks instead
 * of fixed sleeps. Robolectric records startActivity without launching anything, so each
 * full-screen ad's activity is built by hand from the recorded intent. The order matters:
 * meta-data and permission first, then initialization, then requests, then showing.
 */
package io.voodoo.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.VoodooAds
import io.voodoo.ads.sdk.domain.model.VAData
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsAd
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.ui.FullScreenAdActivity
import io.voodoo.splashscreenunity.SplashscreenActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host app's part, run under Robolectric against the ad-server stand-in (stubs/adserver.py,
 * started by src/example/run.sh): a game's activity initializes the SDK, requests an
 * interstitial, a rewarded and a banner ad, and shows each once loaded; then the game's
 * SplashscreenActivity starts with the example's assets (src/example/assets).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostApp {

    /**
     * Holds a FrameLayout that the banner view is added to; the layout is set in onCreate, so it
     * is ready once setup() returns.
     */
    class HostActivity : Activity() {
        lateinit var layout: FrameLayout
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            layout = FrameLayout(this)
            setContentView(layout)
        }
    }

    /**
     * Names of ads whose load has completed; a load that reports false still counts, so this set
     * only tells that every callback arrived.
     */
    private val loaded = HashSet<String>()

    private fun say(line: String) = println("[host] $line")

    /**
     * Each ad gets its own callback carrying its name, so the printed lines and the loaded set
     * tell the ads apart.
     */
    private fun callback(name: String) = object : VoodooAdsCallBack {
        override fun onAdLoadComplete(isAdAvailable: Boolean) {
            say("$name: onAdLoadComplete($isAdAvailable)")
            loaded += name
        }
        override fun onAdDisplayed() = say("$name: onAdDisplayed")
        override fun onAdClicked() = say("$name: onAdClicked")
        override fun onAdDismissed(data: HashMap<VAData, String>) = say("$name: onAdDismissed($data)")
    }

    /** Runs the main looper in 50 ms steps while the SDK works in the background. */
    private fun runFor(ms: Long, until: () -> Boolean = { false }) {
        // until is checked before each round, so a condition that is already true returns at once;
        // runFor(5000) makes at most about 100 rounds of 50 ms.
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            // The real sleep lets background threads progress, and advancing the paused main
            // looper by the same step runs whatever they posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Recurses into groups and lists only visible children, e.g. "FrameLayout [ImageView,
     * TextView]"; gone or invisible views are left out.
     */
    private fun describe(view: View): String = view.javaClass.simpleName +
        ((view as? ViewGroup)?.let { group ->
            (0 until group.childCount).map { group.getChildAt(it) }
                .filter { it.visibility == View.VISIBLE }.joinToString(", ", " [", "]") { describe(it) }
        } ?: "")

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The host app's manifest: <meta-data> of its <application>.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply {
                putString("VoodooAdsPublisherId", "example-publisher")
                // If the adserver.url property is unset this stores null, which
                // SdkConfig.readServerUrl rejects with a RuntimeException.
                putString("VoodooAdsServerUrl", System.getProperty("adserver.url"))
            }
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE)

        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        VoodooAds.initialize(host, true, true)
        say("initialized: ${VoodooAds.isInitialized()}")

        val ads: Map<String, VoodooAdsAd> = linkedMapOf(
            "interstitial" to VoodooAds.getInterstitialAdInstance(host, callback("interstitial"), "level-end"),
            "rewarded" to VoodooAds.getRewardedAdInstance(host, callback("rewarded"), "extra-life"),
            "banner" to VoodooAds.getBannerAdInstance(host, callback("banner"), "menu")
        )
        // Requests are sent only after initialization reports done, waiting at most 5 s.
        runFor(5000) { VoodooAds.isInitialized() }
        ads.values.forEach { it.requestAd() }
        // Waits up to 10 s for all three load callbacks; the test goes on even if some never
        // arrive.
        runFor(10000) { loaded.size == ads.size }

        for (name in listOf("interstitial", "rewarded")) {
            ads.getValue(name).showAd()
            // Under Robolectric, showAd only records the intent; a null means nothing was started,
            // and that ad is skipped.
            val intent = shadowOf(host).nextStartedActivity ?: continue
            val activity = Robolectric.buildActivity(FullScreenAdActivity::class.java, intent).setup().get()
            runFor(1000)
            say("$name: FullScreenAdActivity main scene: " +
                describe(activity.findViewById(R.id.va__fullScreenAdMainView)))
            val close = activity.findViewById<View>(R.id.va__closeButton)
            // Waits until the close button is visible, at most 5 s. The first click is followed by
            // printing the end view, the second by printing whether the activity is finishing.
            runFor(5000) { close.isShown }
            close.performClick()
            runFor(500)
            say("$name: after close, shown scene: " +
                describe(activity.findViewById(R.id.va__fullScreenAdEndView)))
            close.performClick()
            say("$name: activity finishing: ${activity.isFinishing}")
        }

        // The cast throws ClassCastException if the banner instance does not implement
        // VoodooAdsBannerAd.
        val banner = ads.getValue("banner") as io.voodoo.ads.sdk.service.interfaces.VoodooAdsBannerAd
        // The banner view is added to the host layout before showAd, and only when the SDK returns
        // one.
        banner.getBannerView()?.let { host.layout.addView(it) }
        banner.showAd()
        runFor(3000)
        say("banner: view in the host layout: ${describe(host.layout)}")
        runFor(6000) // lets the tracker sender run once

        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        val content = splash.findViewById<ViewGroup>(android.R.id.content)
        // The splash counts as shown when splash_default is found under the content view.
        fun splashShown() = content.findViewById<View>(io.voodoo.splashscreen.R.id.splash_default) != null
        // The splash is checked by advancing only the main looper's clock, without real sleeps:
        // once at 300 ms and again at 3300 ms in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        say("splash: shown after 300 ms: ${splashShown()}, ${describe(content)}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        say("splash: shown after 3300 ms: ${splashShown()}")
    }
}
