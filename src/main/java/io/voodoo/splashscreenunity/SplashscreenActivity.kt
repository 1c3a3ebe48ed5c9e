/*
 * Extends the Unity player activity with the splash screen, driven by a JSON file in the app's
 * assets. A missing, unreadable or malformed configuration returns null, so no splash is shown.
 * The disable flag also suppresses it. A logo that fails to load becomes null, which hides the
 * logo view.
 */
package io.voodoo.splashscreenunity

import android.graphics.drawable.Drawable
import android.os.Bundle
import com.unity3d.player.UnityPlayerActivity
import io.voodoo.splashscreen.VoodooSplashScreen
import org.json.JSONObject

class SplashscreenActivity : UnityPlayerActivity() {

    /**
     * getBoolean and getString throw when a key is missing or has the wrong type. getConfiguration
     * catches this, so a configuration lacking either key shows no splash.
     */
    private class Configuration(json: String) : JSONObject(json) {

        val disable = getBoolean("disable")
        val voodooSauceVersion = getString("voodooSauceVersion")
    }

    companion object {

        private const val START_SPLASH_SCREEN_DELAY_MILLIS = 300L

        private const val CONFIGURATION = "splashscreenConfig.json"
        private const val STUDIO_LOGO = "studio.png"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getConfiguration()?.let { configuration ->
            if (!configuration.disable) {
                // The call is posted 300 ms later on the player view, and the logo is read from
                // assets at that moment.
                mUnityPlayer.postDelayed({
                    VoodooSplashScreen.show(mUnityPlayer,
                            getStudioLogo(),
                            configuration.voodooSauceVersion)
                }, START_SPLASH_SCREEN_DELAY_MILLIS)
            }
        }
    }

    /**
     * Any failure while opening or decoding the asset returns null instead of throwing.
     */
    private fun getStudioLogo(): Drawable? = try {
        assets.open(STUDIO_LOGO).use { Drawable.createFromStream(it, null) }
    } catch (exception: Exception) {
        null
    }

    private fun getConfiguration(): Configuration? = try {
        assets.open(CONFIGURATION)
        .bufferedReader()
        .use { it.readText() }
        .let(::Configuration)
    } catch (exception: Exception) {
        null
    }
}
