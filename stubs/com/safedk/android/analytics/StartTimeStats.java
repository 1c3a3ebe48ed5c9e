// Stand-in for SafeDK's StartTimeStats (an outside monitoring service): only the members this project calls.
package com.safedk.android.analytics;

import android.os.SystemClock;

import com.safedk.android.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Times a wrapped call: start and stop are matched by the method signature and logged. */
public class StartTimeStats {
    private static final StartTimeStats INSTANCE = new StartTimeStats();
    private final Map<String, Long> started = new ConcurrentHashMap<>();

    public static StartTimeStats getInstance() {
        return INSTANCE;
    }

    public void startMeasure(String sdk, String method) {
        started.put(method, SystemClock.uptimeMillis());
    }

    public void stopMeasure(String method) {
        Long start = started.remove(method);
        if (start != null) {
            Logger.d("Measure> " + method + " took " + (SystemClock.uptimeMillis() - start) + " ms");
        }
    }
}
