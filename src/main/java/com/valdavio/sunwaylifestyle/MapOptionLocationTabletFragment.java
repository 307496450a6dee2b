/*
 * Tablet counterpart of the location search: the user picks a stored location by text and a search
 * map opens for it. onCreateView inflates the shared search layout, casts the host to
 * MainTabletActivity and calls init. init fills the autocomplete list with the sorted locations
 * from DatabaseHelper and attaches the clear-button, search-key and touch listeners. onSearch
 * checks the typed text against a fresh copy of the list and either shows a dialog or replaces the
 * container with a NewSrcMapSearchFragment on the back stack. The home item replaces the container
 * with NewSrcMapFragment instead.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.valdavio.sunwaylifestyle.newmap.NewSrcMapFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapSearchFragment;

import java.util.Arrays;

public class MapOptionLocationTabletFragment extends Fragment implements
		View.OnClickListener {

	private MainTabletActivity mainActivity;
	private Button search_clear;
	private AutoCompleteTextView search_field;
	private DatabaseHelper db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.search_location_input, container,
				false);
		mainActivity = (MainTabletActivity) getActivity();
		setHasOptionsMenu(true);

		search_field = (AutoCompleteTextView) view
				.findViewById(R.id.search_field);
		search_clear = (Button) view.findViewById(R.id.search_clear);

		search_clear.setOnClickListener(this);
		init();

		return view;
	}

	private void init() {
		String[] locationsNew = databaseGetAllLocations();
		// Sorted before the adapter is built, so suggestions appear in alphabetical order.
		Arrays.sort(locationsNew);
		ArrayAdapter<String> mainDataAdapter = new ArrayAdapter<String>(
				mainActivity, R.layout.list_item, locationsNew);
		search_field.setAdapter(mainDataAdapter);

		search_field.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// Shows the clear button only while the field is non-empty.
				if (arg0.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		search_field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean handled = false;
				// The search key is consumed here; other editor actions return false and keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch();
					handled = true;
				}
				return handled;
			}
		});

		search_field.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is not consumed, so the field still gains focus once the full
				// suggestion list is shown.
				search_field.showDropDown();
				return false;
			}
		});
	}

	private String[] databaseGetAllLocations() {
		// A new helper is created per call and kept in db; onSearch calls this again, so checks
		// see the current stored list.
		db = new DatabaseHelper(mainActivity);
		return db.getAllSearchedLocations();
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mainActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the fragment view's window token, so it needs onCreateView to have produced a view.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes existing items so only the search menu shows while this fragment is active.
		menu.clear();
		inflater.inflate(R.menu.menu_search_search, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Fragment fragment;
		String fragmentTag;

		switch (item.getItemId()) {

		case android.R.id.home:

			hideSoftKeyboard();
			// Tagged with the general map constant and committed without the back stack, so back
			// does not lead back to this search.
			fragment = new NewSrcMapFragment();
			fragmentTag = Integer.toString(Constants.MAP_FRAGMENT);

			mainActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment, fragmentTag).commit();

			mainActivity.getNavigationDrawerFragment()
					.setDrawerIndicatorEnabled(true);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

			break;

		case R.id.action_search_search:

			onSearch();
			break;

		default:

			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == search_clear) {
			// Emptying the text triggers onTextChanged, which hides the clear button.
			search_field.getText().clear();
		}
	}

	public void onSearch() {
		boolean checkSearch = false;
		String[] allLocations = databaseGetAllLocations();
		String finalSearch = search_field.getText().toString();

		// Case-insensitive comparison against every stored name. A hit swaps finalSearch for the
		// stored spelling, so "MALL" would be passed on as a stored "Mall".
		for (int i = 0; i < allLocations.length; i++) {
			if (finalSearch.equalsIgnoreCase(allLocations[i])) {
				checkSearch = true;
				finalSearch = allLocations[i];
			}
		}

		// Only an empty field matches the empty pattern, so blank input is reported before the
		// not-in-list case.
		if (finalSearch.matches("")) {

			new AlertDialog.Builder(mainActivity)
					.setTitle("Incomplete Input")
					.setMessage("Please fill in all required fields.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}

							}).show();

		} else if (!checkSearch) {

			new AlertDialog.Builder(mainActivity)
					.setTitle("Incorrect Input")
					.setMessage("Please select the specified location in list.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}

							}).show();
			// Refocuses the field and selects its text so the user can retype straight away.
			search_field.requestFocus();
			search_field.selectAll();

		} else {
			hideSoftKeyboard();
			Bundle bundle = new Bundle();
			Fragment fragment = new NewSrcMapSearchFragment();
			bundle.putString("LocationSearch", finalSearch);
			fragment.setArguments(bundle);
			// The same resort city tag is used for every accepted search.
			String fragmentTag = Integer.toString(Constants.MAP_VALDAVIO_RESORT_CITY);

			mainActivity
					.getSupportFragmentManager()
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.container, fragment, fragmentTag)
					.addToBackStack(null).commit();

			// Hides the drawer indicator so the home button shows as up while the map is open.
			mainActivity.getNavigationDrawerFragment()
					.setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		}
	}
}
