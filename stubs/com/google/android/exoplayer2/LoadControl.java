// Stand-in for ExoPlayer 2.x's LoadControl (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2;

/** Buffering policy of a player; the stand-in loads a source in one go and keeps no policy. */
public interface LoadControl {
}
