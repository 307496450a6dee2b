// Stand-in for the Azure notifications library's receiver: a GCM message (RECEIVE broadcast) goes to
// a new instance of the handler class that NotificationsManager.handleNotifications registered.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(NotificationsManager.HANDLER_CLASS, null);
        if (name == null) {
            return;
        }
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(name).newInstance();
            // Every broadcast reaches onReceive here; the library's receiver also routes
            // registration results to the handler's onRegistered.
            handler.onReceive(context, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
