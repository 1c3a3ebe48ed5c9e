/*
 * Shared OkHttp plumbing for every server call: a JSON media type, a body builder, and an execute
 * extension. execute runs the call synchronously and folds status codes, transport errors and
 * parse errors into TrackerSendResult, so callers get a failure value instead of an exception in
 * these cases.
 */
package io.voodoo.ads.sdk.data.network

import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult.UploadFailure
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult.UploadSuccess
import io.voodoo.ads.sdk.domain.exception.HttpErrorException
import io.voodoo.ads.sdk.domain.exception.NetworkErrorException
import io.voodoo.ads.sdk.domain.exception.ParseErrorException
import io.voodoo.ads.sdk.domain.exception.ServerErrorException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

internal val JSON: MediaType = MediaType.get("application/json; charset=utf-8")

internal fun jsonBody(json: String): RequestBody = RequestBody.create(JSON, json)

/**
 * Runs the request and maps the answer: a 2xx body goes through [parse], a 5xx status gives
 * [ServerErrorException], another status [HttpErrorException], an [IOException]
 * [NetworkErrorException] and an unreadable body [ParseErrorException].
 */
internal fun <T> OkHttpClient.execute(request: Request, parse: (String) -> T?): TrackerSendResult<T> {
    val url = request.url().toString()
    return try {
        // execute blocks the calling thread until the answer arrives; use closes the response even
        // when parse throws.
        newCall(request).execute().use { response ->
            val status = response.code()
            when {
                // 5xx is tested before isSuccessful, so 503 gives ServerErrorException while 404
                // gives HttpErrorException.
                status >= 500 -> UploadFailure(ServerErrorException(url, status))
                !response.isSuccessful -> UploadFailure(HttpErrorException(url, status))
                else -> try {
                    // A missing body reads as empty. An error while reading or parsing the body
                    // ends as a ParseErrorException that keeps the status, e.g. 200.
                    UploadSuccess(parse(response.body()?.string().orEmpty()))
                } catch (e: Exception) {
                    UploadFailure(ParseErrorException(url, status, e))
                }
            }
        }
    } catch (e: IOException) {
        UploadFailure(NetworkErrorException(url, e))
    }
}
