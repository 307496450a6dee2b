// Stand-in for the Facebook SDK's AppEventsLogger: logs the activation, sends nothing.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    /**
     * Only logs; the real SDK records an app activation event with Facebook.
     */
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName() + " " + applicationId);
    }
}
