/*
 * Exposes one shared ExtractorsFactory whose createExtractors returns the array produced by a
 * static method of FragmentedMp4Extractor. The factory object is built during class
 * initialization, and only if the exoplayer SDK check passes. Otherwise INSTANCE stays null and no
 * factory is available through it.
 */
package com.google.android.exoplayer2.extractor.mp4;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class FragmentedMp4ExtractorsFactory implements ExtractorsFactory {
    /**
     * This field is public and not final. It is set only by initInstance, and stays null when the
     * SDK is disabled.
     */
    public static FragmentedMp4ExtractorsFactory INSTANCE = null;

    // INSTANCE is only created when the SDK is enabled; the creation is timed.
    static {
        // This logging happens on every class load, whether or not the factory is then created.
        Logger.d("ExoPlayer|SafeDK: Execution> Lcom/google/android/exoplayer2/extractor/mp4/-$$Lambda$FragmentedMp4Extractor$i0zfpH_PcF0vytkdatCL0xeWFhQ;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.google.android.exoplayer")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.exoplayer",
                    "Lcom/google/android/exoplayer2/extractor/mp4/-$$Lambda$FragmentedMp4Extractor$i0zfpH_PcF0vytkdatCL0xeWFhQ;-><clinit>()V");
            initInstance();
            instance.stopMeasure("Lcom/google/android/exoplayer2/extractor/mp4/-$$Lambda$FragmentedMp4Extractor$i0zfpH_PcF0vytkdatCL0xeWFhQ;-><clinit>()V");
        }
    }

    /**
     * The constructor is private, so initInstance is the single creation point.
     */
    private FragmentedMp4ExtractorsFactory() {
    }

    static void initInstance() {
        INSTANCE = new FragmentedMp4ExtractorsFactory();
    }

    /**
     * Nothing is cached here: each call returns whatever FragmentedMp4Extractor._lambda$static$0
     * yields, and that method decides the array's contents.
     */
    @Override
    public final Extractor[] createExtractors() {
        return FragmentedMp4Extractor._lambda$static$0();
    }
}
