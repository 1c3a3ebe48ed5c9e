/*
 * Provides one shared ExtractorsFactory whose createExtractors call returns whatever
 * TsExtractor._lambda$static$0 returns. The instance is built once, during class initialization,
 * and the factory holds no state beyond that static field.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class _$$Lambda$TsExtractor$f_UE6PC86cqq4V_qVoFQnPhfFZ8 implements ExtractorsFactory {
    /**
     * Remains null when the SDK check fails, so anything reading this field must handle null.
     */
    public static _$$Lambda$TsExtractor$f_UE6PC86cqq4V_qVoFQnPhfFZ8 INSTANCE = null;

    private _$$Lambda$TsExtractor$f_UE6PC86cqq4V_qVoFQnPhfFZ8() {
    }

    @Override
    public final Extractor[] createExtractors() {
        // Pure delegation: the array comes straight from TsExtractor and nothing is cached here.
        return TsExtractor._lambda$static$0();
    }

    // INSTANCE is only created when the SDK is enabled, with start-time measurement around it.
    static {
        // The log line comes before the SDK check, so it is written whether or not the SDK is
        // enabled.
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$TsExtractor$f-UE6PC86cqq4V-qVoFQnPhfFZ8;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats.getInstance().startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$TsExtractor$f-UE6PC86cqq4V-qVoFQnPhfFZ8;-><clinit>()V");
            safedk__$$Lambda$TsExtractor$f_UE6PC86cqq4V_qVoFQnPhfFZ8_clinit_97f6cf31ba966ae2cb3f9a41ae1114a0();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$TsExtractor$f-UE6PC86cqq4V-qVoFQnPhfFZ8;-><clinit>()V");
        }
    }

    /**
     * This is the only place the private constructor is called.
     */
    static void safedk__$$Lambda$TsExtractor$f_UE6PC86cqq4V_qVoFQnPhfFZ8_clinit_97f6cf31ba966ae2cb3f9a41ae1114a0() {
        INSTANCE = new _$$Lambda$TsExtractor$f_UE6PC86cqq4V_qVoFQnPhfFZ8();
    }
}
