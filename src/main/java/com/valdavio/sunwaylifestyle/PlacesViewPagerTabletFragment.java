/*
 * Tablet version of the category pager: swipeable business-unit cards for one place category,
 * hosted by MainTabletActivity and opening the tablet detail and pals screens. onCreateView takes
 * the category index from the arguments and any saved pals ID from default shared preferences. It
 * stores both in fields before attaching an adapter sized by the category's title list. Each page
 * is a child PlacesSingleViewFragment that pulls placesID, strPalsId and the activity from its
 * parent fragment. Unlike the phone pager, this fragment inflates the main menu itself and enables
 * the action bar's up affordance. The home item then pops the activity's back stack.
 */
package com.valdavio.sunwaylifestyle;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.viewpagerindicator.CirclePageIndicator;

public class PlacesViewPagerTabletFragment extends Fragment {

	private MainTabletActivity mainActivity;
	private ViewPager pager;
	private CirclePageIndicator indicator;
	/**
	 * Category index into PlacesList's colorCode, headerText and businessUnits lists, read here,
	 * by the adapter and by each page.
	 */
	private int placesID;
	private Bundle bundle;

	private SharedPreferences spUserID;
	private Editor editorUserID;

	/**
	 * Holds "" when no pals ID is stored; each page picks its pals destination from this.
	 */
	private String strPalsId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_places_viewpager,
				container, false);

		mainActivity = (MainTabletActivity) getActivity();
		setHasOptionsMenu(true);

		bundle = getArguments();
		// Bundle.getInt gives 0 for a missing key, so absent arguments fall back to the first
		// category.
		placesID = bundle.getInt("BUNDLE_PLACES_ID");

		spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		editorUserID = spUserID.edit();
		strPalsId = spUserID.getString("ValdavioPalsBundlePalsId", "");

		pager = (ViewPager) view.findViewById(R.id.pager);

		pager.setAdapter(new PlacesViewPagerFragmentAdapter(
				getChildFragmentManager()));
		// Two pages stay alive on each side of the visible one, so nearby cards keep their views
		// and loaded images while swiping.
		pager.setOffscreenPageLimit(2);

		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// colorCode entries lack the '#', so it is added here: "00AACC" becomes "#00AACC". An
		// unparseable entry makes parseColor throw IllegalArgumentException.
		indicator.setFillColor(Color.parseColor("#"
				+ PlacesList.getInstance().colorCode.get(placesID)));

		mainActivity.setActionBarTitle(PlacesList.getInstance().headerText
				.get(placesID));
		
		Log.e("PLACES VIEW PAGER", PlacesList.getInstance().headerText.get(placesID));

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the shared main menu, then enables home-as-up so tapping the action bar icon
		// delivers android.R.id.home to onOptionsItemSelected.
		inflater.inflate(R.menu.main, menu);

		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home returns to whatever screen was on the activity's fragment back stack before this
		// pager. Other items go to the default handling.
		case android.R.id.home:
			mainActivity.popBackFragmentStack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Static, so the fragment manager can create it; it reads placesID, strPalsId and mainActivity
	 * from the pager fragment that holds it.
	 */
	@SuppressLint("ValidFragment")
	public static final class PlacesSingleViewFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(
					R.layout.fragment_places_viewpager_single, container, false);

			// Set by the adapter from the page position; it indexes thumbnail, title and
			// isValdavioPalsAvailable for this category.
			final int businessUnitID = getArguments().getInt("BUNDLE_PLACES_BU_ID");
			// This page must sit in the child fragment manager of a PlacesViewPagerTabletFragment,
			// or reading the parent's fields fails.
			PlacesViewPagerTabletFragment pagerFragment = (PlacesViewPagerTabletFragment) getParentFragment();
			final int placesID = pagerFragment.placesID;
			final String strPalsId = pagerFragment.strPalsId;
			final MainTabletActivity mainActivity = pagerFragment.mainActivity;

			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.progress_bar_viewpager_single);
			
			// Shown while Ion loads the thumbnail. The callback hides it whether or not the load
			// raised an exception.
			progressBar.setVisibility(View.VISIBLE);
			
			ImageView image = (ImageView) view.findViewById(R.id.image_viewpager_single);
			Ion.with(image).load(PlacesList.getInstance().businessUnits.get(placesID).thumbnail.get(businessUnitID))
			.setCallback(new FutureCallback<ImageView>() {
			    @Override
			    public void onCompleted(Exception e, ImageView result) {
			        progressBar.setVisibility(View.GONE);
			    }
			});

			TextView name = (TextView) view
					.findViewById(R.id.places_viewpager_single_bottom_bar_name);
			name.setText(PlacesList.getInstance().businessUnits.get(placesID).title.get(businessUnitID));

			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.places_viewpager_single_bottom_bar);
			// Bottom bar uses the category colour, matching the indicator's fill.
			layout.setBackgroundColor(Color.parseColor("#"
					+ PlacesList.getInstance().colorCode.get(placesID)));

			LinearLayout pals_layout = (LinearLayout) view
					.findViewById(R.id.places_viewpager_single_bottom_bar_pals);
			// Unboxed from the list, so the entry at businessUnitID must not be null.
			boolean isBusinessUnitPals = PlacesList.getInstance().businessUnits.get(placesID).isValdavioPalsAvailable.get(businessUnitID);
			if (isBusinessUnitPals) 
			{
				pals_layout.setVisibility(View.VISIBLE);
				// With a saved pals ID the tap opens
				// ValdavioPalsLoginContentFromPlaceTabletFragment; with none it opens
				// ValdavioPalsFromPlaceTabletFragment.
				if (strPalsId != null && !strPalsId.equals("")) 
				{
					pals_layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Fragment fragment = new ValdavioPalsLoginContentFromPlaceTabletFragment();
							String fragmentTag = Integer.toString(Constants.PALS_LOGIN_CONTENT_FROM_PLACE_FRAGMENT);

							// The new fragment replaces everything in R.id.container, including
							// this pager. The back-stack entry lets back or home return to it.
							mainActivity.getSupportFragmentManager()
							.beginTransaction()
							.setTransition(
									FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
									.replace(R.id.container, fragment, fragmentTag)
									.addToBackStack(null).commit();
						}

					});
				} 
				else 
				{
					pals_layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Fragment fragment = new ValdavioPalsFromPlaceTabletFragment();
							String fragmentTag = Integer.toString(Constants.PALS_FROM_PLACE_FRAGMENT);

							mainActivity.getSupportFragmentManager()
							.beginTransaction()
							.setTransition(
									FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
									.replace(R.id.container, fragment, fragmentTag)
									.addToBackStack(null).commit();
						}

					});
				}
			} 
			else
			{
				pals_layout.setVisibility(View.GONE);
			}

			// Tapping anywhere on the card opens the tablet details screen with the category and
			// unit indices. That screen can then read the same PlacesList entries.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Fragment fragment = new PlacesDetailsTabletFragment();
					String fragmentTag = Integer.toString(Constants.PLACES_DETAILS_FRAGMENT);

					Bundle bundle = new Bundle();
					bundle.putInt("BUNDLE_PLACES_ID", placesID);
					bundle.putInt("BUNDLE_PLACES_BU_ID", businessUnitID);
					fragment.setArguments(bundle);

					mainActivity.getSupportFragmentManager()
					.beginTransaction()
					.setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
							.replace(R.id.container, fragment, fragmentTag)
							.addToBackStack(null).commit();
				}

			});

			return view;
		}

	}

	/**
	 * Inner class so getCount and getPageTitle read the outer placesID each time.
	 */
	private class PlacesViewPagerFragmentAdapter extends FragmentPagerAdapter {
		public PlacesViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The position is used as the business unit index. The thumbnail, title and
			// isValdavioPalsAvailable lists must be at least getCount() long.
			Fragment fragment = new PlacesSingleViewFragment();

			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_PLACES_BU_ID", position);
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public int getCount() {
			// Page count equals the number of titles in the category; zero titles leaves the pager
			// empty.
			return PlacesList.getInstance().businessUnits.get(placesID).title.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position and business unit index coincide, so this title is the same name shown on
			// that page's card.
			return PlacesList.getInstance().businessUnits.get(placesID).title.get(position);
		}
	}

}
