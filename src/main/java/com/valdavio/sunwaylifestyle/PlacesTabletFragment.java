/*
 * Shows the shared places list as a tablet grid of coloured tiles and opens a detail pager for the
 * tapped place. The adapter reads directly from the PlacesList singleton rather than keeping its
 * own copy. This fragment registers itself as the singleton's listener, so each finished load
 * stops the pull-to-refresh indicator, redraws the grid and hides the first-load spinner once
 * places exist. A pull starts a new places fetch, plus a first fetch for each other feed that has
 * not yet refreshed once.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PlacesTabletFragment extends Fragment implements OnRefreshListener {
	/**
	 * Static, so it is shared by all instances and recomputed on each onCreateView.
	 */
	private static int screenHeight;
	private static int quarterScreenHeight;

	private MainTabletActivity mainActivity;
	private GridView placesGridView;
	private PlacesAdapter adapter;
	/**
	 * Static, so the last tapped position outlives this instance after the fragment is replaced.
	 */
	static int intClickedPosition;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		// For example, a display 1600 pixels high gives 400.
		quarterScreenHeight = (int) (screenHeight * 0.25);

		View view = inflater.inflate(R.layout.fragment_places_tablet, container, false);

		placesGridView = (GridView) view.findViewById(R.id.list_places);
		mainActivity = (MainTabletActivity) getActivity();
		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle(getString(R.string.title_section3));

		adapter = new PlacesAdapter(mainActivity);
		placesGridView.setAdapter(adapter);
		placesGridView.setOnItemClickListener(placesOnClickListener);

		//setup pull to refresh layout
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh_places);

		ActionBarPullToRefresh.from(mainActivity)
				.allChildrenArePullable()
				.listener(this)
				.setup(mPullToRefreshLayout);

		//progress bar - first load
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_places);

		//set up list listener
		PlacesList.getInstance().mListener = new PlacesList.PlacesListListener() {
			// Overwrites whatever listener PlacesList held before, because it keeps only one.
			@Override
			public void onFeedLoaded() {
				mPullToRefreshLayout.setRefreshComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();

					//show list
					if (adapter.getCount() > 0) {
						// The spinner stays visible while the list is empty, for example after a
						// failed first fetch with nothing saved.
						progressBar.setVisibility (View.GONE);
					}
				}
			}
		};

		//check to show progress bar
		if (adapter.getCount() > 0) {
			// If the singleton was already filled, by an earlier visit or a local load, the grid
			// shows at once without the spinner.
			progressBar.setVisibility (View.GONE);
		}
		
		//show drawer indicator instead of "navigation up" arrow
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		//google analytics
		Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		t.setScreenName("com.valdavio.sunwaylifestyle.PlacesFragment");
		t.send(new HitBuilders.AppViewBuilder().build());

		return view;
	}

	private AdapterView.OnItemClickListener placesOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			PlacesViewPagerTabletFragment fragment = new PlacesViewPagerTabletFragment();

			String fragmentTag = Integer.toString(Constants.PLACES_VIEWPAGER_FRAGMENT);

			Bundle bundle = new Bundle();
			// Passes the grid position as the index into the PlacesList lists, not the place's
			// server ID.
			bundle.putInt("BUNDLE_PLACES_ID", position);
			fragment.setArguments(bundle);

			intClickedPosition = position;

			// addToBackStack lets the Back action return to this grid.
			mainActivity.getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.container, fragment, fragmentTag)
					.addToBackStack(null)
					.commit();
			
			//add "navigation up" arrow
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		}

	};

	public static class PlacesViewHolder {
		LinearLayout layout;
		ImageView image;
		AutoResizeTextView title;
	}

	public class PlacesAdapter extends ArrayAdapter {

		public PlacesAdapter(Context context) {
			super(context, android.R.id.list);

		}

		@Override
		public int getCount() {
			// Counts straight from the singleton, so notifyDataSetChanged alone is enough to show
			// new data.
			return PlacesList.getInstance().getListCount();
		}

		/**
		 * Binds tile i to place i: colorCode is stored without the leading hash, so FF8800 becomes
		 * #FF8800 before parsing, and Ion loads the icon URL into the image view asynchronously.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlacesViewHolder holder = null;
			View grid;

			// Inflates the layout and looks up child views only for new rows; recycled rows reuse
			// the holder stored in their tag.
			if (convertView == null) {
				holder = new PlacesViewHolder();
				grid = getActivity().getLayoutInflater()
						.inflate(R.layout.view_grid_list_places, parent, false);

				holder.layout = (LinearLayout) grid.findViewById(R.id.list_places_layout);
				holder.image = (ImageView) grid.findViewById(R.id.list_places_image);
				holder.title = (AutoResizeTextView) grid.findViewById(R.id.list_places_title);

				grid.setTag(holder);

			} else {
				grid = convertView;
				holder = (PlacesViewHolder) grid.getTag();
			}

			//layout
			holder.layout.setBackgroundColor(Color.parseColor("#" + PlacesList.getInstance().colorCode.get(position)));

			//image
			Ion.with(holder.image)
					.load(PlacesList.getInstance().icon.get(position));

			//title
			holder.title.setText(PlacesList.getInstance().displayText.get(position));

			return grid;
		}

	}
	
	@Override
	public void onRefreshStarted(View view) {
		// Without a connection, the indicator is stopped at once because no fetch will call back.
		if (!mainActivity.hasInternetConnection()) {
			mPullToRefreshLayout.setRefreshComplete();
		} else {

			// getFeed ignores this call if a fetch is already running; the indicator ends when
			// onFeedLoaded fires.
			PlacesList.getInstance().getFeed(getActivity());

			// The other feeds are fetched from here only until each has completed its first
			// successful refresh.
			if (!NewsList.getInstance().hasRefreshOnce) {
				NewsList.getInstance().getFeed(getActivity(), 0);
			}

			if (!PromotionList.getInstance().hasRefreshOnce) {
				PromotionList.getInstance().getFeed(getActivity(), 0);
			}

			if (!SunfairiesVoucherList.getInstance().hasRefreshOnce) {
				SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
			}
		}
	}

}
