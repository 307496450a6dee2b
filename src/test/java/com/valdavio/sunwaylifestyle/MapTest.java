package com.valdavio.sunwaylifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qozix.tileview.TileView;
import com.valdavio.sunwaylifestyle.newmap.NewSciMapFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSrcCallout;
import com.valdavio.sunwaylifestyle.newmap.NewSrcHotSpotCallout;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/** The map list, the Resort City and Ipoh maps with their callouts, and More Info with its points of interest. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    // the maps' relative bounds (left, top, right, bottom), as the map fragments define them
    private static final double[] SRC = { 101.59429624, 3.07872895, 101.61809885, 3.05498879 };
    private static final double[] SCI = { -215.5, 140, 200, -120 };

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static <T> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static <T> T find(View view, Class<T> type) {
        List<T> found = all(view, type, new ArrayList<T>());
        return found.isEmpty() ? null : found.get(0);
    }

    private static TileView map(MainActivity activity) {
        return find(activity.findViewById(R.id.container), TileView.class);
    }

    private static void click(View view, String text) {
        for (TextView label : all(view, TextView.class, new ArrayList<TextView>())) {
            if (label.getText().toString().equals(text)) {
                ((View) label.getParent()).performClick();
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The drawer's map section, then the map at this position of the map list. */
    private static MainActivity openMap(Class<? extends MainActivity> host, int position) {
        MainActivity activity = Robolectric.setupActivity(host);
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(null, Constants.MAP_FRAGMENT, Constants.MAP_FRAGMENT);
        AppRun.idle();
        ((GridView) activity.findViewById(R.id.list_maps)).performItemClick(null, position, position);
        AppRun.idle();
        return activity;
    }

    /** Where a location of the map's database lies, in map pixels at the scale the map opens with. */
    private static float[] pixels(MainActivity activity, String database, String name) {
        double[] b = database.equals("map") ? SRC : SCI;
        String[] point = new DatabaseHelper(activity, database).getSearchPoints(name, "TablePoint_Layer2").split(",");
        TileView map = map(activity);
        double size = Math.max(map.getWidth(), map.getHeight());
        return new float[] { (float) ((Double.parseDouble(point[1]) - b[0]) / (b[2] - b[0]) * size),
                (float) ((Double.parseDouble(point[0]) - b[1]) / (b[3] - b[1]) * size) };
    }

    private static void tap(View view, float x, float y, long after) {
        long time = SystemClock.uptimeMillis() + after;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap on the map where the named location lies. */
    private static void tap(MainActivity activity, String database, String name) {
        float[] p = pixels(activity, database, name);
        TileView map = map(activity);
        tap(map, p[0] - map.getScrollX(), p[1] - map.getScrollY(), 0);
        AppRun.idle();
    }

    /** Three double taps in the map's bottom left corner, where no area lies: the pins show from there on. */
    private static void zoomIn(TileView map) {
        for (int i = 0; i < 3; i++) {
            tap(map, 5, map.getHeight() - 5, 0);
            tap(map, 5, map.getHeight() - 5, 150);
            AppRun.idle();
        }
    }

    private static List<ImageView> pins(TileView map) {
        List<ImageView> pins = new ArrayList<ImageView>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView && map.getChildAt(i).hasOnClickListeners()) {
                pins.add((ImageView) map.getChildAt(i));
            }
        }
        return pins;
    }

    /** The callout's image opens in a dialog at 1000 px wide; its button closes it. */
    private static void imageDialog(View callout) throws Exception {
        find(callout, ImageView.class).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final ImageView image = (ImageView) dialog.findViewById(R.id.img_dialog);
        AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 1000);
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /** "More Info" of the named area's callout on the Resort City map: the info pager. */
    private static MapInfoViewPagerFragment moreInfo(MainActivity activity, String area) throws Exception {
        PlacesList.getInstance().getFeed(activity); // the units the details page shows, as the splash loads them
        AppRun.waitFor(() -> PlacesList.getInstance().getListCount() > 0);
        tap(activity, "map", area);
        click(find(map(activity), NewSrcHotSpotCallout.class), "More Info");
        return (MapInfoViewPagerFragment) shown(activity);
    }

    private static MapInfoPoiFragment poiPage(final MapInfoViewPagerFragment info, int count) throws Exception {
        MapInfoPoiFragment found = null;
        for (Fragment page : info.getChildFragmentManager().getFragments()) {
            found = page instanceof MapInfoPoiFragment ? (MapInfoPoiFragment) page : found;
        }
        final MapInfoPoiFragment poi = found;
        AppRun.waitFor(() -> poi.title.size() == count);
        return poi;
    }

    @Test
    public void mapListOpensBothMaps() throws Exception {
        MainActivity activity = openMap(MainActivity.class, 0);
        assertSame(NewSrcMapFragment.class, shown(activity).getClass());
        assertEquals("Valdavio Resort City", activity.getSupportActionBar().getTitle());

        activity.getSupportFragmentManager().popBackStackImmediate();
        AppRun.idle();
        GridView list = (GridView) activity.findViewById(R.id.list_maps);
        assertEquals(Arrays.asList("Valdavio Resort City", "Valdavio Ipoh City"), AppRun.texts(list));
        for (final ImageView preview : all(list, ImageView.class, new ArrayList<ImageView>())) {
            AppRun.waitFor(() -> preview.getDrawable() != null);
        }
        list.performItemClick(null, 1, 1);
        AppRun.idle();
        assertSame(NewSciMapFragment.class, shown(activity).getClass());
        assertEquals("Valdavio Ipoh City", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void resortCityMapShowsAreasPinsAfterZoomAndTheCurrentPosition() {
        MainActivity activity = openMap(MainActivity.class, 0);
        TileView map = map(activity);
        assertTrue(pins(map).isEmpty());

        tap(activity, "map", "Valdavio Water Park");
        NewSrcHotSpotCallout callout = find(map, NewSrcHotSpotCallout.class);
        assertEquals(Arrays.asList("Valdavio Water Park", "Route", "More Info"), AppRun.texts(callout));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(3.0669);
        fix.setLongitude(101.6062);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppRun.idle();
        View marker = map.getChildAt(0);
        assertNotNull(((ImageView) marker).getDrawable());
        double scale = Math.max(map.getWidth(), map.getHeight()) / 7677.0;
        assertEquals((fix.getLongitude() - SRC[0]) / (SRC[2] - SRC[0]) * 7677 * scale, marker.getLeft() + marker.getWidth() / 2.0, 1);
        assertEquals((fix.getLatitude() - SRC[1]) / (SRC[3] - SRC[1]) * 7677 * scale, marker.getBottom(), 1);

        zoomIn(map);
        List<ImageView> pins = pins(map);
        assertEquals(7, pins.size());
        for (ImageView pin : pins) {
            assertNotNull(pin.getDrawable());
        }
        pins.get(0).performClick();
        AppRun.idle();
        assertEquals(Arrays.asList("Hotel Lobby"), AppRun.texts(find(map, NewSrcCallout.class)));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void resortCityMapOnTheTabletOpensMoreInfo() throws Exception {
        MainActivity activity = openMap(MainTabletActivity.class, 0);
        assertSame(NewSrcMapFragment.class, shown(activity).getClass());
        MapInfoViewPagerFragment info = moreInfo(activity, "Valdavio Resort Hotel");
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
        MapInfoPoiFragment poi = poiPage(info, 2);
        assertEquals(Arrays.asList("Wave Pool", "Lazy River"), AppRun.texts(poi.getView().findViewById(R.id.list_poi)));

        poi.getView().findViewById(R.id.list1x1_right_image).performClick();
        AppRun.idle();
        assertSame(NewSrcMapSearchFragment.class, shown(activity).getClass());
        assertEquals("Search", activity.getSupportActionBar().getTitle());
        TileView map = map(activity);
        float[] p = pixels(activity, "map", "Lazy River");
        double scale = 7677.0 / Math.max(map.getWidth(), map.getHeight()); // the search map opens at full scale
        assertEquals(p[0] * scale, map.getScrollX() + map.getWidth() / 2.0, 1);
        assertEquals(p[1] * scale, map.getScrollY() + map.getHeight() / 2.0, 1);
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
        assertNull(find(map, NewSrcHotSpotCallout.class));
        NewSrcCallout plain = find(map, NewSrcCallout.class);
        assertEquals(Arrays.asList("Lakeside Promenade"), AppRun.texts(plain));
        imageDialog(plain);

        tap(map, 5, map.getHeight() - 5, 0); // off the callout and the areas: closes the callout
        AppRun.idle();
        assertNull(find(map, NewSrcCallout.class));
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
        final PullToRefreshLayout layout = (PullToRefreshLayout) poi.getView().findViewById(R.id.pull_to_refresh_poi);
        final View bar = layout.getChildAt(layout.getChildCount() - 1);

        poi.clearList();
        pull(layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        AppRun.waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Hotel Lobby", "Hotel Spa", "Rooftop Pool"), poi.title);

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(layout);
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static void pull(View layout) {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, end = layout.getHeight() * 0.6f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, end / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, end, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, end, 0));
    }
}
