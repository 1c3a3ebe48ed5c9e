/*
 * Describes one tracker request: URL, body, class name, expiration and GET or POST type.
 */
package io.voodoo.ads.sdk.domain.model

data class PendingTracker(
    val id: Long = 0,
    val url: String? = null,
    val body: String? = null,
    val className: String,
    var expiration: Long,
    var requestType: RequestType
) {
    /**
     * Wraps only className in quotes; a null url or body prints as null.
     */
    override fun toString(): String =
        "PendingTracker(id=$id, url=$url, body=$body, className='$className', expiration=$expiration, requestType=$requestType)"
}
