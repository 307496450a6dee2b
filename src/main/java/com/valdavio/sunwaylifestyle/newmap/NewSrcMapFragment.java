/*
 * Shows a zoomable tiled resort map with tappable area polygons (hotspots), icon pins and a live
 * position marker, reading area and pin rows from NewSrcDBHelper. onCreateView sets up the action
 * bar for the tablet or phone activity, starts the GPS tracker, configures the TileView's detail
 * levels and longitude/latitude bounds, loads both row sets and adds the hotspots. After each zoom
 * the listener removes everything it added, reloads the area rows and adds the hotspots again,
 * plus the pins when the scale is at least 0.25. listHotspot and listMarker record what is on the
 * map so it can be removed, and the two callout fields make sure only one callout is shown at a
 * time.
 */
package com.valdavio.sunwaylifestyle.newmap;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qozix.layouts.ZoomPanLayout;
import com.qozix.tileview.TileView;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.hotspots.HotSpotEventListener;
import com.valdavio.sunwaylifestyle.Constants;
import com.valdavio.sunwaylifestyle.GPSTracker;
import com.valdavio.sunwaylifestyle.GpsTrackerEvent;
import com.valdavio.sunwaylifestyle.MainActivity;
import com.valdavio.sunwaylifestyle.MainTabletActivity;
import com.valdavio.sunwaylifestyle.MapSearchViewPagerFragment;
import com.valdavio.sunwaylifestyle.MapSearchViewPagerTabletFragment;
import com.valdavio.sunwaylifestyle.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GPS updates arrive through callbackCall because this fragment registers itself as the tracker's
 * listener.
 */
public class NewSrcMapFragment extends Fragment implements GpsTrackerEvent {
	private NewSrcDBHelper db;
	private TileView tileView;
	private NewSrcCallout valdavioCallout;
	private NewSrcHotSpotCallout valdavioHotSpotCallout;
	/**
	 * Hotspots returned by the TileView; removeAllHotSpot can only remove the ones recorded here.
	 */
	private List<HotSpot> listHotspot = new ArrayList<HotSpot>();;
	/**
	 * Pin views added by addMarkerIntoMap, kept so removeAllMarker can take them off before pins
	 * are added again.
	 */
	private List<View> listMarker = new ArrayList<View>();
	/**
	 * Area rows from TablePolygon_Layer1, keyed by column name; reloaded on every zoom completion.
	 */
	private ArrayList<HashMap<String, Object>> hotspotData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> pinData = new ArrayList<HashMap<String, Object>>();
	private GPSTracker gps;
	private double latitude, longitude;
	private double final_latitude, final_longitude;
	private ImageView currentLocationImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_src_map, viewGroup, false);

		setHasOptionsMenu(true);// for enable option menu
		super.onCreate(savedInstanceState);

		// The isTablet resource decides which activity class the host is cast to, so it must match
		// the activity that actually hosts this fragment.
		boolean mIsLargeLayout = getResources().getBoolean(R.bool.isTablet);
		if (mIsLargeLayout) {
			MainTabletActivity mainActivity = (MainTabletActivity) getActivity();
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			mainActivity.getSupportActionBar().setTitle("Valdavio Resort City");
		} else {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			mainActivity.getSupportActionBar().setTitle("Valdavio Resort City");
		}

		// Built once and reused by callbackCall, so there is a single position marker that is
		// moved rather than duplicated.
		currentLocationImageView = new ImageView(getActivity());
		try {
			// get input stream
			InputStream ims;
			ims = getActivity().getAssets().open("images/marker_blue_2.png");
			// load image as Drawable
			Drawable d = Drawable.createFromStream(ims, null);
			// set image to ImageView
			currentLocationImageView.setImageDrawable(d);
			// If the asset fails to open, the view is still used but has no image.
			currentLocationImageView.setMinimumWidth(75);
			currentLocationImageView.setMinimumHeight(75);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		gps = new GPSTracker(getActivity());
		// Registering before the first location query lets later fixes reach callbackCall.
		gps.setGpsTrackerEventListener(this);

		// check if GPS enabled
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}

		db = new NewSrcDBHelper(getActivity());

		tileView = new TileView(getActivity());

		// Full map size in pixels at scale 1; the detail levels below serve that size at 1, 1/2,
		// 1/4 and 1/8 scale, from tile folders 5 down to 2.
		tileView.setSize(7677, 7677);

		tileView.addDetailLevel(1, "tiles/maptiles/5/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.addDetailLevel(0.50f, "tiles/maptiles/4/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.addDetailLevel(0.25f, "tiles/maptiles/3/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.addDetailLevel(0.125f, "tiles/maptiles/2/%col%/%row%.png", "samples/valdavio_map.jpg");

		// Starting at 0 asks for the smallest scale, and scale-to-fit then limits it so the map
		// still fills the screen.
		tileView.setScale(0); // set initial scale
		tileView.setScaleToFit(true); // scale to fit screen

		tileView.setTransitionsEnabled(false);

		// map bounds in longitude / latitude
		tileView.defineRelativeBounds(101.59429624, 3.07872895, 101.61809885, 3.05498879);
		// The negative multipliers shift each marker left by half its width and up by its full
		// height, so its bottom centre sits on the coordinate.
		tileView.setMarkerAnchorPoints(-0.5f, -1.0f);

		// These are the midpoints of the bounds above, for example (101.59429624 + 101.61809885) /
		// 2 = 101.606197545, so the map opens centred.
		frameTo(101.606197545, 3.06685887);

		LinearLayout ll_point_list = (LinearLayout) view.findViewById(R.id.ll_point_list);
		ll_point_list.setVisibility(View.INVISIBLE);
		LinearLayout ll_buttons_list = (LinearLayout) view.findViewById(R.id.ll_buttons_list);
		ll_buttons_list.setVisibility(View.INVISIBLE);

		// The map is always empty here, so null is passed and no filter is applied to the query.
		HashMap<String, Object> whereClause = new HashMap<String, Object>();
		whereClause = whereClause.size() > 0 ? whereClause : null;
		hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1", whereClause);
		pinData = db.retrievePOIFromTable();

		addAllHotSpot();

		tileView.addZoomPanListener(new ZoomPanLayout.ZoomPanListener() {

			@Override
			public void onZoomStart(double arg0) {

			}

			@Override
			public void onZoomPanEvent() {

			}

			@Override
			public void onZoomComplete(double arg0) {

				// Both sets are removed first so that re-adding them does not leave copies on the
				// map.
				removeAllMarker();
				removeAllHotSpot();

				// At scale 0.25 or above, which matches the 1/4 detail level, the pins are shown;
				// below that only the area polygons remain.
				if (arg0 >= 0.25) {

					HashMap<String, Object> whereClause = new HashMap<String, Object>();
					whereClause = whereClause.size() > 0 ? whereClause : null;
					hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1", whereClause);

					addAllMarker();
				} else {

					HashMap<String, Object> whereClause = new HashMap<String, Object>();
					whereClause = whereClause.size() > 0 ? whereClause : null;
					hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1", whereClause);

				}

				addAllHotSpot();

			}

			@Override
			public void onScrollChanged(int arg0, int arg1) {

			}

			@Override
			public void onScaleChanged(double arg0) {

			}
		});

		// The root of fragment_new_src_map must be a RelativeLayout because of the cast; the map
		// fills it.
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((RelativeLayout) view).addView(tileView, layoutParams);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.main, menu);

		boolean mIsLargeLayout = getResources().getBoolean(R.bool.isTablet);
		if (mIsLargeLayout) {
			MainTabletActivity mainActivity = (MainTabletActivity) getActivity();
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			mainActivity.getSupportActionBar().setTitle("Valdavio Resort City");

			// clear menu whenever drawer is opened
			if (!mainActivity.getNavigationDrawerFragment().isDrawerOpen()) {
				// The search action is added only while the drawer is closed, so an open drawer
				// shows just the main menu.
				inflater.inflate(R.menu.menu_search, menu);
			}
		} else {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			mainActivity.getSupportActionBar().setTitle("Valdavio Resort City");

			// clear menu whenever drawer is opened
			if (!mainActivity.getNavigationDrawerFragment().isDrawerOpen()) {
				inflater.inflate(R.menu.menu_search, menu);
			}
		}
		// Returning true tells the framework this fragment consumed the item; unknown ids go to
		// the superclass.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up pops the back stack right away, returning to the previous fragment.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
				break;
			case R.id.action_search:
				/* replace with search fragment */
				boolean mIsLargeLayout = getResources().getBoolean(R.bool.isTablet);
				if (mIsLargeLayout) {
					MainTabletActivity mainActivity = (MainTabletActivity) getActivity();
					Fragment fragment = new MapSearchViewPagerTabletFragment();
					// The fragment is tagged with the MAP_SEARCH_FRAGMENT constant written as a
					// string so it can be found by tag later.
					String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
					// The replace is added to the back stack, so Back or Up returns to this map.
					mainActivity.getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
					mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
				} else {
					MainActivity mainActivity = (MainActivity) getActivity();
					Fragment fragment = new MapSearchViewPagerFragment();
					String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
					mainActivity.getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
					mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
				}

				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void addAllHotSpot() {
		// Each row gives its point string, icon, name and business id; String.valueOf turns a
		// missing or null column into the text "null".
		for (int i = 0; i < hotspotData.size(); i++) {
			final String geoPoints = String.valueOf(hotspotData.get(i).get(
					"AreaPoints"));
			final String areaIcon = String.valueOf(hotspotData.get(i).get(
					"AreaIcon"));
			final String areaName = String.valueOf(hotspotData.get(i).get(
					"AreaName"));
			final String buId = String.valueOf(hotspotData.get(i).get(
					"BuId"));

			// A row is drawn only when its GeoPoints entry is non-null.
			if (hotspotData.get(i).get("GeoPoints") != null) {
				addHotSpotIntoMap(geoPoints, areaIcon, areaName, buId);
			}
		}
	}

	private void removeAllHotSpot() {
		for (int i = 0; i < listHotspot.size(); i++) {
			tileView.removeHotSpot(listHotspot.get(i));
		}
		listHotspot.clear();
	}

	private void addAllMarker() {

		for (int i = 0; i < pinData.size(); i++) {
			// PointCoor is one "a,b" pair; after the swap in convertStringToArray, points[0] is
			// the x (longitude) and points[1] the y (latitude).
			final double[] points = convertStringToArray(String.valueOf(pinData.get(i).get("PointCoor")));
			final String pinIcon = String.valueOf(pinData.get(i).get("PinIcon"));
			final String areaIcon = String.valueOf(pinData.get(i).get("AreaIcon"));
			final String areaName = String.valueOf(pinData.get(i).get("AreaName"));
			addMarkerIntoMap(points[0], points[1], pinIcon, areaIcon, areaName);
		}
	}

	private void removeAllMarker() {
		for (int i = 0; i < listMarker.size(); i++) {
			tileView.removeMarker(listMarker.get(i));
		}
		listMarker.clear();
	}

	private void addHotSpotIntoMap(final String geoPoints, final String areaIcon,
			final String areaName, final String buId) {
		// The polygon passed to the TileView uses the same swapped x,y order as the map bounds.
		List<double[]> tmpPoints = convertStringTo2dArray(geoPoints);
		listHotspot.add(tileView.addHotSpot(tmpPoints, new HotSpotEventListener() {

			@Override
			public void onHotSpotTap(HotSpot hotspot, int x, int y) {
				// the callout is anchored at the first point of the area
				List<double[]> tmpPoints = convertStringTo2dArray(geoPoints);
				double[] xcoord = tmpPoints.get(0);

				// A null or missing BuId arrives as the string "null" after String.valueOf, so
				// those areas get the plain callout and the rest get the business callout.
				if (buId.equals("null")) {
					showCallout(xcoord[0], xcoord[1], areaIcon, areaName);
				} else {
					showHotSpotCallout(xcoord[0], xcoord[1], areaIcon, areaName, buId);
				}
			}
		}));

	}

	/**
	 * x and y are map coordinates in the bounds' longitude/latitude units; pinSrc names an asset
	 * under images/.
	 */
	private void addMarkerIntoMap(double x, double y, final String pinSrc,
			final String imgSrc, final String desc) {
		ImageView pinView = new ImageView(getActivity());
		try {
			// get input stream
			InputStream ims;
			ims = getActivity().getAssets().open("images/" + pinSrc);
			// load image as Drawable
			Drawable d = Drawable.createFromStream(ims, null);
			// set image to ImageView
			pinView.setImageDrawable(d);
			pinView.setMinimumWidth(125);
			pinView.setMinimumHeight(125);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		double[] points = { x, y };

		// The coordinates are stored on the view so the click listener reads them back from the
		// tapped view.
		pinView.setTag(points);

		pinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double[] tags = (double[]) v.getTag();
				showCallout(tags[0], tags[1], imgSrc, desc);
			}
		});

		// also add the marker into tileView
		listMarker
				.add(tileView.addMarker(pinView, x, y));
	}

	/**
	 * Splits a ";"-separated list of pairs, for example "3.07,101.60;3.06,101.61" becomes
	 * [{101.60, 3.07}, {101.61, 3.06}]. A pair without a comma or with non-numeric text throws
	 * instead of being skipped.
	 */
	private List<double[]> convertStringTo2dArray(String tmpPoints) {
		List<double[]> arrayListPoint = new ArrayList<double[]>();
		String[] tmpSplitPoints = tmpPoints.split(";");
		for (int i = 0; i < tmpSplitPoints.length; i++) {
			double[] tmpList = convertStringToArray(tmpSplitPoints[i]);
			arrayListPoint.add(tmpList);
		}
		return arrayListPoint;
	}

	// "a,b" becomes { b, a }
	private double[] convertStringToArray(String tmpPoints) {
		String[] tmpSplitPoints = tmpPoints.split(",");
		double[] arrayListPoint = { Double.parseDouble(tmpSplitPoints[1]),
				Double.parseDouble(tmpSplitPoints[0]) };
		return arrayListPoint;
	}

	/**
	 * Both kinds of callout are removed first, so at most one callout is open, and the map then
	 * slides to centre on it.
	 */
	private void showCallout(double x, double y, String imgSrc, String desc) {
		tileView.removeCallout(valdavioCallout);
		tileView.removeCallout(valdavioHotSpotCallout);
		// move with callout
		valdavioCallout = new NewSrcCallout(getActivity(), imgSrc, desc);
		tileView.addCallout(valdavioCallout, x, y, -0.5f, -1.0f);

		tileView.slideToAndCenter(x, y);
	}

	/**
	 * Same steps as showCallout, but the callout also gets the activity and business id.
	 */
	private void showHotSpotCallout(double x, double y, String imgSrc, String desc, String buId) {
		tileView.removeCallout(valdavioCallout);
		tileView.removeCallout(valdavioHotSpotCallout);
		// move with callout
		valdavioHotSpotCallout = new NewSrcHotSpotCallout(getActivity(), imgSrc, desc, getActivity(), buId);
		tileView.addCallout(valdavioHotSpotCallout, x, y, -0.5f, -1.0f);

		tileView.slideToAndCenter(x, y);
	}

	/**
	 * The centring is posted to the view's queue so it runs after layout, when the TileView knows
	 * its size.
	 */
	public void frameTo(final double x, final double y) {
		tileView.post(new Runnable() {
			@Override
			public void run() {
				tileView.moveToAndCenter(x, y);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing on pause drops the loaded tiles, and onResume asks the TileView to render
		// again.
		tileView.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		tileView.resume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The tracker is made with each view, so it stops with it.
		gps.stopUsingGPS();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tileView.destroy();
		// Nulled once the map is released; the GPS updates already stopped in onDestroyView.
		tileView = null;
	}

	@Override
	public void callbackCall(Location location) {
		// Fixes give latitude and longitude, but the marker takes longitude as x and latitude as y
		// to match the map bounds.
		Log.wtf("wtf", location.getLatitude() + " " + location.getLongitude() + "");
		// Updates stop in onDestroyView, before onDestroy nulls tileView.
		if (currentLocationImageView != null && tileView != null) {
			// Removing before adding moves the single position marker instead of stacking a new
			// one for every fix.
			tileView.removeMarker(currentLocationImageView);
			tileView.addMarker(currentLocationImageView, location.getLongitude(),
					location.getLatitude(), -0.5f, -1.0f);

		}

	}
}
