/*
 * Robolectric tests that drive the app's notification paths end to end: a push broadcast or a
 * geofence transition handed to the geofence service posts system notifications. Each test then
 * replays a notification's content intent into NotificationActivity to check the item screen,
 * sharing, the location bar and back or up navigation. The helpers read the shadow notification
 * manager, which looks notifications up by the id the app posted them under; the tests expect ids
 * 1 and 2. They also read the geofences that LocationClient reports as registered. Geofence tests
 * rely on the order enterMainGeofence sets: clear every registered geofence, run MainActivity so
 * the first run registers the main geofence, then enter it so the server's regions are registered.
 * AppRun.waitFor polls for work that finishes later before anything is asserted.
 */
package com.valdavio.sunwaylifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Push and geofence notifications and the notification detail screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The application's notification service; calling cancelAll on it empties what notifications()
     * reports afterwards.
     */
    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * size() counts the notifications posted and not cancelled, and getNotification takes the
     * notification id, not a list index.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /**
     * String.valueOf turns a null title into the text "null", so a missing title fails the
     * equality checks instead of throwing.
     */
    private static String title(NotificationActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /**
     * A missing extra becomes "null" here too, so callers can compare with equals without a null
     * check.
     */
    private static String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    /** Delivers a push as the push service does and waits for the notification of its item. */
    private static Notification push(String pushId, final String feedTitle) throws Exception {
        // The splash screen goes through its whole lifecycle before the push broadcast is sent.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Only the push id travels in the broadcast, as the "pushID" extra; the item's title
        // reaches the notification later, which is why the caller waits rather than asserting at
        // once.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.valdavio.sunwaylifestyle").putExtra("pushID", pushId));
        // Both conditions must hold, so a notification under id 1 that carries some other text
        // keeps the wait going.
        AppRun.waitFor(() -> notifications().size() == 1
                && feedTitle.equals(text(notifications().getNotification(1), Notification.EXTRA_TEXT)));
        return notifications().getNotification(1);
    }

    /**
     * getSavedIntent returns the Intent wrapped by the content PendingIntent, so building
     * NotificationActivity with it matches a tap on the notification.
     */
    private static NotificationActivity open(Notification notification) {
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
    }

    /**
     * The cast throws if the id belongs to a view that is not a TextView.
     */
    private static String shown(NotificationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays the device: a geofence transition handed to the app's service. */
    private static void transition(int transition, String regionId) {
        // Building the service through Robolectric gives it a context; onHandleIntent is then
        // called directly, so the transition is handled synchronously on the test thread.
        GeofenceIntentService service = Robolectric.buildService(GeofenceIntentService.class).create().get();
        // transitionIntent builds the intent a location service would deliver for this transition
        // type and request id.
        service.onHandleIntent(LocationClient.transitionIntent(service, GeofenceIntentService.class, transition, regionId));
        // Work the service queued is run before the caller looks at notifications or registered
        // geofences.
        AppRun.idle();
    }

    private static List<String> registeredIds() {
        List<String> ids = new ArrayList<String>();
        // Ids keep the order registeredGeofences returns, and the tests compare the list's
        // toString, so that order is part of what they assert.
        for (Geofence geofence : LocationClient.registeredGeofences()) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    /** Clicks the location bar once the places are loaded; returns the main activity it starts. */
    private static MainActivity openLocation(NotificationActivity activity) throws Exception {
        // PlacesList is a singleton shared by all tests; polling it keeps the click from running
        // against an empty list.
        AppRun.waitFor(() -> PlacesList.getInstance().getListCount() > 0);
        activity.findViewById(R.id.location_color_feed_detail_bottom_bar).performClick();
        // getNextStartedActivity takes the next intent the activity started, which here is the one
        // the location bar click started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends MainActivity> host = (Class<? extends MainActivity>) Class.forName(intent.getComponent().getClassName());
        // Building the host from the same intent hands it the extras the location bar put there.
        MainActivity main = Robolectric.buildActivity(host, intent).setup().get();
        AppRun.idle();
        return main;
    }

    @Test
    public void pushOpensItsItemWithShareLocationAndBack() throws Exception {
        // Push id "1" resolves to a news item; the notification's title line is a fixed heading
        // and its text is the item's title.
        Notification notification = push("1", "Water Park Opens Longer");
        assertEquals("Valdavio News", text(notification, Notification.EXTRA_TITLE));

        NotificationActivity activity = open(notification);
        assertEquals("Water Park Opens Longer", shown(activity, R.id.title_item_details_top_bar));
        // The action bar shows the item's category: "News" here and "What's Happening" for the
        // promotion in the next test.
        assertEquals("News", title(activity));
        assertEquals("2 December", shown(activity, R.id.datetime_feed_detail_bottom_bar));
        assertEquals("Valdavio Water Park", shown(activity, R.id.location_feed_detail_bottom_bar));
        // The top bar's background must be a ColorDrawable; its color is compared as an ARGB int
        // with the alpha byte at 0xFF.
        assertEquals(0xFF2980B9, ((ColorDrawable) activity.findViewById(R.id.color_item_details_top_bar).getBackground()).getColor());
        WebView webView = (WebView) activity.findViewById(R.id.webview_item_details);
        // The shadow keeps only the last loadData call, so the item's body must be the final
        // content loaded into the view.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("the water park stays open until 8pm"));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share item starts a chooser, and the real share intent is carried inside the chooser
        // as its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Water Park Opens Longer", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text must end with three line breaks followed by the item's share link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n\nhttp://www.valdavio.example/news/water-park-hours"));

        MainActivity main = openLocation(activity);
        Fragment details = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(details instanceof PlacesDetailsFragment);
        assertEquals("Valdavio Water Park", ((TextView) details.getView().findViewById(R.id.title_places_details_top_bar)).getText());

        // Back does not just finish: it also starts MainActivity explicitly, and both effects are
        // asserted.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotionPushShowsWhatsHappeningAndUpReturns() throws Exception {
        NotificationActivity activity = open(push("2", "Saturday Pool Party"));
        assertEquals("What's Happening", title(activity));
        // Up (android.R.id.home) behaves like back: it starts MainActivity and finishes.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLocationBarAndBackOpenTheTabletHost() throws Exception {
        NotificationActivity activity = open(push("1", "Water Park Opens Longer"));
        MainActivity main = openLocation(activity);
        // assertSame on the class fails for a plain MainActivity, even though MainTabletActivity
        // passes as a MainActivity everywhere else.
        assertSame(MainTabletActivity.class, main.getClass());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlacesDetailsTabletFragment);
        activity.onBackPressed();
        assertEquals(MainTabletActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first run registers the main geofence; entering it registers the server's regions. */
    private static void enterMainGeofence() throws Exception {
        // Every geofence already registered is removed so the first run starts from an empty
        // registration list; the listener ignores both results.
        new LocationClient(RuntimeEnvironment.getApplication(), null, null).removeGeofences(registeredIds(), new LocationClient.OnRemoveGeofencesResultListener() {
            public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] ids) {
            }

            public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
            }
        });
        // MainActivity is set up twice, and the count below proves that the first-run broadcast is
        // sent only once.
        Robolectric.setupActivity(MainActivity.class);
        Robolectric.setupActivity(MainActivity.class);
        AppRun.idle();
        int firstRuns = 0;
        // The shadow application records every broadcast sent; the loop counts those with the
        // first-run action.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            firstRuns += "com.valdavio.sunwaylifestyle.FIRST_RUN".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, firstRuns);
        assertEquals("[Valdavio_1]", registeredIds().toString());

        // Entering the main geofence adds the server's regions; the wait ends once three geofences
        // are registered, and the line after checks they are regions 1 and 2 after the main one.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "Valdavio_1");
        AppRun.waitFor(() -> registeredIds().size() == 3);
        assertEquals("[Valdavio_1, 1, 2]", registeredIds().toString());
    }

    @Test
    public void geofencesRegisterAndARegionPostsItsFeeds() throws Exception {
        enterMainGeofence();
        // Entering region 1 posts one notification for each feed tied to it: the promotion under
        // id 1 and the news item under id 2.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        assertEquals(2, notifications().size());
        Notification promotion = notifications().getNotification(1);
        Notification news = notifications().getNotification(2);
        assertEquals("Metro Living", text(promotion, Notification.EXTRA_TITLE));
        assertEquals("Saturday Pool Party", text(promotion, Notification.EXTRA_TEXT));
        assertEquals("Water Park Opens Longer", text(news, Notification.EXTRA_TEXT));
        // The three default flags are OR'ed into one int, so this checks that sound, vibration and
        // lights are all on and that no other default is set.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, promotion.defaults);

        // Each notification's content intent opens its own item, so opening both in turn checks
        // that the two intents are not mixed up.
        NotificationActivity activity = open(promotion);
        assertEquals("Saturday Pool Party", shown(activity, R.id.title_item_details_top_bar));
        assertEquals("What's Happening", title(activity));
        activity = open(news);
        assertEquals("Water Park Opens Longer", shown(activity, R.id.title_item_details_top_bar));
        assertEquals("News", title(activity));
    }

    @Test
    public void enteringAgainRemovesTheStoredRegionsTheFeedNoLongerHas() throws Exception {
        enterMainGeofence();
        // Region "3" was stored and registered by an earlier feed.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_geo_1", 0).edit().putInt("GeoListSize_1", 3).putString("RegionID_12", "3").commit();
        List<Geofence> earlier = new ArrayList<Geofence>();
        // The 100 m circular region exists only so that a valid geofence with request id "3" can
        // be built.
        earlier.add(new Geofence.Builder().setRequestId("3").setCircularRegion(3.07, 101.61, 100).build());
        // Registering it directly means "3" is both stored and registered, as four ids before the
        // entry shows.
        new LocationClient(RuntimeEnvironment.getApplication(), null, null).addGeofences(earlier, null, new LocationClient.OnAddGeofencesResultListener() {
            public void onAddGeofencesResult(int statusCode, String[] ids) {
            }
        });
        assertEquals("[Valdavio_1, 1, 2, 3]", registeredIds().toString());

        // Entering the main geofence again reloads the regions: the stored count drops to the two
        // the feed still has and region "3" is unregistered.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "Valdavio_1");
        AppRun.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("sp_geo_1", 0).getInt("GeoListSize_1", 0) == 2);
        // After the stored count changes, the remaining queued work is run before the registered
        // ids are read.
        AppRun.idle();
        assertEquals("[Valdavio_1, 1, 2]", registeredIds().toString());
    }

    @Test
    public void regionNotifiesAgainOnlyAfterItsHoursAndNotOnExit() throws Exception {
        enterMainGeofence();
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        assertEquals(2, notifications().size());
        // Clearing every notification lets the next assertions see only new posts.
        manager().cancelAll();
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        // A second entry within the region's hours posts nothing.
        assertEquals(0, notifications().size());

        // Region "1" has Hours 2: the last post three hours ago.
        String threeHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis() - 3 * 3600000));
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_geo_check_repeated_1", 0).edit().putString("geo_enter_date_11", threeHoursAgo).commit();
        // An exit never posts, even once the hours have passed.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, "1");
        assertEquals(0, notifications().size());
        // Entry after the hours have passed posts both of the region's feeds again.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        assertEquals(2, notifications().size());
    }
}
