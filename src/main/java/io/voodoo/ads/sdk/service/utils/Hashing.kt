/*
 * Produces lowercase hex digests. Cache file names use a plain SHA-256 of a URL string, and
 * signatures use an HMAC-SHA256 of an OkHttp URL. Both encode their input as UTF-8.
 */
package io.voodoo.ads.sdk.service.utils

import okhttp3.HttpUrl
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Digests of the SDK: the names of cached creative files and the signature of tracking URLs.
 */
object Hashing {
    private const val HMAC_SHA256 = "HmacSHA256"

    /**
     * Hex SHA-256 digest of [url]; one URL always names the same cache file.
     */
    fun hash(url: String): String =
        MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8)).toHex()

    /**
     * Hex HMAC-SHA256 of the whole [url] string, keyed by [key] (the game code).
     */
    fun sign(url: HttpUrl, key: String): String {
        // A new Mac is made on each call, so calls share no state across threads.
        val mac = Mac.getInstance(HMAC_SHA256)
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), HMAC_SHA256))
        // HttpUrl.toString() returns the URL in its encoded form, and that exact text is what gets
        // signed.
        return mac.doFinal(url.toString().toByteArray(Charsets.UTF_8)).toHex()
    }

    /**
     * "%02x" on a Byte pads to two digits and prints negative values as unsigned: 10 gives "0a"
     * and -1 gives "ff". A 32-byte digest therefore becomes 64 characters.
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
}
