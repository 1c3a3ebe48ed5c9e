// Stand-in for SafeDK's Logger (an outside monitoring service): only the members this project calls.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
