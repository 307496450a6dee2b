/*
 * Hosts a two-tab pager for one location: a details page and a points-of-interest page.
 * onCreateView reads the location name and the optional "FROM_MAIN_FRAGMENT" flag from the
 * arguments. It then wires a ViewPager to a TabPageIndicator that is inflated under a styled
 * theme, and sets the action bar title. The private adapter builds the details page from ids
 * looked up in DatabaseHelper and builds the POI page with MapInfoPoiFragment. Both pages get this
 * fragment's own arguments Bundle, with the needed keys added to it. The Up button pops the back
 * stack and, when the flag is present, turns the drawer indicator back on.
 */
package com.valdavio.sunwaylifestyle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

public class MapInfoViewPagerFragment extends Fragment {
	private ViewPager pager;
	private String strLocationName;
	private String strFromMainFragment;
	private Activity mainActivity;
	private DatabaseHelper db;
	private TabPageIndicator indicator;
	private Bundle bundle;
	/**
	 * Tab titles by page index; the length also sets the adapter's page count at 2.
	 */
	private static final String[] CONTENT = new String[] { "Details", "Point of Interests" };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Theme for viewpager indicator
		final Context context = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators_Sunwaylifestyle);
		// Inflating through a cloned inflater lets the indicator in this layout pick up the styled
		// theme without changing the activity theme.
		final LayoutInflater localInflater = inflater.cloneInContext(context);

		final View view = localInflater.inflate(R.layout.fragment_map_viewpager,
				container, false);

		mainActivity = getActivity();
		setHasOptionsMenu(true);
		
		bundle = getArguments();
		strLocationName = bundle.getString("SELECTED_LOCATION_NAME");
		// Only tested for null later, so its presence decides whether Up restores the drawer
		// indicator; the value itself is not read.
		strFromMainFragment = bundle.getString("FROM_MAIN_FRAGMENT");

		// Initialize ViewPager
		pager = (ViewPager) view.findViewById(R.id.pager);
		MapViewPagerFragmentAdapter adapter = new MapViewPagerFragmentAdapter(
				getChildFragmentManager());

		pager.setAdapter(adapter);
		// A limit of 2 covers both pages, so once created neither page is destroyed when the user
		// swipes between tabs.
		pager.setOffscreenPageLimit(2);

		// Initialize Indicator
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			((MainTabletActivity) mainActivity).setActionBarTitle("Valdavio Resort City");
		} else {
			((MainActivity) mainActivity).setActionBarTitle("Valdavio Resort City");
		}
		
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
			if (tabletSize) {
				((MainTabletActivity) mainActivity).popBackFragmentStack();
				// Only when opened from the main fragment does Up bring the drawer indicator back.
				if (strFromMainFragment != null) {
					((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
					((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(
						true);
					((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
				}
			} else {
				((MainActivity) mainActivity).popBackFragmentStack();
				if (strFromMainFragment != null) {
					((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
					((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(
						true);
					((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
				}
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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Each time the menu is built, the drawer toggle is replaced by an Up arrow, so the home
		// button is routed to onOptionsItemSelected.
		final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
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
	
	private class MapViewPagerFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Caches for the created pages; FragmentPagerAdapter calls getItem only when the child
         * manager holds no fragment for that position.
         */
        private PlacesDetailsFragment fragmentDetails;
        private PlacesDetailsTabletFragment tabletFragmentDetails;
		private MapInfoPoiFragment fragmentPoi;
		
		public MapViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				final boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
				if (tabletSize) {
					if (tabletFragmentDetails == null) {
						//  retrieve from DB
				        db = new DatabaseHelper(mainActivity);
				        // getBuId is expected to return "placeId,buId"; layer 1 is tried first,
				        // and an empty result falls back to layer 2. E.g. "12, 7" becomes the ids
				        // 12 and 7 after trim.
				        String selectedId = db.getBuId(strLocationName, "TablePolygon_Layer1");
				        
				        if (selectedId.equals("")) {
				        	selectedId = db.getBuId(strLocationName, "TablePolygon_Layer2");
				        }

				        String[] arrBuId = selectedId.split(",");					        
				        
				        // Create details fragment
				        tabletFragmentDetails = new PlacesDetailsTabletFragment();
						// The same Bundle that arrived as this fragment's arguments is filled and
						// handed to the child, so both pages share one Bundle object.
						bundle.putInt("BUNDLE_PLACES_ID", Integer.parseInt(arrBuId[0].trim()));
						bundle.putInt("BUNDLE_PLACES_BU_ID", Integer.parseInt(arrBuId[1].trim()));								
						tabletFragmentDetails.setArguments(bundle);
						
						return tabletFragmentDetails;
					}
				} else {
					if (fragmentDetails == null) {
						//  retrieve from DB
				        db = new DatabaseHelper(mainActivity);
				        String selectedId = db.getBuId(strLocationName, "TablePolygon_Layer1");
				        
				        if (selectedId.equals("")) {
				        	selectedId = db.getBuId(strLocationName, "TablePolygon_Layer2");
				        }

				        String[] arrBuId = selectedId.split(",");					        
				        
				        // Create details fragment
				        fragmentDetails = new PlacesDetailsFragment();
						bundle.putInt("BUNDLE_PLACES_ID", Integer.parseInt(arrBuId[0].trim()));
						bundle.putInt("BUNDLE_PLACES_BU_ID", Integer.parseInt(arrBuId[1].trim()));								
						fragmentDetails.setArguments(bundle);
						
						return fragmentDetails;
					}
				}
			} else if (position == 1) {
				if (fragmentPoi == null) {
					fragmentPoi = new MapInfoPoiFragment();
					// Puts the location name under the key that MapInfoPoiFragment reads to find
					// its location id.
					bundle.putString("SELECTED_LOCATION_NAME", strLocationName);
					fragmentPoi.setArguments(bundle);
					
					return fragmentPoi;
				} else {
					return fragmentPoi;
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
