// Stand-in for ExoPlayer 2.x's RenderersFactory (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2;

/** Makes the audio and video renderers of a player; the stand-in renders nothing. */
public interface RenderersFactory {
}
