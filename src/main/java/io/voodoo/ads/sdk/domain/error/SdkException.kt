/*
 * Base of the errors built by execute; details() formats url and status for logs, e.g. "status:
 * 503".
 */
package io.voodoo.ads.sdk.domain.error

/**
 * A failed call to the ad server, with the request's URL and the answer's status (0 when there
 * was no answer).
 */
abstract class SdkException(
    message: String,
    private val url: String,
    private val status: Int,
    cause: Throwable? = null
) : Exception(message, cause) {
    fun details(): String = "url: $url, status: $status"
}
