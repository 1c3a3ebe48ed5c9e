// Stand-in for ExoPlayer 2.x's DefaultBandwidthMeter (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements TransferListener {
}
