// Stand-in for ExoPlayer 2.x's DefaultTrackSelector (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
