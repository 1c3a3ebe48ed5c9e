/*
 * Provides one shared event object that, when dispatched, calls onDrmKeysLoaded on a
 * DefaultDrmSessionEventListener. Loading the class runs the static block, which builds that
 * object only if the exoplayer SDK check passes. When the check fails, INSTANCE stays null, so
 * callers must handle null.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.util.EventDispatcher;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class DrmKeysLoadedEvent implements EventDispatcher.Event {
    /**
     * Null until initInstance runs. Because it is public and not final, other code can also
     * replace it.
     */
    public static DrmKeysLoadedEvent INSTANCE = null;

    // INSTANCE is only created when the SDK is enabled; the creation is timed.
    static {
        // This log call runs on every class initialization, before the enabled check.
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/drm/-$$Lambda$wyKVEWJALn1OyjwryLo2GUxlQ2M;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.exoplayer",
                    "Lcom/google/android/exoplayer2/drm/-$$Lambda$wyKVEWJALn1OyjwryLo2GUxlQ2M;-><clinit>()V");
            initInstance();
            instance.stopMeasure("Lcom/google/android/exoplayer2/drm/-$$Lambda$wyKVEWJALn1OyjwryLo2GUxlQ2M;-><clinit>()V");
        }
    }

    private DrmKeysLoadedEvent() {
    }

    static void initInstance() {
        INSTANCE = new DrmKeysLoadedEvent();
    }

    /**
     * The cast is unchecked, so passing any other listener type throws ClassCastException before
     * onDrmKeysLoaded is reached.
     */
    @Override
    public final void sendTo(Object obj) {
        ((DefaultDrmSessionEventListener) obj).onDrmKeysLoaded();
    }
}
