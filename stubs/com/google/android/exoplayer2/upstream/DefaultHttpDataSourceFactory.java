// Stand-in for ExoPlayer 2.x's DefaultHttpDataSourceFactory (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads http and https uris with a GET; any other uri fails to open. */
public class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        // The listener is dropped; ExoPlayer reports transfers to it.
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                throw new IOException("Not an http uri: " + uri);
            }
            // No timeouts set, unlike ExoPlayer's 8 second defaults.
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // Throws for an error status, such as 404.
            return connection.getInputStream();
        };
    }
}
