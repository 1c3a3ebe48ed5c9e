/*
 * Provides one shared ExtractorsFactory whose createExtractors call returns whatever
 * AdtsExtractor._lambda$static$0 returns. The instance is built once, during class initialization,
 * and the factory holds no state beyond that static field.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class _$$Lambda$AdtsExtractor$cqGYwjddB4W6E3ogPGiWfjTa23c implements ExtractorsFactory {
    /**
     * Remains null when the SDK check fails, so anything reading this field must handle null.
     */
    public static _$$Lambda$AdtsExtractor$cqGYwjddB4W6E3ogPGiWfjTa23c INSTANCE = null;

    private _$$Lambda$AdtsExtractor$cqGYwjddB4W6E3ogPGiWfjTa23c() {
    }

    @Override
    public final Extractor[] createExtractors() {
        // Pure delegation: the array comes straight from AdtsExtractor and nothing is cached here.
        return AdtsExtractor._lambda$static$0();
    }

    // INSTANCE is only created when the SDK is enabled, with start-time measurement around it.
    static {
        // The log line comes before the SDK check, so it is written whether or not the SDK is
        // enabled.
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$AdtsExtractor$cqGYwjddB4W6E3ogPGiWfjTa23c;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats.getInstance().startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$AdtsExtractor$cqGYwjddB4W6E3ogPGiWfjTa23c;-><clinit>()V");
            safedk__$$Lambda$AdtsExtractor$cqGYwjddB4W6E3ogPGiWfjTa23c_clinit_d1e2ad7d7e1efb567f1fa353b2008b13();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$AdtsExtractor$cqGYwjddB4W6E3ogPGiWfjTa23c;-><clinit>()V");
        }
    }

    /**
     * This is the only place the private constructor is called.
     */
    static void safedk__$$Lambda$AdtsExtractor$cqGYwjddB4W6E3ogPGiWfjTa23c_clinit_d1e2ad7d7e1efb567f1fa353b2008b13() {
        INSTANCE = new _$$Lambda$AdtsExtractor$cqGYwjddB4W6E3ogPGiWfjTa23c();
    }
}
