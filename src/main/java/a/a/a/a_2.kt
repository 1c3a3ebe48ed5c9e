package a.a.a

import android.util.Log

/**
 * Records splash screen events in the log.
 */
class a_2 private constructor() {

    /** Records that the splash screen was shown, with the version and whether a logo was given. */
    fun a(id: String?, version: String, hasLogo: Boolean) {
        Log.i(TAG, "splash screen shown: id=$id, version=$version, logo=$hasLogo")
    }

    companion object {
        private const val TAG = "SplashScreen"
        private val instance = a_2()

        /** Gives the one instance. */
        @JvmStatic
        fun a(): a_2 = instance
    }
}
