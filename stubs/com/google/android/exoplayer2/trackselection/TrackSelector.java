// Stand-in for ExoPlayer 2.x's TrackSelector (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.trackselection;

/** Picks the tracks a player renders; the stand-in plays a source as a whole. */
public abstract class TrackSelector {
}
