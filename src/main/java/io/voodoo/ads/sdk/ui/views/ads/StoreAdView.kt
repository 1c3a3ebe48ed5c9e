/*
 * Shows a store page in a web view, either inline or inside a modal container, chosen by isModal.
 * load() opens the downloaded file if there is one, or else the asset's remote URL with the loader
 * visible. The web client then calls complete() or fail(), and the finished flag keeps only the
 * first of the two. On success no onLoaded is sent, while failure hides the view, deletes the file
 * and sends onFailed. The page reports its store button through onOpenStoreClicked.
 */
package io.voodoo.ads.sdk.ui.views.ads

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.asset.StoreController
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import io.voodoo.ads.sdk.ui.views.commun.BaseWebView

@SuppressLint("ViewConstructor")
class StoreAdView(context: Context, controller: StoreController, isModal: Boolean) : BaseAdView(context, controller) {
    /**
     * One of the two web views in the layout, picked by isModal in init.
     */
    private val webView: BaseWebView
    private val loader: ProgressBar
    private var finished = false

    // Local
    private fun setLoaderVisible(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setupWebView() {
        webView.configure()
        webView.addJavascriptInterface(this, "VoodooAds")
        webView.enableJavascript()
        webView.setWebClientListener(object : BaseWebView.WebClientListener() {
            override fun onLoaded() {
                complete()
            }

            override fun onError(error: BaseWebView.WebViewError) {
                fail()
                LogEventReporter.getInstance().reportError(error, LogErrorType.STORE_VIEW_ERROR, controller.campaign)
            }
        })
    }

    private fun complete() {
        if (!finished) {
            finished = true
            setLoaderVisible(false)
        }
    }

    /**
     * Hides the view, deletes the file and sends onFailed; the caller logs the error.
     */
    private fun fail() {
        if (!finished) {
            finished = true
            visibility = View.GONE
            setLoaderVisible(false)
            controller.delete()
            eventListener?.onFailed(asset)
        }
    }

    override fun load() {
        if (!finished) {
            var url: String?
            if (controller.isDownloaded()) {
                url = "file://" + controller.downloadFile.absolutePath
            } else {
                setLoaderVisible(true)
                url = controller.asset.url
            }
            webView.loadUrl(url)
        }
    }

    override fun release() {
        webView.destroy()
        super.release()
    }

    @JavascriptInterface
    fun onOpenStoreClicked() {
        if (eventListener != null) {
            eventListener!!.onClick(asset)
        }
    }

    init {
        // A fixed id is set so this view can be found by that id in the hierarchy.
        id = R.id.va__storeView
        val view = LayoutInflater.from(context).inflate(R.layout.va_view_store_ad, this, true)
        loader = view.findViewById(R.id.va__loader)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Modal mode uses the modal web view and reveals its container; otherwise the inline web
        // view itself is made visible. Either way webView is assigned before setupWebView() uses
        // it.
        if (isModal) {
            webView = view.findViewById(R.id.va__storeModalWebView)
            view.findViewById<View>(R.id.va__storeModalView).visibility = View.VISIBLE
        } else {
            webView = view.findViewById(R.id.va__storeWebView)
            webView.visibility = View.VISIBLE
        }
        setupWebView()
    }
}
