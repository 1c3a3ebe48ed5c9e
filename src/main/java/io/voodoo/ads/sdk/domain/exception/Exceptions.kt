package io.voodoo.ads.sdk.domain.exception

import io.voodoo.ads.sdk.domain.error.SdkException

/** The server answered with a 5xx status. */
class ServerErrorException(url: String, status: Int) :
    SdkException("Server error $status", url, status)

/** The server answered with another non-2xx status. */
class HttpErrorException(url: String, status: Int) :
    SdkException("HTTP error $status", url, status)

/** The request could not reach the server. */
class NetworkErrorException(url: String, cause: Throwable) :
    SdkException("Network error: ${cause.message}", url, 0, cause)

/** The answer's body could not be read. */
class ParseErrorException(url: String, status: Int, cause: Throwable) :
    SdkException("Parse error: ${cause.message}", url, status, cause)
