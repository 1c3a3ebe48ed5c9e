// Stand-in for SafeDK's DetectTouchUtils (an outside monitoring service): only the members this project calls.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

/** The service watches touches on ad screens; this stand-in takes note of nothing. */
public class DetectTouchUtils {
    public static void activityOnTouch(MotionEvent event) {
    }
}
