// Stand-in for SafeDK's DexBridge (an outside monitoring service): only the members this project calls.
package com.safedk.android.internal;

import com.safedk.android.analytics.StartTimeStats;

/** Every SDK counts as enabled, so every wrapped call runs. */
public class DexBridge {
    public static boolean isSDKEnabled(String sdk) {
        return true;
    }

    /** Takes "sdk|method signature" and starts the measure of that method. */
    public static void startMeasureIfSDKEnabled(String sdkAndMethod) {
        int bar = sdkAndMethod.indexOf('|');
        String sdk = bar < 0 ? sdkAndMethod : sdkAndMethod.substring(0, bar);
        if (isSDKEnabled(sdk)) {
            StartTimeStats.getInstance().startMeasure(sdk, sdkAndMethod.substring(bar + 1));
        }
    }

    /** An empty instance of the JVM type descriptor (e.g. "Ljava/lang/String;"), or null. */
    public static Object generateEmptyObject(String typeDescriptor) {
        if ("Ljava/lang/String;".equals(typeDescriptor)) {
            return "";
        }
        if (typeDescriptor == null || !typeDescriptor.startsWith("L") || !typeDescriptor.endsWith(";")) {
            return null;
        }
        String name = typeDescriptor.substring(1, typeDescriptor.length() - 1).replace('/', '.');
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
