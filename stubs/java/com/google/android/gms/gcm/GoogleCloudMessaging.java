// Stand-in for Google Cloud Messaging: the registration id is made from the app and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        // Built locally and never throws; real GCM obtains the registration id from its servers.
        return context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}
