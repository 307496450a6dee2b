/*
 * Shows the splash layout for three seconds while starting app services, then opens the tablet or
 * phone main screen and closes itself. onCreate locks orientation by the isTablet resource,
 * registers for push through GCM and an Azure notification hub on a background task, starts
 * tracking, loads four cached feeds from local storage and, when a network is up, requests the
 * first page of each. The countdown's finish reads hasInternetConnection and hasLaunchMain, and
 * onDestroy cancels it so a splash that has gone never opens the main screen.
 */
package com.valdavio.sunwaylifestyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.vserv.android.trackingengine.VservTrackingManager;

public class SplashScreenActivity extends FragmentActivity {

    GoogleCloudMessaging gcm;
    private NotificationHub hub;
    /**
     * Passed to both handleNotifications and gcm.register, so both paths use the same sender.
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    Activity activity = this;
    /**
     * Assumed true until onCreate checks the active network; its final value goes to the main
     * screen as an intent extra.
     */
    boolean hasInternetConnection = true;

    /**
     * Set once the main screen is started, so this instance never starts it twice; both countdown
     * variants check and set it.
     */
    boolean hasLaunchMain = false;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.wtf("SPLASH", "oncreate1");
        super.onCreate(savedInstanceState);
        Log.wtf("SPLASH", "oncreate2");

        // Orientation is fixed before the layout is set; onFinish reads the same flag again to
        // pick the main screen.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_splash_screen);
        Log.wtf("SPLASH", "oncreate3");

        //register with azure
        NotificationsManager.handleNotifications(this, SENDER_ID, NotificationHandler.class);
        gcm = GoogleCloudMessaging.getInstance(this);
        String connectionString = "Endpoint=sb://push-ns.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
        hub = new NotificationHub("YOUR_NOTIFICATION_HUB_NAME", connectionString, this);
        // gcm and hub must be assigned before this call, because the background task reads both
        // fields.
        registerWithNotificationHubs();

        //initialise tracking
        VservTrackingManager.disableAndroidIdFallbackOnNoAdvertisementId(false);
        VservTrackingManager.process(this);

        //load list from local
        PromotionList.getInstance().loadListFromLocal(this);
        // Cached rows are loaded before any fetch, and a successful page-0 fetch later replaces
        // them.
        NewsList.getInstance().loadListFromLocal(this);
        PlacesList.getInstance().loadListFromLocal(this);
        SunfairiesVoucherList.getInstance().loadListFromLocal(this);

        //Check if got internet connection
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        hasInternetConnection = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        //only initialise feed when there is internet connection
        if(hasInternetConnection) {
            // These calls return at once and do not hold up the timer; page 0 makes each list
            // replace its cached rows when its response arrives.
            PromotionList.getInstance().getFeed(this, 0);
            NewsList.getInstance().getFeed(this, 0);
            PlacesList.getInstance().getFeed(this);
            SunfairiesVoucherList.getInstance().getFeed(this, 0);
        }

        // The timer is started on every creation, a re-created splash included; onDestroy cancels it.
        Log.wtf("SPLASH", "oncreate");
        // Runs for 3000 ms with 500 ms ticks; onTick does nothing, so only onFinish acts, about
        // three seconds after onCreate.
        timer = new CountDownTimer(3000, 500) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.wtf("SPLASH", "onFinish");
                if(!hasLaunchMain) {
                    boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
                    Log.wtf("SPLASH", "tabletSize");
                    if (tabletSize) {
                        Intent intent = new Intent(activity, MainTabletActivity.class);
                        intent.putExtra("BUNDLE_HAS_INTERNET_CONNECTION", hasInternetConnection);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("BUNDLE_HAS_INTERNET_CONNECTION", hasInternetConnection);
                        startActivity(intent);
                    }
                    hasLaunchMain = true;
                    // Finishing removes the splash from the back stack, and its onDestroy then
                    // cancels the timer.
                    finish();
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getResources().getString(R.string.fb_app_id));
    }

    @Override
    protected void onDestroy() {
        //invalidate tracking
        VservTrackingManager.invalidate();
        // The main screen is not opened for a splash that is gone (back pressed, or re-created).
        timer.cancel();
        super.onDestroy();
    }

    private void registerWithNotificationHubs()
    {
        // gcm.register blocks on the network, so both registrations run off the main thread.
        // hub.register runs only with the id gcm.register returned, and an exception from either
        // ends the task with that exception as its result.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    String regid = gcm.register(SENDER_ID);

                    hub.register(regid);
                } catch (Exception e) {
                    return e;
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * A Handler-based countdown with the same launch step as the CountDownTimer above, sharing
     * hasLaunchMain. With 3000 and 500, the value reaches 0 on the sixth run, at 3000 ms, and the
     * launch happens on the seventh, about 3500 ms after Start.
     */
    class MyCountDownTimer {
        private long millisInFuture;
        private long countDownInterval;

        public MyCountDownTimer(long pMillisInFuture, long pCountDownInterval) {
            millisInFuture = pMillisInFuture;
            countDownInterval = pCountDownInterval;
        }

        public void Start() {
            // new Handler() binds to the looper of the thread that calls Start, so the runnable,
            // and the activity calls inside it, run on that thread.
            final Handler handler = new Handler();
            Runnable counter = new Runnable() {
                public void run() {
                    if (millisInFuture <= 0) {
                        if(!hasLaunchMain) {
                            boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
                            if (tabletSize) {
                                Intent intent = new Intent(activity, MainTabletActivity.class);
                                intent.putExtra("BUNDLE_HAS_INTERNET_CONNECTION", hasInternetConnection);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.putExtra("BUNDLE_HAS_INTERNET_CONNECTION", hasInternetConnection);
                                startActivity(intent);
                            }
                            hasLaunchMain = true;
                            finish();
                        }
                    } else {
                        millisInFuture -= countDownInterval;
                        handler.postDelayed(this, countDownInterval);
                    }
                }
            };
            // The first check runs one interval after Start, not at once.
            handler.postDelayed(counter, countDownInterval);
        }
    }

}
