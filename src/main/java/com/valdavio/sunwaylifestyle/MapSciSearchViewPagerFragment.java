/*
 * Builds a one-tab pager, styled through a themed inflater, whose only page is IpohSearchPage fed
 * from the map_ipoh database. While this screen shows, the drawer indicator is off so the home
 * button reaches onOptionsItemSelected. That handler hides the keyboard, replaces this screen with
 * the Ipoh map and turns the indicator back on.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.valdavio.sunwaylifestyle.newmap.NewSciMapFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSciMapSearchFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSrcDBHelper;
import com.viewpagerindicator.TabPageIndicator;

/**
 * The Ipoh map's search pager. There is no Ipoh route data, so it has only the Search tab.
 */
public class MapSciSearchViewPagerFragment extends Fragment {

	private static final String[] CONTENT = new String[] { "Search" };

	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The theme wrapper makes the inflated tab indicator use the
		// StyledIndicators_Sunwaylifestyle style without changing the activity's theme.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators_Sunwaylifestyle);
		View view = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_map_viewpager, container, false);

		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);

		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// The child fragment manager keeps the page nested in this fragment, so the page goes away
		// with it.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public CharSequence getPageTitle(int position) {
				return CONTENT[position];
			}

			@Override
			public Fragment getItem(int position) {
				// Every position gives a new search page. CONTENT has one entry, so only position
				// 0 exists.
				return new IpohSearchPage();
			}

			@Override
			public int getCount() {
				return CONTENT.length;
			}
		});
		((TabPageIndicator) view.findViewById(R.id.indicator)).setViewPager(pager);

		mainActivity.setActionBarTitle("Valdavio Ipoh City");
		return view;
	}

	/**
	 * The Resort City search page over the Ipoh map's locations, opening the Ipoh search map.
	 */
	public static class IpohSearchPage extends MapOptionLocationFragment {
		@Override
		protected String[] databaseGetAllLocations() {
			// Location names come from the map_ipoh database, not the default one.
			return new NewSrcDBHelper(getActivity(), "map_ipoh").getAllSearchedLocations();
		}

		@Override
		protected Fragment newSearchMapFragment() {
			return new NewSciMapSearchFragment();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Done before the replace, while this fragment's view still has its window token.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			// Not added to the back stack, as in the Resort City search pager.
			mainActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, new NewSciMapFragment(), Integer.toString(Constants.MAP_VALDAVIO_IPOH)).commit();
			// Back on, so the home button opens the drawer again on the map screen.
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Redone each time the menu is built, including after the drawer opens or closes, so the
		// drawer toggle leaves the home press to this fragment.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
