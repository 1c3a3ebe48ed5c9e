/*
 * Writes one info line per shown splash screen to the Android log through a shared instance; a
 * null id prints as "null".
 */
package io.voodoo.splashscreen

import android.util.Log

/**
 * Records splash screen events in the log.
 */
class SplashScreenAnalytics private constructor() {

    /** Records that the splash screen was shown, with the version and whether a logo was given. */
    fun trackShown(id: String?, version: String, hasLogo: Boolean) {
        Log.i(TAG, "splash screen shown: id=$id, version=$version, logo=$hasLogo")
    }

    companion object {
        private const val TAG = "SplashScreen"
        private val instance = SplashScreenAnalytics()

        /** Gives the one instance. */
        @JvmStatic
        fun getInstance(): SplashScreenAnalytics = instance
    }
}
