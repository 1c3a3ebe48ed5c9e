/*
 * Keeps one reusable event whose sendTo makes a DefaultDrmSessionEventListener run
 * onDrmSessionReleased. The static block creates the object only when the exoplayer SDK is enabled
 * and times that step. When the SDK is disabled, INSTANCE stays null.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.util.EventDispatcher;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class DrmSessionReleasedEvent implements EventDispatcher.Event {
    /**
     * Read this after the class has loaded, and treat null as meaning the SDK was disabled at that
     * point.
     */
    public static DrmSessionReleasedEvent INSTANCE = null;

    // INSTANCE is only created when the SDK is enabled; the creation is timed.
    static {
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/drm/-$$Lambda$1U2yJBSMBm8ESUSz9LUzNXtoVus;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.exoplayer",
                    "Lcom/google/android/exoplayer2/drm/-$$Lambda$1U2yJBSMBm8ESUSz9LUzNXtoVus;-><clinit>()V");
            initInstance();
            instance.stopMeasure("Lcom/google/android/exoplayer2/drm/-$$Lambda$1U2yJBSMBm8ESUSz9LUzNXtoVus;-><clinit>()V");
        }
    }

    /**
     * The constructor is private, so only initInstance constructs the object.
     */
    private DrmSessionReleasedEvent() {
    }

    static void initInstance() {
        INSTANCE = new DrmSessionReleasedEvent();
    }

    /**
     * The cast is unchecked, so a listener of any other type throws ClassCastException.
     */
    @Override
    public final void sendTo(Object obj) {
        ((DefaultDrmSessionEventListener) obj).onDrmSessionReleased();
    }
}
