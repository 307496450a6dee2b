/*
 * Shows a fixed two-cell grid of map previews on tablets and opens whichever map is tapped.
 * onCreateView measures the display, stores half its height in a static field, wires the grid to
 * MapsAdapter and the click listener, and sends one analytics screen view. MapsAdapter reads that
 * half height to size each cell and binds the preview image and title by position. A tap replaces
 * the activity's container with the matching map fragment on the back stack and turns the drawer
 * indicator off.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valdavio.sunwaylifestyle.newmap.NewSciMapFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapFragment;

public class MapListTabletFragment extends Fragment {

	/**
	 * Static, so every instance shares it and each onCreateView overwrites it.
	 */
	private static int screenHeight;
	/**
	 * Half of the screen height (e.g. 1600 px → 800 px). The adapter reads it to
	 * size each grid row.
	 */
	private static int halfScreenHeight;
	private GridView mapGridView;
	private MapsAdapter adapter;
	private MainTabletActivity mainActivity;

	/**
	 * Last tapped grid position, kept in a static field so it outlives this fragment instance.
	 */
	static int intClickedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		// The cast truncates, so 1201 px * 0.50 = 600.5 becomes 600.
		halfScreenHeight = (int) (screenHeight * 0.50);

		View view = inflater.inflate(R.layout.fragment_map_list_tablet, container, false);

		mapGridView = (GridView) view.findViewById(R.id.list_maps);
		mainActivity = (MainTabletActivity) getActivity();

		setHasOptionsMenu(true);

		mainActivity.setActionBarTitle(getString(R.string.title_section4));

		adapter = new MapsAdapter(mainActivity);
		mapGridView.setAdapter(adapter);
		mapGridView.setOnItemClickListener(mapsOnClickListener);

		// The drawer toggle is shown on the grid, and the click handler turns it off again when a
		// map opens.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		// Begin Google Analytics Tracker Code.
		Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		tracker.setScreenName("com.valdavio.sunwaylifestyle.MapListFragment");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		// End Google Analytics Tracker Code.

		return view;
	}

	/**
	 * Position 0 opens the resort city map and position 1 the Ipoh map. Each gets its map constant
	 * as a string tag, so the fragment manager can find it by that tag.
	 */
	private AdapterView.OnItemClickListener mapsOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {

			Fragment fg = null;
			String tag = null;

			switch (position) {

			case 0:
				fg = new NewSrcMapFragment();
				tag = Integer.toString(Constants.MAP_VALDAVIO_RESORT_CITY);
				break;

			case 1:
				fg = new NewSciMapFragment();
				tag = Integer.toString(Constants.MAP_VALDAVIO_IPOH);
				break;
			}

			intClickedPosition = position;
			// The map is added to the back stack, so pressing back pops it and shows this grid
			// again.
			mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, fg, tag).addToBackStack(null).commit();

			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		}
	};

	/**
	 * Holds no items of its own: getCount alone makes the grid two cells, and getView builds each
	 * cell from its position.
	 */
	public class MapsAdapter extends ArrayAdapter {

		public MapsAdapter(Context context) {

			// Pass layout file to super class
			super(context, android.R.id.list);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MapsViewHolder holder;
			View row = null;

			// A row is inflated only when no recycled view is offered, because a recycled row
			// already carries its holder in its tag.
			if (null == convertView) {

				holder = new MapsViewHolder();
				row = getActivity().getLayoutInflater().inflate(R.layout.view_grid_map_list, parent, false);

				holder.image = (ImageView) row.findViewById(R.id.map_preview_image);
				holder.title = (TextView) row.findViewById(R.id.title);
				holder.titleBar = (RelativeLayout) row.findViewById(R.id.title_bar);

				// Set only at inflation, since recycled rows keep this height. The layout params
				// exist because the row was inflated against the parent without attaching to it.
				row.getLayoutParams().height = halfScreenHeight;
				row.setTag(holder);

			} else {

				row = convertView;
				holder = (MapsViewHolder) row.getTag();
			}

			// Image and title are rebound on every call because a recycled row may have shown the
			// other map.
			switch (position) {

			case 0:

				Glide.with(getActivity()).load(R.drawable.map_preview_src).centerCrop().crossFade().into(holder.image);
				holder.title.setText("Valdavio Resort City");
				break;

			case 1:

				Glide.with(getActivity()).load(R.drawable.map_preview_sci).centerCrop().crossFade().into(holder.image);
				holder.title.setText("Valdavio Ipoh City");
				break;
			}

			return row;
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	public static class MapsViewHolder {

		ImageView image;
		TextView title;
		RelativeLayout titleBar;
	}
}
