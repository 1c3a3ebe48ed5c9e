// Stand-in for ExoPlayer 2.x's TransferListener (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.upstream;

/** Told about data transfers; nothing is reported to it in this stand-in. */
public interface TransferListener {
}
