/*
 * Provides one shared event object whose sendTo calls onDrmKeysRestored on a
 * DefaultDrmSessionEventListener. The object is created during class initialization, and only when
 * the exoplayer SDK is reported enabled. Otherwise INSTANCE is left null after the class loads.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.util.EventDispatcher;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class DrmKeysRestoredEvent implements EventDispatcher.Event {
    /**
     * Shared by all callers. Check it for null before dispatching.
     */
    public static DrmKeysRestoredEvent INSTANCE = null;

    // INSTANCE is only created when the SDK is enabled; the creation is timed.
    static {
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/drm/-$$Lambda$tzysvANfjWo6mXRxYD2fQMdks_4;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.exoplayer",
                    "Lcom/google/android/exoplayer2/drm/-$$Lambda$tzysvANfjWo6mXRxYD2fQMdks_4;-><clinit>()V");
            initInstance();
            instance.stopMeasure("Lcom/google/android/exoplayer2/drm/-$$Lambda$tzysvANfjWo6mXRxYD2fQMdks_4;-><clinit>()V");
        }
    }

    /**
     * The constructor is private, so initInstance is the only way an instance gets created.
     */
    private DrmKeysRestoredEvent() {
    }

    static void initInstance() {
        INSTANCE = new DrmKeysRestoredEvent();
    }

    /**
     * obj is cast without a check, so any argument that is not a DefaultDrmSessionEventListener
     * throws ClassCastException.
     */
    @Override
    public final void sendTo(Object obj) {
        ((DefaultDrmSessionEventListener) obj).onDrmKeysRestored();
    }
}
