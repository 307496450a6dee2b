/*
 * Runs the promotions and news screens end to end on phone and tablet configurations, by tapping
 * views and reading what they show. Each test starts from resetFeeds, since the feed lists are
 * singletons shared across tests. The helpers chain: list waits for rows, tile picks an image in a
 * row, and open taps it and returns the container's fragment. opens also checks that fragment and
 * presses Back, and checkDetails inspects a details screen before going Up.
 * feedHalfTilesWithoutAPartner skips the network by answering the list callbacks directly.
 */
package com.valdavio.sunwaylifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;

/** Promotions ("What's Happening") and News: lists, paging, refresh, tiles and the item details. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * Runs before every test, and offlineTheCachedPromotionsShow calls it again partway through to
     * empty the lists held in memory.
     */
    @Before
    public void resetFeeds() throws Exception {
        // The singletons outlive a test; a request left in flight by another test keeps isRefreshing set.
        for (Object list : new Object[] { PromotionList.getInstance(), NewsList.getInstance(), PlacesList.getInstance() }) {
            // isRefreshing is private, so it is cleared through reflection on each of the three
            // singletons, Places included.
            Field refreshing = list.getClass().getDeclaredField("isRefreshing");
            refreshing.setAccessible(true);
            refreshing.setBoolean(list, false);
        }
        // The remaining fields are public and go back to the values this reset treats as a fresh
        // feed: no rows, not at the end, next page 1, never refreshed and no listener.
        PromotionList promotions = PromotionList.getInstance();
        promotions.clearList();
        promotions.endOfFeed = false;
        promotions.nextNumOfPages = 1;
        promotions.hasRefreshOnce = false;
        promotions.mListener = null;
        NewsList news = NewsList.getInstance();
        news.clearList();
        news.endOfFeed = false;
        news.nextNumOfPages = 1;
        news.hasRefreshOnce = false;
        news.mListener = null;
    }

    /**
     * The fragment in the container is the screen being shown; its tag tells which section or
     * sub-screen it is.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** A tile's image in a list row (a position of the adapter). */
    private static View tile(ListView list, int row, int imageId) {
        // getChildAt counts only the rows on screen, so the adapter position is offset by the
        // first visible one: with position 3 at the top, row 4 is child 1. A row scrolled off
        // screen gives null.
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(imageId);
    }

    private static Fragment open(MainActivity activity, View view) {
        // The idle lets the click's fragment transaction commit before the container is read.
        view.performClick();
        AppRun.idle();
        return shown(activity);
    }

    /** Pulls the list down by half its height, as a finger does, through the pull-to-refresh layout. */
    private static void pull(View layout) {
        long time = SystemClock.uptimeMillis();
        // Down at y 10, two short moves, then a move to 10 plus half the height, which is 410 for
        // an 800-pixel layout; every event uses x 50.
        float[] ys = { 10, 40, 70, 10 + layout.getHeight() / 2f };
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        // Event times step 10 ms apart from the down, and the up lands 50 ms in, at the last
        // move's position.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
    }

    /** The list once it has rows (and the places, for the location bar, have loaded). */
    private static ListView list(MainActivity activity, int id) throws Exception {
        final ListView list = (ListView) activity.findViewById(id);
        // Both conditions are read again on each round of waitFor; the closing idle lets the
        // adapter lay out the rows it just received.
        AppRun.waitFor(() -> list.getCount() > 0 && PlacesList.getInstance().hasRefreshOnce);
        AppRun.idle();
        return list;
    }

    /**
     * Checks the shown item details (title, date, business unit and Pals bar as texts; top bar colour;
     * the description in the web view; share), then Up: back to the list under its title.
     */
    private static void checkDetails(MainActivity activity, Fragment details, String listTitle, int color,
            String shareUrl, String... texts) throws Exception {
        // Every details screen in these tests carries tag 13, on phone and tablet alike.
        assertEquals("13", details.getTag());
        View view = details.getView();
        // The order follows the layout order of AppRun.texts, so the title comes first; an HTML
        // item yields only its title.
        assertEquals(Arrays.asList(texts), AppRun.texts(view));
        assertEquals(color, ((ColorDrawable) view.findViewById(R.id.color_item_details_top_bar).getBackground()).getColor());
        String description = details.getArguments().getString("BUNDLE_DESCRIPTION");
        // The web view's loaded data is URL-decoded as UTF-8 before the search, so an escaped
        // description still matches.
        assertTrue(URLDecoder.decode(shadowOf((WebView) view.findViewById(R.id.webview_item_details))
                .getLastLoadData().data, "utf-8").contains(description));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share action starts a chooser, and the send intent checked here is the one wrapped
        // in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(texts[0], send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the description, three newlines, then the item's share URL; the
        // subject is the title, texts[0].
        assertEquals(description + "\n\n\n" + shareUrl, send.getStringExtra(Intent.EXTRA_TEXT));

        // Up titles the screen at once; the list comes back after.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(listTitle, title(activity));
        AppRun.idle();
        // After idling, the title must still hold and the container must show the list, tagged
        // NEWS_FRAGMENT for News and PROMOTION_FRAGMENT otherwise.
        assertEquals(listTitle, title(activity));
        assertEquals(Integer.toString(listTitle.equals("News") ? Constants.NEWS_FRAGMENT : Constants.PROMOTION_FRAGMENT),
                shown(activity).getTag());
    }

    /** A tap on the view opens the screen (class, tag, the business unit if given); Back returns. */
    private static Fragment opens(MainActivity activity, View view, Class<?> screen, String tag, int businessUnit) {
        Fragment fragment = open(activity, view);
        assertSame(screen, fragment.getClass());
        assertEquals(tag, fragment.getTag());
        // Passing 0 skips this check; otherwise the screen must be opened for a business unit,
        // with places ID -1 and the given unit ID.
        if (businessUnit > 0) {
            assertEquals(-1, fragment.getArguments().getInt("BUNDLE_PLACES_ID"));
            assertEquals(businessUnit, fragment.getArguments().getInt("BUNDLE_PLACES_BU_ID"));
        }
        // Back returns to the screen the tap came from, which is returned so a test can tap
        // further into it.
        activity.onBackPressed();
        AppRun.idle();
        return shown(activity);
    }

    @Test
    public void phonePromotionsShowTheFeedAndATileItsDetails() throws Exception {
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        ListView list = list(activity, R.id.list_promotion);
        assertEquals(Arrays.asList("Saturday Pool Party", "Sunfairies Are Here", "Weekday Spa Offer", "Catch a Voucher"),
                AppRun.texts(list));

        // The details checked below are those of Weekday Spa Offer, the item this tile carries.
        Fragment details = open(activity, tile(list, 1, R.id.list1x1_right_image));
        assertSame(ItemDetailsFragment.class, details.getClass());
        // The location bar opens the places screen (tag 15) for unit 101, and Back returns to
        // these details.
        details = opens(activity, details.getView().findViewById(R.id.location_color_feed_detail_bottom_bar),
                PlacesDetailsFragment.class, "15", 101);
        checkDetails(activity, details, "What's Happening", 0xFF8E44AD, "http://www.valdavio.example/whats-happening/spa-offer",
                "Weekday Spa Offer", "Mon - Thu, 10am - 8pm", "Valdavio Resort Hotel", "Valdavio Pals");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletPromotionsShowTheFeedAndATileItsDetails() throws Exception {
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        ListView list = list(activity, R.id.list_promotion);
        // Unlike the phone test, this waits for the end of the feed, so all seven titles from both
        // pages are in the list.
        AppRun.waitFor(() -> PromotionList.getInstance().endOfFeed);
        AppRun.idle();
        assertEquals(Arrays.asList("Saturday Pool Party", "Sunfairies Are Here", "Weekday Spa Offer", "Catch a Voucher",
                "Ice Rink Family Day", "Noodle Lunch Set", "Villa Stay Package"), AppRun.texts(list));

        Fragment details = open(activity, tile(list, 1, R.id.list_image_1));
        assertSame(ItemDetailsTabletFragment.class, details.getClass());
        details = opens(activity, details.getView().findViewById(R.id.location_color_feed_detail_bottom_bar),
                PlacesDetailsTabletFragment.class, "15", 201);
        // The tablet details also offer a Pals bar, which opens the Pals screen (tag 24) with no
        // unit to check.
        details = opens(activity, details.getView().findViewById(R.id.promotion_detail_single_bottom_bar_pals),
                ValdavioPalsFromPromotionTabletFragment.class, "24", 0);
        checkDetails(activity, details, "What's Happening", 0xFFE67E22, "http://www.valdavio.example/whats-happening/seafood-night",
                "Seafood Night", "Every Friday, 6pm - 10pm", "Lakeside Grill", "Valdavio Pals");
    }

    @Test
    public void phoneNewsShowTheFeedAndATileItsDetails() throws Exception {
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        AppRun.idle();
        assertEquals("News", title(activity));
        ListView list = list(activity, R.id.list_news);
        assertEquals(Arrays.asList("Water Park Opens Longer", "New Chef at the Grill", "Resort Drive Closed on Sunday"),
                AppRun.texts(list));

        Fragment details = open(activity, tile(list, 1, R.id.list1x1_left_image));
        assertSame(ItemDetailsFragment.class, details.getClass());
        details = opens(activity, details.getView().findViewById(R.id.location_color_feed_detail_bottom_bar),
                PlacesDetailsFragment.class, "15", 201);
        checkDetails(activity, details, "News", 0xFFE67E22, "http://www.valdavio.example/news/new-chef",
                "New Chef at the Grill", "28 November", "Lakeside Grill");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletNewsShowTheFeedAndATileItsDetails() throws Exception {
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        AppRun.idle();
        // On the tablet host the News section is NewsTabletFragment rather than NewsFragment.
        assertSame(NewsTabletFragment.class, shown(activity).getClass());
        ListView list = list(activity, R.id.list_news);
        AppRun.waitFor(() -> NewsList.getInstance().endOfFeed);
        AppRun.idle();
        assertEquals(Arrays.asList("Water Park Opens Longer", "New Chef at the Grill", "Resort Drive Closed on Sunday",
                "Ice Rink Resurfaced", "Noodle House Open Late", "Villa Gardens Renewed"), AppRun.texts(list));

        // An HTML item: no date or location bar.
        Fragment details = open(activity, tile(list, 1, R.id.list_image_1));
        assertSame(ItemDetailsTabletFragment.class, details.getClass());
        checkDetails(activity, details, "News", 0xFF7F8C8D, "http://www.valdavio.example/news/road-closure",
                "Resort Drive Closed on Sunday");
    }

    @Test
    public void offlineTheCachedPromotionsShow() throws Exception {
        // A first run with the network loads the promotions, and resetFeeds then empties the
        // singleton. With no active network, the second start must fill the list from what the
        // first run left behind, and with no waitFor, so the rows must be there at once.
        list((MainActivity) AppRun.startFromSplash(), R.id.list_promotion);
        resetFeeds();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        assertEquals(Arrays.asList("Saturday Pool Party", "Sunfairies Are Here", "Weekday Spa Offer", "Catch a Voucher"),
                AppRun.texts(activity.findViewById(R.id.list_promotion)));
    }

    @Test
    public void pagingEndsWithTheFeedAndAPullReloadsPageZero() throws Exception {
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        pageToTheEndThenPull(activity, R.id.list_promotion, R.id.pull_to_refresh_promotion, "Noodle Lunch Set");
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        AppRun.idle();
        pageToTheEndThenPull(activity, R.id.list_news, R.id.pull_to_refresh_news, "Villa Gardens Renewed");
    }

    /** Page 0 holds 3 rows and page 1 two; page 2 is empty. */
    private static void pageToTheEndThenPull(MainActivity activity, int listId, int pullId, String last) throws Exception {
        final ListView list = list(activity, listId);
        // The count is 4 after the first page and 5 once the feed has ended.
        assertEquals(4, list.getCount());
        AppRun.waitFor(() -> {
            // Selecting the last item inside the condition scrolls to the bottom on every round,
            // so each page added is followed by a request for the next until the count reaches 5.
            list.setSelection(list.getCount() - 1);
            return list.getCount() == 5;
        });
        AppRun.idle();
        assertTrue(AppRun.texts(list).contains(last));

        // Back at the top, a pull on the pull-to-refresh layout reloads from page 0; the count
        // returning to 4 and the last title disappearing show that the later pages were dropped.
        list.setSelection(0);
        AppRun.idle();
        pull(activity.findViewById(pullId));
        AppRun.waitFor(() -> list.getCount() == 4);
        AppRun.idle();
        assertFalse(AppRun.texts(list).contains(last));
    }

    @Test
    public void eventFiveTilesOpenTheSunfairiesOverviewOnThePhone() throws Exception {
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        // The list is looked up again for each tap because the screen was left and re-entered in
        // between.
        opens(activity, tile(list(activity, R.id.list_promotion), 1, R.id.list1x1_left_image),
                SunfairiesOverviewFragment.class, "6", 0);
        opens(activity, tile(list(activity, R.id.list_promotion), 2, R.id.list1x1_right_image),
                SunfairiesOverviewFragment.class, "6", 0);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void eventFiveTilesOpenTheSunfairiesOverviewOnTheTablet() throws Exception {
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        // The left half of the row's second item, then the right half of the next row's first item.
        opens(activity, tile(list(activity, R.id.list_promotion), 0, R.id.list_image_2),
                SunfairiesOverviewFragment.class, "6", 0);
        opens(activity, tile(list(activity, R.id.list_promotion), 1, R.id.list_image_2),
                SunfairiesOverviewFragment.class, "6", 0);
    }

    @Test
    public void palsBarOpensTheLoginFormOrWhenLoggedInTheMemberCard() throws Exception {
        MainActivity activity = (MainActivity) AppRun.startFromSplash();
        // Row 0's wide tile opens a promotion's details.
        Fragment details = open(activity, tile(list(activity, R.id.list_promotion), 0, R.id.list2x1_image));
        // The Pals ID is stored after the details open but before the bar is tapped, so the tap
        // reads the stored value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ValdavioPalsBundlePalsId", "VP1001").commit();
        // With the ID stored, the bar opens tag 24, and that screen's own Pals bar then opens tag
        // 26.
        details = opens(activity, details.getView().findViewById(R.id.promotion_detail_single_bottom_bar_pals),
                ValdavioPalsFromPromotionFragment.class, "24", 0);
        opens(activity, details.getView().findViewById(R.id.promotion_detail_single_bottom_bar_pals),
                ValdavioPalsLoginContentFromPromotionFragment.class, "26", 0);
    }

    /** A feed tile with the fields the lists read. */
    private static String feedTile(int type, String title, int eventId) {
        // The title is pasted into the JSON unescaped, so it must hold no quotes or backslashes;
        // it also names the image URLs.
        String image = "http://lifestyle-feed.example/images/" + title;
        return "{\"TileType\":" + type + ",\"Title\":\"" + title + "\",\"CategoryColor\":\"2980B9\",\"Description\":\"<p>"
                + title + "</p>\",\"ShareURL\":\"http://www.valdavio.example/\",\"FullDate\":\"1 May\",\"IsHtml\":\"n\","
                + "\"BusinessUnitID\":101,\"BusinessUnitTitle\":\"Valdavio Resort Hotel\",\"Thumbnail1x1\":\"" + image + ".png\","
                + "\"Thumbnail2x1\":\"" + image + "-wide.png\","
                + "\"IsWithoutLabel\":\"n\",\"IsValdavioPals\":\"y\",\"EventID\":" + eventId + "}";
    }

    /**
     * Answers page 0 of both feeds with a pair (its right tile an event), a half tile before a wide
     * one and a half tile ending the page, then an empty page 1: rows B|C, A|empty, W, D|empty.
     */
    private static void feedHalfTilesWithoutAPartner() throws Exception {
        // In this feed, type 1 tiles are halves and type 3 is the wide one; only C has an event
        // ID, 5, and the rest have -1.
        String page = "[" + feedTile(1, "B", -1) + "," + feedTile(1, "C", 5) + "," + feedTile(1, "A", -1) + ","
                + feedTile(3, "W", -1) + "," + feedTile(1, "D", -1) + "]";
        for (Object list : new Object[] { PromotionList.getInstance(), NewsList.getInstance() }) {
            // Each list is answered for page 0 first, then for page 1 with an empty array.
            AppRun.answer(list, 0, page);
            AppRun.answer(list, 1, "[]");
        }
        PromotionList promotions = PromotionList.getInstance();
        // B pairs with C. A gets an empty right side because the wide W comes next. W stands
        // alone, and D ends the page with nothing after it. Empty right sides hold the title ""
        // and event ID -1.
        assertEquals(Arrays.asList("B", "A", "W", "D"), promotions.title);
        assertEquals(Arrays.asList("C", "", "", ""), promotions.title_right);
        assertEquals(Arrays.asList(5, -1, -1, -1), promotions.eventID_right);
        assertEquals(Arrays.asList("B", "A", "W", "D"), NewsList.getInstance().title);
        assertEquals(Arrays.asList("C", "", "", ""), NewsList.getInstance().title_right);
        // The idle lets the shown list redraw with the rows just answered.
        AppRun.idle();
    }

    @Test
    public void halfTilesWithoutAPartnerLeaveAnEmptyRightSideOnThePhone() throws Exception {
        // The rows checked here come from the hand-made answers below rather than from waiting on
        // a fetch.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        feedHalfTilesWithoutAPartner();
        ListView list = (ListView) activity.findViewById(R.id.list_promotion);
        assertEquals(Arrays.asList("A"), AppRun.texts(list.getChildAt(1)));
        // A tap on the empty right side of row 1 opens nothing and the promotions screen stays,
        // while row 0's right tile, C with event ID 5, opens the Sunfairies overview.
        assertSame(PromotionFragment.class, open(activity, tile(list, 1, R.id.list1x1_right_image)).getClass());
        opens(activity, tile(list, 0, R.id.list1x1_right_image), SunfairiesOverviewFragment.class, "6", 0);

        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        AppRun.idle();
        list = (ListView) activity.findViewById(R.id.list_news);
        assertEquals(Arrays.asList("A"), AppRun.texts(list.getChildAt(1)));
        assertSame(NewsFragment.class, open(activity, tile(list, 1, R.id.list1x1_right_image)).getClass());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void halfTilesWithoutAPartnerLeaveAnEmptyRightSideOnTheTablet() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainTabletActivity.class);
        feedHalfTilesWithoutAPartner();
        // Row 0: B, C, A and the empty side; row 1: W, D and the empty side.
        ListView list = (ListView) activity.findViewById(R.id.list_promotion);
        // A tap on the empty slot of either row, image 4 in row 0 and image 3 in row 1, leaves the
        // tablet promotions screen in place.
        assertEquals(Arrays.asList("B", "C", "A", "W", "D"), AppRun.texts(list));
        assertSame(PromotionTabletFragment.class, open(activity, tile(list, 0, R.id.list_image_4)).getClass());
        assertSame(PromotionTabletFragment.class, open(activity, tile(list, 1, R.id.list_image_3)).getClass());

        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        AppRun.idle();
        list = (ListView) activity.findViewById(R.id.list_news);
        // News lays out the same rows from the same page, so the empty slot in its row 0 behaves
        // alike.
        assertSame(NewsTabletFragment.class, open(activity, tile(list, 0, R.id.list_image_4)).getClass());
    }
}
