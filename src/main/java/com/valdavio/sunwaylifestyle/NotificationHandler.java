/*
 * Turns an incoming push into a system notification. onReceive keeps the context in ctx and reads
 * the pushID extra. getFeed then fetches that push's details as JSON asynchronously. Its callback
 * copies the needed fields into a bundle under the plain keys NotificationActivity reads, then
 * builds and posts the notification. Tapping the notification opens NotificationActivity with that
 * bundle as its extras.
 */
package com.valdavio.sunwaylifestyle;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

public class NotificationHandler extends NotificationsHandler {
    /**
     * One fixed id, so each new push replaces the notification already shown instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Set on every onReceive and read later by the asynchronous callback, so it holds the context
     * of the latest push.
     */
    Context ctx;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;
        sendNotification(bundle);
    }

    private void sendNotification(Bundle bundle) {
        String nhStrId = bundle.getString("pushID");

        // pushID must be a decimal integer string; a missing or non-numeric value makes parseInt
        // throw, and no request is made.
        int pushId = Integer.parseInt(nhStrId);

        getFeed(pushId);
    }

    public void getFeed(int pushId) {

        // The request runs asynchronously, and nothing is shown until the callback fires.
        Ion.with(ctx, "http://push-feed.example/api/lifestyle/pushdetail?pushid=" + pushId)
        .asJsonObject()
        .setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObj) {
                // When the request or JSON parsing fails, the push is dropped and no notification
                // appears.
                if (e == null) {
                    JsonObject jsonObjNotice = jsonObj.getAsJsonObject();
                    jsonObjNotice.get("message").getAsString();
                    String strTitle = jsonObjNotice.get("title").getAsString();
                    jsonObjNotice.get("feedID").getAsInt();
                    String strFeedTitle = jsonObjNotice.get("feedTitle").getAsString();
                    String strFeedType = jsonObjNotice.get("feedType").getAsString();
                    String strFullDate = jsonObjNotice.get("FullDate").getAsString();
                    String strDesc = jsonObjNotice.get("Description").getAsString();
                    int intBuId = jsonObjNotice.get("BusinessUnitID").getAsInt();
                    String strBuTitle = jsonObjNotice.get("BusinessUnitTitle").getAsString();
                    String strShareUrl = jsonObjNotice.get("ShareURL").getAsString();
                    String strIsHtml = jsonObjNotice.get("IsHtml").getAsString();
                    String strCategoryColor = jsonObjNotice.get("CategoryColor").getAsString();

                    jsonObjNotice.get("pushID").getAsInt();

                    // No from_geofence key is set, so NotificationActivity reads these unsuffixed
                    // keys. ShareURL is stored under ShareEnabled because that is the key the
                    // activity reads it from.
                    Bundle bundle = new Bundle();
                    bundle.putString("feedTitle", strFeedTitle);
                    bundle.putString("FeedType", strFeedType);
                    bundle.putString("Description", strDesc);
                    bundle.putString("FullDate", strFullDate);
                    bundle.putString("ShareEnabled", strShareUrl);
                    bundle.putString("IsHtml", strIsHtml);
                    bundle.putString("CategoryColor", strCategoryColor);
                    bundle.putInt("BusinessUnitID", intBuId);
                    bundle.putString("BusinessUnitTitle", strBuTitle);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(ctx)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(strTitle)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(strFeedTitle))
                                    .setContentText(strFeedTitle)
                                    .setAutoCancel(true);
                    Intent notifyIntent =
                            new Intent();
                    notifyIntent.setComponent(new ComponentName(ctx, NotificationActivity.class));
                    notifyIntent.putExtras(bundle);
                    // NEW_TASK is needed to start an activity from a context that is not an
                    // activity; CLEAR_TASK makes NotificationActivity the only activity in its
                    // task.
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Request code 0 is reused for every push. FLAG_CANCEL_CURRENT cancels the
                    // earlier pending intent, so the new extras replace the old ones instead of
                    // being ignored.
                    PendingIntent notifyPendingIntent =
                            PendingIntent.getActivity(
                                    ctx,
                                    0,
                                    notifyIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT
                                    );
                    mBuilder.setContentIntent(notifyPendingIntent);
                    NotificationManager mNotificationManager =
                            (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }
        });
    }
}
