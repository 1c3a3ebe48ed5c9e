/*
 * Provides one shared ExtractorsFactory whose createExtractors call returns whatever
 * PsExtractor._lambda$static$0 returns. The instance is built once, during class initialization,
 * and the factory holds no state beyond that static field.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class _$$Lambda$PsExtractor$U8l9TedlJUwsYwV9EOSFo_ngcXY implements ExtractorsFactory {
    /**
     * Remains null when the SDK check fails, so anything reading this field must handle null.
     */
    public static _$$Lambda$PsExtractor$U8l9TedlJUwsYwV9EOSFo_ngcXY INSTANCE = null;

    private _$$Lambda$PsExtractor$U8l9TedlJUwsYwV9EOSFo_ngcXY() {
    }

    @Override
    public final Extractor[] createExtractors() {
        // Pure delegation: the array comes straight from PsExtractor and nothing is cached here.
        return PsExtractor._lambda$static$0();
    }

    // INSTANCE is only created when the SDK is enabled, with start-time measurement around it.
    static {
        // The log line comes before the SDK check, so it is written whether or not the SDK is
        // enabled.
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$PsExtractor$U8l9TedlJUwsYwV9EOSFo_ngcXY;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats.getInstance().startMeasure("com.google.android.exoplayer", "Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$PsExtractor$U8l9TedlJUwsYwV9EOSFo_ngcXY;-><clinit>()V");
            safedk__$$Lambda$PsExtractor$U8l9TedlJUwsYwV9EOSFo_ngcXY_clinit_cccae729e4801509b8c42cb1a3d3e653();
            StartTimeStats.getInstance().stopMeasure("Lcom/google/android/exoplayer2/extractor/ts/-$$Lambda$PsExtractor$U8l9TedlJUwsYwV9EOSFo_ngcXY;-><clinit>()V");
        }
    }

    /**
     * This is the only place the private constructor is called.
     */
    static void safedk__$$Lambda$PsExtractor$U8l9TedlJUwsYwV9EOSFo_ngcXY_clinit_cccae729e4801509b8c42cb1a3d3e653() {
        INSTANCE = new _$$Lambda$PsExtractor$U8l9TedlJUwsYwV9EOSFo_ngcXY();
    }
}
