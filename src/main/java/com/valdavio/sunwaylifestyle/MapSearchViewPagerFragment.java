/*
 * Hosts a two-tab pager, Search and Route, under a themed tab indicator. When the arguments carry
 * SELECTED_LOCATION_NAME, the pager opens on Route and that name is handed to the route fragment.
 * Pressing Home hides the keyboard and replaces this screen with NewSrcMapFragment.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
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

public class MapSearchViewPagerFragment extends Fragment {

	private TabPageIndicator indicator;
	private ViewPager pager;
	private String strLocationName;
	private Bundle bundle;
	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The theme wrapper lets the tab indicator inflate with the StyledIndicators style without
		// changing the activity theme.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators_Sunwaylifestyle);

		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View view = localInflater.inflate(R.layout.fragment_map_viewpager, container, false);

		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);

		bundle = getArguments();

		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new MapViewPagerFragmentAdapter(getChildFragmentManager()));
		// A limit of 2 keeps both pages alive, so switching tabs does not recreate them.
		pager.setOffscreenPageLimit(2);

		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		mainActivity.setActionBarTitle("Valdavio Resort City");

		// When there are no arguments, getString throws, the exception is swallowed and the pager
		// stays on its default first page.
		try {
			bundle = getArguments();
			strLocationName = bundle.getString("SELECTED_LOCATION_NAME");

			if (strLocationName != null)
				pager.setCurrentItem(1);
			else
				pager.setCurrentItem(0);

		} catch (java.lang.NullPointerException e) {
		}

		return view;
	}

	/**
	 * Each page fragment is created once and cached. getCount and CONTENT limit positions to 0 and
	 * 1.
	 */
	private class MapViewPagerFragmentAdapter extends FragmentPagerAdapter {
		private MapOptionLocationFragment fragmentLocation;
		private MapOptionNavigationFragment fragmentNavigation;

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
				if (fragmentLocation == null)
					fragmentLocation = new MapOptionLocationFragment();

				return fragmentLocation;
			} else if (position == 1) {
				if (fragmentNavigation == null) {
					fragmentNavigation = new MapOptionNavigationFragment();
					// The name is non-null only when the arguments bundle existed, so this reuse
					// of the bundle never meets a null bundle.
					if (strLocationName != null) {
						bundle.putString("SELECTED_LOCATION_NAME", strLocationName);
						fragmentNavigation.setArguments(bundle);
					}
				}

				return fragmentNavigation;
			}

			// Unreachable while getCount returns 2.
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * Titles are indexed by the same position as getItem: 0 is Search, 1 is Route.
	 */
	private static final String[] CONTENT = new String[] { "Search", "Route" };

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			
			// getView must still be attached, so the keyboard is hidden before the replace is
			// committed.
			hideSoftKeyboard();
			FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
			final Fragment fragment = new NewSrcMapFragment();
			final String fragmentTag = Integer.toString(Constants.MAP_VALDAVIO_RESORT_CITY);

			// Without addToBackStack, Back from the new map does not return to this pager.
			ft.replace(R.id.container, fragment, fragmentTag);
			ft.commit();

			// The drawer indicator is turned back on here, while onCreateOptionsMenu turns it off
			// for this screen.
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
		    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		    
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
	    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Throws if called after the view is destroyed, because getView then returns null.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
}
