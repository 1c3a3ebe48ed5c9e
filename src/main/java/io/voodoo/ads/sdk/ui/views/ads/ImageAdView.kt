package io.voodoo.ads.sdk.ui.views.ads

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.asset.CreativeController
import io.voodoo.ads.sdk.service.asset.ImageAdController
import io.voodoo.ads.sdk.service.reporter.LogEventReporter

@SuppressLint("ViewConstructor")
class ImageAdView(context: Context, controller: ImageAdController) : BaseAdView(context, controller), CreativeController.DownloadListener {
    private val imageView: AppCompatImageView
    private val loader: ProgressBar
    /**
     * Set by the first success or failure; after that load, finish and onDownloadFailure do
     * nothing, so the listener hears at most one result.
     */
    private var finished = false

    // Local
    private fun setLoaderVisible(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun finish() {
        if (!finished) {
            finished = true
            setLoaderVisible(false)
            if (eventListener != null) {
                eventListener!!.onLoaded(asset)
            }
        }
    }

    /**
     * Download completion only re-enters load, which now finds the file on disk.
     */
    override fun onDownloadSuccess() {
        load()
    }

    override fun onDownloadFailure() {
        if (!finished) {
            finished = true
            setLoaderVisible(false)
            visibility = View.GONE
            controller.delete()
            if (eventListener != null) {
                eventListener!!.onFailed(asset)
            }
        }
    }

    /**
     * If the file is not downloaded yet, the loader stays visible and the image waits for
     * onDownloadSuccess, unless the download has already failed.
     */
    override fun load() {
        if (!finished) {
            setLoaderVisible(true)
            if (controller.isDownloaded()) {
                try {
                    // Any exception while decoding or setting the bitmap, or a file that does not
                    // decode, is logged, then handled as a download failure: the view is hidden,
                    // the file deleted and onFailed sent, posted as below.
                    imageView.setImageBitmap(checkNotNull(BitmapFactory.decodeFile(controller.downloadFile.absolutePath)) { "Undecodable image ${controller.downloadFile.name}" })
                    finish()
                } catch (e: Exception) {
                    LogEventReporter.getInstance().reportError(e, LogErrorType.IMAGE_VIEW_ERROR, controller.campaign)
                    Handler(Looper.getMainLooper()).post { onDownloadFailure() }
                }
            } else if (controller.isDownloadFailed) {
                // Posted, so the scene's close delay is set before the failure shows the close icon.
                Handler(Looper.getMainLooper()).post { onDownloadFailure() }
            }
        }
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.va_view_image_ad, this, true)
        imageView = view.findViewById(R.id.va__imageView)
        loader = view.findViewById(R.id.va__loader)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setOnClickListener(OnClickListener {
            if (eventListener != null) {
                eventListener!!.onClick(asset)
            }
        })
        // Registered last, after the views exist, because download callbacks call load, which
        // touches the loader.
        controller.setListener(this)
    }
}
