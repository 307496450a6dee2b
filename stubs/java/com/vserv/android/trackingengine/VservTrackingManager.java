// Stand-in for Vserv's tracking engine: each call only logs, nothing is tracked or sent.
package com.vserv.android.trackingengine;

import android.app.Activity;
import android.util.Log;

public class VservTrackingManager {
    public static void disableAndroidIdFallbackOnNoAdvertisementId(boolean disable) {
        Log.i("VservTrackingManager", "disableAndroidIdFallbackOnNoAdvertisementId " + disable);
    }

    public static void process(Activity activity) {
        Log.i("VservTrackingManager", "process " + activity.getClass().getSimpleName());
    }

    public static void invalidate() {
        Log.i("VservTrackingManager", "invalidate");
    }
}
