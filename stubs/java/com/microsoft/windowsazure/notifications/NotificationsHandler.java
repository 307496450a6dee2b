// Stand-in for the Azure notifications library's handler: the app's subclass gets each push's extras.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public abstract class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
