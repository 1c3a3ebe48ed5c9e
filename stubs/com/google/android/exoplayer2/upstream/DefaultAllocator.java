// Stand-in for ExoPlayer 2.x's DefaultAllocator (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.upstream;

/** Buffer memory for the loader; the stand-in reads without it. */
public class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
