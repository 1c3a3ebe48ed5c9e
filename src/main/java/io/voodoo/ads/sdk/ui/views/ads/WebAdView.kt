/*
 * Shows a web ad by loading the asset's remote URL in a web view with JavaScript on. load() shows
 * the loader and starts the page. The web client's onLoaded or onError then ends the attempt
 * through complete() or fail(), and the finished flag lets only the first of them report to the
 * listener. No file is downloaded or deleted here. Visibility changes resume and pause the web
 * view, and release() destroys it before the base cleanup.
 */
package io.voodoo.ads.sdk.ui.views.ads

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.asset.WebController
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import io.voodoo.ads.sdk.ui.views.commun.BaseWebView

@SuppressLint("ViewConstructor")
class WebAdView(context: Context, controller: WebController) : BaseAdView(context, controller) {
    private val webView: BaseWebView
    private val loader: ProgressBar
    private var finished = false

    // Local
    private fun setLoaderVisible(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setupWebView() {
        webView.clearCache()
        webView.enableJavascript()
        webView.configure()
        webView.setWebClientListener(object : BaseWebView.WebClientListener() {
            override fun onLoaded() {
                complete()
            }

            override fun onError(error: BaseWebView.WebViewError) {
                fail()
                LogEventReporter.getInstance().reportError(error, LogErrorType.WEBVIEW_ERROR, controller.campaign)
            }
        })
        // Returning true consumes every touch, so the page itself gets no touch input. Only
        // ACTION_DOWN counts, so one tap sends one onClick rather than one per move or up event.
        webView.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    eventListener?.onClick(asset)
                }
                return true
            }
        })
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

    /**
     * Failure hides the whole view and sends onFailed, and the error is logged afterwards by the
     * caller in onError.
     */
    private fun fail() {
        if (!finished) {
            finished = true
            setLoaderVisible(false)
            visibility = View.GONE
            if (eventListener != null) {
                eventListener!!.onFailed(asset)
            }
        }
    }

    override fun load() {
        // After the first complete or fail, later calls are ignored, so a failed view is not
        // retried.
        if (!finished) {
            setLoaderVisible(true)
            webView.loadUrl(controller.asset.url)
        }
    }

    override fun onShown() {
        super.onShown()
        // Resuming and pausing the web view with visibility keeps the page's work paused while the
        // ad is off screen.
        webView.onResume()
    }

    override fun onHidden() {
        super.onHidden()
        webView.onPause()
    }

    override fun release() {
        // The web view is destroyed before super clears the children and the listener.
        webView.destroy()
        super.release()
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.va_view_web_ad, this, true)
        webView = view.findViewById(R.id.va__webView)
        loader = view.findViewById(R.id.va__loader)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setupWebView()
    }
}
