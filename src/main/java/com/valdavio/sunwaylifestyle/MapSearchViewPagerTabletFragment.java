/*
 * Shows a two-tab pager on tablets, with Search at position 0 and Route at position 1, styled with
 * a custom tab indicator theme. onCreateView builds the pager. It opens on the Route tab when the
 * fragment's arguments carry a selected location name, and the adapter passes that same arguments
 * bundle to the Route page. onCreateOptionsMenu swaps the drawer indicator for an up arrow.
 * Pressing that arrow hides the keyboard, replaces the container with the map fragment and turns
 * the drawer indicator back on.
 */
package com.valdavio.sunwaylifestyle;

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
import android.view.inputmethod.InputMethodManager;

import com.valdavio.sunwaylifestyle.newmap.NewSrcMapFragment;
import com.viewpagerindicator.TabPageIndicator;

public class MapSearchViewPagerTabletFragment extends Fragment {

	private static final String[] CONTENT = new String[] { "Search", "Route" };
	private TabPageIndicator indicator;
	private MainTabletActivity mainActivity;
	private ViewPager pager;
	private String strLocationName;
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tab indicator style comes from this theme wrapper. Inflating through the cloned
		// inflater applies it to the indicator declared in the layout.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				R.style.StyledIndicators_Sunwaylifestyle);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View rootView = localInflater.inflate(R.layout.fragment_map_viewpager,
				container, false);
		mainActivity = ((MainTabletActivity) getActivity());
		setHasOptionsMenu(true);

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setAdapter(new MapViewPagerFragmentAdapter(
				getChildFragmentManager()));
		// A limit of 2 covers both pages, so once each tab has been created it stays alive and
		// keeps its state while the user swipes.
		pager.setOffscreenPageLimit(2);

		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		mainActivity.setActionBarTitle("Valdavio Resort City");
		// getArguments returns null when no bundle was supplied, so bundle.getString throws and
		// the catch leaves the default tab. For example, arguments holding
		// SELECTED_LOCATION_NAME="Lobby" select tab 1 (Route).
		try {
			bundle = getArguments();
			strLocationName = bundle.getString("SELECTED_LOCATION_NAME");
			if (strLocationName != null) {
				pager.setCurrentItem(1);
			} else {
				pager.setCurrentItem(0);
			}
		} catch (NullPointerException ex) {
			// No arguments were passed; keep the default tab.
		}
		return rootView;
	}
	
	public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mainActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // This needs getView() to be non-null, which holds only after onCreateView. The window
        // token tells the input manager whose keyboard to hide.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(),

         0);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			hideSoftKeyboard();
			Fragment newSrcMapFragment = new NewSrcMapFragment();
			// The tag is the numeric map constant turned into a string, so the map fragment can be
			// looked up by that tag later.
			String fragmentTag = Integer.toString(Constants.MAP_VALDAVIO_RESORT_CITY);
			mainActivity
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, newSrcMapFragment,
							fragmentTag).commit();
			// This undoes the drawer indicator change made in onCreateOptionsMenu, so the map
			// screen shows the drawer toggle again.
			mainActivity.getNavigationDrawerFragment()
					.setDrawerIndicatorEnabled(true);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Hide the navigation drawer indicator
		mainActivity.getNavigationDrawerFragment()
				.setDrawerIndicatorEnabled(false);
		// Enable the top left back arrow button.
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Each page fragment is cached in a field and created only on first request.
	 */
	private class MapViewPagerFragmentAdapter extends FragmentPagerAdapter {

		private MapOptionNavigationTabletFragment fragmentNavigation;
		private MapOptionLocationTabletFragment fragmentLocation;

		public MapViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are indexed in the same order that getItem uses: 0 is Search, 1 is Route.
			return CONTENT[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				if (fragmentLocation == null) {
					fragmentLocation = new MapOptionLocationTabletFragment();
				}
				fragment = fragmentLocation;
			} else if (position == 1) {
				if (fragmentNavigation == null) {
					fragmentNavigation = new MapOptionNavigationTabletFragment();
					// Arguments are attached only when a location name was passed. In that case
					// bundle is the non-null argument bundle from onCreateView, so the Route page
					// receives the same key.
					if (strLocationName != null) {
						bundle.putString("SELECTED_LOCATION_NAME",
								strLocationName);
						fragmentNavigation.setArguments(bundle);
					}
				}
				fragment = fragmentNavigation;

			}
			// Positions other than 0 and 1 return null, and getCount limits requests to those two.
			return fragment;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

}
