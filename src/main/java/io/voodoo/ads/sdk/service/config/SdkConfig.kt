/*
 * init must run before anything calls getInstance. init builds one OkHttpClient and derives both
 * the campaign API and the tracker API from it and from the base URL, so all server traffic shares
 * one client and its connection pool.
 */
package io.voodoo.ads.sdk.service.config

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import io.voodoo.ads.sdk.data.network.ApiService
import io.voodoo.ads.sdk.data.network.TrackerApi
import okhttp3.OkHttpClient

/**
 * The one holder of the SDK's application context and its clients of the ad server, whose base
 * URL is the host app's manifest meta-data [SERVER_URL_KEY].
 */
class SdkConfig private constructor(val context: Context) {
    val httpClient: OkHttpClient = OkHttpClient()
    /**
     * trimEnd strips every trailing slash, e.g. a value ending in "api//" becomes one ending in
     * "api".
     */
    val baseUrl: String = readServerUrl(context)
    val apiService = ApiService(httpClient, baseUrl)
    val trackerService = TrackerApi(httpClient, baseUrl)

    /**
     * Only the application context is stored, never the context passed in, so the singleton does
     * not hold an activity.
     */
    companion object {
        const val SERVER_URL_KEY = "VoodooAdsServerUrl"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: SdkConfig? = null

        @JvmStatic
        fun getInstance(): SdkConfig =
            INSTANCE ?: throw IllegalStateException("VoodooAds must be initialized first")

        /** Sets up the holder once; later calls keep the first one. */
        @Synchronized
        fun init(context: Context): SdkConfig =
            INSTANCE ?: SdkConfig(context.applicationContext).also { INSTANCE = it }

        // Missing meta-data or a missing key throws during construction, so INSTANCE stays null
        // and init can be called again.
        private fun readServerUrl(context: Context): String =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(SERVER_URL_KEY)?.trimEnd('/')
                ?: throw RuntimeException("Missing required $SERVER_URL_KEY")
    }
}
