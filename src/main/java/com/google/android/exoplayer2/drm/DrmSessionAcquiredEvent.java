/*
 * Supplies a single reusable event that, when sent, calls onDrmSessionAcquired on a
 * DefaultDrmSessionEventListener. The static block builds that object only when the exoplayer SDK
 * is enabled. The build is wrapped in start and stop timing calls that use the same label string.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.util.EventDispatcher;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class DrmSessionAcquiredEvent implements EventDispatcher.Event {
    public static DrmSessionAcquiredEvent INSTANCE = null;

    // INSTANCE is only created when the SDK is enabled; the creation is timed.
    static {
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/drm/-$$Lambda$jFcVU4qXZB2nhSZWHXCB9S7MtRI;-><clinit>()V");
        // When this check fails, the timing calls and initInstance are skipped entirely, leaving
        // INSTANCE null.
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.exoplayer",
                    "Lcom/google/android/exoplayer2/drm/-$$Lambda$jFcVU4qXZB2nhSZWHXCB9S7MtRI;-><clinit>()V");
            initInstance();
            instance.stopMeasure("Lcom/google/android/exoplayer2/drm/-$$Lambda$jFcVU4qXZB2nhSZWHXCB9S7MtRI;-><clinit>()V");
        }
    }

    private DrmSessionAcquiredEvent() {
    }

    /**
     * This method is package-private and unguarded. Each call overwrites INSTANCE with a fresh
     * object, so code holding the earlier reference keeps a different one.
     */
    static void initInstance() {
        INSTANCE = new DrmSessionAcquiredEvent();
    }

    /**
     * The cast is unchecked, so other listener types cause ClassCastException.
     */
    @Override
    public final void sendTo(Object obj) {
        ((DefaultDrmSessionEventListener) obj).onDrmSessionAcquired();
    }
}
