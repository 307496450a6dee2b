/*
 * Shows a tiled map with polygon hotspots and image pins, and marks one searched place with a
 * locator pin, framing the view on it. onCreateView reads the search text from the arguments and
 * builds the TileView with four detail levels. It then loads hotspot rows, pin rows and the
 * searched place's coordinates from NewSrcDBHelper, and places them all on the map. After each
 * zoom, the listener removes and rebuilds every hotspot and marker, and below scale 0.25 it drops
 * the markers. Tapping a hotspot or marker opens one callout at a time. The home button swaps in
 * the search pager fragment.
 */
package com.valdavio.sunwaylifestyle.newmap;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.valdavio.sunwaylifestyle.MainActivity;
import com.valdavio.sunwaylifestyle.MainTabletActivity;
import com.valdavio.sunwaylifestyle.MapSciSearchViewPagerFragment;
import com.valdavio.sunwaylifestyle.MapSciSearchViewPagerTabletFragment;
import com.valdavio.sunwaylifestyle.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewSciMapSearchFragment extends Fragment {
	private TileView tileView;
	private List<HotSpot> listHotspot = new ArrayList<HotSpot>();
	private List<View> listMarker = new ArrayList<View>();
	private Activity mainActivity;
	private NewSrcDBHelper db;
	private NewSrcCallout valdavioCallout;
	private NewSrcHotSpotCallout valdavioHotSpotCallout;
	private ArrayList<HashMap<String, Object>> hotspotData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> pinData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> selectedData = new ArrayList<HashMap<String, Object>>();
	private String strLocationSearch;
	private String strLocationSearchName;
	private String final_strLocationSearch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_src_map, viewGroup, false);
		mainActivity = getActivity();

		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			((MainTabletActivity) mainActivity).setActionBarTitle("Search");
		} else {
			((MainActivity) mainActivity).setActionBarTitle("Search");
		}

		Bundle bundle = getArguments();
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments Bundle.
		strLocationSearch = bundle.getString("LocationSearch");
		strLocationSearchName = bundle.getString("LocationSearch_Name");
		// LocationSearch wins over LocationSearch_Name; if both are null, final_strLocationSearch
		// stays null and is passed to the lookup as is.
		if(strLocationSearch != null){
			final_strLocationSearch = strLocationSearch;
		} else if(strLocationSearchName != null){
			final_strLocationSearch = strLocationSearchName;
		}
		db = new NewSrcDBHelper(getActivity(), "map_ipoh");
		tileView = new TileView(getActivity());
		// Full-scale map size in pixels; each detail level below halves the previous one (1, 0.5,
		// 0.25, 0.125), and each reads its own tile folder and shares one sample image.
		tileView.setSize(7677, 7677);
		tileView.addDetailLevel(1f, "tiles/ipoh/5/%col%/%row%.jpg",
				"samples/sci_map.jpg");
		tileView.addDetailLevel(0.5f, "tiles/ipoh/4/%col%/%row%.jpg",
				"samples/sci_map.jpg");
		tileView.addDetailLevel(0.25f, "tiles/ipoh/3/%col%/%row%.jpg",
				"samples/sci_map.jpg");
		tileView.addDetailLevel(0.125f, "tiles/ipoh/2/%col%/%row%.jpg",
				"samples/sci_map.jpg");
		// Markers, hotspots and callouts are positioned in these relative units rather than
		// pixels: x runs from -215.5 at the left to 200 at the right, and y from 140 at the top to
		// -120 at the bottom.
		tileView.defineRelativeBounds(-215.5d, 140.0d, 200.0d, -120.0d);
		tileView.setScaleToFit(true);
		tileView.setTransitionsEnabled(false);

		HashMap<String, Object> cond = new HashMap<String, Object>();
		// cond is always empty here, so null is passed as the condition.
		hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1",
				(cond.size() > 0) ? cond : null);
		pinData = db.retrievePOIFromTable();
		// A name that matches no row leaves the map without a locator.
		selectedData = db.retrieveCoordinateByName(final_strLocationSearch);
		// Only the first match is used; it is added to pinData, so addAllMarker draws it with its
		// own PinIcon, and addMarker below draws it again with locator.png.
		if (!selectedData.isEmpty())
			pinData.add(selectedData.get(0));
		addAllHotSpot();
		addAllMarker();
		addMarker(selectedData);

		// The listener is registered after the initial placement, so the first set of hotspots and
		// markers comes from the calls above, not from a zoom event.
		tileView.addZoomPanListener(zoomPanListener);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		((RelativeLayout) view).addView(tileView, layoutParams);

		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the drawer toggle and shows the up arrow, so the home item reaches
		// onOptionsItemSelected; the activity class depends on the isTablet resource, as in
		// onCreateView.
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			((MainTabletActivity) mainActivity).getNavigationDrawerFragment()
					.setDrawerIndicatorEnabled(false);

			((MainTabletActivity) mainActivity).getSupportActionBar()
					.setDisplayHomeAsUpEnabled(true);
			((MainTabletActivity) mainActivity).getSupportActionBar()
					.setHomeButtonEnabled(true);
		} else {
			((MainActivity) mainActivity).getNavigationDrawerFragment()
					.setDrawerIndicatorEnabled(false);
			
			((MainActivity) mainActivity).getSupportActionBar()
			.setDisplayHomeAsUpEnabled(true);
			((MainActivity) mainActivity).getSupportActionBar()
					.setHomeButtonEnabled(true);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean returnVal = true;
		switch (menuItem.getItemId()) {
		// Replaces the container with the search pager fragment under the MAP_SEARCH_FRAGMENT tag
		// and adds it to the back stack; the up-arrow state is set again for the new screen.
		case android.R.id.home:
			boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
			Fragment fragment = null;
			String tag = null;
			if (tabletSize) {
				fragment = new MapSciSearchViewPagerTabletFragment();
				tag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);

				((MainTabletActivity) mainActivity)
						.getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, fragment, tag).addToBackStack(null)
						.commit();

				((MainTabletActivity) mainActivity)
						.getNavigationDrawerFragment()
						.setDrawerIndicatorEnabled(false);
				
				((MainTabletActivity) mainActivity)
						.getSupportActionBar()
						.setDisplayHomeAsUpEnabled(true);
				((MainTabletActivity) mainActivity)
						.getSupportActionBar().setHomeButtonEnabled(
								true);
			} else {
				fragment = new MapSciSearchViewPagerFragment();
				tag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);

				((MainActivity) mainActivity)
						.getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, fragment, tag).addToBackStack(null)
						.commit();

				((MainActivity) mainActivity)
						.getNavigationDrawerFragment()
						.setDrawerIndicatorEnabled(false);
				((MainActivity) mainActivity)
						.getSupportActionBar()
						.setDisplayHomeAsUpEnabled(true);
				((MainActivity) mainActivity).getSupportActionBar()
						.setHomeButtonEnabled(true);
			}
			break;

		default:
			// Any other item falls through to the base class, and its result is returned.
			returnVal = super.onOptionsItemSelected(menuItem);
		}

		return returnVal;
	}

	ZoomPanLayout.ZoomPanListener zoomPanListener = new ZoomPanLayout.ZoomPanListener() {
		@Override
		public void onScaleChanged(double scale) {
		}

		@Override
		public void onScrollChanged(int x, int y) {
		}

		@Override
		public void onZoomStart(double zoom) {
		}

		// Every zoom rebuilds from scratch. At 0.25 or above, the markers return and addMarker
		// calls frameTo again, so the view re-centres on the searched place. For example, at 0.125
		// only the hotspots come back.
		@Override
		public void onZoomComplete(double zoom) {
			removeAllMarker();
			removeAllHotSpot();
			if (zoom >= 0.25) {
				HashMap<String, Object> cond = new HashMap<String, Object>();
				hotspotData = db
						.retrieveDataFromTable(
								"TablePolygon_Layer1",
								(cond.size() > 0) ? cond
										: null);
				addAllMarker();
				addMarker(selectedData);
			} else {
				HashMap<String, Object> cond = new HashMap<String, Object>();
				hotspotData = db
						.retrieveDataFromTable(
								"TablePolygon_Layer1",
								(cond.size() > 0) ? cond
										: null);

			}
			addAllHotSpot();
		}

		@Override
		public void onZoomPanEvent() {
		}
	};

	/**
	 * Rows whose GeoPoints value is null are skipped; the polygon itself is read from AreaPoints.
	 * A missing BuId becomes the text "null" through String.valueOf.
	 */
	private void addAllHotSpot() {
		for (int j = 0; j < hotspotData.size(); j++) {
			if (hotspotData.get(j).get("GeoPoints") != null) {
				addHotSpotIntoMap(
						String.valueOf(hotspotData.get(j).get("AreaPoints")),
						String.valueOf(hotspotData.get(j).get("AreaIcon")),
						String.valueOf(hotspotData.get(j).get("AreaName")),
						String.valueOf(hotspotData.get(j).get("BuId")));
			}
		}
	}

	/**
	 * Removes each tracked hotspot from the map and empties the list, so listHotspot always
	 * mirrors what is on the map.
	 */
	private void removeAllHotSpot() {
		for (int i = 0; i < listHotspot.size(); i++) {
			tileView.removeHotSpot(listHotspot.get(i));
		}
		listHotspot.clear();
	}

	private void addAllMarker() {
		for (int j = 0; j < pinData.size(); j++) {
			// Each row must hold PointCoor as "a,b"; a missing value becomes "null", which has no
			// comma, so convertStringToArray would throw.
			double[] points = convertStringToArray(String.valueOf(pinData
					.get(j).get("PointCoor")));
			addMarkerIntoMap(points[0], points[1],
					String.valueOf(pinData.get(j).get("PinIcon")),
					String.valueOf(pinData.get(j).get("AreaIcon")),
					String.valueOf(pinData.get(j).get("AreaName")));
		}
	}

	/**
	 * The parameter shadows the field of the same name; the caller passes the field.
	 */
	private void addMarker(ArrayList<HashMap<String, Object>> selectedData) {
		for (int j = 0; j < selectedData.size(); j++) {
			double[] points = convertStringToArray(String.valueOf(selectedData
					.get(j).get("PointCoor")));
			addMarkerIntoMap(points[0], points[1], "locator.png",
					String.valueOf(selectedData.get(j).get("AreaIcon")),
					String.valueOf(selectedData.get(j).get("AreaName")));
			// Each match posts its own frameTo, so with several matches the last one posted
			// decides the final view.
			frameTo(points[0], points[1]);
		}
	}

	private void removeAllMarker() {
		for (int i = 0; i < listMarker.size(); i++) {
			tileView.removeMarker(listMarker.get(i));
		}
		listMarker.clear();
	}

	/**
	 * The returned HotSpot is kept in listHotspot so removeAllHotSpot can take it off the map
	 * later.
	 */
	private void addHotSpotIntoMap(final String geoPoints,
			final String areaIcon, final String areaName, final String buId) {
		listHotspot.add(tileView.addHotSpot(convertStringTo2dArray(geoPoints),
				new HotSpotEventListener() {
					@Override
					public void onHotSpotTap(HotSpot hotSpot, int x, int y) {
						// The tap coordinates are not used; the callout is anchored at the
						// polygon's first vertex, re-parsed from geoPoints.
						double[] geopoints = convertStringTo2dArray(geoPoints)
								.get(0);
						// Compares against the literal text "null" produced by String.valueOf for
						// a missing BuId; such rows get the plain callout.
						if (buId.equals("null"))
							showCallout(geopoints[0], geopoints[1], areaIcon, areaName);
						else
							showHotSpotCallout(geopoints[0], geopoints[1],
									areaIcon, areaName, buId);
					}
				}));
	}

	/**
	 * The pin image comes from assets/images/pinSrc. If opening it throws IOException, the trace
	 * is printed and the empty ImageView is still added as a marker.
	 */
	private void addMarkerIntoMap(double x, double y, final String pinSrc,
			final String imgSrc, final String desc) {
		ImageView imageView = new ImageView(getActivity());
		Drawable d;
		try {
			d = Drawable.createFromStream(getActivity().getAssets().open(
					"images/" + pinSrc), null);
			imageView.setImageDrawable(d);
			imageView.setMinimumWidth(125);
			imageView.setMinimumHeight(125);
		} catch (IOException e) {
			e.printStackTrace();
		}

		final double[] points = new double[] { x, y };
		// The position travels on the view's tag, so the click handler reads it back from the
		// clicked view.
		imageView.setTag(points);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				double[] position = (double[]) view.getTag();
				showCallout(position[0], position[1], imgSrc, desc);
			}
		});

		// Tracked in listMarker so removeAllMarker can remove it.
		listMarker.add(tileView.addMarker(imageView, x, y));
	}

	/**
	 * Splits vertices on ';' and each vertex on ','; for example, "1,2;3,4" gives [{2,1},{4,3}].
	 */
	private List<double[]> convertStringTo2dArray(String str) {
		List<double[]> listPoints = new ArrayList<double[]>();
		String[] splitStr = str.split(";");
		for (int i = 0; i < splitStr.length; i++) {
			listPoints.add(convertStringToArray(splitStr[i]));
		}
		return listPoints;
	}

	/**
	 * The two values are swapped: "10,-20" becomes {-20.0, 10.0}, with the second value used as x
	 * and the first as y.
	 */
	private double[] convertStringToArray(String str) {
		String[] splitStr = str.split(",");
		return new double[] { Double.parseDouble(splitStr[1]),
				Double.parseDouble(splitStr[0]) };
	}

	/**
	 * Both callout kinds are removed first, so at most one callout is shown. The anchor -0.5, -1
	 * centres the callout horizontally and places its bottom edge (the nub tip) at the point.
	 */
	private void showCallout(double x, double y, String imgSrc, String desc) {
		tileView.removeCallout(valdavioCallout);
		tileView.removeCallout(valdavioHotSpotCallout);

		valdavioCallout = new NewSrcCallout(getActivity(), imgSrc, desc);
		tileView.addCallout(valdavioCallout, x, y, -0.5f, -1.0f);
		tileView.slideToAndCenter(x, y);
	}

	private void showHotSpotCallout(double x, double y, String imgSrc,
			String desc, String buId) {
		tileView.removeCallout(valdavioCallout);
		tileView.removeCallout(valdavioHotSpotCallout);

		valdavioHotSpotCallout = new NewSrcHotSpotCallout(getActivity(), imgSrc, desc,
				mainActivity, buId);
		tileView.addCallout(valdavioHotSpotCallout, x, y, -0.5f, -1.0f);
		tileView.slideToAndCenter(x, y);
	}

	/**
	 * Posting defers the move until the TileView has been laid out, which a jump made during
	 * onCreateView needs. moveToAndCenter jumps, while the callouts slide.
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
		// Paired with resume() in onResume.
		tileView.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		tileView.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the reference lets the map be released with the fragment.
		tileView.destroy();
		tileView = null;
	}
}
