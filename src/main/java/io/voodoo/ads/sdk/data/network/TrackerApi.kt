/*
 * Both calls share the client and the execute mapping, and their parse returns the body text
 * unchanged.
 */
package io.voodoo.ads.sdk.data.network

import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Sends the trackers: a GET of a tracking URL, or a POST of an event body to the server's event
 * path. A 2xx answer gives its body.
 */
class TrackerApi(private val httpClient: OkHttpClient, private val baseUrl: String) {
    /**
     * The URL is used as given, not joined to baseUrl, so it must be absolute.
     */
    fun sendTracker(url: String): TrackerSendResult<String> =
        httpClient.execute(Request.Builder().url(url).get().build()) { it }

    fun sendEvent(body: String): TrackerSendResult<String> =
        httpClient.execute(Request.Builder().url("$baseUrl/event").post(jsonBody(body)).build()) { it }
}
