/*
 * Shows a zoomable tiled map of one city inside a fragment, with tappable polygon hotspots and
 * point-of-interest pins read from a database helper. onCreateView sets up the tile view's detail
 * levels and coordinate bounds, loads hotspot and pin rows, adds only the hotspots, and registers
 * a zoom listener. After each zoom the listener removes all markers and hotspots, reloads the
 * hotspot rows, re-adds the pins only at scale 0.25 or more, and then re-adds the hotspots. A tap
 * on a marker or hotspot opens a single callout, replacing whichever one was showing. Action bar
 * setup and search navigation branch on a tablet resource flag and cast the host activity to
 * match.
 */
package com.valdavio.sunwaylifestyle.newmap;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.valdavio.sunwaylifestyle.MainActivity;
import com.valdavio.sunwaylifestyle.MainTabletActivity;
import com.valdavio.sunwaylifestyle.MapSciSearchViewPagerFragment;
import com.valdavio.sunwaylifestyle.MapSciSearchViewPagerTabletFragment;
import com.valdavio.sunwaylifestyle.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewSciMapFragment extends Fragment {

	/**
	 * Created in onCreateView and set to null in onDestroy; every other method here dereferences
	 * it, so none may run after onDestroy.
	 */
	private TileView tileView;
	/**
	 * The two callout fields hold the callout now on the map; each show method removes both before
	 * adding a new one, so at most one is visible.
	 */
	private NewSrcCallout valdavioCallout;
	private NewSrcHotSpotCallout valdavioHotSpotCallout;
	private NewSrcDBHelper db;
	/**
	 * Handles returned by the tile view, kept so the remove methods can take exactly these items
	 * off the map and then clear the lists.
	 */
	private List<HotSpot> listHotspot = new ArrayList<HotSpot>();
	private List<View> listMarker = new ArrayList<View>();
	/**
	 * Rows from "TablePolygon_Layer1"; the keys read are GeoPoints, AreaPoints, AreaIcon, AreaName
	 * and BuId.
	 */
	private ArrayList<HashMap<String, Object>> hotspotData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Pin rows, read through the keys PointCoor, PinIcon, AreaIcon and AreaName.
	 */
	private ArrayList<HashMap<String, Object>> pinData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Cast later to MainTabletActivity or MainActivity; the isTablet flag must match the real host
	 * class, or the cast throws ClassCastException.
	 */
	private Activity mainActivity;

	public NewSciMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_new_src_map,
				container, false);
		mainActivity = getActivity();

		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			((MainTabletActivity) mainActivity)
					.getNavigationDrawerFragment().setDrawerIndicatorEnabled(
							true);
			((MainTabletActivity) mainActivity).getSupportActionBar()
					.setDisplayHomeAsUpEnabled(true);
			((MainTabletActivity) mainActivity).getSupportActionBar()
					.setHomeButtonEnabled(true);
			((MainTabletActivity) mainActivity).getSupportActionBar().setTitle(
					"Valdavio Ipoh City");
		} else {
			((MainActivity) mainActivity)
					.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			((MainActivity) mainActivity).getSupportActionBar()
					.setDisplayHomeAsUpEnabled(true);
			((MainActivity) mainActivity).getSupportActionBar()
					.setHomeButtonEnabled(true);
			((MainActivity) mainActivity).getSupportActionBar().setTitle(
					"Valdavio Ipoh City");
		}

		db = new NewSrcDBHelper(getActivity(), "map_ipoh");

		tileView = new TileView(getActivity());
		// The full-size map is 7677 by 7677 pixels at scale 1.
		tileView.setSize(7677, 7677);

		// Each detail level halves the scale and uses the next lower tile folder, from 5 at scale
		// 1 down to 2 at 0.125; all four share one sample image.
		tileView.addDetailLevel(1f, "tiles/ipoh/5/%col%/%row%.jpg",
				"samples/sci_map.jpg");
		tileView.addDetailLevel(0.5f, "tiles/ipoh/4/%col%/%row%.jpg",
				"samples/sci_map.jpg");
		tileView.addDetailLevel(0.25f, "tiles/ipoh/3/%col%/%row%.jpg",
				"samples/sci_map.jpg");
		tileView.addDetailLevel(0.125f, "tiles/ipoh/2/%col%/%row%.jpg",
				"samples/sci_map.jpg");
		tileView.setScale(0);
		tileView.setScaleToFit(true);
		tileView.setTransitionsEnabled(false);
		// Marker, hotspot and callout positions use these relative bounds rather than pixels: x
		// runs from -215.5 to 200 and y from 140 down to -120.
		tileView.defineRelativeBounds(-215.5, 140, 200, -120);

		// The condition map is never filled, so size() is 0 and null is passed as the condition.
		HashMap<String, Object> hsCondition = new HashMap<String, Object>();
		hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1",
				hsCondition.size() > 0 ? hsCondition : null);
		// Pins are loaded only here; later zooms reuse this list.
		pinData = db.retrievePOIFromTable();
		// Pins are not added yet, so they first appear after a zoom that ends at scale 0.25 or
		// more.
		addAllHotSpot();

		tileView.addZoomPanListener(new ZoomPanLayout.ZoomPanListener() {

			@Override
			public void onZoomStart(double scale) {

			}

			@Override
			public void onZoomComplete(double scale) {
				// Removing everything first keeps the handle lists in step with the map; without
				// it each zoom would stack duplicate markers and hotspots.
				removeAllMarker();
				removeAllHotSpot();
				// For example, a zoom ending at 0.3 re-adds pins and hotspots, while one ending at
				// 0.2 re-adds hotspots only.
				if (scale >= 0.25) {
					HashMap<String, Object> hsCondition = new HashMap<String, Object>();
					hotspotData = db.retrieveDataFromTable(
							"TablePolygon_Layer1",
							hsCondition.size() > 0 ? hsCondition : null);
					addAllMarker();
				} else {
					HashMap<String, Object> hsCondition = new HashMap<String, Object>();
					hotspotData = db.retrieveDataFromTable(
							"TablePolygon_Layer1",
							hsCondition.size() > 0 ? hsCondition : null);
				}
				addAllHotSpot();

			}

			@Override
			public void onZoomPanEvent() {
			}

			@Override
			public void onScrollChanged(int x, int y) {
			}

			@Override
			public void onScaleChanged(double scale) {
			}
		});

		// The tile view fills the inflated root, which must be a RelativeLayout for this cast to
		// succeed.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		((RelativeLayout) rootView).addView(tileView, params);
		return rootView;
	}

	/*
	 * Add and remove marker handler start
	 */
	private void addMarkerIntoMap(double x, double y, String pinSrc,
			final String imgSrc, final String desc) {
		ImageView image = new ImageView(getActivity());

		// If the asset cannot be opened, the trace is printed and the marker is still added, just
		// without an image.
		try {
			Drawable drawable = Drawable.createFromStream(
					getActivity().getAssets().open("images/" + pinSrc), null);
			image.setImageDrawable(drawable);
			image.setMinimumWidth(125);
			image.setMinimumHeight(125);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The coordinates ride on the view's tag so the click handler can read the position back
		// from the tapped view.
		double[] points = { x, y };
		image.setTag(points);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				double[] position = (double[]) view.getTag();
				showCallout(position[0], position[1], imgSrc, desc);
			}
		});

		// addMarker returns the view it placed, which is stored so removeAllMarker can take it off
		// later.
		listMarker.add(tileView.addMarker(image, x, y));
	}

	private void addAllMarker() {

		for (int j = 0; j < pinData.size(); j++) {
			Log.wtf("WTF", j + "");
			// PointCoor is parsed with its two values swapped, so the second value becomes x.
			double[] points = convertStringToArray(String.valueOf(pinData.get(
					j).get("PointCoor")));
			addMarkerIntoMap(points[0], points[1],
					String.valueOf(pinData.get(j).get("PinIcon")),
					String.valueOf(pinData.get(j).get("AreaIcon")),
					String.valueOf(pinData.get(j).get("AreaName")));
		}
	}

	/**
	 * Splits on ";" into points, then each point on ","; for example "10,-50;12,-48" gives
	 * [{-50,10}, {-48,12}].
	 */
	private List<double[]> convertStringTo2dArray(String coordinates) {
		List<double[]> listPoints = new ArrayList<double[]>();
		String[] splitStr = coordinates.split(";");
		for (int i = 0; i < splitStr.length; i++) {
			listPoints.add(convertStringToArray(splitStr[i]));
		}
		return listPoints;
	}

	private double[] convertStringToArray(String coordinate) {
		String[] splitStr = coordinate.split(",");
		// A string with no comma throws ArrayIndexOutOfBoundsException, and a non-numeric part
		// throws NumberFormatException.
		return new double[] { Double.parseDouble(splitStr[1]),
				Double.parseDouble(splitStr[0]) };
	}

	private void removeAllMarker() {
		for (int i = 0; i < listMarker.size(); i++) {
			tileView.removeMarker(listMarker.get(i));
		}
		listMarker.clear();
	}

	/*
	 * Add and remove marker handler end
	 */

	/*
	 * Add and remove callout handler start
	 */
	private void showCallout(double x, double y, String drawable, String desc) {

		tileView.removeCallout(valdavioCallout);
		tileView.removeCallout(valdavioHotSpotCallout);
		valdavioCallout = new NewSrcCallout(getActivity(), drawable, desc);
		// The anchor offsets -0.5 and -1.0 move the callout left by half its width and up by its
		// full height, so its bottom center sits on the point.
		tileView.addCallout(valdavioCallout, x, y, -0.5f, -1.0f);

		tileView.slideToAndCenter(x, y);
	}

	/*
	 * Add and remove callout handler end
	 */

	private void addHotSpotIntoMap(final String geoPoints,
			final String areaIcon, final String areaName, final String buId) {

		// The polygon comes from the AreaPoints string; the tap handler parses it again and
		// anchors the callout at the first vertex.
		listHotspot.add(tileView.addHotSpot(convertStringTo2dArray(geoPoints),
				new HotSpotEventListener() {

					@Override
					public void onHotSpotTap(HotSpot hotSpot, int x, int y) {
						double[] geopoints = convertStringTo2dArray(geoPoints)
								.get(0);
						// String.valueOf turns a missing BuId into the text "null", so such rows
						// get the plain callout and the others get the hotspot callout carrying
						// the id.
						if (buId.equals("null")) {
							showCallout(geopoints[0], geopoints[1], areaIcon,
									areaName);
						} else {
							showHotSpotCallout(geopoints[0], geopoints[1],
									areaIcon, areaName, buId);
						}

					}
				}));
	}

	private void showHotSpotCallout(double x, double y, String drawable,
			String desc, String buId) {
		tileView.removeCallout(valdavioCallout);
		tileView.removeCallout(valdavioHotSpotCallout);
		valdavioHotSpotCallout = new NewSrcHotSpotCallout(getActivity(),
				drawable, desc, mainActivity, buId);
		tileView.addCallout(valdavioHotSpotCallout, x, y, -0.5f, -1.0f);
		tileView.slideToAndCenter(x, y);
	}

	private void addAllHotSpot() {
		for (int j = 0; j < hotspotData.size(); j++) {
			// Rows whose GeoPoints value is null are skipped, even though the polygon itself is
			// read from AreaPoints.
			if (hotspotData.get(j).get("GeoPoints") != null) {
				addHotSpotIntoMap(
						String.valueOf(hotspotData.get(j).get("AreaPoints")),
						String.valueOf(hotspotData.get(j).get("AreaIcon")),
						String.valueOf(hotspotData.get(j).get("AreaName")),
						String.valueOf(hotspotData.get(j).get("BuId")));
			}
		}
	}

	private void removeAllHotSpot() {
		for (int i = 0; i < listHotspot.size(); i++) {
			tileView.removeHotSpot(listHotspot.get(i));
		}
		listHotspot.clear();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The search menu is added only while the navigation drawer is closed.
		inflater.inflate(R.menu.main, menu);

		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			MainTabletActivity mainActivity = ((MainTabletActivity) getActivity());
			mainActivity.getNavigationDrawerFragment()
					.setDrawerIndicatorEnabled(true);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			mainActivity.getSupportActionBar().setTitle("Valdavio Ipoh City");
			if (!mainActivity.getNavigationDrawerFragment().isDrawerOpen()) {
				inflater.inflate(R.menu.menu_search, menu);
			}
		} else {
			MainActivity mainActivity = ((MainActivity) getActivity());
			mainActivity.getNavigationDrawerFragment()
					.setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			mainActivity.getSupportActionBar().setTitle("Valdavio Ipoh City");
			if (!mainActivity.getNavigationDrawerFragment().isDrawerOpen()) {
				inflater.inflate(R.menu.menu_search, menu);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Home pops the back stack at once, returning to the previous fragment.
			getActivity().getSupportFragmentManager().popBackStackImmediate();
			return true;
		}
		case R.id.action_search: {

			Fragment nextFragment = null;

			boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
			if (tabletSize) {
				// The search fragment replaces the container and is put on the back stack, so Back
				// returns to this map.
				nextFragment = new MapSciSearchViewPagerTabletFragment();
				String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
				((MainTabletActivity) mainActivity).getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, nextFragment, fragmentTag)
						.addToBackStack(null).commit();
				((MainTabletActivity) mainActivity)
						.getNavigationDrawerFragment()
						.setDrawerIndicatorEnabled(false);
				((MainTabletActivity) mainActivity).getSupportActionBar()
						.setDisplayHomeAsUpEnabled(true);
				((MainTabletActivity) mainActivity).getSupportActionBar()
						.setHomeButtonEnabled(true);
			} else {
				nextFragment = new MapSciSearchViewPagerFragment();
				String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
				((MainActivity) mainActivity).getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, nextFragment, fragmentTag)
						.addToBackStack(null).commit();
				((MainActivity) mainActivity)
						.getNavigationDrawerFragment()
						.setDrawerIndicatorEnabled(false);
				((MainActivity) mainActivity).getSupportActionBar()
						.setDisplayHomeAsUpEnabled(true);
				((MainActivity) mainActivity).getSupportActionBar()
						.setHomeButtonEnabled(true);
			}
			
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pans the TileView to the specified coordinates and centers them in the
	 * view.
	 * 
	 * @param x
	 *            X coordinate within the map's relative bounds
	 * @param y
	 *            Y coordinate within the map's relative bounds
	 */
	public void frameTo(final double x, final double y) {
		// if we don't have a width and height, our TileView has not been
		// measured, and we won't be able to pan to the specified coordinates.
		tileView.post(new Runnable() {
			@Override
			public void run() {
				// Posting defers the move until the view has been laid out and measured.
				tileView.moveToAndCenter(x, y);
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		// remove to save memory
		tileView.clear();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// re-render as needed
		tileView.resume();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// The tile view is nulled after destroy, so frameTo or any listener callback that runs
		// later would throw NullPointerException.
		tileView.destroy();
		tileView = null;
	}

}
