// Stand-in for ExoPlayer 2.x's DefaultLoadControl (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    public static class Builder {
        /**
         * Ignores the allocator; ExoPlayer's load control buffers into it.
         */
        public Builder setAllocator(DefaultAllocator allocator) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
