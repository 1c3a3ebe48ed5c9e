// Stand-in for ExoPlayer 2.x's MediaSource (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

/** Media a player can prepare: it opens the stream of its uri. */
public interface MediaSource {
    /**
     * Not in ExoPlayer's interface.
     */
    InputStream open() throws IOException;
}
