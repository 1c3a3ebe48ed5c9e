// Stand-in for ExoPlayer 2.x's ExoPlaybackException (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2;

/** Reported to Player.EventListener.onPlayerError when a source cannot be played. */
public class ExoPlaybackException extends Exception {
    /**
     * Public here; ExoPlayer builds these only through factory methods.
     */
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
