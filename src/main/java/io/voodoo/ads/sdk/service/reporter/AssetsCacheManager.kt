/*
 * Stores downloaded creative files in one private folder and decides how long they stay there.
 * download() streams an HTTP body through OkHttp into a ".tmp" sibling and then renames it onto
 * the target. touch() refreshes a file's modification time when it is used, and clearExpired()
 * deletes each file whose time is older than the current asset TTL. The single instance is built
 * lazily from SdkConfig's context, so SdkConfig must be set up, as DefaultSdkManager.initialize
 * does, before the first getInstance(). Exceptions in a download are reported and returned as
 * ERROR_DOWNLOAD instead of being thrown.
 */
package io.voodoo.ads.sdk.service.reporter

import android.content.Context
import io.voodoo.ads.sdk.domain.model.DownloadStatus
import io.voodoo.ads.sdk.domain.model.FileDownload
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.config.SdkConfig
import okhttp3.Request
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException

/**
 * Keeps the downloaded creatives in a private folder of the SDK. A file's last-modified time is
 * its last use: files left unused for longer than the asset TTL are removed by [clearExpired].
 */
class AssetsCacheManager internal constructor(private val folder: File) {

    /**
     * The file named [name] in the cache folder; it may not exist yet.
     */
    fun getFile(name: String): File = File(folder, name)

    /**
     * Marks the file named [name] as used now, so that it is kept for another TTL.
     */
    fun touch(name: String) {
        // File.setLastModified does not create a file, and it returns false when it cannot set the
        // time; the result is ignored, so touching a name that is not cached has no effect.
        getFile(name).setLastModified(System.currentTimeMillis())
    }

    /**
     * GETs the URL into the file. The body goes to a temporary file first, renamed once complete,
     * so a failure leaves no partial file behind. Blocking: call it off the main thread.
     */
    fun download(fileDownload: FileDownload): DownloadStatus {
        // The temporary file sits in the target's own folder, so the last step is a rename within
        // one directory; for a target "abc" the temporary file is "abc.tmp".
        val temp = File(fileDownload.file.parentFile, fileDownload.file.name + ".tmp")
        return try {
            val request = Request.Builder().url(fileDownload.url).build()
            // use closes the response and its body whether the copy finishes or throws.
            SdkConfig.getInstance().httpClient.newCall(request).execute().use { response ->
                val body = response.body()
                // Any non-2xx code or missing body becomes an IOException, so it takes the same
                // catch path as a network or disk error.
                if (!response.isSuccessful || body == null) {
                    throw IOException("Download of ${fileDownload.url} failed with HTTP ${response.code()}")
                }
                // The inner use closes the buffered sink, which flushes it, before the rename
                // below moves the file.
                temp.sink().buffer().use { it.writeAll(body.source()) }
            }
            // renameTo reports failure by returning false rather than throwing, so the result is
            // turned into an exception here.
            if (!temp.renameTo(fileDownload.file)) {
                throw IOException("Cannot move the download to ${fileDownload.file}")
            }
            DownloadStatus.SUCCESS_DOWNLOAD
        } catch (e: Exception) {
            // Deleting a temporary file that was never created only returns false, so early
            // failures pass through here too.
            temp.delete()
            LogEventReporter.getInstance().reportError(e, LogErrorType.CACHING_FILES, fileDownload.campaign)
            DownloadStatus.ERROR_DOWNLOAD
        }
    }

    /**
     * Deletes the files left unused for longer than the asset TTL ([AdSettings.assetTTLMillis]).
     */
    fun clearExpired() {
        try {
            // The TTL is read on every call, so a value changed by a later sync applies to the
            // next sweep.
            val ttl = DefaultSdkManager.getAdSettings().assetTTLMillis
            val now = System.currentTimeMillis()
            // listFiles gives null when the folder is missing or unreadable, and then nothing is
            // deleted. With a TTL of 86_400_000, a file last touched 25 hours ago (90_000_000 ms)
            // is deleted. A file at exactly the TTL is kept, because the comparison is strict.
            folder.listFiles()?.forEach { file ->
                if (now - file.lastModified() > ttl) file.delete()
            }
        } catch (e: Exception) {
            LogEventReporter.getInstance().reportError(e, LogErrorType.CLEAR_CACHE)
        }
    }

    companion object {
        /**
         * The volatile field plus the second null check under the lock keep two threads from each
         * building and publishing their own instance.
         */
        @Volatile
        private var INSTANCE: AssetsCacheManager? = null

        /**
         * The shared cache, in the folder "va_assets" of the SDK's context.
         */
        @JvmStatic
        fun getInstance(): AssetsCacheManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: AssetsCacheManager(
                    SdkConfig.getInstance().context.getDir("va_assets", Context.MODE_PRIVATE)
                ).also { INSTANCE = it }
            }
    }
}
