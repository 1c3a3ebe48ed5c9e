/*
 * Provides one shared ExtractorsFactory whose createExtractors call returns whatever
 * Ac3Extractor._lambda$static$0 returns. The instance is built once, during class initialization,
 * and the factory holds no state beyond that static field.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class _$$Lambda$Ac3Extractor$c2Fqr1pF6vjFNOhLk9sPPtkNnGE implements ExtractorsFactory {
    /**
     * Remains null when the SDK check fails, so anything reading this field must handle null.
     */
    public static _$$Lambda$Ac3Extractor$c2Fqr1pF6vjFNOhLk9sPPtkNnGE INSTANCE = null;

    private _$$Lambda$Ac3Extractor$c2Fqr1pF6vjFNOhLk9sPPtkNnGE() {
    }

    @Override
    public final Extractor[] createExtractors() {
        // Pure delegation: the array comes straight from Ac3Extractor and nothing is cached here.
        return Ac3Extractor._lambda$static$0();
    }

    // INSTANCE is only created when the SDK is enabled, with start-time measurement around it.
    static {
        // The log line comes before the SDK check, so it is written whether or not the SDK is
        // enabled.
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$Ac3Extractor$c2Fqr1pF6vjFNOhLk9sPPtkNnGE;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats.getInstance().startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$Ac3Extractor$c2Fqr1pF6vjFNOhLk9sPPtkNnGE;-><clinit>()V");
            safedk__$$Lambda$Ac3Extractor$c2Fqr1pF6vjFNOhLk9sPPtkNnGE_clinit_6ddc8a116b0e5aff9c4af2b8708ee370();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$Ac3Extractor$c2Fqr1pF6vjFNOhLk9sPPtkNnGE;-><clinit>()V");
        }
    }

    /**
     * This is the only place the private constructor is called.
     */
    static void safedk__$$Lambda$Ac3Extractor$c2Fqr1pF6vjFNOhLk9sPPtkNnGE_clinit_6ddc8a116b0e5aff9c4af2b8708ee370() {
        INSTANCE = new _$$Lambda$Ac3Extractor$c2Fqr1pF6vjFNOhLk9sPPtkNnGE();
    }
}
