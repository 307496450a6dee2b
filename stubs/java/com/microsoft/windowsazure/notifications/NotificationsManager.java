// Stand-in for the Azure notifications library: remembers the handler class that receives pushes.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.preference.PreferenceManager;

public class NotificationsManager {
    static final String HANDLER_CLASS = "notifications_handler_class";

    /**
     * senderId is ignored, so no GCM registration starts, unlike the library.
     */
    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(HANDLER_CLASS, notificationsHandlerClass.getName()).commit();
    }
}
