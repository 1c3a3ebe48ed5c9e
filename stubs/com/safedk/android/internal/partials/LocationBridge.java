// Stand-in for SafeDK's LocationBridge (an outside monitoring service): only the members this project calls.
package com.safedk.android.internal.partials;

import android.content.Intent;

import com.safedk.android.utils.Logger;

/** The service watches location data handed to an SDK; this stand-in only logs the call. */
public class LocationBridge {
    public static void monitorLocationAccess(String sdk, Intent intent, String method) {
        Logger.d("Location> " + sdk + " " + method);
    }
}
