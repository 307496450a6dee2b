/*
 * Shows one place category as a swipeable row of business-unit cards with a circle indicator.
 * onCreateView reads the category index from the arguments and the stored pals ID from default
 * shared preferences. It then gives the pager an adapter whose page count is the size of that
 * category's title list. Each page is a child PlacesSingleViewFragment that reads placesID,
 * strPalsId and mainActivity from this fragment through getParentFragment. Those fields are
 * assigned before the adapter is set. Tapping a card or its pals bar replaces the activity's
 * container and pushes the swap onto the back stack, and the home item pops it.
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

public class PlacesViewPagerFragment extends Fragment {

	private MainActivity mainActivity;
	private ViewPager pager;
	private CirclePageIndicator indicator;
	/**
	 * Index into PlacesList's per-category lists (colorCode, headerText, businessUnits), shared by
	 * the adapter and every child page.
	 */
	private int placesID;
	private Bundle bundle;

	private SharedPreferences spUserID;
	private Editor editorUserID;

	/**
	 * Empty when preferences hold no pals ID; pages use this to choose where their pals bar leads.
	 */
	private String strPalsId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_places_viewpager,
				container, false);

		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);

		bundle = getArguments();
		// Bundle.getInt returns 0 when the key is absent, so a missing argument selects category
		// 0.
		placesID = bundle.getInt("BUNDLE_PLACES_ID");
		spUserID = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		editorUserID = spUserID.edit();
		strPalsId = spUserID.getString("ValdavioPalsBundlePalsId", "");

		pager = (ViewPager) view.findViewById(R.id.pager);

		pager.setAdapter(new PlacesViewPagerFragmentAdapter(
				getChildFragmentManager()));
		// Keeps two pages on each side of the current one alive, so swiping back to a nearby card
		// does not rebuild its view or reload its thumbnail.
		pager.setOffscreenPageLimit(2);

		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// Colour entries are stored without the '#', which is prepended here: "FF8800" becomes
		// "#FF8800". parseColor throws IllegalArgumentException on a value it cannot parse.
		indicator.setFillColor(Color.parseColor("#"
				+ PlacesList.getInstance().colorCode.get(placesID)));

		mainActivity.setActionBarTitle(PlacesList.getInstance().headerText
				.get(placesID));
		
		Log.e("PLACES VIEW PAGER", PlacesList.getInstance().headerText.get(placesID));

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home item goes back through the activity's fragment back stack. Other
		// items get the default handling.
		switch (item.getItemId()) {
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

			// The adapter sets this to the page position, so it indexes the category's per-unit
			// lists.
			final int businessUnitID = getArguments().getInt("BUNDLE_PLACES_BU_ID");
			// Assumes this page was created by the adapter on the pager's child fragment manager.
			// Under any other parent, the cast or the field reads fail.
			PlacesViewPagerFragment pagerFragment = (PlacesViewPagerFragment) getParentFragment();
			final int placesID = pagerFragment.placesID;
			final String strPalsId = pagerFragment.strPalsId;
			final MainActivity mainActivity = pagerFragment.mainActivity;

			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.progress_bar_viewpager_single);
			
			// Visible until Ion completes. The callback ignores its exception, so the bar is
			// hidden after a failed load as well as a successful one.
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
			// Same category colour as the indicator, so the bottom bar matches the pager dots.
			layout.setBackgroundColor(Color.parseColor("#"
					+ PlacesList.getInstance().colorCode.get(placesID)));

			LinearLayout pals_layout = (LinearLayout) view
					.findViewById(R.id.places_viewpager_single_bottom_bar_pals);
			// The list entry is unboxed, so it must be non-null at businessUnitID.
			boolean isBusinessUnitPals = PlacesList.getInstance().businessUnits.get(placesID).isValdavioPalsAvailable.get(businessUnitID);
			if (isBusinessUnitPals) 
			{
				pals_layout.setVisibility(View.VISIBLE);
				// A non-empty stored pals ID opens ValdavioPalsLoginContentFromPlaceFragment; an
				// empty one opens ValdavioPalsFromPlaceFragment.
				if (strPalsId != null && !strPalsId.equals("")) 
				{
					pals_layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Fragment fragment = new ValdavioPalsLoginContentFromPlaceFragment();
							String fragmentTag = Integer.toString(Constants.PALS_LOGIN_CONTENT_FROM_PLACE_FRAGMENT);

							// Replacing R.id.container swaps out the whole pager fragment;
							// addToBackStack(null) lets back or home bring it back.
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
							Fragment fragment = new ValdavioPalsFromPlaceFragment();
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

			// The whole card is clickable. The details fragment gets the same category and unit
			// indices, so it looks up the same PlacesList entries.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Fragment fragment = new PlacesDetailsFragment();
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
	 * Non-static, so it can read the outer fragment's placesID on every call.
	 */
	private class PlacesViewPagerFragmentAdapter extends FragmentPagerAdapter {
		public PlacesViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The page position doubles as the business unit index. The thumbnail, title and
			// isValdavioPalsAvailable lists must each hold at least getCount() entries.
			Fragment fragment = new PlacesSingleViewFragment();

			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_PLACES_BU_ID", position);
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public int getCount() {
			// A category with no titles yields an empty pager.
			return PlacesList.getInstance().businessUnits.get(placesID).title.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Uses the same index as the page's business unit, so a page's title matches the name
			// shown on its card.
			return PlacesList.getInstance().businessUnits.get(placesID).title.get(position);
		}
	}

}
