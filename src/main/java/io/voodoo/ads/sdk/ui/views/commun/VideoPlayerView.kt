/*
 * Wraps an ExoPlayer instance in a FrameLayout so a caller can load a video from a URI, start it,
 * pause it, release it, and receive playback events through PlayerCallback. Building the view
 * inflates the layout, creates the player with a custom allocator, attaches a VideoPlayerListener
 * and binds the player to the inflated PlayerView; prepare then picks a media source by
 * MediaSourceType. State changes come back through the listener into handlePlaybackState, which
 * reports the duration once and drives a 100 ms self-reposting progress loop on a Handler until
 * playback ends, fails or is released. Every ExoPlayer call goes through a companion helper that
 * logs it, runs it only when DexBridge reports the ExoPlayer package as enabled, and times it with
 * StartTimeStats.
 */
package io.voodoo.ads.sdk.ui.views.commun

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util
import com.safedk.android.analytics.StartTimeStats
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import io.voodoo.ads.sdk.R

class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {


    /**
     * Bound in initViews to the PlayerView found in the inflated layout; it only shows the frames
     * of exoPlayer, because initPlayer hides its controller.
     */
    private lateinit var playerView: PlayerView
    /**
     * Assigned once in initPlayer and never replaced, so after release every later call reaches
     * the same, already released player.
     */
    private lateinit var exoPlayer: SimpleExoPlayer

    /**
     * Holds one callback at a time; setPlayerCallback replaces it, and while it is null every
     * event is dropped by the ?. calls.
     */
    private var playerCallback: PlayerCallback? = null

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * view and progressRunnable runs on that thread; the view must therefore be built on a thread
     * with a Looper, normally the main thread.
     */
    private val handler = Handler()
    /**
     * Read once when the view is built and shared by every data source factory; when the ExoPlayer
     * check is off it is whatever DexBridge.generateEmptyObject gives for a String.
     */
    private val userAgent: String? = safedk_Util_getUserAgent(context, "voodooAds")
    /**
     * A single shared instance, so handler.removeCallbacks in stopProgressUpdates can find and
     * cancel exactly the pending posts of the progress loop.
     */
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            updateProgress()
        }
    }

    /**
     * Runs after the property initializers declared above it, so handler, userAgent and
     * progressRunnable already exist when the player is built.
     */
    init {
        initViews()
    }

    //region Public API

    enum class MediaSourceType {
        /**
         * Selects the source built in prepare: HTTP reads a progressive file over HTTP only, HLS
         * reads a playlist-based stream, and FILE goes through the default factory, which also
         * reads local and content URIs.
         */
        HTTP, HLS, FILE
    }

    /**
     * Receives the view's playback events; every call comes from the listener path or from the
     * progress loop.
     */
    interface PlayerCallback {
        /**
         * Called on each transition into STATE_ENDED, after the progress loop has been stopped.
         */
        fun onEnded()
        /**
         * Position in milliseconds, sent about every 100 ms and only while isPlaying is true.
         */
        fun onProgress(time: Long)
        /**
         * The player's duration in milliseconds narrowed to Int, sent only when READY is reached
         * with the position still under 100 ms.
         */
        fun onDuration(duration: Int)
        /**
         * May be null because the listener passes the error on unchanged; progress updates are
         * already stopped when it arrives.
         */
        fun onError(error: ExoPlaybackException?)
    }

    /**
     * Only clears playWhenReady, so the player stays READY and the progress loop keeps reposting
     * every 100 ms, but isPlaying turns false and no onProgress is sent until play is called.
     */
    fun pause() {
        safedk_SimpleExoPlayer_setPlayWhenReady(exoPlayer, false)
        safedk_SimpleExoPlayer_getPlaybackState(exoPlayer)
    }

    /**
     * Sets playWhenReady again; initPlayer already set it, so a prepared source starts on its own
     * and this call is needed only after pause.
     */
    fun play() {
        safedk_SimpleExoPlayer_setPlayWhenReady(exoPlayer, true)
        safedk_SimpleExoPlayer_getPlaybackState(exoPlayer)
    }

    /**
     * Builds a fresh media source for the uri and hands it to the player; the when is exhaustive
     * over the enum, so a new MediaSourceType needs a branch here. Playback starts as soon as the
     * source is READY because initPlayer already set playWhenReady.
     */
    fun prepare(uri: Uri, mediaSourceType: MediaSourceType) {
        val mediaSource = when (mediaSourceType) {
            MediaSourceType.HTTP -> {
                createHttpMediaSource(uri)
            }
            MediaSourceType.HLS -> {
                createHlsMediaSource(uri)
            }
            MediaSourceType.FILE -> {
                createDefaultMediaSource(uri)
            }
        }

        // Call this only on a player that has not been released, since exoPlayer is never rebuilt.
        safedk_SimpleExoPlayer_prepare(exoPlayer, mediaSource)
    }

    /**
     * Stops the progress loop before the player so no queued progressRunnable queries a released
     * player; the view can't play again afterwards because initPlayer does not run a second time.
     */
    fun release() {
        stopProgressUpdates()
        safedk_SimpleExoPlayer_stop(exoPlayer)
        safedk_SimpleExoPlayer_release(exoPlayer)
    }

    /**
     * Events raised before a callback is set are lost, so set it before prepare in order to get
     * the onDuration report.
     */
    fun setPlayerCallback(callback: PlayerCallback) {
        playerCallback = callback
    }

    //endregion

    //region Internal
    private fun createDefaultMediaSource(uri: Uri): MediaSource {
        // The FILE path uses DefaultDataSourceFactory with the view's context, userAgent and a new
        // DefaultBandwidthMeter as transfer listener, wrapped by an ExtractorMediaSource.Factory.
        // checkNotNull turns a null source into an IllegalStateException here instead of passing
        // null to the player.
        return checkNotNull(
            safedk_ExtractorMediaSourceFactory_createMediaSource(
                safedk_ExtractorMediaSourceFactory_init(
                    safedk_DefaultDataSourceFactory_init(
                        context,
                        userAgent,
                        safedk_DefaultBandwidthMeter_init()
                    )
                ), uri
            )
        )
    }

    /**
     * The HTTP path uses the same extractor chain as createDefaultMediaSource but over
     * DefaultHttpDataSourceFactory, which takes no Context and reads only HTTP(S) URIs, so a file
     * or content URI given with this type does not load.
     */
    private fun createHttpMediaSource(uri: Uri): MediaSource {
        return checkNotNull(
            safedk_ExtractorMediaSourceFactory_createMediaSource(
                safedk_ExtractorMediaSourceFactory_init(
                    safedk_DefaultHttpDataSourceFactory_init(
                        userAgent,
                        safedk_DefaultBandwidthMeter_init()
                    )
                ),
                uri
            )
        )
    }

    /**
     * The HLS path uses HlsMediaSource.Factory over the default data source factory, with
     * chunkless preparation allowed so the source can prepare from the playlist data without
     * loading media segments first. Like the other two builders, it creates its own bandwidth
     * meter on each call.
     */
    private fun createHlsMediaSource(uri: Uri): MediaSource {
        return checkNotNull(
            safedk_HlsMediaSourceFactory_createMediaSource(
                safedk_HlsMediaSourceFactory_setAllowChunklessPreparation(
                    safedk_HlsMediaSourceFactory_init(
                        safedk_DefaultDataSourceFactory_init(
                            context,
                            userAgent,
                            safedk_DefaultBandwidthMeter_init()
                        )
                    ), true
                ),
                uri
            )
        )
    }

    /**
     * True only when the player is READY and playWhenReady is set; a loaded but paused player
     * gives READY with false and counts as not playing, and so does one that is buffering.
     */
    private fun isPlaying(player: SimpleExoPlayer): Boolean {
        return safedk_SimpleExoPlayer_getPlaybackState(player) == Player.STATE_READY && safedk_SimpleExoPlayer_getPlayWhenReady(
            player
        )
    }

    /**
     * Public because the nested VideoPlayerListener calls it; stopping updates first means no
     * onProgress arrives after onError. It does not release the player, so the owner decides
     * whether to call release.
     */
    fun handleError(error: ExoPlaybackException?) {
        stopProgressUpdates()
        playerCallback?.onError(error)
    }

    /**
     * Each run reports the position when playing and then reposts itself 100 ms later, whether or
     * not it reported, so the loop continues until stopProgressUpdates removes it. For example,
     * playing from 0 gives onProgress near 0, 100 and 200 ms, and after pause the ticks go on
     * without any report.
     */
    private fun updateProgress() {
        if (isPlaying(exoPlayer)) {
            playerCallback?.onProgress(safedk_SimpleExoPlayer_getCurrentPosition(exoPlayer))
        }

        // Posting once per run keeps a single pending post per loop; callers stop before they
        // start, so two loops never overlap.
        handler.postDelayed(progressRunnable, 100)
    }

    /**
     * READY can be reported more than once for one source, and IDLE and BUFFERING fall to the
     * empty branch, which leaves a running loop untouched.
     */
    private fun handlePlaybackState(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                // Duration is reported once, while playback is still at its start
                if (safedk_SimpleExoPlayer_getCurrentPosition(exoPlayer) < 100) {
                    // For example, READY first reached at position 0 sends onDuration with the
                    // full length, say 30000 ms; READY reached again after a pause at 12000 ms
                    // fails the under-100 test and sends nothing.
                    playerCallback?.onDuration(safedk_SimpleExoPlayer_getDuration(exoPlayer).toInt())
                }
                // Removing any pending post before starting keeps a single loop even when READY
                // repeats, and updateProgress then reports at once instead of waiting 100 ms.
                stopProgressUpdates()
                updateProgress()
            }
            // Stops the loop before onEnded so no onProgress follows the end; the player is not
            // released here.
            Player.STATE_ENDED -> {
                stopProgressUpdates()
                playerCallback?.onEnded()
            }
            else -> {
            }
        }
    }

    /**
     * Removes only posts of progressRunnable and does nothing when none is pending, so every path
     * can call it without checking first.
     */
    private fun stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable)
    }

    /**
     * Internal initializers
     */
    private fun initViews() {
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // FrameLayout and the returned view is this layout itself.
        val view = LayoutInflater.from(context).inflate(R.layout.va__view_video_player, this, true)
        // The inflated layout must contain a PlayerView with this id.
        playerView = view.findViewById(R.id.va_exoPlayer_view)

        // Must come after the assignment above, because initPlayer binds the new player to
        // playerView.
        initPlayer()
    }

    /**
     * Builds the load control, then the player, then adds the listener, sets playWhenReady and
     * binds the view; with the ExoPlayer check off every builder step yields null and the
     * checkNotNull below stops construction.
     */
    private fun initPlayer() {
        // Uses the default load control except for its allocator, which trims on reset and hands
        // out individual allocations of 25 * 1024 * 1024 = 26,214,400 bytes.
        val loadControl = safedk_DefaultLoadControlBuilder_createDefaultLoadControl(
            safedk_DefaultLoadControlBuilder_setAllocator(
                safedk_DefaultLoadControlBuilder_init(),
                safedk_DefaultAllocator_init(true, 25 * 1024 * 1024)
            )
        )
        // Uses the default renderers and track selector; the listener is added before prepare can
        // run, so no state change of a source is missed.
        val player = safedk_ExoPlayerFactory_newSimpleInstance(
            safedk_DefaultRenderersFactory_init(context),
            safedk_DefaultTrackSelector_init(),
            loadControl
        )
        // The listener keeps a reference to this view and forwards state changes and errors to it.
        safedk_SimpleExoPlayer_addListener(player, safedk_VideoPlayerListener_init(this))
        // Set before any source exists, so a later prepare is enough to start playback once the
        // source is ready.
        safedk_SimpleExoPlayer_setPlayWhenReady(player, true)
        // If newSimpleInstance returned null, as it does when the ExoPlayer check is off,
        // checkNotNull throws IllegalStateException here and the view can't be built; the two
        // calls above skip their bodies in that case, so they don't touch the null player.
        exoPlayer = checkNotNull(player)
        // Takes focus, hides the built-in controls and binds the player so its frames render in
        // playerView.
        safedk_PlayerView_requestFocus(playerView)
        safedk_PlayerView_hideController(playerView)
        safedk_PlayerView_setPlayer(playerView, exoPlayer)
    }
    //endregion

    class VideoPlayerListener(private val view: VideoPlayerView) : Player.DefaultEventListener() {
        /**
         * Ignores the playWhenReady argument, because handlePlaybackState reads what it needs from
         * the player itself.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            view.handlePlaybackState(playbackState)
        }

        /**
         * Passes errors straight to the view, which stops progress and forwards the error, which
         * may be null.
         */
        override fun onPlayerError(error: ExoPlaybackException?) {
            view.handleError(error)
        }

    }

    /**
     * Every helper below follows one pattern: it logs the call with Logger.d, runs the ExoPlayer
     * or view call only when DexBridge.isSDKEnabled returns true for the ExoPlayer package, and
     * brackets that call with StartTimeStats startMeasure and stopMeasure. When the check is off,
     * the helpers return null, false, zero, or an object from DexBridge.generateEmptyObject, and
     * the ones without a result do nothing.
     */
    companion object {

        /**
         * Returns the user agent built from the context and the given name; when the check is off
         * the result is whatever DexBridge.generateEmptyObject returns for a String, cast to
         * String?.
         */
        @JvmStatic
        fun safedk_Util_getUserAgent(context: Context, applicationName: String): String? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/util/Util;->getUserAgent(Landroid/content/Context;Ljava/lang/String;)Ljava/lang/String;")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/util/Util;->getUserAgent(Landroid/content/Context;Ljava/lang/String;)Ljava/lang/String;")
                val result = Util.getUserAgent(context, applicationName)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/util/Util;->getUserAgent(Landroid/content/Context;Ljava/lang/String;)Ljava/lang/String;")
                return result
            }
            return DexBridge.generateEmptyObject("Ljava/lang/String;") as String?
        }

        /**
         * Passes trimOnReset and the per-allocation size straight to DefaultAllocator, and returns
         * null when the check is off.
         */
        @JvmStatic
        fun safedk_DefaultAllocator_init(trimOnReset: Boolean, individualAllocationSize: Int): DefaultAllocator? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/upstream/DefaultAllocator;-><init>(ZI)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/upstream/DefaultAllocator;-><init>(ZI)V")
                val result = DefaultAllocator(trimOnReset, individualAllocationSize)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/upstream/DefaultAllocator;-><init>(ZI)V")
                return result
            }
            return null
        }

        /**
         * Creates a new meter on each call; the media source builders pass it as the
         * TransferListener of their data source factories.
         */
        @JvmStatic
        fun safedk_DefaultBandwidthMeter_init(): DefaultBandwidthMeter? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/upstream/DefaultBandwidthMeter;-><init>()V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/upstream/DefaultBandwidthMeter;-><init>()V")
                val result = DefaultBandwidthMeter()
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/upstream/DefaultBandwidthMeter;-><init>()V")
                return result
            }
            return null
        }

        /**
         * Builds the factory that the FILE and HLS paths read through; the listener is passed in
         * so transfers are reported to the bandwidth meter.
         */
        @JvmStatic
        fun safedk_DefaultDataSourceFactory_init(context: Context, userAgent: String?, listener: TransferListener?): DefaultDataSourceFactory? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/upstream/DefaultDataSourceFactory;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/google/android/exoplayer2/upstream/TransferListener;)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/upstream/DefaultDataSourceFactory;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/google/android/exoplayer2/upstream/TransferListener;)V")
                val result = DefaultDataSourceFactory(context, userAgent, listener)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/upstream/DefaultDataSourceFactory;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/google/android/exoplayer2/upstream/TransferListener;)V")
                return result
            }
            return null
        }

        /**
         * Builds an HTTP-only factory, which unlike the default one takes no Context.
         */
        @JvmStatic
        fun safedk_DefaultHttpDataSourceFactory_init(userAgent: String?, listener: TransferListener?): DefaultHttpDataSourceFactory? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/upstream/DefaultHttpDataSourceFactory;-><init>(Ljava/lang/String;Lcom/google/android/exoplayer2/upstream/TransferListener;)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/upstream/DefaultHttpDataSourceFactory;-><init>(Ljava/lang/String;Lcom/google/android/exoplayer2/upstream/TransferListener;)V")
                val result = DefaultHttpDataSourceFactory(userAgent, listener)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/upstream/DefaultHttpDataSourceFactory;-><init>(Ljava/lang/String;Lcom/google/android/exoplayer2/upstream/TransferListener;)V")
                return result
            }
            return null
        }

        /**
         * Starts the DefaultLoadControl builder used in initPlayer, and returns null when the
         * check is off.
         */
        @JvmStatic
        fun safedk_DefaultLoadControlBuilder_init(): DefaultLoadControl.Builder? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;-><init>()V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;-><init>()V")
                val result = DefaultLoadControl.Builder()
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;-><init>()V")
                return result
            }
            return null
        }

        /**
         * Uses !! on the builder, so with the check on a null builder throws NullPointerException;
         * it returns the builder so the calls can be chained.
         */
        @JvmStatic
        fun safedk_DefaultLoadControlBuilder_setAllocator(builder: DefaultLoadControl.Builder?, allocator: DefaultAllocator?): DefaultLoadControl.Builder? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;->setAllocator(Lcom/google/android/exoplayer2/upstream/DefaultAllocator;)Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;->setAllocator(Lcom/google/android/exoplayer2/upstream/DefaultAllocator;)Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;")
                val result = builder!!.setAllocator(allocator)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;->setAllocator(Lcom/google/android/exoplayer2/upstream/DefaultAllocator;)Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;")
                return result
            }
            return null
        }

        /**
         * Finishes the load control from the builder, under the same !! rule as setAllocator.
         */
        @JvmStatic
        fun safedk_DefaultLoadControlBuilder_createDefaultLoadControl(builder: DefaultLoadControl.Builder?): DefaultLoadControl? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;->createDefaultLoadControl()Lcom/google/android/exoplayer2/DefaultLoadControl;")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;->createDefaultLoadControl()Lcom/google/android/exoplayer2/DefaultLoadControl;")
                val result = builder!!.createDefaultLoadControl()
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/DefaultLoadControl\$Builder;->createDefaultLoadControl()Lcom/google/android/exoplayer2/DefaultLoadControl;")
                return result
            }
            return null
        }

        /**
         * Creates the renderers for the new player from the view's context.
         */
        @JvmStatic
        fun safedk_DefaultRenderersFactory_init(context: Context): DefaultRenderersFactory? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/DefaultRenderersFactory;-><init>(Landroid/content/Context;)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/DefaultRenderersFactory;-><init>(Landroid/content/Context;)V")
                val result = DefaultRenderersFactory(context)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/DefaultRenderersFactory;-><init>(Landroid/content/Context;)V")
                return result
            }
            return null
        }

        /**
         * Creates a default track selector with no parameters set.
         */
        @JvmStatic
        fun safedk_DefaultTrackSelector_init(): DefaultTrackSelector? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/trackselection/DefaultTrackSelector;-><init>()V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/trackselection/DefaultTrackSelector;-><init>()V")
                val result = DefaultTrackSelector()
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/trackselection/DefaultTrackSelector;-><init>()V")
                return result
            }
            return null
        }

        /**
         * Creates the player from the three parts; the null it returns when the check is off
         * becomes an exception through checkNotNull in initPlayer.
         */
        @JvmStatic
        fun safedk_ExoPlayerFactory_newSimpleInstance(renderersFactory: RenderersFactory?, trackSelector: TrackSelector?, loadControl: LoadControl?): SimpleExoPlayer? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/ExoPlayerFactory;->newSimpleInstance(Lcom/google/android/exoplayer2/RenderersFactory;Lcom/google/android/exoplayer2/trackselection/TrackSelector;Lcom/google/android/exoplayer2/LoadControl;)Lcom/google/android/exoplayer2/SimpleExoPlayer;")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/ExoPlayerFactory;->newSimpleInstance(Lcom/google/android/exoplayer2/RenderersFactory;Lcom/google/android/exoplayer2/trackselection/TrackSelector;Lcom/google/android/exoplayer2/LoadControl;)Lcom/google/android/exoplayer2/SimpleExoPlayer;")
                val result = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/ExoPlayerFactory;->newSimpleInstance(Lcom/google/android/exoplayer2/RenderersFactory;Lcom/google/android/exoplayer2/trackselection/TrackSelector;Lcom/google/android/exoplayer2/LoadControl;)Lcom/google/android/exoplayer2/SimpleExoPlayer;")
                return result
            }
            return null
        }

        /**
         * Builds the listener that ties player events to the given view; it returns null when the
         * check is off, and addListener then does nothing as well.
         */
        @JvmStatic
        fun safedk_VideoPlayerListener_init(view: VideoPlayerView): VideoPlayerListener? {
            Logger.d("ExoPlayer|SafeDK: Call> Lio/voodoo/ads/sdk/ui/views/commun/VideoPlayerView\$d;-><init>(Lio/voodoo/ads/sdk/ui/views/commun/VideoPlayerView;)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lio/voodoo/ads/sdk/ui/views/commun/VideoPlayerView\$d;-><init>(Lio/voodoo/ads/sdk/ui/views/commun/VideoPlayerView;)V")
                val result = VideoPlayerListener(view)
                StartTimeStats.getInstance()
                    .stopMeasure("Lio/voodoo/ads/sdk/ui/views/commun/VideoPlayerView\$d;-><init>(Lio/voodoo/ads/sdk/ui/views/commun/VideoPlayerView;)V")
                return result
            }
            return null
        }

        /**
         * Registers the listener on the player; the !! on player means a null player throws while
         * the check is on.
         */
        @JvmStatic
        fun safedk_SimpleExoPlayer_addListener(player: SimpleExoPlayer?, listener: Player.EventListener?) {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/SimpleExoPlayer;->addListener(Lcom/google/android/exoplayer2/Player\$EventListener;)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/SimpleExoPlayer;->addListener(Lcom/google/android/exoplayer2/Player\$EventListener;)V")
                player!!.addListener(listener)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/SimpleExoPlayer;->addListener(Lcom/google/android/exoplayer2/Player\$EventListener;)V")
            }
        }

        /**
         * Writes playWhenReady through the Kotlin property; initPlayer, play and pause all change
         * playback through this helper.
         */
        @JvmStatic
        fun safedk_SimpleExoPlayer_setPlayWhenReady(player: SimpleExoPlayer?, playWhenReady: Boolean) {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/SimpleExoPlayer;->setPlayWhenReady(Z)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/SimpleExoPlayer;->setPlayWhenReady(Z)V")
                player!!.playWhenReady = playWhenReady
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/SimpleExoPlayer;->setPlayWhenReady(Z)V")
            }
        }

        /**
         * Returns the result of requestFocus, or false when the check is off; initPlayer ignores
         * the result.
         */
        @JvmStatic
        fun safedk_PlayerView_requestFocus(playerView: PlayerView) : Boolean {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/ui/PlayerView;->requestFocus()Z")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/ui/PlayerView;->requestFocus()Z")
                val result = playerView.requestFocus()
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/ui/PlayerView;->requestFocus()Z")
                return result
            }
            return false
        }

        /**
         * Hides the playback controls of the PlayerView, and does nothing when the check is off.
         */
        @JvmStatic
        fun safedk_PlayerView_hideController(playerView: PlayerView) {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/ui/PlayerView;->hideController()V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/ui/PlayerView;->hideController()V")
                playerView.hideController()
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/ui/PlayerView;->hideController()V")
            }
        }

        /**
         * Binds the player through the view's player property; without this call the view shows no
         * frames.
         */
        @JvmStatic
        fun safedk_PlayerView_setPlayer(playerView: PlayerView, player: Player) {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/ui/PlayerView;->setPlayer(Lcom/google/android/exoplayer2/Player;)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/ui/PlayerView;->setPlayer(Lcom/google/android/exoplayer2/Player;)V")
                playerView.player = player
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/ui/PlayerView;->setPlayer(Lcom/google/android/exoplayer2/Player;)V")
            }
        }

        /**
         * Takes non-null parameters, so Kotlin callers can't pass a null player or source here;
         * the player starts preparing the source.
         */
        @JvmStatic
        fun safedk_SimpleExoPlayer_prepare(player: SimpleExoPlayer, mediaSource: MediaSource) {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/SimpleExoPlayer;->prepare(Lcom/google/android/exoplayer2/source/MediaSource;)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/SimpleExoPlayer;->prepare(Lcom/google/android/exoplayer2/source/MediaSource;)V")
                player.prepare(mediaSource)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/SimpleExoPlayer;->prepare(Lcom/google/android/exoplayer2/source/MediaSource;)V")
            }
        }

        /**
         * Stops playback; release calls it just before freeing the player.
         */
        @JvmStatic
        fun safedk_SimpleExoPlayer_stop(player: SimpleExoPlayer) {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/SimpleExoPlayer;->stop()V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/SimpleExoPlayer;->stop()V")
                player.stop()
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/SimpleExoPlayer;->stop()V")
            }
        }

        /**
         * Frees the player's resources; release calls it last, after stop.
         */
        @JvmStatic
        fun safedk_SimpleExoPlayer_release(player: SimpleExoPlayer) {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/SimpleExoPlayer;->release()V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/SimpleExoPlayer;->release()V")
                player.release()
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/SimpleExoPlayer;->release()V")
            }
        }

        /**
         * Wraps any DataSource.Factory in an extractor-based progressive source factory, which the
         * FILE and HTTP paths use.
         */
        @JvmStatic
        fun safedk_ExtractorMediaSourceFactory_init(dataSourceFactory: DataSource.Factory?): ExtractorMediaSource.Factory? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/source/ExtractorMediaSource\$Factory;-><init>(Lcom/google/android/exoplayer2/upstream/DataSource\$Factory;)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/source/ExtractorMediaSource\$Factory;-><init>(Lcom/google/android/exoplayer2/upstream/DataSource\$Factory;)V")
                val result = ExtractorMediaSource.Factory(dataSourceFactory)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/source/ExtractorMediaSource\$Factory;-><init>(Lcom/google/android/exoplayer2/upstream/DataSource\$Factory;)V")
                return result
            }
            return null
        }

        /**
         * Uses !! on the factory; when the check is off it returns the object from
         * DexBridge.generateEmptyObject cast to ExtractorMediaSource?, which the callers pass
         * through checkNotNull.
         */
        @JvmStatic
        fun safedk_ExtractorMediaSourceFactory_createMediaSource(factory: ExtractorMediaSource.Factory?, uri: Uri?): ExtractorMediaSource? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/source/ExtractorMediaSource\$Factory;->createMediaSource(Landroid/net/Uri;)Lcom/google/android/exoplayer2/source/ExtractorMediaSource;")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/source/ExtractorMediaSource\$Factory;->createMediaSource(Landroid/net/Uri;)Lcom/google/android/exoplayer2/source/ExtractorMediaSource;")
                val result = factory!!.createMediaSource(uri)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/source/ExtractorMediaSource\$Factory;->createMediaSource(Landroid/net/Uri;)Lcom/google/android/exoplayer2/source/ExtractorMediaSource;")
                return result
            }
            return DexBridge.generateEmptyObject(
                "Lcom/google/android/exoplayer2/source/ExtractorMediaSource;"
            ) as ExtractorMediaSource?
        }

        /**
         * Builds the HLS counterpart of the extractor factory, over whatever data source factory
         * it is given.
         */
        @JvmStatic
        fun safedk_HlsMediaSourceFactory_init(dataSourceFactory: DataSource.Factory?): HlsMediaSource.Factory? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;-><init>(Lcom/google/android/exoplayer2/upstream/DataSource\$Factory;)V")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;-><init>(Lcom/google/android/exoplayer2/upstream/DataSource\$Factory;)V")
                val result = HlsMediaSource.Factory(dataSourceFactory)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;-><init>(Lcom/google/android/exoplayer2/upstream/DataSource\$Factory;)V")
                return result
            }
            return null
        }

        /**
         * Returns the same factory so the call can be chained, and createMediaSource then receives
         * the configured factory.
         */
        @JvmStatic
        fun safedk_HlsMediaSourceFactory_setAllowChunklessPreparation(factory: HlsMediaSource.Factory?, allow: Boolean): HlsMediaSource.Factory? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;->setAllowChunklessPreparation(Z)Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;->setAllowChunklessPreparation(Z)Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;")
                val result = factory!!.setAllowChunklessPreparation(allow)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;->setAllowChunklessPreparation(Z)Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;")
                return result
            }
            return null
        }

        /**
         * Works like the extractor version: !! on the factory, and an object from
         * DexBridge.generateEmptyObject when the check is off.
         */
        @JvmStatic
        fun safedk_HlsMediaSourceFactory_createMediaSource(factory: HlsMediaSource.Factory?, uri: Uri?): HlsMediaSource? {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;->createMediaSource(Landroid/net/Uri;)Lcom/google/android/exoplayer2/source/hls/HlsMediaSource;")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;->createMediaSource(Landroid/net/Uri;)Lcom/google/android/exoplayer2/source/hls/HlsMediaSource;")
                val result = factory!!.createMediaSource(uri)
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/source/hls/HlsMediaSource\$Factory;->createMediaSource(Landroid/net/Uri;)Lcom/google/android/exoplayer2/source/hls/HlsMediaSource;")
                return result
            }
            return DexBridge.generateEmptyObject(
                "Lcom/google/android/exoplayer2/source/hls/HlsMediaSource;"
            ) as HlsMediaSource?
        }

        /**
         * Returns the position in milliseconds, or 0 when the check is off; both updateProgress
         * and handlePlaybackState read it.
         */
        @JvmStatic
        fun safedk_SimpleExoPlayer_getCurrentPosition(player: SimpleExoPlayer): Long {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/SimpleExoPlayer;->getCurrentPosition()J")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/SimpleExoPlayer;->getCurrentPosition()J")
                val result = player.currentPosition
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/SimpleExoPlayer;->getCurrentPosition()J")
                return result
            }
            return 0L
        }

        /**
         * Returns the duration in milliseconds as a Long, or 0 when the check is off;
         * handlePlaybackState narrows it to Int.
         */
        @JvmStatic
        fun safedk_SimpleExoPlayer_getDuration(player: SimpleExoPlayer): Long {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/SimpleExoPlayer;->getDuration()J")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/SimpleExoPlayer;->getDuration()J")
                val result = player.duration
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/SimpleExoPlayer;->getDuration()J")
                return result
            }
            return 0L
        }

        /**
         * Returns the raw ExoPlayer state constant, or 0 when the check is off; isPlaying compares
         * it with Player.STATE_READY.
         */
        @JvmStatic
        fun safedk_SimpleExoPlayer_getPlaybackState(player: SimpleExoPlayer): Int {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/SimpleExoPlayer;->getPlaybackState()I")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/SimpleExoPlayer;->getPlaybackState()I")
                val result = player.playbackState
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/SimpleExoPlayer;->getPlaybackState()I")
                return result
            }
            return 0
        }

        /**
         * Returns false when the check is off, so isPlaying is then false whatever the state.
         */
        @JvmStatic
        fun safedk_SimpleExoPlayer_getPlayWhenReady(player: SimpleExoPlayer): Boolean {
            Logger.d("ExoPlayer|SafeDK: Call> Lcom/google/android/exoplayer2/SimpleExoPlayer;->getPlayWhenReady()Z")
            if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
                StartTimeStats.getInstance()
                    .startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/SimpleExoPlayer;->getPlayWhenReady()Z")
                val result = player.playWhenReady
                StartTimeStats.getInstance()
                    .stopMeasure("Lcom/google/android/exoplayer2/SimpleExoPlayer;->getPlayWhenReady()Z")
                return result
            }
            return false
        }
    }
}
