/*
 * Shows a playable ad from its downloaded HTML file in a web view. The controller's download
 * callbacks drive it: success re-runs load(), and failure hides the view, deletes the file and
 * sends onFailed. Once the file is on disk, load() opens it, and the web client's onLoaded injects
 * the controller's script and reports loaded. The finished flag makes whichever of loaded or
 * failed comes first final, so the listener hears about it at most once. The page reports taps
 * through trackClick over the JavaScript bridge.
 */
package io.voodoo.ads.sdk.ui.views.ads

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.asset.CreativeController
import io.voodoo.ads.sdk.service.asset.PlayableController
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import io.voodoo.ads.sdk.ui.views.commun.BaseWebView

@SuppressLint("ViewConstructor")
class PlayableAdView(context: Context, controller: PlayableController) : BaseAdView(context, controller), CreativeController.DownloadListener {
    private val webView: BaseWebView
    private val loader: ProgressBar
    /**
     * Set by complete() or onDownloadFailure(); once it is true, load() does nothing and neither
     * path reports again.
     */
    private var finished = false

    // Local
    private fun setLoaderVisible(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setupWebView() {
        webView.configure()
        // Page scripts reach trackClick under this name; only methods marked @JavascriptInterface
        // can be called from the page.
        webView.addJavascriptInterface(this, "VoodooAds")
        webView.setWebClientListener(PlayableWebClient(webView, this))
    }

    private fun complete() {
        if (!finished) {
            finished = true
            setLoaderVisible(false)
            if (eventListener != null) {
                eventListener!!.onLoaded(asset)
            }
        }
    }

    override fun onDownloadSuccess() {
        load()
    }

    override fun onDownloadFailure() {
        if (!finished) {
            finished = true
            setLoaderVisible(false)
            visibility = View.GONE
            controller.delete()
            if (eventListener != null) {
                eventListener!!.onFailed(asset)
            }
        }
    }

    override fun load() {
        if (!finished) {
            setLoaderVisible(true)
            // If the file is neither downloaded nor failed, the loader stays up until
            // onDownloadSuccess calls load() again.
            if (controller.isDownloaded()) {
                webView.loadUrl("file://" + controller.downloadFile.absolutePath)
            } else if (controller.isDownloadFailed) {
                // Posted, so the scene's close delay is set before the failure shows the close icon.
                Handler(Looper.getMainLooper()).post { onDownloadFailure() }
            }
        }
    }

    override fun release() {
        // The web view is destroyed before super clears the children and the listener.
        webView.destroy()
        super.release()
    }

    @JavascriptInterface
    fun trackClick() {
        if (eventListener != null) {
            eventListener!!.onClick(asset)
        }
    }

    /**
     * Keeps a reference to the view so the web view callbacks can reach its private complete() and
     * onDownloadFailure().
     */
    private class PlayableWebClient(private val webView: BaseWebView, private val playableAdView: PlayableAdView) : BaseWebView.WebClientListener() {
        override fun onLoaded() {
            // After the page loads, the injection script is run in it and loaded is reported; the
            // finished flag stops later onLoaded calls from reporting again.
            webView.loadUrl((playableAdView.controller as PlayableController).getInjectionScript())
            playableAdView.complete()
        }

        override fun onError(error: BaseWebView.WebViewError) {
            // The failure is handled before the error is logged; if the view has already finished,
            // only the log happens.
            playableAdView.onDownloadFailure()
            LogEventReporter.getInstance().reportError(error, LogErrorType.PLAYABLE_VIEW_ERROR, playableAdView.controller.campaign)
        }
    }

    /**
     * Layout inflation and web view setup come before the controller gets this listener, so
     * callbacks arriving afterwards find the views ready.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.va_view_playable_ad, this, true)
        webView = view.findViewById(R.id.va__playableView)
        loader = view.findViewById(R.id.va__loader)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setupWebView()
        controller.setListener(this)
    }
}
