/*
 * Exposes one shared ExtractorsFactory whose createExtractors returns the array built by a static
 * method of Mp4Extractor. The static block constructs the factory only when the exoplayer SDK is
 * enabled, timing the construction. If the SDK is disabled, INSTANCE stays null.
 */
package com.google.android.exoplayer2.extractor.mp4;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class Mp4ExtractorsFactory implements ExtractorsFactory {
    /**
     * Callers must check this field for null, since it is only assigned when the SDK check
     * succeeds.
     */
    public static Mp4ExtractorsFactory INSTANCE = null;

    // INSTANCE is only created when the SDK is enabled; the creation is timed.
    static {
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/extractor/mp4/-$$Lambda$Mp4Extractor$quy71uYOGsneho91FZy1d2UGE1Q;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.exoplayer",
                    "Lcom/google/android/exoplayer2/extractor/mp4/-$$Lambda$Mp4Extractor$quy71uYOGsneho91FZy1d2UGE1Q;-><clinit>()V");
            initInstance();
            instance.stopMeasure("Lcom/google/android/exoplayer2/extractor/mp4/-$$Lambda$Mp4Extractor$quy71uYOGsneho91FZy1d2UGE1Q;-><clinit>()V");
        }
    }

    private Mp4ExtractorsFactory() {
    }

    /**
     * Each call replaces INSTANCE with a new factory object, and earlier references are not
     * updated.
     */
    static void initInstance() {
        INSTANCE = new Mp4ExtractorsFactory();
    }

    /**
     * Pure delegation: the extractor array's size and contents come entirely from
     * Mp4Extractor._lambda$static$0 on every call.
     */
    @Override
    public final Extractor[] createExtractors() {
        return Mp4Extractor._lambda$static$0();
    }
}
