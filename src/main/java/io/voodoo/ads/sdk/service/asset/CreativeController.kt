/*
 * Base class for controllers that fetch one campaign asset into a cache file and then build the ad
 * view that shows it. The cache file is fixed when the object is built, from a hash of the asset
 * URL, and subclasses can change both the URL and the name's suffix. download() skips the network
 * when that file already exists; otherwise it fetches the file in a coroutine. In both cases the
 * result goes through handleStatus, which sets the failure flag and notifies the listener given to
 * setListener. cancel() and delete() drop the coroutine job and scope, so the next download
 * creates new ones, and the companion picks the subclass from the asset type.
 */
package io.voodoo.ads.sdk.service.asset

import android.content.Context
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.AssetType
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene.Asset
import io.voodoo.ads.sdk.domain.model.DownloadStatus
import io.voodoo.ads.sdk.domain.model.FileDownload
import io.voodoo.ads.sdk.logging.AdsLogger
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.reporter.AssetsCacheManager
import io.voodoo.ads.sdk.service.utils.ifBothNotNull
import io.voodoo.ads.sdk.service.utils.isNetworkConnected
import io.voodoo.ads.sdk.service.utils.Hashing
import io.voodoo.ads.sdk.ui.views.ads.BaseAdView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CreativeController(
    private val context: Context,
    val asset: Asset,
    val campaign: Campaign,
    private val assetsCacheManager: AssetsCacheManager
) {
    /**
     * The job and the scope are set and cleared together. getOrCreateScope reuses them only when
     * both are non-null.
     */
    private var job: Job? = null
    private var scope: CoroutineScope? = null
    private var listener: DownloadListener? = null

    /**
     * This runs inside the base constructor and calls the open assetUrl and getFileName, so
     * subclass overrides decide the name. For example, a playable asset is stored as the hash of
     * its URL plus ".html".
     */
    val downloadFile: File = resolveDownloadFile()

    abstract fun createView(
        context: Context,
        creativeEventsListener: CreativeEventsListener,
        fullscreen: Boolean = false
    ): BaseAdView

    protected open val assetUrl: String get() = this.asset.url

    protected open fun getFileName(downloadUrl: String): String = Hashing.hash(downloadUrl)

    /** True when the last download failed, so that a view made after it can report the failure. */
    var isDownloadFailed = false
        private set

    fun setListener(listener: DownloadListener?) {
        this.listener = listener
    }

    private fun resolveDownloadFile(): File = assetsCacheManager.getFile(this.getFileName(this.assetUrl))

    /**
     * The cache manager is touched with the file name before the existence check, so the touch
     * happens whether or not a download follows. With no network and no cached file, the method
     * returns without calling the listener or changing isDownloadFailed.
     */
    open fun download() {
        assetsCacheManager.touch(downloadFile.name)
        if (!isDownloaded()) {
            if (context.isNetworkConnected()) {
                AdsLogger.info(
                    "CreativeController",
                    "[VoodooAds] download : Starting to download ${asset.type} creative"
                )
                getOrCreateScope().launch {
                    // The download runs on the IO dispatcher, the result is handled on the scope's main dispatcher
                    val status = withContext(Dispatchers.IO) {
                        assetsCacheManager.download(
                            FileDownload(
                                this@CreativeController.assetUrl,
                                this@CreativeController.downloadFile,
                                this@CreativeController.campaign
                            )
                        )
                    }

                    AdsLogger.info(
                        "CreativeController",
                        """[VoodooAds] download : ${asset.type} creative download status = $status"""
                    )
                    handleStatus(status)
                }
            }
        } else {
            AdsLogger.debug(
                "CreativeController",
                """[VoodooAds] download : ${asset.type} already exists"""
            )
            // A cached file counts as a success, and the listener is called at once on the
            // caller's thread rather than from a coroutine.
            handleStatus(DownloadStatus.SUCCESS_DOWNLOAD)
        }
    }

    private fun handleStatus(status: DownloadStatus) {
        // Any status other than SUCCESS_DOWNLOAD sets the flag and goes to onDownloadFailure.
        isDownloadFailed = status !== DownloadStatus.SUCCESS_DOWNLOAD
        if (status === DownloadStatus.SUCCESS_DOWNLOAD) {
            listener?.onDownloadSuccess()
        } else {
            listener?.onDownloadFailure()
        }
    }

    fun isDownloaded(): Boolean = downloadFile.exists()

    /**
     * The job is cancelled before the file is removed, so a running download is stopped first.
     */
    fun delete() {
        cancel()
        downloadFile.delete()
    }

    fun cancel() {
        job?.cancel()
        job = null
        scope = null
    }

    /**
     * A new scope runs on the main dispatcher and is bound to a fresh Job. Cancelling that job
     * stops every coroutine launched in the scope.
     */
    private fun getOrCreateScope(): CoroutineScope {
        return ifBothNotNull(job, scope) { _, s -> s } ?: run {
            job = Job()
            return CoroutineScope(Dispatchers.Main + job!!).also {
                scope = it
            }
        }
    }

    interface DownloadListener {
        fun onDownloadSuccess()
        fun onDownloadFailure()
    }

    /**
     * Each subclass is built with its default cache manager. Asset types other than the five
     * listed give null.
     */
    companion object FACTORY {
        fun create(context: Context, asset: Asset, campaign: Campaign): CreativeController? =
            when (asset.type) {
                AssetType.VIDEO -> VideoController(context, asset, campaign)
                AssetType.PLAYABLE -> PlayableController(context, asset, campaign)
                AssetType.IMAGE -> ImageAdController(context, asset, campaign)
                AssetType.WEBVIEW -> WebController(context, asset, campaign)
                AssetType.STORE -> StoreController(context, asset, campaign)
                else -> null
            }
    }
}
