// Stand-in for the Azure notification hub client: logs the device handle it is given to register.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class NotificationHub {
    private final String notificationHubPath;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        this.notificationHubPath = notificationHubPath;
    }

    /**
     * Only logs and returns nothing; the connection string is ignored. The real hub registers the
     * handle with Azure and returns the registration.
     */
    public void register(String pnsHandle, String... tags) throws Exception {
        Log.i("NotificationHub", notificationHubPath + " registered " + pnsHandle + " tags " + TextUtils.join(",", tags));
    }
}
