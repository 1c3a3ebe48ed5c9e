// Stand-in for ExoPlayer 2.x's DefaultRenderersFactory (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    /**
     * The context is ignored; ExoPlayer keeps it.
     */
    public DefaultRenderersFactory(Context context) {
    }
}
