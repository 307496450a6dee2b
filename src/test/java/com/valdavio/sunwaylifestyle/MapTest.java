/*
 * Robolectric tests that drive the resort's two tile maps through the real activity: they open a
 * map from the drawer's map list, tap areas, pins and callouts, feed location fixes, and follow
 * the search and route screens to the maps they open. Shared helpers find views by walking the
 * view tree, convert stored database points into map pixels through the bounds arrays, and send
 * touch events, idling the main looper after each step so the fragment transactions and callbacks
 * have run before anything is asserted. Each test builds its own activity, so no state carries
 * over between tests. Later tests check the older web view map pages through the object each one
 * registers with its page.
 */
package com.valdavio.sunwaylifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qozix.tileview.TileView;
import com.valdavio.sunwaylifestyle.newmap.NewSciMapFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSciMapSearchFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSrcCallout;
import com.valdavio.sunwaylifestyle.newmap.NewSrcDBHelper;
import com.valdavio.sunwaylifestyle.newmap.NewSrcHotSpotCallout;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapRouteFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * The map list, the Resort City and Ipoh maps with their callouts, More Info with its points of interest, the
 * search, the route with its direction list, and the Ipoh search.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    // the maps' relative bounds (left, top, right, bottom), as the map fragments define them
    private static final double[] SRC = { 101.59429624, 3.07872895, 101.61809885, 3.05498879 };
    /**
     * Unlike SRC these bounds are not degrees: top is larger than bottom, so a y of 140 maps to 0
     * and a y of -120 to the full size.
     */
    private static final double[] SCI = { -215.5, 140, 200, -120 };

    /**
     * The fragment currently in the main container, used to tell which screen a step has opened.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Walks the tree depth first and adds each match to found before its children, so matches come
     * out in layout order; the root itself counts. A view that is not a ViewGroup ends the loop at
     * once.
     */
    private static <T> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * The first match in that order, or null when nothing in the tree has the type, which lets
     * tests assert that a callout is absent.
     */
    private static <T> T find(View view, Class<T> type) {
        List<T> found = all(view, type, new ArrayList<T>());
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The first TileView under the container; null when the shown screen has no tile map.
     */
    private static TileView map(MainActivity activity) {
        return find(activity.findViewById(R.id.container), TileView.class);
    }

    /**
     * Matches the whole label text exactly, then clicks the label's parent, because the click
     * listener sits on the row that holds the label and not on the label itself.
     */
    private static void click(View view, String text) {
        for (TextView label : all(view, TextView.class, new ArrayList<TextView>())) {
            if (label.getText().toString().equals(text)) {
                ((View) label.getParent()).performClick();
                AppRun.idle();
                return;
            }
        }
        // No matching label means the screen is not the expected one, so the test fails here
        // instead of clicking nothing.
        throw new AssertionError("no " + text);
    }

    /** The drawer's map section, then the map at this position of the map list. */
    private static MainActivity openMap(Class<? extends MainActivity> host, int position) {
        // Creating, starting and resuming the activity leaves the drawer and its list ready to
        // receive clicks.
        MainActivity activity = Robolectric.setupActivity(host);
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Position and id are both the drawer's map entry, so the click reaches the same handler a
        // user's tap would.
        drawer.performItemClick(null, Constants.MAP_FRAGMENT, Constants.MAP_FRAGMENT);
        AppRun.idle();
        ((GridView) activity.findViewById(R.id.list_maps)).performItemClick(null, position, position);
        AppRun.idle();
        return activity;
    }

    /** Where a stored point ("lat,lng"; Ipoh "y,x") lies on a map of bounds b, in map pixels at the scale it opens with. */
    private static float[] pixels(TileView map, double[] b, String point) {
        // The stored string is split on the comma; p[1] becomes x and p[0] becomes y, which is why
        // Resort City points read "lat,lng" and Ipoh points "y,x".
        String[] p = point.split(",");
        // At the opening scale the whole map spans the larger view side. For the fix
        // 3.0669,101.6062 on SRC: x fraction is 0.0119038 / 0.0238026 ≈ 0.5001 and y fraction is
        // -0.0118290 / -0.0237402 ≈ 0.4983, so with a 1000 px side the point is near (500, 498).
        double size = Math.max(map.getWidth(), map.getHeight());
        return new float[] { (float) ((Double.parseDouble(p[1]) - b[0]) / (b[2] - b[0]) * size),
                (float) ((Double.parseDouble(p[0]) - b[1]) / (b[3] - b[1]) * size) };
    }

    /** Where a location of the map's database lies, in map pixels at the scale the map opens with. */
    private static float[] pixels(MainActivity activity, String database, String name) {
        // Only "map" selects the Resort City bounds; any other database name is read against the
        // Ipoh bounds.
        return pixels(map(activity), database.equals("map") ? SRC : SCI,
                new DatabaseHelper(activity, database).getSearchPoints(name, "TablePoint_Layer2"));
    }

    /** The search map opens at full scale, centred on the location; its locator's callout names it. */
    private static void centredOn(MainActivity activity, String database, String name) {
        TileView map = map(activity);
        float[] p = pixels(activity, database, name);
        // Rescales an opening-scale pixel to the full-scale map: with a 1000 px side the scale is
        // 7.677, so a point at 500 lies at about 3838 on the full map.
        double scale = 7677.0 / Math.max(map.getWidth(), map.getHeight());
        // The view's centre in map pixels is the scroll plus half the view, and it must match the
        // point within one pixel.
        assertEquals(p[0] * scale, map.getScrollX() + map.getWidth() / 2.0, 1);
        assertEquals(p[1] * scale, map.getScrollY() + map.getHeight() / 2.0, 1);
        // The locator is the map's last child. Clicking it must open a callout that carries only
        // the location's name.
        map.getChildAt(map.getChildCount() - 1).performClick();
        AppRun.idle();
        assertEquals(Arrays.asList(name), AppRun.texts(find(map, NewSrcCallout.class)));
    }

    /** A location fix, as the device reports it. */
    private static void fix(MainActivity activity, double latitude, double longitude) {
        // Only latitude, longitude and time are set; the fix is dated now so that a listener
        // checking its age still accepts it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to every listener registered for GPS updates, and the idle lets
        // the map move its marker.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppRun.idle();
    }

    private static void tap(View view, float x, float y, long after) {
        // Down and up come 50 ms apart from the same start, giving a short tap; after delays the
        // start, so two calls can form a double tap.
        long time = SystemClock.uptimeMillis() + after;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap on the map where the named location lies. */
    private static void tap(MainActivity activity, String database, String name) {
        float[] p = pixels(activity, database, name);
        TileView map = map(activity);
        // Map pixels become view coordinates by subtracting the scroll, so the tap lands on the
        // area even after the map has moved.
        tap(map, p[0] - map.getScrollX(), p[1] - map.getScrollY(), 0);
        AppRun.idle();
    }

    /** Three double taps in the map's bottom left corner, where no area lies: the pins show from there on. */
    private static void zoomIn(TileView map) {
        for (int i = 0; i < 3; i++) {
            // The second tap of each pair starts 150 ms after the first; the idle after each pair
            // lets the zoom settle before the next one.
            tap(map, 5, map.getHeight() - 5, 0);
            tap(map, 5, map.getHeight() - 5, 150);
            AppRun.idle();
        }
    }

    private static List<ImageView> pins(TileView map) {
        List<ImageView> pins = new ArrayList<ImageView>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only direct children of the map are checked, and an image counts as a pin only when
            // it has a click listener.
            if (map.getChildAt(i) instanceof ImageView && map.getChildAt(i).hasOnClickListeners()) {
                pins.add((ImageView) map.getChildAt(i));
            }
        }
        return pins;
    }

    /** The callout's image opens in a dialog at 1000 px wide; its button closes it. */
    private static void imageDialog(View callout) throws Exception {
        // The first image inside the callout is its picture; clicking it opens the dialog.
        find(callout, ImageView.class).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final ImageView image = (ImageView) dialog.findViewById(R.id.img_dialog);
        // The bitmap is loaded after the dialog shows, so the test polls until a 1000 px wide
        // bitmap is in place instead of asserting at once.
        AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 1000);
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /** "More Info" of the named area's callout on the Resort City map: the info pager. */
    private static MapInfoViewPagerFragment moreInfo(MainActivity activity, String area) throws Exception {
        // Loading the units list first ensures the details page has data; More Info is clicked
        // only once at least one unit has arrived.
        PlacesList.getInstance().getFeed(activity); // the units the details page shows, as the splash loads them
        AppRun.waitFor(() -> PlacesList.getInstance().getListCount() > 0);
        tap(activity, "map", area);
        // Only a hot spot callout carries a More Info row; on a plain callout click would throw.
        click(find(map(activity), NewSrcHotSpotCallout.class), "More Info");
        return (MapInfoViewPagerFragment) shown(activity);
    }

    private static MapInfoPoiFragment poiPage(final MapInfoViewPagerFragment info, int count) throws Exception {
        MapInfoPoiFragment found = null;
        // Every child page is scanned and the last MapInfoPoiFragment found wins. The copy into
        // the final poi is needed because the lambda can only capture an effectively final
        // variable.
        for (Fragment page : info.getChildFragmentManager().getFragments()) {
            found = page instanceof MapInfoPoiFragment ? (MapInfoPoiFragment) page : found;
        }
        final MapInfoPoiFragment poi = found;
        // The list fills in later, so the test waits for exactly count titles before it reads
        // them.
        AppRun.waitFor(() -> poi.title.size() == count);
        return poi;
    }

    @Test
    public void mapListOpensBothMaps() throws Exception {
        MainActivity activity = openMap(MainActivity.class, 0);
        assertSame(NewSrcMapFragment.class, shown(activity).getClass());
        assertEquals("Valdavio Resort City", activity.getSupportActionBar().getTitle());

        // Popping the back stack returns from the opened map to the map list.
        activity.getSupportFragmentManager().popBackStackImmediate();
        AppRun.idle();
        GridView list = (GridView) activity.findViewById(R.id.list_maps);
        assertEquals(Arrays.asList("Valdavio Resort City", "Valdavio Ipoh City"), AppRun.texts(list));
        // Every preview image in the grid must receive its drawable; the wait fails if any stays
        // empty.
        for (final ImageView preview : all(list, ImageView.class, new ArrayList<ImageView>())) {
            AppRun.waitFor(() -> preview.getDrawable() != null);
        }
        // Position 1 is the second map in the list, the Ipoh one.
        list.performItemClick(null, 1, 1);
        AppRun.idle();
        assertSame(NewSciMapFragment.class, shown(activity).getClass());
        assertEquals("Valdavio Ipoh City", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void resortCityMapShowsAreasPinsAfterZoomAndTheCurrentPosition() {
        MainActivity activity = openMap(MainActivity.class, 0);
        TileView map = map(activity);
        // Before any zoom the map shows no clickable pins; only the areas respond to taps.
        assertTrue(pins(map).isEmpty());

        tap(activity, "map", "Valdavio Water Park");
        NewSrcHotSpotCallout callout = find(map, NewSrcHotSpotCallout.class);
        assertEquals(Arrays.asList("Valdavio Water Park", "Route", "More Info"), AppRun.texts(callout));

        fix(activity, 3.0669, 101.6062);
        // The position marker is the map's first child. Its horizontal centre and its bottom edge
        // must sit on the fix, so it is anchored by its lower middle.
        View marker = map.getChildAt(0);
        assertNotNull(((ImageView) marker).getDrawable());
        float[] p = pixels(map, SRC, "3.0669,101.6062");
        assertEquals(p[0], marker.getLeft() + marker.getWidth() / 2.0, 1);
        assertEquals(p[1], marker.getBottom(), 1);

        zoomIn(map);
        List<ImageView> pins = pins(map);
        // After three double taps all seven pins of the Resort City map are present, each with its
        // icon.
        assertEquals(7, pins.size());
        for (ImageView pin : pins) {
            assertNotNull(pin.getDrawable());
        }
        pins.get(0).performClick();
        AppRun.idle();
        // The first pin's callout names the location and has no Route or More Info rows.
        assertEquals(Arrays.asList("Hotel Lobby"), AppRun.texts(find(map, NewSrcCallout.class)));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void resortCityMapOnTheTabletOpensMoreInfo() throws Exception {
        // The sw600dp-land qualifier loads the tablet layouts, and MainTabletActivity hosts the
        // map there.
        MainActivity activity = openMap(MainTabletActivity.class, 0);
        assertSame(NewSrcMapFragment.class, shown(activity).getClass());
        MapInfoViewPagerFragment info = moreInfo(activity, "Valdavio Resort Hotel");
        // On the tablet the pager's first page is the tablet details fragment; the phone test
        // below expects PlacesDetailsFragment instead.
        assertTrue(info.getChildFragmentManager().getFragments().get(0) instanceof PlacesDetailsTabletFragment);
        assertTrue(AppRun.texts(info.getView()).contains("Valdavio Resort Hotel"));
    }

    @Test
    public void moreInfoShowsTheUnitAndItsPointsOfInterestEachOnTheMap() throws Exception {
        MainActivity activity = openMap(MainActivity.class, 0);
        MapInfoViewPagerFragment info = moreInfo(activity, "Valdavio Water Park");
        assertEquals("Valdavio Resort City", activity.getSupportActionBar().getTitle());
        assertTrue(info.getChildFragmentManager().getFragments().get(0) instanceof PlacesDetailsFragment);
        assertTrue(AppRun.texts(info.getView()).contains("Valdavio Water Park"));
        // The Water Park unit has two points of interest, listed in the order the list shows them.
        MapInfoPoiFragment poi = poiPage(info, 2);
        assertEquals(Arrays.asList("Wave Pool", "Lazy River"), AppRun.texts(poi.getView().findViewById(R.id.list_poi)));

        // The image at the right of the first row opens the search map, which must be centred on
        // Lazy River, not on the Water Park.
        poi.getView().findViewById(R.id.list1x1_right_image).performClick();
        AppRun.idle();
        assertSame(NewSrcMapSearchFragment.class, shown(activity).getClass());
        assertEquals("Search", activity.getSupportActionBar().getTitle());
        centredOn(activity, "map", "Lazy River");
    }

    @Test
    public void ipohMapShowsItsAreasAndPins() {
        MainActivity activity = openMap(MainActivity.class, 1);
        TileView map = map(activity);
        tap(activity, "map_ipoh", "Hot Springs");
        assertEquals(Arrays.asList("Hot Springs"), AppRun.texts(find(map, NewSrcCallout.class)));
        zoomIn(map);
        assertEquals(3, pins(map).size());
    }

    @Test
    public void areaCalloutsOfferRouteAndMoreInfoOnlyWithABusinessUnitAndShowTheirImage() throws Exception {
        MainActivity activity = openMap(MainActivity.class, 0);
        TileView map = map(activity);
        tap(activity, "map", "Lakeside Promenade");
        // An area without a business unit gets only the plain callout, never the hot spot one.
        assertNull(find(map, NewSrcHotSpotCallout.class));
        NewSrcCallout plain = find(map, NewSrcCallout.class);
        assertEquals(Arrays.asList("Lakeside Promenade"), AppRun.texts(plain));
        imageDialog(plain);

        tap(map, 5, map.getHeight() - 5, 0); // off the callout and the areas: closes the callout
        AppRun.idle();
        assertNull(find(map, NewSrcCallout.class));
        // The Resort Hotel is a business unit, so its callout has Route; Route opens the search
        // pager with the hotel already entered as the destination.
        tap(activity, "map", "Valdavio Resort Hotel");
        NewSrcHotSpotCallout callout = find(map, NewSrcHotSpotCallout.class);
        imageDialog(callout);
        click(callout, "Route");
        assertSame(MapSearchViewPagerFragment.class, shown(activity).getClass());
        assertEquals("Valdavio Resort Hotel", ((TextView) activity.findViewById(R.id.to)).getText().toString());
    }

    @Test
    public void pullingThePointsOfInterestFetchesThemAgainWhenOnline() throws Exception {
        MainActivity activity = openMap(MainActivity.class, 0);
        MapInfoPoiFragment poi = poiPage(moreInfo(activity, "Valdavio Resort Hotel"), 3);
        // The progress bar is taken as the layout's last child.
        final PullToRefreshLayout layout = (PullToRefreshLayout) poi.getView().findViewById(R.id.pull_to_refresh_poi);
        final View bar = layout.getChildAt(layout.getChildCount() - 1);

        // The list is emptied first, so the three titles afterwards can only come from the new
        // fetch.
        poi.clearList();
        pull(layout);
        // Right after the pull the bar is visible, and it hides again when the fetch finishes.
        assertEquals(View.VISIBLE, bar.getVisibility());
        AppRun.waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Hotel Lobby", "Hotel Spa", "Rooftop Pool"), poi.title);

        // A null active network tells the code it is offline; a pull then leaves the bar hidden
        // and starts no fetch.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(layout);
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static void pull(View layout) {
        long time = SystemClock.uptimeMillis();
        // The drag runs from just below the top edge down to 60 % of the layout's height, through
        // a halfway move, then lifts.
        float x = layout.getWidth() / 2f, end = layout.getHeight() * 0.6f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, end / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, end, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, end, 0));
    }

    /** The map's search action: the search pager on its Search tab, with the search field. */
    private static AutoCompleteTextView openSearch(MainActivity activity) {
        // The action bar's search item opens the search pager for whichever map is shown.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AppRun.idle();
        return (AutoCompleteTextView) activity.findViewById(R.id.search_field);
    }

    /** A touch on the field shows its suggestions: these (no idling: a late filter result would close them). */
    private static List<String> suggestions(AutoCompleteTextView field) {
        tap(field, 1, 1, 0);
        // The popup must be showing; the items are then read straight from the adapter in adapter
        // order.
        assertTrue(field.isPopupShowing());
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            items.add(field.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** The named suggestion chosen from the shown list. */
    private static void pick(AutoCompleteTextView field, String name) {
        // The completion's position is the name's index in the suggestions, as the list would
        // report a user's choice.
        field.onCommitCompletion(new CompletionInfo(0, suggestions(field).indexOf(name), name));
        assertEquals(name, field.getText().toString());
    }

    /** The text typed, then the keyboard's search key. */
    private static void search(TextView field, String text) {
        // The text is set before the search key, so the editor handler reads the new text.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.idle();
    }

    /** The pager's Route tab, from and to typed, the keyboard's search key on to. */
    private static void route(MainActivity activity, String from, String to) {
        // Every tab whose label is exactly "Route" gets clicked; the idle then lets the pager
        // switch pages before the fields are looked up.
        for (TextView tab : all(activity.findViewById(R.id.indicator), TextView.class, new ArrayList<TextView>())) {
            if (tab.getText().toString().equals("Route")) {
                tab.performClick();
            }
        }
        AppRun.idle();
        ((TextView) activity.findViewById(R.id.from)).setText(from);
        // The search key is pressed on the destination field only, after the start has been typed.
        search((TextView) activity.findViewById(R.id.to), to);
    }

    /** The code's own dialog shows; it is closed. */
    private static void dialog(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each check dismisses the dialog, so the next check's isShowing proves that a new dialog
        // has appeared and not the old one.
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    /** The route map's start and end. */
    private static List<String> ends(MainActivity activity) {
        // Start first, then end, as the route map's header shows them.
        return Arrays.asList(((TextView) activity.findViewById(R.id.tv_start_point)).getText().toString(),
                ((TextView) activity.findViewById(R.id.tv_end_point)).getText().toString());
    }

    /** The direction list's rows, each with its icon. */
    private static List<String> steps(MainActivity activity) {
        // Only the rows now laid out as children are checked, and each must have an icon at its
        // left.
        ListView list = find(activity.findViewById(R.id.container), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNotNull(((TextView) list.getChildAt(i)).getCompoundDrawables()[0]);
        }
        return AppRun.texts(list);
    }

    /**
     * The twelve searchable names in alphabetical order; the suggestion lists and the sorted
     * database names are compared against it.
     */
    private static final List<String> PLACES = Arrays.asList("Hotel Lobby", "Hotel Spa", "Ice Rink", "Lagoon Villas",
            "Lakeside Grill", "Lakeside Promenade", "Lazy River", "Noodle House", "Rooftop Pool", "Valdavio Resort Hotel",
            "Valdavio Water Park", "Wave Pool");

    @Test
    public void searchSuggestsTheLocationsAndOpensTheSearchMapOnOne() throws Exception {
        MainActivity activity = openMap(MainActivity.class, 0);
        AutoCompleteTextView field = openSearch(activity);
        assertSame(MapSearchViewPagerFragment.class, shown(activity).getClass());
        assertEquals(PLACES, suggestions(field));
        pick(field, "Lazy River");
        // The pager's search action, not the keyboard, opens the search map for the picked name.
        shadowOf(activity).clickMenuItem(R.id.action_search_search);
        AppRun.idle();
        assertSame(NewSrcMapSearchFragment.class, shown(activity).getClass());
        centredOn(activity, "map", "Lazy River");

        activity.onBackPressed();
        AppRun.idle();
        assertSame(MapSearchViewPagerFragment.class, shown(activity).getClass());
        // The test has no assertion after this line; it passes only if delivering the fix throws
        // nothing.
        fix(activity, 3.0669, 101.6062); // reaches the closed search map too
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void searchOnTheTabletFindsANameInAnyLetterCase() throws Exception {
        MainActivity activity = openMap(MainTabletActivity.class, 0);
        AutoCompleteTextView field = openSearch(activity);
        assertSame(MapSearchViewPagerTabletFragment.class, shown(activity).getClass());
        assertEquals(PLACES, suggestions(field));
        // The upper-case name is searched with the keyboard's search key without picking a
        // suggestion, yet the map still centres on Wave Pool.
        search(field, "WAVE POOL");
        assertSame(NewSrcMapSearchFragment.class, shown(activity).getClass());
        centredOn(activity, "map", "Wave Pool");
    }

    @Test
    public void searchTakesAnotherLetterCaseAndRejectsAnEmptyOrUnknownName() throws Exception {
        MainActivity activity = openMap(MainActivity.class, 0);
        AutoCompleteTextView field = openSearch(activity);
        // An empty field and an unknown name each bring up their own dialog, and the pager stays
        // shown; only the known name in lower case opens the map.
        search(field, "");
        dialog("Incomplete Input", "Please fill in all required fields.");
        search(field, "Atlantis");
        dialog("Incorrect Input", "Please select the specified location in list.");
        assertSame(MapSearchViewPagerFragment.class, shown(activity).getClass());
        search(field, "hotel spa");
        centredOn(activity, "map", "Hotel Spa");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void routeFromACalloutDrawsThePathAndMarkersAndListsItsSteps() throws Exception {
        MainActivity activity = openMap(MainActivity.class, 0);
        tap(activity, "map", "Valdavio Water Park");
        click(find(map(activity), NewSrcHotSpotCallout.class), "Route");
        AutoCompleteTextView from = (AutoCompleteTextView) activity.findViewById(R.id.from);
        AutoCompleteTextView to = (AutoCompleteTextView) activity.findViewById(R.id.to);
        assertEquals("Valdavio Water Park", to.getText().toString());
        // The clear button empties the destination and hides itself once the field is empty.
        activity.findViewById(R.id.to_clear).performClick();
        assertEquals("", to.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.to_clear).getVisibility());
        // The destination suggests only these two names, in this order.
        assertEquals(Arrays.asList("Valdavio Resort Hotel", "Valdavio Water Park"), suggestions(to));
        pick(to, "Valdavio Resort Hotel");
        assertEquals(Arrays.asList("Valdavio Water Park"), suggestions(from)); // all starts but the destination
        pick(from, "Valdavio Water Park");
        // The reverse button swaps the two fields' texts.
        activity.findViewById(R.id.btn_reverse).performClick();
        assertEquals("Valdavio Resort Hotel", from.getText().toString());
        assertEquals("Valdavio Water Park", to.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_search_route);
        AppRun.idle();
        assertSame(NewSrcMapRouteFragment.class, shown(activity).getClass());
        assertEquals("Route", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Valdavio Resort Hotel", "Valdavio Water Park"),
                ends(activity));
        // Native graphics mode makes draw paint real pixels, so the path's colour can be read back
        // from the bitmap.
        TileView map = map(activity);
        Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(frame));
        // The leg point is used without subtracting any scroll, so the check relies on the route
        // map opening unscrolled at its opening scale.
        float[] leg = pixels(map, SRC, "3.070182,101.6056025"); // half way along the first leg
        // The sampled pixel must have exactly this opaque colour, the one the test expects the
        // drawn path to have.
        assertEquals(0xFF6649CE, frame.getPixel(Math.round(leg[0]), Math.round(leg[1])));
        List<ImageView> markers = pins(map);
        // The route map has exactly two clickable markers; the first one must sit with its bottom
        // centre on the start point.
        assertEquals(2, markers.size());
        float[] start = pixels(map, SRC, "3.070182,101.605007");
        assertEquals(start[0], markers.get(0).getLeft() + markers.get(0).getWidth() / 2.0, 1);
        assertEquals(start[1], markers.get(0).getBottom(), 1);
        markers.get(0).performClick();
        AppRun.idle();
        assertEquals(Arrays.asList("Valdavio Resort Hotel"), AppRun.texts(find(map, NewSrcCallout.class)));
        tap(activity, "map", "Lakeside Promenade"); // the areas answer before any zoom
        assertEquals(Arrays.asList("Lakeside Promenade"), AppRun.texts(find(map, NewSrcCallout.class)));

        shadowOf(activity).clickMenuItem(R.id.action_direction_list);
        AppRun.idle();
        assertSame(MapDirectionListFragment.class, shown(activity).getClass());
        // Each route has a fixed list of steps, in this order, and every row has an icon.
        assertEquals(Arrays.asList("Leave Valdavio Resort Hotel by the east entrance", "Turn right at the fountain",
                "Turn left onto the water park walk", "Arrive at Valdavio Water Park"), steps(activity));

        // One back press leaves the direction list and the next leaves the route map, returning to
        // the search pager.
        activity.onBackPressed();
        activity.onBackPressed();
        AppRun.idle();
        assertSame(MapSearchViewPagerFragment.class, shown(activity).getClass());
        fix(activity, 3.0669, 101.6062); // reaches the closed route map too
    }

    @Test
    public void routeTakesAnotherLetterCaseAndRejectsAnIncompleteIdenticalOrUnknownPair() throws Exception {
        MainActivity activity = openMap(MainActivity.class, 0);
        openSearch(activity);
        // Each rejected pair shows its own dialog and leaves the pager in place: a missing field,
        // the same place twice in different cases, an unknown start, and a destination that no
        // route reaches.
        route(activity, "Valdavio Resort Hotel", "");
        dialog("Incomplete Input", "Please fill in all required fields.");
        route(activity, "Valdavio Resort Hotel", "valdavio resort hotel");
        dialog("Identical Input", "Please select two different locations.");
        route(activity, "Atlantis", "Valdavio Water Park");
        dialog("Incorrect Input", "Please select the specified location in list.");
        route(activity, "Valdavio Resort Hotel", "Lagoon Villas"); // a place no route leads to
        dialog("Incorrect Input", "Please select the specified location in list.");
        assertSame(MapSearchViewPagerFragment.class, shown(activity).getClass());
        // Mixed case input is accepted, and the ends show the names as stored.
        route(activity, "valdavio resort hotel", "VALDAVIO WATER PARK");
        assertEquals(Arrays.asList("Valdavio Resort Hotel", "Valdavio Water Park"), ends(activity));
        // The count is the two route markers only.
        assertEquals(2, pins(map(activity)).size()); // the route's markers
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void routeInAnotherLetterCaseOnTheTabletListsItsStepsInOrderAndRoutesAgainFromItsHeader() throws Exception {
        MainActivity activity = openMap(MainTabletActivity.class, 0);
        openSearch(activity);
        // Here the route runs from the Water Park to the hotel, so its start, end and steps differ
        // from the phone test.
        route(activity, "valdavio water park", "VALDAVIO RESORT HOTEL");
        assertSame(NewSrcMapRouteFragment.class, shown(activity).getClass());
        assertEquals(Arrays.asList("Valdavio Water Park", "Valdavio Resort Hotel"), ends(activity));
        shadowOf(activity).clickMenuItem(R.id.action_direction_list);
        AppRun.idle();
        assertSame(MapDirectionListTabletFragment.class, shown(activity).getClass());
        assertEquals(Arrays.asList("Leave Valdavio Water Park by the west gate", "Turn right at the fountain",
                "Turn left towards the hotel", "Arrive at Valdavio Resort Hotel"), steps(activity));

        activity.onBackPressed();
        AppRun.idle();
        // The header's start point opens a route dialog in which the destination stays filled.
        activity.findViewById(R.id.tv_start_point).performClick(); // a dialog keeping the destination
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.from)).setText("valdavio water park");
        // After the swap the hotel is the start and the Water Park the destination, which the
        // refreshed header must show.
        dialog.findViewById(R.id.btn_reverse).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Route"
        AppRun.idle();
        assertEquals(Arrays.asList("Valdavio Resort Hotel", "Valdavio Water Park"),
                ends(activity));
    }

    @Test
    public void ipohSearchOpensTheIpohSearchMap() throws Exception {
        // Position 1 of the map list opens the Ipoh map, whose search uses its own pager and its
        // own place names.
        MainActivity activity = openMap(MainActivity.class, 1);
        AutoCompleteTextView field = openSearch(activity);
        assertSame(MapSciSearchViewPagerFragment.class, shown(activity).getClass());
        assertEquals("Valdavio Ipoh City", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Adventure Park", "Cave Walk", "Food Court", "Hot Springs", "Spa Pavilion",
                "Valdavio Ipoh Hotel"), suggestions(field));
        pick(field, "Cave Walk");
        shadowOf(activity).clickMenuItem(R.id.action_search_search);
        AppRun.idle();
        assertSame(NewSciMapSearchFragment.class, shown(activity).getClass());
        // Ipoh points are read as "y,x" against the SCI bounds.
        centredOn(activity, "map_ipoh", "Cave Walk");
    }

    @Test
    public void mapDatabaseListsBeginWithTheirFirstRowAndHoldNoEmptyEntries() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DatabaseHelper db = new DatabaseHelper(activity);
        // Each list is one string whose entries are joined with semicolons; only their first
        // entries are checked.
        assertTrue(db.databaseGetAreas("TablePolygon_Layer1").startsWith("1;Valdavio Resort Hotel;"));
        assertTrue(db.getAllSearchPoints("TablePolygon_Layer2").startsWith("Hotel Lobby;"));
        assertTrue(db.getAllGeoLocationPoints("TablePoint_Layer1").startsWith("Valdavio Resort Hotel;"));
        String[] names = new NewSrcDBHelper(activity).getAllSearchedLocations(); // leaves out three names
        // Sorting puts the names in the same order as PLACES, whatever order the query returns
        // them in.
        Arrays.sort(names);
        assertEquals(PLACES, Arrays.asList(names));
    }

    /** The location listeners the maps have registered. */
    private static int trackers(MainActivity activity) {
        // The count covers GPS listeners only.
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    @Test
    public void mapsStopTheirLocationUpdatesWhenTheirViewGoes() {
        MainActivity activity = openMap(MainActivity.class, 0);
        // The open map registers one listener. The search map replaces it, so there is still one,
        // and closing the search map leaves none.
        assertEquals(1, trackers(activity));
        search(openSearch(activity), "Wave Pool");
        assertEquals(1, trackers(activity)); // the search map's only
        activity.onBackPressed();
        AppRun.idle();
        assertEquals(0, trackers(activity));
        route(activity, "Valdavio Resort Hotel", "Valdavio Water Park");
        assertEquals(1, trackers(activity));
        // Two back presses leave the route map and then the pager. The Resort City map comes back
        // and registers its listener again.
        activity.onBackPressed();
        activity.onBackPressed();
        AppRun.idle();
        assertSame(NewSrcMapFragment.class, shown(activity).getClass());
        assertEquals(1, trackers(activity));
    }

    @Test
    public void searchMapsOpenWithoutALocatorForANameNotOnTheMap() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Both search fragments receive a name no location matches; each must still show and build
        // its tile map.
        for (Fragment search : new Fragment[] { new NewSciMapSearchFragment(), new NewSrcMapSearchFragment() }) {
            Bundle arguments = new Bundle();
            arguments.putString("LocationSearch", "Atlantis");
            search.setArguments(arguments);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, search).commit();
            AppRun.idle();
            assertSame(search, shown(activity));
            assertNotNull(map(activity));
        }
    }

    /** A map page of the web view generation shown on the host: the bridge its page calls as "JSInterface". */
    private static Object bridge(MainActivity activity, Fragment page, String... arguments) {
        Bundle bundle = new Bundle();
        // Arguments come in key and value pairs; an odd count would index past the end of the
        // array.
        for (int i = 0; i < arguments.length; i += 2) {
            bundle.putString(arguments[i], arguments[i + 1]);
        }
        page.setArguments(bundle);
        // Replacing the container's fragment and idling creates the page's view, so its WebView
        // exists for the lookup.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
        AppRun.idle();
        // The shadow WebView returns the object that was added under that name; it is null when
        // none was added.
        return shadowOf(find(page.getView(), WebView.class)).getJavascriptInterface("JSInterface");
    }

    /** The page asks for a location's image: an asset image shows in a popup, a missing one shows none. */
    private static void imagePopups(Object bridge) throws Exception {
        // The bridge's class is not known here, so the method is found and called by reflection
        // with the image's file name.
        bridge.getClass().getMethod("promptLocationImageActivity", String.class).invoke(bridge, "area_water_park.png");
        AppRun.idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) popup.findViewById(R.id.img_dialog)).getDrawable());
        popup.dismiss();
        bridge.getClass().getMethod("promptLocationImageActivity", String.class).invoke(bridge, "no_such_image.png");
        AppRun.idle();
        // The latest dialog must still be the dismissed one, which shows that the missing image
        // opened no popup.
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void webMapPagesShowAnAssetImageInAPopupAndNoPopupForAMissingOne() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each phone page needs its own arguments: none for the map, a search name, or a start and
        // destination.
        imagePopups(bridge(activity, new MapFragment()));
        imagePopups(bridge(activity, new MapSearchLocationFragment(), "LocationSearch", "Lazy River"));
        imagePopups(bridge(activity, new MapSearchNavigationFragment(), "LocationFrom", "Valdavio Resort Hotel",
                "LocationTo", "Valdavio Water Park"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void webMapPagesOnTheTabletShowAnAssetImageInAPopupAndNoPopupForAMissingOne() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainTabletActivity.class);
        imagePopups(bridge(activity, new MapSrcTabletFragment()));
        imagePopups(bridge(activity, new MapSciTabletFragment()));
        imagePopups(bridge(activity, new MapSearchLocationTabletFragment(), "LocationSearch", "Lazy River"));
        imagePopups(bridge(activity, new MapSearchNavigationTabletFragment(), "LocationFrom", "Valdavio Resort Hotel",
                "LocationTo", "Valdavio Water Park"));
    }

    @Test
    public void webRouteMapOpensItsRouteDialogOnTheStartAndSuggestsTheOtherStarts() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        bridge(activity, new MapSearchNavigationFragment(), "LocationFrom", "Valdavio Resort Hotel",
                "LocationTo", "Valdavio Water Park");
        activity.findViewById(R.id.tv_start_point).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens with the page's destination already filled in.
        assertEquals("Valdavio Water Park", ((TextView) dialog.findViewById(R.id.to)).getText().toString());
        AutoCompleteTextView from = (AutoCompleteTextView) dialog.findViewById(R.id.from);
        from.setText("V");
        // Typing "V" leaves a single suggestion, the other start; the destination is not offered.
        assertEquals(1, from.getAdapter().getCount());
        assertEquals("Valdavio Resort Hotel", from.getAdapter().getItem(0));
    }
}
