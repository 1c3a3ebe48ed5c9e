/*
 * Builds a splash view, adds it on top of a parent view group and removes it after a fixed delay.
 * `show` inflates the layout and then chooses what it displays. If the custom file exists, a
 * WebView loads it from disk. Otherwise the default layout is shown, with the studio logo when one
 * is given. A WebViewClient falls back to the default layout when the page reports a load error,
 * and otherwise swaps in the web view once the page finishes. `show` initialises
 * SplashScreenContext with the application context before SplashScreenFiles and
 * SplashScreenAnalytics are used.
 */
package io.voodoo.splashscreen

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView

object VoodooSplashScreen {

    /**
     * Milliseconds between `show` scheduling the removal and the splash view being taken out of
     * its parent.
     */
    const val HIDE_DELAY = 3000L

    /**
     * A null file is treated the same as a missing one, so both cases go straight to the default
     * layout.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadCustomSplashScreen(splashScreen: FrameLayout, studioLogo: Drawable?) {

        val customSplashScreenFile = SplashScreenFiles.getInstance().getCustomSplashScreenFile()

        if (customSplashScreenFile?.exists() == true) {

            splashScreen.findViewById<WebView>(R.id.splash_custom).apply webview@ {

                setBackgroundColor(Color.BLACK)

                // A hardware layer is used on KitKat and later, and a software layer on older
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                } else {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                settings.apply webviewSettings@ {
                    // Disabling the cache makes each show read the file as it is now, not a cached
                    // copy.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    setSupportZoom(false)
                    // Together with useWideViewPort, this fits the page's width to the view.
                    loadWithOverviewMode = true
                    useWideViewPort = true
                }

                isHorizontalScrollBarEnabled = false
                isVerticalScrollBarEnabled = false

                webViewClient = object : WebViewClient() {

                    /** Set by the fallback to the default layout, which the page then leaves shown. */
                    private var failed = false

                    // Errors with code -1 do not trigger the fallback, and neither do errors
                    // without a URL. The value -1 is also what the overload below passes when the
                    // error object is null.
                    override fun onReceivedError(view: WebView?,
                                                 errorCode: Int,
                                                 description: String?,
                                                 failingUrl: String?) {
                        // A missing studio logo alone does not cancel the custom splash screen
                        if (errorCode != -1 && failingUrl != null && !failingUrl.contains("studio.png")) {
                            failed = true
                            loadDefaultSplashScreen(splashScreen, studioLogo)
                        }
                    }

                    // Newer overload of the callback. It forwards to the older one, so every error
                    // goes through the same check.
                    override fun onReceivedError(view: WebView?,
                                                 request: WebResourceRequest?,
                                                 error: WebResourceError?) {
                        onReceivedError(view,
                                error?.errorCode ?: -1,
                                error?.description?.toString(),
                                request?.url?.toString())
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        // The default layout stays visible until the custom page has finished
                        // loading, and for good once the page has failed.
                        if (failed) return
                        this@webview.visibility = View.VISIBLE
                        splashScreen.findViewById<View>(R.id.splash_default).visibility = View.GONE
                    }
                }

                loadUrl("file://" + customSplashScreenFile.path)
            }
        } else {
            loadDefaultSplashScreen(splashScreen, studioLogo)
        }
    }

    /**
     * This can also run after onPageFinished has shown the web view, for example on a later
     * resource error. In that case it switches the display back to the default layout.
     */
    private fun loadDefaultSplashScreen(splashScreen: FrameLayout, studioLogo: Drawable?) {
        loadStudioLogo(splashScreen, studioLogo)
        splashScreen.findViewById<View>(R.id.splash_custom).visibility = View.GONE
        splashScreen.findViewById<View>(R.id.splash_default).visibility = View.VISIBLE
    }

    /**
     * With a null logo, the image view is hidden rather than left empty.
     */
    private fun loadStudioLogo(splashScreen: FrameLayout, studioLogo: Drawable?) {
        splashScreen.findViewById<AppCompatImageView>(R.id.splash_studio_logo).apply {
            if (studioLogo != null) {
                visibility = View.VISIBLE
                setImageDrawable(studioLogo)
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * The removal is posted on the splash view itself and is never cancelled.
     */
    private fun manageHideSplashScreen(splashScreen: FrameLayout, parent: ViewGroup) {
        splashScreen.postDelayed({ parent.removeView(splashScreen) }, HIDE_DELAY)
    }

    @JvmStatic
    fun show(parent: ViewGroup, studioLogo: Drawable?, voodooSauceVersion: String) {
        SplashScreenContext.getInstance().init(parent.context.applicationContext)
        // Passing the parent gives the view its layout params. With attachToRoot false, the view
        // is added only after its content has been chosen. The cast assumes the layout's root is a
        // FrameLayout.
        val splashScreen = LayoutInflater.from(parent.context).inflate(R.layout.layout_splash_screen,
                parent,
                false) as FrameLayout
        loadCustomSplashScreen(splashScreen, studioLogo)
        parent.addView(splashScreen)
        manageHideSplashScreen(splashScreen, parent)
        // The analytics call passes null as its first argument and records whether a studio logo
        // was supplied.
        SplashScreenAnalytics.getInstance().trackShown(null,
                voodooSauceVersion,
                studioLogo != null)
    }
}
