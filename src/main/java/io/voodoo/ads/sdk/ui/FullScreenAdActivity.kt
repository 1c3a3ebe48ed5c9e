/*
 * Shows one full-screen ad campaign and routes its creative events to tracking, navigation and
 * closing. onCreate checks the DexBridge flag, locks the current orientation, then loads the
 * FullScreenAd manager and its Campaign from the id extra that createIntent stores; only on
 * success are views bound and the main scene set up. Close taps and creative completion both go
 * through handleCloseRequest, which either flips the ViewFlipper to the end scene or calls
 * finishAd, which tracks AD_CLOSE, dismisses the manager with success and finishes. Pause and
 * resume reach the close button and whichever scene the flipper currently displays, from lifecycle
 * calls and from the modal store view's listener.
 */
package io.voodoo.ads.sdk.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ViewFlipper

import com.safedk.android.analytics.StartTimeStats
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import com.safedk.android.internal.DexBridge
import com.safedk.android.internal.partials.LocationBridge
import com.safedk.android.utils.Logger

import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.VoodooAds
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.Campaign.EventType
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene.Asset
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.AssetType
import io.voodoo.ads.sdk.domain.model.VAStatusCode
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.ad.FullScreenAd
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import io.voodoo.ads.sdk.service.reporter.EventTracker
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.utils.getOrientation
import io.voodoo.ads.sdk.service.utils.hideSystemUi
import io.voodoo.ads.sdk.service.utils.openLink
import io.voodoo.ads.sdk.ui.views.FullScreenAdView
import io.voodoo.ads.sdk.ui.views.ModalAdView
import io.voodoo.ads.sdk.ui.views.commun.CloseButton

/**
 * Acting as CreativeEventsListener lets the scene and modal views report clicks, completion and
 * failures back to this activity.
 */
class FullScreenAdActivity : AppCompatActivity(), CreativeEventsListener {

    /**
     * The main scene is flipper child 0 and the end scene child 1; currentSceneView picks between
     * them by the displayed child index.
     */
    private lateinit var mainSceneView: FullScreenAdView
    private lateinit var endSceneView: FullScreenAdView
    private lateinit var modalStoreView: ModalAdView

    private lateinit var sceneContainerView: ViewFlipper
    private lateinit var closeButton: CloseButton

    /**
     * Assigned only inside loadCampaign; nearly every later method reads them, so they must not be
     * touched when loading failed.
     */
    private lateinit var adManager: FullScreenAd
    private lateinit var campaign: Campaign

    // SafeDK constructor measurement
    init {
        Logger.d("SampleSdk|SafeDK: Execution> Lio/voodoo/ads/sdk/ui/FullScreenAdActivity;-><init>()V")
        DexBridge.startMeasureIfSDKEnabled("com.vidcoin|Lio/voodoo/ads/sdk/ui/FullScreenAdActivity;-><init>()V")
        StartTimeStats.getInstance().stopMeasure("Lio/voodoo/ads/sdk/ui/FullScreenAdActivity;-><init>()V")
    }

    // region Initialization

    private fun bindViews() {
        // These lookups need setContentView to have run first, because they search the
        // va__activity_ad layout.
        closeButton = findViewById(R.id.va__closeButton)
        sceneContainerView = findViewById(R.id.va__fullScreenAdView)

        mainSceneView = findViewById(R.id.va__fullScreenAdMainView)
        endSceneView = findViewById(R.id.va__fullScreenAdEndView)

        modalStoreView = findViewById(R.id.va__modalAdView)
        // The modal's own pause and resume state drives the close-button timer and the current
        // scene, so both hold while the modal pauses.
        modalStoreView.setStateChangeListener(object : ModalAdView.ModalStateListener {
            override fun onModalResume() {
                resumeAd()
            }

            override fun onModalPause() {
                pauseAd()
            }
        })
    }

    private fun bindScenes() {
        mainSceneView.setup(adManager, campaign.creative.main, this)
        updateModalAd(campaign.creative.main)

        // With end assets the button acts as a skip, and its delay equals the main scene's
        // duration.
        closeButton.isSkipButton = campaign.hasEndAssets()
        closeButton.setCloseDelay(campaign.getMainDuration())
        closeButton.setOnClickListener { handleCloseRequest() }
    }

    private fun updateModalAd(scene: Scene) {
        try {
            // Resetting first drops any state left from the previous scene before the new scene
            // decides visibility.
            modalStoreView.reset()
            var visibility = View.INVISIBLE

            // The modal needs a store beside another asset and portrait orientation; in landscape
            // it stays invisible even when shown.
            if (scene.hasStoreAsset() && scene.assetCount > 1) {
                // Without a controller under the store key, show is skipped, but visibility can
                // still become VISIBLE.
                adManager.creativeControllers[AssetType.STORE.id]
                    ?.let { modalStoreView.show(it, this) }

                // For example, a scene with a store and a video in portrait becomes VISIBLE, while
                // a scene whose only asset is the store stays INVISIBLE.
                val orientation = getOrientation()
                visibility =
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) View.VISIBLE else View.INVISIBLE
            }

            modalStoreView.visibility = visibility
        } catch (e: Exception) {
            // On any exception the modal keeps whatever visibility it had, and the error is only
            // reported.
            LogEventReporter.getInstance().reportError(e, LogErrorType.SHOW_VIEW_ERROR)
        }
    }

    // endregion

    // region Public Methods - CreativeEventsListener
    override fun onClick(asset: Asset) {
        // The click is tracked and the ad marked clicked only once; the link opens on every tap.
        if (!adManager.isClicked()) {
            trackEvent(EventType.AD_CLICK)
            adManager.markClicked()
        }

        // The link comes from the campaign, not from the tapped asset, so every asset opens the
        // same URL.
        openLink(campaign.getClickUrl())
    }

    /**
     * Loading needs no action here.
     */
    override fun onLoaded(asset: Asset) {
    }

    /**
     * Completion takes the same path as a close tap: the end scene when skippable, otherwise
     * finish; in the end scene it finishes.
     */
    override fun onCompleted(asset: Asset) {
        if (currentSceneView == endSceneView) finishAd() else handleCloseRequest()
    }

    override fun onFailed(asset: Asset) {
        // A failed store asset only hides the modal and the ad keeps playing; any other failure
        // tracks AD_ERROR and reveals the close icon so the user can leave.
        if (asset.type == AssetType.STORE) {
            modalStoreView.reset()
            modalStoreView.visibility = View.INVISIBLE
        } else {
            trackEvent(EventType.AD_ERROR)
            closeButton.showCloseIcon()
        }
    }
    // endregion

    // region Close
    private fun handleCloseRequest() {
        // The button is rewired to finishAd, so a second tap closes instead of repeating the
        // transition; after the flip, currentSceneView returns the end scene, so pause and resume
        // target it.
        if (campaign.hasEndAssets()) {
            closeButton.isSkipButton = false
            closeButton.showCloseIcon()
            closeButton.setOnClickListener { finishAd() }

            trackEvent(EventType.AD_TRANSITION)

            // The end scene is set up before it is displayed, and the main scene is stopped only
            // after the flip.
            endSceneView.setup(adManager, campaign.creative.end, this)
            updateModalAd(campaign.creative.end)

            sceneContainerView.displayedChild = 1
            mainSceneView.stop()
        } else finishAd()
    }

    private fun finishAd() {
        // AD_CLOSE is tracked before dismissal, and both scenes are stopped whichever one is
        // showing.
        trackEvent(EventType.AD_CLOSE)

        adManager.dismissWithStatus(VAStatusCode.VA_STATUS_CODE_SUCCESS)
        mainSceneView.stop()
        endSceneView.stop()
        finish()
    }
    // endregion

    // region Lifecycle
    override fun dispatchTouchEvent(me: MotionEvent?): Boolean {
        DexBridge.isSDKEnabled("com.vidcoin")
        // Each touch is passed to DetectTouchUtils before normal dispatch.
        DetectTouchUtils.activityOnTouch(me)
        return super.dispatchTouchEvent(me)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus)
            // System UI is hidden again each time the window regains focus.
            hideSystemUi()
    }

    /**
     * Back presses are ignored, so the ad can only end through the close path or completion.
     */
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d("SampleSdk|SafeDK: Execution> Lio/voodoo/ads/sdk/ui/FullScreenAdActivity;->onCreate(Landroid/os/Bundle;)V")
        // When the flag is off, super.onCreate still runs before finish, and no layout is set.
        if (!DexBridge.isSDKEnabled("com.vidcoin")) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        LocationBridge.monitorLocationAccess("com.vidcoin", intent, "onCreate")
        val instance = StartTimeStats.getInstance()
        instance.startMeasure("com.vidcoin",
                "Lio/voodoo/ads/sdk/ui/FullScreenAdActivity;->onCreate(Landroid/os/Bundle;)V")

        // Orientation is locked to whatever the screen has now, before the content view is
        // created.
        hideSystemUi()
        updateOrientation()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.va__activity_ad)

        if (loadCampaign()) {
            bindViews()
            bindScenes()
        } else {
            // On a failed load the activity finishes without binding any views.
            finish()
        }

        instance.stopMeasure("Lio/voodoo/ads/sdk/ui/FullScreenAdActivity;->onCreate(Landroid/os/Bundle;)V")
    }

    override fun onPause() {
        // Pausing happens before super.onPause, and resuming after super.onResume.
        pauseAd()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumeAd()
    }

    // endregion

    // region Private Methods

    private fun loadCampaign(): Boolean {
        // A missing id extra, an unknown manager, a manager that is not a FullScreenAd, or an
        // empty campaign each throws, and the exception is caught and turned into false without
        // reporting.
        return try {
            val id = intentGetStringExtra(intent, intentKeyId)
                    ?: throw IllegalArgumentException("ad manager id not provided")
            adManager = VoodooAds.getFullScreenManagerById(id) as? FullScreenAd
                    ?: throw Exception("No manager for id $id")
            campaign = adManager.getAd()
                    ?: throw IllegalArgumentException("No Campaign in manager id $id")
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun trackEvent(eventType: EventType) {
        // A new tracker is created per event, tagged with this activity's name.
        EventTracker.EventTrackerFactory.create().track(
            context = this,
            eventType,
            campaign,
            adManager,
            "FullScreenAdActivity"
        )
    }

    private fun pauseAd() {
        closeButton.pause()
        currentSceneView.pause()
    }

    private fun resumeAd() {
        closeButton.resume()
        currentSceneView.resume()
    }

    private fun updateOrientation() {
        // Portrait maps to SCREEN_ORIENTATION_PORTRAIT; any other value, landscape or undefined,
        // maps to SCREEN_ORIENTATION_LANDSCAPE.
        requestedOrientation = if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    // endregion

    // region Util
    private val currentSceneView: FullScreenAdView
        get() = if (sceneContainerView.displayedChild == 0) mainSceneView else endSceneView
    // endregion

    // region Static Methods
    companion object {

        /**
         * The same key is written by createIntent and read by loadCampaign.
         */
        private const val intentKeyId = "id"

        // SafeDK class initialization measurement
        init {
            Logger.d("SampleSdk|SafeDK: Execution> Lio/voodoo/ads/sdk/ui/FullScreenAdActivity;-><clinit>()V")
            if (DexBridge.isSDKEnabled("com.vidcoin")) {
                val instance = StartTimeStats.getInstance()
                instance.startMeasure("com.vidcoin", "Lio/voodoo/ads/sdk/ui/FullScreenAdActivity;-><clinit>()V")
                instance.stopMeasure("Lio/voodoo/ads/sdk/ui/FullScreenAdActivity;-><clinit>()V")
            }
        }

        @JvmStatic
        fun intentGetStringExtra(intent: Intent?, name: String): String? {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;")
            if (intent == null) {
                return DexBridge.generateEmptyObject("Ljava/lang/String;") as String?
            }
            return intent.getStringExtra(name)
        }

        @JvmStatic
        fun intentPutExtra(intent: Intent?, name: String, value: String): Intent? {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;")
            if (intent == null) {
                return DexBridge.generateEmptyObject("Landroid/content/Intent;") as Intent?
            }
            return intent.putExtra(name, value)
        }

        /**
         * The id is stored under intentKeyId, and loadCampaign looks it up through
         * VoodooAds.getFullScreenManagerById.
         */
        fun createIntent(context: Context, adManagerId: String): Intent {
            val intent = Intent(context, FullScreenAdActivity::class.java)
            intentPutExtra(intent, intentKeyId, adManagerId)
            return intent
        }
    }
    // endregion
}
