// Stand-in for ExoPlayer 2.x's DataSource (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Opens the bytes behind a uri. */
public interface DataSource {
    /**
     * ExoPlayer's DataSource uses open(DataSpec) and read instead.
     */
    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
