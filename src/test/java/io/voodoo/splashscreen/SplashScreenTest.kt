/*
 * Drives the splash screen under Robolectric by advancing the main looper clock by hand. One test
 * starts the activity and checks that the default splash, with its logo taken from assets, is
 * shown only within a window after start. The other shows a custom HTML splash file in a WebView
 * and simulates a load error to check the fall-back to the default layout with the given logo.
 */
package io.voodoo.splashscreen

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import io.voodoo.splashscreenunity.SplashscreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    /**
     * idleFor runs main-looper tasks due within the advanced time, so the delayed show and hide
     * steps fire without real waiting.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun activityShowsSplashWithAssetLogoAfter300msForThreeSeconds() {
        // Taking the time before setup lets the first idle stop at 299 ms after creation, however
        // long setup took.
        val created = SystemClock.uptimeMillis()
        val activity = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        idle(created + 299 - SystemClock.uptimeMillis())
        assertNull(activity.findViewById<View>(R.id.splash_default))
        // This advances to 599 ms after creation, past the 300 ms point at which the splash must
        // appear.
        idle(300)
        val logo = activity.findViewById<ImageView>(R.id.splash_studio_logo)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splash_default).visibility)
        assertEquals(View.VISIBLE, logo.visibility)
        assertNotNull(logo.drawable)
        // Now 3599 ms after creation, past the three seconds of display, so the splash has been
        // removed.
        idle(3000)
        assertNull(activity.findViewById<View>(R.id.splash_default))
    }

    @Test
    fun showLoadsCustomFileAndFallsBackToDefaultOnLoadError() {
        val app = RuntimeEnvironment.getApplication()
        SplashScreenContext.getInstance().init(app)
        // The custom file is written with minimal HTML so that show() has a file to load into the
        // WebView.
        val file = SplashScreenFiles.getInstance().getCustomSplashScreenFile()!!.apply { parentFile!!.mkdirs(); writeText("<html></html>") }
        val parent = FrameLayout(app)
        val logo = ColorDrawable(Color.RED)
        VoodooSplashScreen.show(parent, logo, "1.0.0")
        val web = parent.findViewById<WebView>(R.id.splash_custom)
        val default = parent.findViewById<View>(R.id.splash_default)
        val logoView = parent.findViewById<ImageView>(R.id.splash_studio_logo)
        assertEquals("file://" + file.path, shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, default.visibility)
        // While the custom page loads, the default layout is shown without a logo.
        assertNull(logoView.drawable)

        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("file://" + file.path)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription() = "not found"
        }
        // The request and error are built by hand because the Robolectric WebView loads nothing;
        // the error reports a missing main-frame file.
        shadowOf(web).webViewClient.onReceivedError(web, request, error)
        // The failed page's end leaves the default layout shown.
        shadowOf(web).webViewClient.onPageFinished(web, request.url.toString())
        assertEquals(View.VISIBLE, default.visibility)
        assertEquals(View.GONE, web.visibility)
        // After the error the WebView is hidden and the given drawable is placed in the logo view.
        assertEquals(logo, logoView.drawable)
    }
}
