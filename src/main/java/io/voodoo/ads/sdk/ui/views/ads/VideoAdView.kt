/*
 * Plays a video ad in a player view and shows progress against a guaranteed duration taken from
 * the campaign. load() prepares either the downloaded file or an HLS stream. The player then calls
 * back through onDuration, onProgress, onEnded and onError. onShown and onHidden start and pause
 * playback, and release() frees the player before the base clears the children and the listener.
 * Clicks anywhere on the view go to the listener as onClick.
 */
package io.voodoo.ads.sdk.ui.views.ads

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.google.android.exoplayer2.ExoPlaybackException
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.service.asset.VideoController
import io.voodoo.ads.sdk.service.reporter.LogEventReporter
import io.voodoo.ads.sdk.ui.views.commun.VideoPlayerView

@SuppressLint("ViewConstructor")
class VideoAdView(context: Context, controller: VideoController) : BaseAdView(context, controller), VideoPlayerView.PlayerCallback {
    private val playerView: VideoPlayerView
    private val progressBar: ProgressBar
    /**
     * The progress bar's max, so the bar measures the guaranteed duration and not the video's own
     * length.
     */
    private val durationMs: Int
    private var videoDurationMs = 0
    /**
     * Set once progress passes max, so the bar is pinned to max only once per reset.
     */
    private var progressCapped = false

    // Local
    private fun resetProgress() {
        progressBar.progress = 0
        progressBar.max = durationMs
        progressCapped = false
    }

    // Player callback
    override fun onEnded() {
        if (eventListener != null) {
            eventListener!!.onCompleted(asset)
        }
    }

    /**
     * There is no finished flag here: every error callback deletes the file and sends onFailed,
     * and the error is logged only when it is non-null.
     */
    override fun onError(error: ExoPlaybackException?) {
        controller.delete()
        if (eventListener != null) {
            eventListener!!.onFailed(asset)
        }
        if (error != null) {
            LogEventReporter.getInstance().reportError(error, LogErrorType.VIDEO_PLAYER_ERROR, controller.campaign)
        }
    }

    /**
     * Runs when the player is ready; resets the bar and sends onLoaded. The video's duration is
     * kept in videoDurationMs.
     */
    override fun onDuration(duration: Int) {
        this.videoDurationMs = duration
        resetProgress()
        if (eventListener != null) {
            eventListener!!.onLoaded(asset)
        }
    }

    override fun onProgress(progress: Long) {
        // For example, with max 15000, a progress of 9000 sets 9000; a progress of 20000 pins the
        // bar at 15000 and sets progressCapped, so later values over max change nothing.
        if (progress <= progressBar.max) {
            progressBar.progress = progress.toInt()
        } else if (!progressCapped) {
            progressBar.progress = progressBar.max
            progressCapped = true
        }
    }

    // Public API
    override fun load() {
        val file: Uri
        val type: VideoPlayerView.MediaSourceType
        // A downloaded file plays from disk; otherwise the asset streams as HLS from
        // getHlsUrl.
        if (controller.isDownloaded()) {
            file = Uri.fromFile(controller.downloadFile)
            type = VideoPlayerView.MediaSourceType.FILE
        } else {
            // The cast is needed because controller is typed as the base CreativeController, and
            // getHlsUrl belongs to VideoController.
            file = Uri.parse((controller as VideoController).getHlsUrl())
            type = VideoPlayerView.MediaSourceType.HLS
        }
        playerView.prepare(file, type)
    }

    override fun onShown() {
        super.onShown()
        // Playback is started here rather than in load(), so the video plays only while the view
        // is shown.
        playerView.play()
    }

    override fun onHidden() {
        super.onHidden()
        playerView.pause()
    }

    override fun release() {
        // The player is released before super clears the children and the listener.
        playerView.release()
        super.release()
    }

    init {
        // Campaign seconds turn into milliseconds; for example, a guaranteedDuration of 10 gives
        // 10000.
        durationMs = controller.campaign.creative.main.guaranteedDuration * 1000
        val view = LayoutInflater.from(context).inflate(R.layout.va__view_video_ad, this, true)
        playerView = view.findViewById(R.id.va_player_view)
        progressBar = view.findViewById(R.id.va__progressBar)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setOnClickListener(OnClickListener {
            if (eventListener != null) {
                eventListener!!.onClick(asset)
            }
        })
        // The callback is registered last, after progressBar is assigned, because onDuration and
        // onProgress write to it.
        playerView.setPlayerCallback(this)
    }
}
