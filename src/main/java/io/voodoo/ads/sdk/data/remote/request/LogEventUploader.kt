/*
 * Each upload reads baseUrl from SdkConfig at call time, so it throws IllegalStateException if
 * SdkConfig.init has not run.
 */
package io.voodoo.ads.sdk.data.remote.request

import com.google.gson.Gson
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import io.voodoo.ads.sdk.data.network.execute
import io.voodoo.ads.sdk.data.network.jsonBody
import io.voodoo.ads.sdk.logging.LogEventRequestBody
import io.voodoo.ads.sdk.service.config.SdkConfig
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Uploads one log event, as JSON, to the server's log path.
 */
class LogEventUploader(private val body: LogEventRequestBody, private val httpClient: OkHttpClient) {
    fun upload(): TrackerSendResult<Unit> {
        val request = Request.Builder()
            .url("${SdkConfig.getInstance().baseUrl}/log")
            .post(jsonBody(Gson().toJson(body)))
            .build()
        // The answer body is discarded; only the status and transport decide success or failure.
        return httpClient.execute(request) { }
    }
}
