/*
 * Builds the File for "splashscreen/index.html" under the app's files folder from the context kept
 * by SplashScreenContext; the File is returned whether or not it exists.
 */
package io.voodoo.splashscreen

import java.io.File

/**
 * Locates the files of the splash screen in the app's files folder.
 */
class SplashScreenFiles private constructor() {

    /** Gives the custom splash screen page, or null before the context is kept. */
    fun getCustomSplashScreenFile(): File? =
        SplashScreenContext.getInstance().context?.let { File(it.filesDir, "splashscreen/index.html") }

    companion object {
        private val instance = SplashScreenFiles()

        /** Gives the one instance. */
        @JvmStatic
        fun getInstance(): SplashScreenFiles = instance
    }
}
