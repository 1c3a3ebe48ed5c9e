/*
 * A TextView with the close icon that stays hidden until a close delay runs out. setCloseDelay()
 * posts showRunnable on the main looper after the delay. pause() cancels the post and keeps the
 * time left, and resume() posts again for the rest. counting tells whether a post is pending, and
 * paused tells whether a new count may start. showCloseIcon() ends the count and shows the button.
 */
package io.voodoo.ads.sdk.ui.views.commun

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import io.voodoo.ads.sdk.R

/**
 * The close button of a full-screen ad: an icon and a word ("Skip" for a skip button, else
 * "Close"). It stays hidden until the close delay has run; the count stops while paused. Clicks go
 * to its OnClickListener.
 */
class CloseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** True while the button leads to an end scene rather than closing the ad. */
    var isSkipButton: Boolean = false
        set(value) {
            field = value
            // Setting the text from a resource id swaps the label each time the flag changes.
            setText(if (value) R.string.va__skip else R.string.va__close)
        }

    /**
     * The handler is on the main looper, so the delayed show runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val showRunnable = Runnable { showCloseIcon() }

    /** Milliseconds left before the button shows, or -1 when no count is pending. */
    private var remainingMs = -1L
    /**
     * Uptime at the last start, which pause() uses to measure how long the count ran.
     */
    private var countStartedAt = 0L
    private var counting = false
    /**
     * Set by pause(); a delay set during the pause waits for resume() to start.
     */
    private var paused = false

    init {
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.va__ic_close, 0, 0, 0)
        // Goes through the setter so the label is set during construction.
        isSkipButton = false
        visibility = View.INVISIBLE
    }

    /**
     * Hides the button and shows it once [seconds] have run, counted while not paused.
     */
    fun setCloseDelay(seconds: Int) {
        // Any earlier pending show is cancelled first, so only the latest delay counts.
        stopCount()
        visibility = View.INVISIBLE
        // Example: 5 seconds gives 5000 ms. The Int times Long product is a Long, so large values
        // do not overflow an Int.
        remainingMs = seconds * 1000L
        if (!paused) startCount()
    }

    /**
     * Shows the icon and the word at once, ending any count.
     */
    fun showCloseIcon() {
        stopCount()
        remainingMs = -1L
        visibility = View.VISIBLE
    }

    fun pause() {
        paused = true
        if (counting) {
            stopCount()
            // Example: a 5000 ms count started at uptime 1000 and paused at 3000 leaves 3000 ms.
            // maxOf keeps the result at 0 when the post was already overdue.
            remainingMs = maxOf(0L, remainingMs - (SystemClock.uptimeMillis() - countStartedAt))
        }
    }

    fun resume() {
        paused = false
        // A remainingMs of -1 means the button is already shown or no delay was set, so nothing
        // restarts.
        if (!counting && remainingMs >= 0) startCount()
    }

    private fun startCount() {
        counting = true
        countStartedAt = SystemClock.uptimeMillis()
        // uptimeMillis is the clock that postDelayed uses, so the measured time in pause() matches
        // the posted delay.
        handler.postDelayed(showRunnable, remainingMs)
    }

    private fun stopCount() {
        handler.removeCallbacks(showRunnable)
        counting = false
    }
}
