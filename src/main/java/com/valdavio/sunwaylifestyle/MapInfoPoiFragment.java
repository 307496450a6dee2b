/*
 * Shows the points of interest for one location as a list of two-tile rows. onCreateView turns the
 * "SELECTED_LOCATION_NAME" argument into a location id through DatabaseHelper and calls getFeed.
 * getFeed asks a remote endpoint for a JSON array through Ion, refills the parallel lists id,
 * imgUrl and title, and then refreshes PoiAdapter. A pull-to-refresh runs getFeed again with the
 * stored id. Tapping a tile turns its row and side back into an item index and opens a map-search
 * fragment for that item's title. The host activity is cast to MainTabletActivity or MainActivity
 * according to the isTablet boolean resource, so that resource has to match the real host.
 */
package com.valdavio.sunwaylifestyle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapSearchFragment;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MapInfoPoiFragment extends Fragment implements OnRefreshListener {
	private View view;
	public static final String ID = "POI_ID";
	public static final String IMG_URL = "POI_Img_URL";
	public static final String TITLE = "POI_Title";
	private static final int TILE_LEFT = 1;
	private static final int TILE_RIGHT = 2;

	private Activity mainActivity;

	private PullToRefreshLayout mPullToRefreshLayout;

	/**
	 * Static, so all instances share these values; onCreateView recomputes them each time it runs,
	 * before any row is built.
	 */
	private static int screenWidth;
	private static int halfScreenWidth;
	private ProgressBar progressBar;
	private ListView poiListView;
	private PoiAdapter adapter;
	
	private DatabaseHelper db;
	private int locationId;
	
	/**
	 * Parallel lists: index i in id, imgUrl and title describes the same item, because getFeed
	 * appends to all three in the same loop step; clearList empties all six lists together.
	 */
	public ArrayList<Integer> id = new ArrayList<Integer>();
	public ArrayList<String> imgUrl = new ArrayList<String>();
	public ArrayList<Double> pointX = new ArrayList<Double>();
	public ArrayList<Double> pointY = new ArrayList<Double>();
	public ArrayList<Integer> zoomLevel = new ArrayList<Integer>();
	public ArrayList<String> title = new ArrayList<String>();
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// Getting screen width
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		// Used in getView as the row height, e.g. a 1080 px wide screen gives 540 px rows.
		halfScreenWidth = (int) (screenWidth * 0.50);

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_map_poi, container, false);

		// Initialise view elements
		poiListView = (ListView) view.findViewById(R.id.list_poi);
		mainActivity = getActivity();
		
		setHasOptionsMenu(true);

		// Initialise ArrayAdatper
		adapter = new PoiAdapter(mainActivity);
		
		// Set ListView Adapter
		poiListView.setAdapter(adapter);

		/*
		 * Initialise pull to refresh
		 */
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh_poi);
		// Every child of the layout can start a pull, and a pull calls onRefreshStarted on this
		// fragment.
		ActionBarPullToRefresh.from(mainActivity).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

		// Get progress bar
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_poi);

		// Get Database Helper Instance
		db = new DatabaseHelper(mainActivity);
		
		// Get selected location name from argument
		Bundle bundle = getArguments();
		
		// Get POI for selected location
		locationId = db.getLocationId(bundle.getString("SELECTED_LOCATION_NAME"));
		// The progress bar from the layout is hidden only after a response leaves the adapter with
		// at least one row.
		getFeed(locationId);
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 	
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {	    	
    	// The Up button pops the host's back stack, and the cast is chosen by the same isTablet
    	// resource that the other methods use.
    	final boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
			if (tabletSize) {
				((MainTabletActivity) mainActivity).popBackFragmentStack();
			} else {
				((MainActivity) mainActivity).popBackFragmentStack();
			}
			
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
    }
	
	@Override
	public void onRefreshStarted(View view) {
		// With no connection the indicator is closed at once. With a connection the feed is
		// fetched again.
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			if (!((MainTabletActivity) mainActivity).hasInternetConnection())
				mPullToRefreshLayout.setRefreshComplete();
			else
				getFeed(locationId);
		} else {
			if (!((MainActivity) mainActivity).hasInternetConnection())
				mPullToRefreshLayout.setRefreshComplete();
			else
				getFeed(locationId);
		}
	}
	
	public void clearList() {
		id.clear();
		imgUrl.clear();
		pointX.clear();
		pointY.clear();
		zoomLevel.clear();
		title.clear();
	}
	
	public void getFeed(int locationId) {
		Log.e("POI", ""+locationId);
		// The request runs asynchronously, and all list and view updates happen in the callback
		// below; the area id is sent as the "areaid" query parameter.
		Ion.with(mainActivity.getApplicationContext(), "http://valdavio.cloudapp.net/api/lifestyle/POIDetail")
		.addQuery("areaid", Integer.toString(locationId))
		.asJsonArray()
		.setCallback(new FutureCallback<JsonArray>() {
			@Override
			public void onCompleted(Exception e, JsonArray jsonArray) {
				Log.e("POI", "jsonArray.size(): "+(jsonArray != null ? jsonArray.size() : 0));
				// Only an error-free, non-empty response replaces the data; on an error or an
				// empty array the earlier items stay and only the refresh indicator is closed.
				if (e == null && jsonArray.size() > 0) {
					// Clear list
					clearList();
					for (int i=0; i<jsonArray.size(); i++) {
						JsonObject jsonObj = jsonArray.get(i).getAsJsonObject();
						// Each object is read by the same constants the fragment exports (POI_ID,
						// POI_Img_URL, POI_Title); pointX, pointY and zoomLevel are not filled
						// here.
						id.add(jsonObj.get(ID).getAsInt());						
						imgUrl.add(jsonObj.get(IMG_URL).getAsString());
						title.add(jsonObj.get(TITLE).getAsString());
					}
					
					// Closes the indicator that a pull-to-refresh opened; after the first
					// automatic load this call has no visible indicator to close.
					mPullToRefreshLayout.setRefreshComplete();

					if (adapter != null) {					
						adapter.notifyDataSetChanged();
						// The spinner stays visible while the adapter has no rows, e.g. when the
						// first response is empty.
						if (adapter.getCount() > 0) {
							progressBar.setVisibility(View.GONE);
						}
					}
				} else {
					mPullToRefreshLayout.setRefreshComplete();
					
					if (adapter != null) {					
						adapter.notifyDataSetChanged();
						if (adapter.getCount() > 0) {
							progressBar.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}
	
	/*
	 * Custom Adapter
	 * For getting view for list view item
	 */
	public class PoiAdapter extends ArrayAdapter {

		public PoiAdapter(final Context context) {
			super(context, android.R.id.list);

		}

		@Override
		public int getCount() {
			// Each row contains maximum 2 items,
			// second column will be invisible for odd number itemn
			return (imgUrl.size() % 2 == 0) ? imgUrl.size() / 2 : imgUrl.size() / 2 + 1;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View view = null;
			final PoiViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new PoiViewHolder();
				view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list1x1, parent, false);

				viewHolder.imageLeft = (ImageView) view
						.findViewById(R.id.list1x1_left_image);
				viewHolder.titleLeft = (TextView) view
						.findViewById(R.id.list1x1_left_title);
				viewHolder.titleBarLeft = (RelativeLayout) view
						.findViewById(R.id.list1x1_left_title_bar);

				// Listeners are attached only once, when the row is inflated, and recycled rows
				// keep them; the listener asks for the row position when the tap happens, so a
				// recycled row still reports its current row.
				viewHolder.imageLeft.setOnClickListener(mOn1x1LeftClickListener);

				viewHolder.imageRight = (ImageView) view
						.findViewById(R.id.list1x1_right_image);
				viewHolder.titleRight = (TextView) view
						.findViewById(R.id.list1x1_right_title);
				viewHolder.titleBarRight = (RelativeLayout) view
						.findViewById(R.id.list1x1_right_title_bar);

				viewHolder.imageRight.setOnClickListener(mOn1x1RightClickListener);

				// Sets the height on the layout params that the inflate call with parent gives the
				// row.
				view.getLayoutParams().height = halfScreenWidth;
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (PoiViewHolder) view.getTag();
			}

			// Row p shows item 2p on the left and item 2p + 1 on the right, e.g. row 2 shows items
			// 4 and 5.
			Ion.with(viewHolder.imageLeft)
					.placeholder(R.drawable.ic_nav_drawer_promotion)
					.load(imgUrl.get(position*2));
			viewHolder.titleLeft.setText(title.get(position*2));
			
			
			// Check if item count is odd
			if (position*2 + 1 != imgUrl.size()) {
				viewHolder.imageRight.setVisibility(View.VISIBLE);
				viewHolder.titleBarRight.setVisibility(View.VISIBLE);
				Ion.with(viewHolder.imageRight)
						.placeholder(R.drawable.ic_nav_drawer_promotion)
						.load(imgUrl.get(position*2 + 1));
				viewHolder.titleRight.setText(title.get(position*2 + 1));
			} else {
				viewHolder.imageRight.setVisibility(View.GONE);
				viewHolder.titleBarRight.setVisibility(View.GONE);
			}

			return view;
		}
	}
	
	/**
	 * Cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public static class PoiViewHolder {
		ImageView imageLeft;
		TextView titleLeft;
		RelativeLayout titleBarLeft;
		ImageView imageRight;
		TextView titleRight;
		RelativeLayout titleBarRight;
	}
	
	private View.OnClickListener mOn1x1LeftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tile's parent is passed to find the list row. onTileClick then turns the row and
			// side into an item index.
			onTileClick(poiListView.getPositionForView((View) v.getParent()),
					TILE_LEFT);
		}
	};

	private View.OnClickListener mOn1x1RightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same lookup as the left listener, but the index comes out as 2 * row + 1 in
			// onTileClick.
			onTileClick(poiListView.getPositionForView((View) v.getParent()),
					TILE_RIGHT);
		}
	};

	/**
	 * Uses the same index rule as getView, e.g. row 1 and TILE_RIGHT select title 3. Any other
	 * side value is treated as right. The name is passed as "LocationSearch_Name" to a
	 * NewSrcMapSearchFragment, which replaces the container and is added to the back stack so that
	 * Back returns here.
	 */
	private void onTileClick(final int listPosition, final int tilePosition) {
		// Retrieve location name of the tapped tile
		String selectedLocationName;
		if (tilePosition == TILE_LEFT) {
			selectedLocationName = title.get(listPosition*2);
		} else {
			selectedLocationName = title.get(listPosition*2 + 1);
		}

		Bundle bundle = new Bundle();
		Fragment fragment = new NewSrcMapSearchFragment();
		bundle.putString("LocationSearch_Name", selectedLocationName);
		fragment.setArguments(bundle);
		
		// The tag is the string form of Constants.MAP_SEARCH_FRAGMENT, so the host can find the
		// fragment by that tag.
		String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
	
		final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		// After the swap, the drawer toggle is turned off and the Up arrow is shown, so the home
		// button reaches onOptionsItemSelected of the new screen.
		if (tabletSize) {
			((MainTabletActivity) mainActivity).getSupportFragmentManager()
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)					
					.replace(R.id.container, fragment, fragmentTag)
					.addToBackStack(null)
					.commit();

			((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
		} else {
			((MainActivity) mainActivity).getSupportFragmentManager()
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)					
					.replace(R.id.container, fragment, fragmentTag)
					.addToBackStack(null)
					.commit();
			
			((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
		}
	}
}
