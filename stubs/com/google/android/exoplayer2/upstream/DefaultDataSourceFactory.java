// Stand-in for ExoPlayer 2.x's DefaultDataSourceFactory (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;

/** Reads local files, network uris through http, and other uris through the content resolver. */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DefaultHttpDataSourceFactory httpFactory;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.context = context;
        this.httpFactory = new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                return new FileInputStream(uri.getPath());
            }
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return httpFactory.createDataSource().open(uri);
            }
            // Any other scheme goes to the content resolver; ExoPlayer has its own asset and
            // content sources and sends unknown schemes to http.
            return context.getContentResolver().openInputStream(uri);
        };
    }
}
