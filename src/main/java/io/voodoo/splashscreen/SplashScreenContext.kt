/*
 * Keeps one application context for the splash screen helpers through a shared instance; it is
 * null before init() and replaced by each later init() call.
 */
package io.voodoo.splashscreen

import android.content.Context

/**
 * Holds the application context for the splash screen helpers.
 */
class SplashScreenContext private constructor() {

    /** The application context, or null until [init] is called. */
    var context: Context? = null
        private set

    /** Keeps the application context of [context]. */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = SplashScreenContext()

        /** Gives the one instance. */
        @JvmStatic
        fun getInstance(): SplashScreenContext = instance
    }
}
