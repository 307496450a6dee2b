/*
 * Robolectric tests of the places section and the info page on phone and tablet configurations.
 * The tests share the PlacesList and PromotionList singletons, which they fill from the server
 * through loadPlaces or through the splash screen. They then move around by clicking drawer rows,
 * list or grid items and pager pages, and check which fragment the container holds by its class or
 * its tag. Web views are driven through their shadows: the client's shouldOverrideUrlLoading
 * stands in for a tapped link, and getLastLoadData stands in for the page shown. Other tests cover
 * recreating an activity with and without the list in memory, showing the cache while offline, and
 * a server answer that has a null field.
 */
package com.valdavio.sunwaylifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.Arrays;

/** Places (list or grid, a place's pager, a unit's details, the Pals bar) and the Info page, with their links. */
@RunWith(RobolectricTestRunner.class)
public class PlacesInfoTest {

    private static Fragment shown(MainActivity activity) {
        // The fragment in R.id.container; tests check its class or its tag, such as "15", "21" or
        // "23".
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Loads the places from the server (and so into the cache). The list is never emptied here:
     * screens of earlier tests still read it.
     */
    private static void loadPlaces() throws Exception {
        // The flag is reset first, so the wait below ends only on this refresh and not on one left
        // over from an earlier test.
        PlacesList.getInstance().hasRefreshOnce = false;
        PlacesList.getInstance().getFeed(RuntimeEnvironment.getApplication());
        AppRun.waitFor(() -> PlacesList.getInstance().hasRefreshOnce);
    }

    private static void openSection(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // The view is null and the id equals the position; callers pass the Constants section
        // values as drawer positions.
        drawer.performItemClick(null, position, position);
        AppRun.idle();
    }

    private static AdapterView<?> openPlaces(MainActivity activity) {
        openSection(activity, Constants.PLACES_FRAGMENT);
        // The cast is to AdapterView, so the same helper serves the phone's list and the tablet's
        // grid.
        return (AdapterView<?>) activity.findViewById(R.id.list_places);
    }

    /** The place at that position in the list or grid: its pager. */
    private static ViewPager openPlace(MainActivity activity, int position) {
        openPlaces(activity).performItemClick(null, position, position);
        // Idling lets the fragment change finish before the pager is looked up.
        AppRun.idle();
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    private static void tap(View view) {
        view.performClick();
        // Idling after the click lets the fragment change it triggers run before the caller
        // asserts.
        AppRun.idle();
    }

    private static void assertDetails(MainActivity activity, String unit, String place) throws Exception {
        // Both phone and tablet hosts must give the details fragment the tag "15".
        assertEquals("15", shown(activity).getTag());
        // The top bar must hold exactly one text, the unit's name; any extra text in it fails the
        // list comparison.
        assertEquals(Arrays.asList(unit), AppRun.texts(activity.findViewById(R.id.color_places_details_top_bar)));
        // The action bar carries the place's title, not the unit's.
        assertEquals(place, String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    private static String page(WebView web) throws Exception {
        // The HTML is URL-decoded as UTF-8 before it is searched, so encoded characters compare as
        // plain text.
        return URLDecoder.decode(shadowOf(web).getLastLoadData().data, "utf-8");
    }

    @Test
    public void placesOnThePhone() throws Exception {
        PlacesList.getInstance().hasRefreshOnce = false;
        // Starting from the splash screen with the flag reset checks that the splash itself
        // triggers the places refresh.
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        AppRun.waitFor(() -> PlacesList.getInstance().hasRefreshOnce);
        assertEquals(Arrays.asList("Stay", "Eat", "Play"), AppRun.texts(openPlaces(activity)));
        // Once the places have loaded, the progress bar is gone and does not merely become
        // invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_places).getVisibility());

        ViewPager pager = openPlace(activity, 0);
        assertEquals("Hotels", String.valueOf(activity.getSupportActionBar().getTitle()));
        // A "Pals" page follows each unit page; the first place has two units and so three pages.
        assertEquals(Arrays.asList("Valdavio Resort Hotel", "Valdavio Pals", "Lagoon Villas"), AppRun.texts(pager));
        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
        // The indicator's fill color is compared as the int that Color.parseColor gives for the
        // hex string.
        assertEquals(Color.parseColor("#1E6FB8"), indicator.getFillColor());
        tap(pager.getChildAt(0));
        assertDetails(activity, "Valdavio Resort Hotel", "Hotels");
        WebView web = (WebView) activity.findViewById(R.id.webview_places_details);
        assertTrue(page(web).contains("<p>Our flagship hotel with 400 rooms"));

        // As the device's web view does once the page is shown.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        // The image gallery appears only after the page finishes, which is why onPageFinished is
        // called by hand just above.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontal_scrollview_places_details).getVisibility());
        ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.linear_layout_places_details);
        assertEquals(2, gallery.getChildCount());
        // Tapping the second gallery image opens a dialog holding that image's view.
        tap(gallery.getChildAt(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.dialog_image) != null);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void placesOnTheTabletOfflineFromTheCache() throws Exception {
        // Loading first writes the cache that the offline start then reads.
        loadPlaces();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how the test makes the app see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The list is emptied so that only the cache can refill it.
        PlacesList.getInstance().clearList();
        // The splash fills the list again from the cache as it is created.
        MainActivity activity = (MainActivity) AppRun.startFromSplash();

        assertEquals(Arrays.asList("Stay", "Eat", "Play"), AppRun.texts(openPlaces(activity)));
        ViewPager pager = openPlace(activity, 2);
        assertEquals("Attractions", String.valueOf(activity.getSupportActionBar().getTitle()));
        // The third place has two units, so its pager has four pages, each unit followed by a Pals
        // page.
        assertEquals(Arrays.asList("Valdavio Water Park", "Valdavio Pals", "Ice Rink", "Valdavio Pals"),
                AppRun.texts(pager));
        // On the tablet the Pals bar opens the tablet variant of the Pals fragment.
        tap(pager.getChildAt(1).findViewById(R.id.places_viewpager_single_bottom_bar_pals));
        assertTrue(shown(activity) instanceof ValdavioPalsFromPlaceTabletFragment);

        activity.onBackPressed();
        AppRun.idle();
        // The pager is looked up again after back, because the old view may no longer be the one
        // on screen.
        tap(((ViewPager) activity.findViewById(R.id.pager)).getChildAt(1));
        assertTrue(shown(activity) instanceof PlacesDetailsTabletFragment);
        assertDetails(activity, "Ice Rink", "Attractions");
    }

    @Test
    public void unitIsFoundByItsIdFromAPromotionAndFromANotification() throws Exception {
        loadPlaces();
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        // The promotions must be loaded too, because the tiles tapped next come from
        // PromotionList.
        AppRun.waitFor(() -> PromotionList.getInstance().hasRefreshOnce);
        AppRun.idle();
        // The first promotion, the pool party, is at the water park (unit 301).
        tap(activity.findViewById(R.id.list2x1_image));
        // The promotion's location bar opens its unit's details under the place that owns it.
        tap(activity.findViewById(R.id.location_color_feed_detail_bottom_bar));
        assertDetails(activity, "Valdavio Water Park", "Attractions");

        // This intent gives no place id (-1) and only the unit id, so the unit has to be found
        // among every place's units by id.
        Intent intent = new Intent(activity, MainActivity.class).putExtra("fromNotification", "yes")
                .putExtra("BUNDLE_PLACES_ID", -1).putExtra("BUNDLE_PLACES_BU_ID", 202);
        MainActivity fromNotification = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppRun.idle();
        assertDetails(fromNotification, "Noodle House", "Dining");
        shadowOf(fromNotification).clickMenuItem(android.R.id.home);
        AppRun.idle();
        // Up from details opened by a notification lands on the promotions fragment, not on the
        // places list.
        assertTrue(shown(fromNotification) instanceof PromotionFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void theTabletShowsTheUnitOfTheIdEvenWhenALaterUnitHasItsIndexAsId() throws Exception {
        loadPlaces();
        // Lagoon Villas (102) is unit 1 of the hotels; the water park, in a later place, gets the ID 1.
        PlacesList.getInstance().businessUnits.get(2).id.set(0, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabletActivity.class)
                .putExtra("fromNotification", "yes").putExtra("BUNDLE_PLACES_ID", -1).putExtra("BUNDLE_PLACES_BU_ID", 102);
        MainActivity activity = Robolectric.buildActivity(MainTabletActivity.class, intent).setup().get();
        AppRun.idle();
        assertDetails(activity, "Lagoon Villas", "Hotels");
        // The ids are reloaded because the singleton keeps the altered id for every later test.
        loadPlaces();
    }

    @Test
    public void palsBarOpensTheLoginFormOrTheMemberCard() throws Exception {
        loadPlaces();
        // No splash here: the activity relies on the places that loadPlaces has just filled.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tap(openPlace(activity, 1).getChildAt(0).findViewById(R.id.places_viewpager_single_bottom_bar_pals));
        // With no member id stored, the Pals bar opens the fragment tagged "21".
        assertEquals("21", shown(activity).getTag());
        assertTrue(shown(activity) instanceof ValdavioPalsFromPlaceFragment);

        // Once a member id is stored in the default preferences, the same bar opens the fragment
        // tagged "23".
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("ValdavioPalsBundlePalsId", "VP1001").commit();
        activity.onBackPressed();
        AppRun.idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        tap(pager.getChildAt(0).findViewById(R.id.places_viewpager_single_bottom_bar_pals));
        assertEquals("23", shown(activity).getTag());
        assertTrue(shown(activity) instanceof ValdavioPalsLoginContentFromPlaceFragment);
    }

    @Test
    public void aPlaceWithANullFieldLeavesThePlacesAsTheyWere() throws Exception {
        loadPlaces();
        PlacesList places = PlacesList.getInstance();
        // Its header is read after the place's other fields.
        AppRun.answer(places, 0, "[{\"ID\":9,\"Title\":\"Shops\",\"Color_Code\":\"123456\",\"Icon\":\"\","
                + "\"Display_Text\":\"Shop\",\"Header_Text\":null,\"businessUnits\":[]}]");
        assertEquals(Arrays.asList("Hotels", "Dining", "Attractions"), places.title);
        assertEquals(Arrays.asList("Stay", "Eat", "Play"), places.displayText);
        assertEquals(Arrays.asList("Hotels", "Dining", "Attractions"), places.headerText);
        assertEquals(3, places.businessUnits.size());
        // The next refresh is not dropped.
        loadPlaces();
    }

    /** The activity made again, as when the device turns, then as when the ended process comes back. */
    private static void turnThenRestart(ActivityController<? extends MainActivity> controller, String... pages) {
        // The first recreate still finds the list in memory; clearList before the second one makes
        // it find an empty list, as a restarted process would.
        controller.recreate();
        AppRun.idle();
        // Both recreates must show the same pages, so the pager has to be rebuilt even without the
        // list in memory.
        assertEquals(Arrays.asList(pages), AppRun.texts(controller.get().findViewById(R.id.pager)));
        PlacesList.getInstance().clearList();
        controller.recreate();
        AppRun.idle();
        assertEquals(Arrays.asList(pages), AppRun.texts(controller.get().findViewById(R.id.pager)));
    }

    @Test
    public void thePagerComesBackOnThePhone() throws Exception {
        loadPlaces();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openPlace(controller.get(), 1);
        // Place 1 is the dining place, whose two units frame a Pals page.
        turnThenRestart(controller, "Lakeside Grill", "Valdavio Pals", "Noodle House");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void thePagerComesBackOnTheTablet() throws Exception {
        loadPlaces();
        ActivityController<MainTabletActivity> controller = Robolectric.buildActivity(MainTabletActivity.class).setup();
        openPlace(controller.get(), 1);
        turnThenRestart(controller, "Lakeside Grill", "Valdavio Pals", "Noodle House");
    }

    /** Taps the link in the web view: what that started (action, data, class), or null. */
    private static String follow(MainActivity activity, WebView web, String url) {
        // The return value is ignored; the helper judges the outcome only by the activity started,
        // if there was one.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A tel link, for example, yields the dial action and the link with no class, because its
        // intent has no component.
        return intent == null ? null : intent.getAction() + " " + intent.getDataString()
                + (intent.getComponent() == null ? "" : " " + intent.getComponent().getClassName());
    }

    @Test
    public void linksGoOutAsIntentsOrLoadInTheView() throws Exception {
        loadPlaces();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fromNotification", "yes").putExtra("BUNDLE_PLACES_ID", -1)
                .putExtra("BUNDLE_PLACES_BU_ID", 101);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppRun.idle();
        WebView web = (WebView) activity.findViewById(R.id.webview_places_details);
        // A tel link starts the dial action, which opens the dialer without placing the call.
        assertEquals(Intent.ACTION_DIAL + " tel:+60300000101", follow(activity, web, "tel:+60300000101"));
        String mail = "mailto:stay@valdavio.example";
        assertEquals(Intent.ACTION_VIEW + " " + mail, follow(activity, web, mail));
        String map = "http://maps.google.com/maps?q=3.0689,101.6069";
        // A map link is the only one sent to an explicit class, the maps activity.
        assertEquals(Intent.ACTION_VIEW + " " + map + " com.google.android.maps.MapsActivity",
                follow(activity, web, map));
        String store = "https://play.google.com/store/apps/details?id=com.valdavio.sunwaylifestyle";
        assertEquals(Intent.ACTION_VIEW + " " + store, follow(activity, web, store));
        // The contact page link starts nothing and loads inside the same web view instead.
        assertNull(follow(activity, web, "http://info-service.example/device/contactus"));
        assertEquals("http://info-service.example/device/contactus", shadowOf(web).getLastLoadedUrl());

        // The info page applies the same link rules as the unit details.
        openSection(activity, Constants.INFO_FRAGMENT);
        web = (WebView) activity.findViewById(R.id.webview_info);
        assertEquals(Intent.ACTION_DIAL + " tel:+60300000100", follow(activity, web, "tel:+60300000100"));
        mail = "mailto:info@valdavio.example";
        assertEquals(Intent.ACTION_VIEW + " " + mail, follow(activity, web, mail));
    }

    /** A page other than the one before; a device's web view keeps each in its history, Robolectric's does not. */
    private static String nextPage(final WebView web, final Object before) throws Exception {
        // The check compares by identity, not by content, so a null before ends the wait on the
        // first page loaded.
        AppRun.waitFor(() -> shadowOf(web).getLastLoadData() != before);
        // Pushing the page onto the shadow's history gives the view something to go back to, which
        // the back and up tests below depend on.
        shadowOf(web).pushEntryToHistory(page(web));
        return page(web);
    }

    private static WebView openInfo(MainActivity activity) throws Exception {
        openSection(activity, Constants.INFO_FRAGMENT);
        WebView web = (WebView) activity.findViewById(R.id.webview_info);
        assertTrue(nextPage(web, null).contains("<h1>About Valdavio</h1>"));
        assertEquals("Info", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_info).getVisibility());
        return web;
    }

    private static void openContactPage(MainActivity activity, WebView web) throws Exception {
        // The load data is captured before the click so that nextPage waits for the page the click
        // loads.
        Object before = shadowOf(web).getLastLoadData();
        assertNull(follow(activity, web, "http://info-service.example/device/contactus"));
        assertTrue(nextPage(web, before).contains("<h1>Contact us</h1>"));
    }

    @Test
    public void infoOnThePhoneGoesBackInsideThePage() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView web = openInfo(activity);
        openContactPage(activity, web);
        activity.onBackPressed();
        // Back with page history calls goBack on the web view and leaves the info fragment in
        // place.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(shown(activity) instanceof InfoFragment);

        openContactPage(activity, web);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up also goes back inside the page first and leaves the drawer closed; only a later up,
        // with the frames drawn, opens it.
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.getNavigationDrawerFragment().isDrawerOpen());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The frames are drawn so that the drawer's opening finishes before isDrawerOpen is read.
        AppRun.drawFrames(activity);
        assertTrue(activity.getNavigationDrawerFragment().isDrawerOpen());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void infoOnTheTabletGoesBackInsideThePageBeforeLeaving() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainTabletActivity.class);
        WebView web = openInfo(activity);
        assertTrue(shown(activity) instanceof InfoTabletFragment);
        openContactPage(activity, web);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // On the tablet the first back goes back inside the page, and only the second one finishes
        // the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
