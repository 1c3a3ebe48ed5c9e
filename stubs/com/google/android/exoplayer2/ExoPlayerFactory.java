// Stand-in for ExoPlayer 2.x's ExoPlayerFactory (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector,
            LoadControl loadControl) {
        // Ignores all three arguments; ExoPlayer builds its player from them.
        return new SimpleExoPlayer();
    }
}
