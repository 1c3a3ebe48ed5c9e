/*
 * Thin wrappers over android.util.Log under one default tag. log, info and warn print only when
 * their verbose flag is true, while debug, warning, e and error always print.
 */
package io.voodoo.ads.sdk.logging

import android.util.Log

/**
 * The SDK's logger, over [android.util.Log]. A message given a verbose flag is printed only when
 * that flag is true.
 */
object AdsLogger {
    private const val TAG = "VoodooAds"

    /**
     * Uses the default tag; the verbose flag must be passed explicitly.
     */
    fun log(message: String, verbose: Boolean) = log(TAG, message, verbose)

    fun log(tag: String, message: String, verbose: Boolean = true) {
        if (verbose) Log.v(tag, message)
    }

    fun info(tag: String, message: String, verbose: Boolean = true) {
        if (verbose) Log.i(tag, message)
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun warning(tag: String, message: String) {
        Log.w(tag, message)
    }

    /**
     * Same default tag as log, at warning level.
     */
    fun warn(message: String, verbose: Boolean) {
        if (verbose) Log.w(TAG, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun error(tag: String, error: Exception) {
        Log.e(tag, error.message, error)
    }

    fun logError(tag: String, error: Exception) = error(tag, error)
}
