/*
 * Shows a tiled campus map that opens on a place named in the fragment arguments and follows the
 * device's GPS position. onCreateView loads polygon hotspots and POI pins from NewSrcDBHelper. It
 * draws them on the TileView and centres the view on the searched place. Each drawn hotspot and
 * marker is kept in listHotspot or listMarker so onZoomComplete can remove them all and redraw for
 * the new zoom. Taps on markers or hotspots open one callout at a time. GPS callbacks move a
 * single current-location marker that is kept out of those lists, so zoom redraws leave it in
 * place.
 */
package com.valdavio.sunwaylifestyle.newmap;

import android.app.Activity;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewSrcMapSearchFragment extends Fragment implements GpsTrackerEvent {

	private TileView tileView;
	private double latitude, longitude; // Current Location
	private GPSTracker gps;
	private Activity mainActivity;
	private String strLocationSearch, strLocationSearchName, final_strLocationSearch; // Search Location
	private double final_latitude, final_longitude; // Search Location
	private NewSrcCallout valdavioCallout; // Normal Marker
	private NewSrcHotSpotCallout valdavioHotSpotCallout; // Hotspot Marker
	private List<HotSpot> listHotspot = new ArrayList<HotSpot>(); // Hotspot on layer 1
	private List<View> listMarker = new ArrayList<View>(); // Markers added to the map
	private NewSrcDBHelper db; // DB Valdavio
	/**
	 * Rows read from the database, keyed by column name. pinData holds the POIs plus the searched
	 * place, and selectedData holds the matches for the searched name.
	 */
	private ArrayList<HashMap<String, Object>> hotspotData = new ArrayList<HashMap<String, Object>>(), pinData = new ArrayList<HashMap<String, Object>>(),
			selectedData = new ArrayList<HashMap<String, Object>>(); 
	
	/**
	 * Created once and reused, so callbackCall can remove and re-add this same view instead of
	 * stacking a new marker on each fix.
	 */
	private ImageView currentLocationImageView; // To Move Existing Marker Location For Current Location
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_src_map, viewGroup, false);

		mainActivity = getActivity();
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);

		// The isTablet resource decides which activity class the host is cast to, so a host of the
		// other class throws ClassCastException here and in the menu handlers.
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			((MainTabletActivity) mainActivity).setActionBarTitle("Search");
		} else {
			((MainActivity) mainActivity).setActionBarTitle("Search");
		}

		currentLocationImageView = new ImageView(getActivity());
        try {
        	// Load bitmap from asset folder
        	Drawable d = Drawable.createFromStream(getActivity().getAssets().open("images/marker_blue_2.png"), null);
			currentLocationImageView.setImageDrawable(d);
			currentLocationImageView.setMinimumWidth(75);
	        currentLocationImageView.setMinimumHeight(75);
		} catch (IOException e) {
			e.printStackTrace();
		}

		gps = new GPSTracker(getActivity());
		gps.setGpsTrackerEventListener(this);

		// check if GPS enabled
		if (gps.canGetLocation()) {
			// These stay at 0 when the tracker reports it cannot get a location; the settings
			// alert is shown instead.
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} else {
			gps.showSettingsAlert();
		}

		Bundle bundle = getArguments();
		strLocationSearch = bundle.getString("LocationSearch");
		strLocationSearchName = bundle.getString("LocationSearch_Name");

		// LocationSearch wins when both arguments are present; the other is used only when it is
		// null.
		if (strLocationSearch != null) {
			final_strLocationSearch = strLocationSearch;
		} else if (strLocationSearchName != null) {
			final_strLocationSearch = strLocationSearchName;
		}

		db = new NewSrcDBHelper(getActivity());

		// setup the view for the map
		tileView = new TileView(getActivity());
		// Relative bounds run from longitude 101.59429624 on the left to 101.61809885 on the
		// right, and from latitude 3.07872895 at the top to 3.05498879 at the bottom. So every x
		// passed to the map is a longitude and every y a latitude.
		tileView.setSize(7677, 7677);

		// add detail levels
		tileView.addDetailLevel(1f, "tiles/maptiles/5/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.addDetailLevel(0.5f, "tiles/maptiles/4/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.addDetailLevel(0.25f, "tiles/maptiles/3/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.addDetailLevel(0.125f, "tiles/maptiles/2/%col%/%row%.png", "samples/valdavio_map.jpg");

		// set the scale (zoom) options
		tileView.setScale(2);
		tileView.setScaleToFit(true);
		tileView.setTransitionsEnabled(false);
		tileView.defineRelativeBounds(101.59429624, 3.07872895, 101.61809885, 3.05498879);
		// Anchors -0.5 and -1 put the bottom-centre of each marker image on its point, so a pin's
		// tip marks the place.
		tileView.setMarkerAnchorPoints(-0.5f, -1.0f);

		hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1", null);
		pinData = db.retrievePOIFromTable();
		selectedData = db.retrieveCoordinateByName(final_strLocationSearch);
		// A name that matches no row leaves the map without a locator. The chosen place is drawn
		// twice: once with its own PinIcon through pinData, and again with locator.png through
		// addMarker.
		if (!selectedData.isEmpty())
			pinData.add(selectedData.get(0));

		// Hotspots go first and the locator last, and addMarker also centres the map on the
		// searched place.
		addAllHotSpot();
		addAllMarker();
		addMarker(selectedData);

		tileView.addZoomPanListener(zoomPanListener);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout rl = (RelativeLayout) view;
		rl.addView(tileView, layoutParams);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Turning off the drawer indicator and showing the up arrow makes the home button arrive
		// in onOptionsItemSelected as android.R.id.home.
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
		} else {
			((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
			if (tabletSize) {
				// Replaces this fragment with the search pager and adds it to the back stack, so
				// pressing back returns to the map.
				Fragment fragment = new MapSearchViewPagerTabletFragment();
				String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
				((MainTabletActivity) mainActivity).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).addToBackStack(null)
						.commit();
				((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
			} else {
				Fragment fragment = new MapSearchViewPagerFragment();
				String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
				((MainActivity) mainActivity).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
				((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Get All Hotspot Data From Database And Add into Map
	private void addAllHotSpot() {
		for (int i = 0; i < hotspotData.size(); i++) {
			// Rows with a null GeoPoints are skipped. String.valueOf turns a null BuId into the
			// text "null", and the tap listener tests for that text to pick the plain callout.
			if (hotspotData.get(i).get("GeoPoints") != null) {
				addHotSpotIntoMap(String.valueOf(hotspotData.get(i).get("AreaPoints")),
						String.valueOf(hotspotData.get(i).get("AreaIcon")), String.valueOf(hotspotData.get(i).get("AreaName")),
						String.valueOf(hotspotData.get(i).get("BuId")));
			}
		}
	}

	// Remove All Hotspot
	private void removeAllHotSpot() {
		// Only hotspots recorded in listHotspot are removed, so anything added without going
		// through addHotSpotIntoMap would stay on the map.
		for (int i = 0; i < listHotspot.size(); i++) {
			tileView.removeHotSpot(listHotspot.get(i));
		}

		listHotspot.clear();
	}

	// Add All POI Markers Into Map
	private void addAllMarker() {
		for (int i = 0; i < pinData.size(); i++) {
			// PointCoor must hold at least two comma-separated numbers. Otherwise
			// convertStringToArray throws and the remaining pins are not drawn.
			double[] points = convertStringToArray(String.valueOf(pinData.get(i).get("PointCoor")));
			addMarkerIntoMap(points[0], points[1], String.valueOf(pinData.get(i).get("PinIcon")),
					String.valueOf(pinData.get(i).get("AreaIcon")), String.valueOf(pinData.get(i).get("AreaName")));
		}
	}

	// To Show Selected POI From Search
	private void addMarker(ArrayList<HashMap<String, Object>> selectedData) {
		for (int i = 0; i < selectedData.size(); i++) {
			double[] points = convertStringToArray(String.valueOf(selectedData.get(i).get("PointCoor")));
			addMarkerIntoMap(points[0], points[1], "locator.png",
					String.valueOf(selectedData.get(i).get("AreaIcon")), String.valueOf(selectedData.get(i).get("AreaName")));
			// Each entry posts its own move, and the posts run in order, so with several matches
			// the map ends centred on the last one.
			frameTo(points[0], points[1]);
		}
	}

	// Remove All Marker (Which Not HotSpot)
	private void removeAllMarker() {
		// The current-location marker is never added to listMarker, so it survives this clearing.
		for (int i = 0; i < listMarker.size(); i++) {
			tileView.removeMarker(listMarker.get(i));
		}
		listMarker.clear();
	}

	// Add HotSpot Into Map
	private void addHotSpotIntoMap(final String geoPoints, final String areaIcon, final String areaName, final String buId) {
		listHotspot.add(tileView.addHotSpot(convertStringTo2dArray(geoPoints), new HotSpotEventListener() {

			@Override
			public void onHotSpotTap(HotSpot hotSpot, int x, int y) {
				// The polygon string is parsed again on each tap. The callout is placed at its
				// first vertex, not at the tap point or the centre.
				double[] geopoints = convertStringTo2dArray(geoPoints).get(0);
				if (buId.equals("null")) {
					showCallout(geopoints[0], geopoints[1], areaIcon, areaName);
				} else {
					showHotSpotCallout(geopoints[0], geopoints[1], areaIcon, areaName, buId);
				}
			}
		}));
	}

	// Add Marker Into Map
	private void addMarkerIntoMap(double x, double y, String pinSrc, final String imgSrc, final String desc) {
		ImageView imageView = new ImageView(getActivity());
		
        // If the asset cannot be opened, the stack trace is printed and the marker is still added
        // with no image.
        try {
        	// Load bitmap from asset folder
        	Drawable d = Drawable.createFromStream(getActivity().getAssets().open("images/" +pinSrc), null);
			imageView.setImageDrawable(d);
			imageView.setMinimumWidth(125);
			imageView.setMinimumHeight(125);
		} catch (IOException e) {
			e.printStackTrace();
		}
		

		double[] points = { x, y };
		// The tag carries the coordinates into the click handler, which reads them back instead of
		// relying on the captured x and y.
		imageView.setTag(points);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double[] position = (double[]) v.getTag();
				showCallout(position[0], position[1], imgSrc, desc);
			}
		});

		listMarker.add(tileView.addMarker(imageView, x, y));
	}

	// Convert Geopoints into 2 Dimensional Arraylist (Hotspot)
	private List<double[]> convertStringTo2dArray(String text) {
		List<double[]> listPoints = new ArrayList<double[]>();
		// For example, "3.06,101.60;3.07,101.61" gives two points, {101.60, 3.06} and {101.61,
		// 3.07}, in that order.
		String[] splitStr = text.split(";");
		for (int i = 0; i < splitStr.length; i++) {
			listPoints.add(convertStringToArray(splitStr[i]));
		}
		return listPoints;
	}

	// Convert Single Geopoint Into Array (Marker)
	private double[] convertStringToArray(String text) {
		String[] splitStr = text.split(",");
		// The stored text is latitude first. Swapping it yields {longitude, latitude}, the x and y
		// the bounds expect: "3.06,101.60" becomes {101.60, 3.06}. Non-numeric text throws
		// NumberFormatException, and text without a comma throws ArrayIndexOutOfBoundsException.
		return new double[] { Double.parseDouble(splitStr[1]), Double.parseDouble(splitStr[0]) };
	}

	// Show Callout For Marker
	private void showCallout(double x, double y, String imgSrc, String desc) {
		// Both callout kinds are removed first, so at most one callout of either kind is on the
		// map.
		tileView.removeCallout(valdavioCallout);
		tileView.removeCallout(valdavioHotSpotCallout);
		valdavioCallout = new NewSrcCallout(getActivity(), imgSrc, desc);
		tileView.addCallout(valdavioCallout, x, y, -0.5f, -1.0f);
		tileView.slideToAndCenter(x, y);
	}

	// Show Callout For HotSpot
	private void showHotSpotCallout(double x, double y, String imgSrc, String desc, String buId) {
		tileView.removeCallout(valdavioCallout);
		tileView.removeCallout(valdavioHotSpotCallout);
		valdavioHotSpotCallout = new NewSrcHotSpotCallout(getActivity(), imgSrc, desc, mainActivity, buId);
		tileView.addCallout(valdavioHotSpotCallout, x, y, -0.5f, -1.0f);
		tileView.slideToAndCenter(x, y);
	}

	public void frameTo(final double x, final double y) {
		// The move is posted to the view's queue, so it runs after the pending layout work on that
		// thread, not at once.
		tileView.post(new Runnable() {
			@Override
			public void run() {
				tileView.moveToAndCenter(x, y);
			}
		});
	}

	// Change Level, Call Hotspot or Marker
	ZoomPanLayout.ZoomPanListener zoomPanListener = new ZoomPanLayout.ZoomPanListener() {

		@Override
		public void onScaleChanged(double scale) {
		}

		@Override
		public void onZoomStart(double zoom) {

		}

		@Override
		public void onZoomComplete(double zoom) {
			removeAllMarker();
			removeAllHotSpot();
			// At zoom 0.25 or more, for example 0.5, the POI pins and the locator are redrawn, and
			// addMarker centres the map on the searched place again. At 0.125 only hotspots come
			// back. The hotspot table is reloaded in both branches.
			if (zoom >= 0.25) {
				hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1", null);
				addAllMarker();
				addMarker(selectedData);
				
			} else {
				hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1", null);	
			}
			
			addAllHotSpot();
		}

		@Override
		public void onZoomPanEvent() {
		}

		@Override
		public void onScrollChanged(int x, int y) {
		}
		
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing drops the tiles while paused; onResume asks the TileView to resume drawing.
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
		// Nulling the field makes callbackCall ignore location updates that arrive after
		// destruction.
		tileView = null;
	}

	@Override
	public void callbackCall(Location location) {
		Log.wtf("wtf", location.getLatitude() + " " + location.getLongitude());
		if (currentLocationImageView != null && tileView != null) { 
			// Removing the same view before adding it keeps exactly one current-location marker.
			// Longitude goes in as x and latitude as y, matching the bounds.
			tileView.removeMarker(currentLocationImageView);
			tileView.addMarker(currentLocationImageView, location.getLongitude(), location.getLatitude(), -0.5f, -1.0f);
		}
	}
}
