// Stand-in for ExoPlayer 2.x's SimpleExoPlayer (an outside media player library): only the members this project calls.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays no picture or sound. prepare() reads the source on a background thread and reports READY
 * with the MP4 duration, or an error; the position then follows the clock while playWhenReady
 * holds, and ENDED is reported when it reaches the duration. Listeners are called on the main
 * thread.
 */
public class SimpleExoPlayer implements Player {
    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endRunnable = this::end;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    /** Position when the clock last stopped or started. */
    private long positionMs;
    /** Uptime when the clock started, or -1 while it stands. */
    private long clockStartMs = -1;
    /** Bumped by each prepare, stop and release, so a late load result is dropped. */
    private int generation;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Reads only the MP4 movie header duration on a background thread and never decodes or
     * renders, unlike ExoPlayer, which extracts and plays the media.
     */
    public void prepare(MediaSource source) {
        cancel();
        positionMs = 0;
        durationMs = 0;
        int loadGeneration = generation;
        setState(STATE_BUFFERING);
        Thread loader = new Thread(() -> {
            try (InputStream in = source.open()) {
                long duration = readMvhdDurationMs(in);
                handler.post(() -> onLoaded(loadGeneration, duration));
            } catch (Exception e) {
                handler.post(() -> onLoadFailed(loadGeneration, e));
            }
        }, "SimpleExoPlayer-loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void stop() {
        cancel();
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Starts or stops the clock, and reports the current state again on a change. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            startClock();
        } else {
            stopClock();
        }
        notifyState();
    }

    public int getPlaybackState() {
        return state;
    }

    /**
     * Derived from the uptime clock, not from rendered media as in ExoPlayer.
     */
    public long getCurrentPosition() {
        long running = clockStartMs < 0 ? 0 : SystemClock.uptimeMillis() - clockStartMs;
        return Math.min(positionMs + running, durationMs);
    }

    public long getDuration() {
        // Stays 0 until loaded, or when no movie header is found; ExoPlayer reports C.TIME_UNSET
        // for an unknown duration.
        return durationMs;
    }

    private void onLoaded(int loadGeneration, long duration) {
        if (loadGeneration != generation) {
            return;
        }
        durationMs = duration;
        state = STATE_READY;
        startClock();
        notifyState();
    }

    private void onLoadFailed(int loadGeneration, Exception cause) {
        if (loadGeneration != generation) {
            return;
        }
        ExoPlaybackException error = new ExoPlaybackException("Source error: " + cause.getMessage(), cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void end() {
        stopClock();
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void startClock() {
        if (state == STATE_READY && playWhenReady && clockStartMs < 0) {
            clockStartMs = SystemClock.uptimeMillis();
            handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
        }
    }

    private void stopClock() {
        if (clockStartMs >= 0) {
            positionMs = getCurrentPosition();
            clockStartMs = -1;
            handler.removeCallbacks(endRunnable);
        }
    }

    /** Drops pending callbacks and any load in flight. */
    private void cancel() {
        stopClock();
        handler.removeCallbacksAndMessages(null);
        generation++;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Walks the top-level boxes to moov, then its children to mvhd; 0 where there is none. */
    static long readMvhdDurationMs(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        long left = Long.MAX_VALUE;
        boolean inMoov = false;
        try {
            while (left >= 8) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    // The box runs to the end of the stream.
                    size = Long.MAX_VALUE;
                }
                if (size < header) {
                    return 0;
                }
                if (type == MOOV && !inMoov) {
                    inMoov = true;
                    left = size - header;
                } else if (type == MVHD && inMoov) {
                    int version = in.readUnsignedByte();
                    skip(in, 3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                } else {
                    skip(in, size - header);
                    left -= size;
                }
            }
        } catch (EOFException e) {
            // Ended without a movie header.
        }
        return 0;
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
