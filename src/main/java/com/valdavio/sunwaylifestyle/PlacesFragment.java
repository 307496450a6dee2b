/*
 * Lists every place as a row whose colour, icon and title come from the PlacesList singleton,
 * indexed by row position. Pull-to-refresh refetches places, and also refetches the news,
 * promotion and voucher lists while each one's hasRefreshOnce flag is false. onCreateView installs
 * a listener on the singleton that refreshes the adapter and hides the progress bar when a feed
 * arrives. Tapping a row records its position in a static field and replaces the container with
 * PlacesViewPagerFragment, keeping the list on the back stack.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PlacesFragment extends Fragment implements OnRefreshListener {
	private ListView placesListView;
	private PlacesAdapter adapter;
	private MainActivity mainActivity;
	private ProgressBar progressBar;
	
	private PullToRefreshLayout mPullToRefreshLayout;

	public PlacesFragment() {
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class PlacesViewHolder {
		LinearLayout layout;
		ImageView image;
		TextView title;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_places, container,
				false);
		
		//Initialise view
		placesListView = (ListView) view.findViewById(R.id.list_places);
		
		// Initialise mainActivity
		mainActivity=((MainActivity) getActivity()); 
		setHasOptionsMenu(true);
		
		mainActivity.setActionBarTitle(getString(R.string.title_section3));
		
		// Set up adapter to display in list view
		adapter = new PlacesAdapter(mainActivity);
		placesListView.setAdapter(adapter);
		placesListView.setOnItemClickListener(placesOnClickListener); 
		
		// Now find the PullToRefreshLayout to setup
		mPullToRefreshLayout = (PullToRefreshLayout)  view.findViewById(R.id.pull_to_refresh_places);
		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(mainActivity)
				// Mark All Children as pullable
				.allChildrenArePullable()
				// Set the OnRefreshListener
				.listener(this)
				// Finally commit the setup to our PullToRefreshLayout
				.setup(mPullToRefreshLayout);

		// Set up progress bar
		progressBar = (ProgressBar)view.findViewById(R.id.progress_bar_places);
		// mListener is one field on the singleton, so each new view replaces the previous
		// listener. The listener holds this fragment's refresh layout, adapter and progress bar.
		PlacesList.getInstance().mListener = new PlacesList.PlacesListListener() {
			@Override
			public void onFeedLoaded() {
				mPullToRefreshLayout.setRefreshComplete();
				if (adapter!=null){
					adapter.notifyDataSetChanged();
					// The spinner is hidden only once at least one place exists, so a feed that
					// loads empty leaves it showing.
					if (adapter.getCount() > 0) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		};
		// Covers data that was loaded before this view was created, when no feed callback will
		// arrive to hide the spinner.
		if (adapter.getCount() > 0) {
			progressBar.setVisibility(View.GONE);
		}
		
		//Update actionbar
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
		mainActivity.getSupportActionBar()
			.setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar()
			.setHomeButtonEnabled(true);
		
		// Get tracker.
		Tracker t = ((App) getActivity().getApplication()).
				getTracker(App.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("com.valdavio.sunwaylifestyle.PlacesFragment");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		return view;
	}
	
	@Override
	public void onRefreshStarted(View view) {
		// Checking internet connection first 
		if (!mainActivity.hasInternetConnection()){
			mPullToRefreshLayout.setRefreshComplete();
		}else{
			// Places list
			PlacesList.getInstance().getFeed(getActivity());
			
			// Newsfeed list
			if (!NewsList.getInstance().hasRefreshOnce) NewsList.getInstance().getFeed(getActivity(), 0);
			
			// Promotions list
			if (!PromotionList.getInstance().hasRefreshOnce) PromotionList.getInstance().getFeed(getActivity(), 0);
			
			// Vouchers list
			if (!SunfairiesVoucherList.getInstance().hasRefreshOnce) 
				SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
		}
		
	}
	
	/**
	 * Static, so the last tapped position is shared by all instances and survives this fragment
	 * being replaced.
	 */
	static int intClickedPosition;
	private AdapterView.OnItemClickListener placesOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Fragment fragment = new PlacesViewPagerFragment();
			String fragmentTag = Integer.toString(Constants.PLACES_VIEWPAGER_FRAGMENT);
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("BUNDLE_PLACES_ID", position);
	    	fragment.setArguments(bundle);
	    	

	    	intClickedPosition = position;
            
			// Push fragment into stack
			mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.container, fragment, fragmentTag)
					.addToBackStack(null).commit();
			// Turning the drawer indicator off lets the action bar show the up arrow instead of
			// the drawer icon while the detail pager is open.
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar()
						.setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar()
						.setHomeButtonEnabled(true);		
		}
	};

	public class PlacesAdapter extends ArrayAdapter {
		public PlacesAdapter(Context context) {
			// The resource id passed here is never inflated, because getView is overridden and
			// builds rows from its own layout.
			super(context, android.R.id.list);
		}

		@Override
		public int getCount() {
			// The count comes from the singleton rather than the adapter's own empty array, so
			// notifyDataSetChanged picks up freshly loaded places.
			return PlacesList.getInstance().getListCount();
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			PlacesViewHolder holder;
			if (convertView == null) {
				holder = new PlacesViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.view_row_list_places, parent, false);
				holder.layout = (LinearLayout)convertView.findViewById(R.id.list_places_layout);
				holder.image = (ImageView) convertView.findViewById(R.id.list_places_image);
				holder.title = (TextView) convertView.findViewById(R.id.list_places_title);
				convertView.setTag(holder);
			} else {
				holder = (PlacesViewHolder) convertView.getTag();
			}
			
			// colorCode, icon and displayText are read at the same position, so each needs an
			// entry for every position up to getListCount.
			holder.layout.setBackgroundColor
				(Color.parseColor("#"+PlacesList.getInstance().colorCode.get(pos)));
			Ion.with(holder.image).load(PlacesList.getInstance().icon.get(pos));
			holder.title.setText(PlacesList.getInstance().displayText.get(pos));
			return convertView;
		}
	}

}
