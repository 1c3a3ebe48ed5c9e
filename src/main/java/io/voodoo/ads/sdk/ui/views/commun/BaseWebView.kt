/*
 * Prepares a WebView for creative pages and reports page events through one listener. configure()
 * must run before a page loads. It turns on the settings the pages rely on and installs the
 * WebViewClient, which calls the listener when a page finishes and when the main frame fails. The
 * listener is read at callback time, so it may be set before or after configure(). Events that
 * arrive while it is unset are dropped.
 */
package io.voodoo.ads.sdk.ui.views.commun

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The web view of the web, playable and store creatives. Its client reports to a
 * [WebClientListener]: a finished page as [WebClientListener.onLoaded], an error of the main frame
 * as [WebClientListener.onError].
 */
open class BaseWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var webClientListener: WebClientListener? = null

    /**
     * Sets what every creative page needs (scripts for its bridge and injected script, DOM
     * storage, the cached local files, media that plays without a tap) and the client that drives
     * the listener.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configure() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        // Lets media start playing without a tap.
        settings.mediaPlaybackRequiresUserGesture = false
        // Setting a client replaces any earlier one. onPageFinished runs for each finished load,
        // so a listener may be told more than once.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                webClientListener?.onLoaded()
            }

            // The framework calls this form for errors of the main frame only, on every API level.
            @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // Example: code -2, URL "store" and description "offline" give "Error -2 loading
                // store: offline".
                webClientListener?.onError(WebViewError("Error $errorCode loading $failingUrl: $description"))
            }
        }
    }

    /**
     * Turns on scripts only, without the other settings or the client.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun enableJavascript() {
        settings.javaScriptEnabled = true
    }

    /**
     * Clears the cache of the web view, its files on disk included.
     */
    fun clearCache() {
        // The true argument also deletes the disk cache, not only the cache in memory.
        clearCache(true)
    }

    fun setWebClientListener(listener: WebClientListener) {
        webClientListener = listener
    }

    /**
     * An abstract class, so a listener is written as a subclass, for example an object expression.
     */
    abstract class WebClientListener {
        abstract fun onLoaded()
        abstract fun onError(error: WebViewError)
    }

    class WebViewError(message: String) : Exception(message)
}
