/*
 * Holds either a payload or an exception; UploadSuccess may carry null data, e.g. for a blank
 * answer body.
 */
package io.voodoo.ads.sdk.core.common.result

/**
 * Result of a call to the ad server.
 */
sealed class TrackerSendResult<out T> {
    class UploadSuccess<out T>(val data: T?) : TrackerSendResult<T>()
    class UploadFailure(val exception: Exception) : TrackerSendResult<Nothing>()
}
