/*
 * Lets the user pick a start and a destination for a route, offers autocomplete suggestions from
 * NewSrcDBHelper, and opens NewSrcMapRouteFragment with the two names. onCreateView wires the
 * views, and init attaches the listeners. Only after that does it fill the fields, so those
 * setText calls already run the text watchers. Each watcher or touch on a field queries the
 * database for that field's direction, excluding the other field's text. It then flattens the
 * returned maps into a sorted string array for the dropdown. onSearch checks both entries against
 * the stored searchable names before switching fragments, and the Home item returns to
 * MapFragment.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

import com.valdavio.sunwaylifestyle.newmap.NewSrcDBHelper;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapRouteFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MapOptionNavigationTabletFragment extends Fragment implements View.OnClickListener {

	private MainTabletActivity mainActivity;
	/**
	 * Holds the helper created by the latest suggestion query. onSearch reads it, and the setText
	 * on from in onCreateView already runs a query that assigns it.
	 */
	private NewSrcDBHelper db;

	private Button from_clear, to_clear, btn_reverse;
	private AutoCompleteTextView from, to;
	/**
	 * Swapped with toLot by the reverse button; an empty map is treated as "no lot selected" for
	 * that field.
	 */
	private HashMap<String, Object> fromLot = new HashMap<String, Object>();
	private HashMap<String, Object> toLot = new HashMap<String, Object>();
	private boolean isFromLotSelected, isToLotSelected, isSearchLotSelected, didToSelected;
	/**
	 * Reassigned, not refilled, by each query, so the clear() before a query only empties the list
	 * being dropped.
	 */
	private ArrayList<HashMap<String, Object>> sortedArray = new ArrayList<HashMap<String, Object>>();  // value changes when onTextChanged

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_navigation_input, container, false);
		mainActivity = (MainTabletActivity) getActivity();
		setHasOptionsMenu(true); //for ActionBar
		from = (AutoCompleteTextView) view.findViewById(R.id.from);
		to = (AutoCompleteTextView) view.findViewById(R.id.to);

		to_clear = (Button) view.findViewById(R.id.to_clear);
		to_clear.setOnClickListener(this);
		from_clear = (Button) view.findViewById(R.id.from_clear);
		from_clear.setOnClickListener(this);

		btn_reverse = (Button) view.findViewById(R.id.btn_reverse);
		// Listeners must be attached before the setText calls below so those initial values
		// trigger suggestion loading.
		init();

        // A fragment created without arguments makes getArguments() return null, and the
        // NullPointerException is caught to leave the destination field empty.
        try {
            String strLocationName = getArguments().getString("SELECTED_LOCATION_NAME");
            if(strLocationName != null) {
                to.setText(strLocationName);
            }
        }
        catch(NullPointerException e){
            // No arguments passed
        }

		// Reads the last stored current location from the private "currentLocation" preferences,
		// defaulting to null when none was saved.
		String str_current_location = mainActivity.getSharedPreferences("currentLocation", Context.MODE_PRIVATE).getString("currentLocation", null);
		
		from.setText(str_current_location);

		return view;
	}

	private void init() {
		// Each setText fires the target field's text watcher, so suggestions are reloaded for both
		// fields after the swap.
		btn_reverse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swap [from] and [to] values
				String tempStr = from.getText().toString();
				from.setText(to.getText().toString());
				to.setText(tempStr);

				// For switching HashMap objects
				HashMap<String, Object> tempLot = fromLot;
				fromLot = toLot;
				toLot = tempLot;

				// Change [isFromLotSelected] & [isToLotSelected] value
				if(fromLot.isEmpty()) {
					isFromLotSelected = false;
				} else {
					isFromLotSelected = true;
					from.setTextColor(Color.BLUE);
				}

				if(toLot.isEmpty()) {
					isToLotSelected = false;
				} else {
					isToLotSelected = true;
					to.setTextColor(Color.BLUE);
				}
			}
		});

		btn_reverse.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(btn_reverse != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// MULTIPLY with black darkens the background while pressed; returning
						// false lets the click listener still receive the tap.
						btn_reverse.getBackground().setColorFilter(Color.rgb(0, 0, 0), PorterDuff.Mode.MULTIPLY);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btn_reverse.getBackground().setColorFilter(null);
					}
				}
				return false;
			}
		});

		from.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

					// Show "Clear Text" button
					if(s.length() > 0) {
						from_clear.setVisibility(View.VISIBLE);
					} else {
						from_clear.setVisibility(View.GONE);
					}

					// The other field's text is passed as the item to exclude, or the literal
					// "NULL" when that field is empty.
					sortedArray.clear(); // Used for onTextChanged()
					if (!to.getText().toString().equals("")) {
						sortedArray = databaseGetAllLocations("LocationFrom", from.getText().toString(), to.getText().toString());
					} else {
						sortedArray = databaseGetAllLocations("LocationFrom", from.getText().toString(), "NULL");
					}

					// Example: two maps holding "Lake" and "Gate" give "Lake<#>Gate<#>". split
					// drops the trailing empty piece, giving ["Lake","Gate"], and sorting yields
					// ["Gate","Lake"]. An empty result leaves sum as "", which splits into one
					// empty string.
					String sum = ""; // store value to string
					for (HashMap<String, Object> hash : sortedArray) {
						for (Object current : hash.values()) {
							sum = sum + current + "<#>";
						}
					}

					String[] arr = sum.split("<#>");
					Arrays.sort(arr); // Default sort: ascending
					ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity, R.layout.list_item, arr);
					from.setAdapter(adapterTo);

            	}
        });

		// Same flow as the from watcher, with directions and fields exchanged: queries
		// "LocationTo" excluding the start text and toggles to_clear.
		to.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

					// Show "Clear Text" button
					if(s.length() > 0) {
						to_clear.setVisibility(View.VISIBLE);
					} else {
						to_clear.setVisibility(View.GONE);
					}

            		sortedArray.clear(); // Used for onTextChanged()
					if (!from.getText().toString().equals("")) {
						sortedArray = databaseGetAllLocations("LocationTo", to.getText().toString(), from.getText().toString());
					} else {
						sortedArray = databaseGetAllLocations("LocationTo", to.getText().toString(), "NULL");
					}


            		String sum = ""; // store value to string
            		for(HashMap<String, Object> hash : sortedArray) {
            			for(Object current : hash.values()){
            				sum = sum + current + "<#>";
                        }
            		}

            		String[] arr = sum.split("<#>");
                    Arrays.sort(arr); // Default sort: ascending
                    ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity, R.layout.list_item, arr);
                    to.setAdapter(adapterTo);
            }
        });

		// Pressing Next on the keyboard in the start field moves focus to the destination instead
		// of the default action.
		from.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					to.requestFocus(); // move cursor to to[TextField]
					handled = true;
				}
				return handled;
			}
		});

		// Pressing Search in the destination field runs the same validation as the action bar
		// button.
		to.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch(); // Directly execute [onSearch()]
					handled = true;
				}
				return handled;
			}
		});

		// Rebuilds the destination suggestions on every touch and opens the dropdown even when
		// nothing has been typed. Returning false keeps normal touch handling such as focus and
		// cursor placement.
		to.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sortedArray.clear(); // Used for onTextChanged()
				if(!from.getText().toString().equals("")) {
					sortedArray = databaseGetAllLocations("LocationTo", to.getText().toString(), from.getText().toString());
				} else {
					sortedArray = databaseGetAllLocations("LocationTo", to.getText().toString(), "NULL");
				}
        		String sum = ""; // store value to string
        		for(HashMap<String, Object> hash : sortedArray) {
        			for(Object current : hash.values()){
        				sum = sum + current + "<#>";
                    }
        		}

        		String[] arr = sum.split("<#>");
                Arrays.sort(arr);
                ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity, R.layout.list_item, arr);
                to.setAdapter(adapterTo);
                to.showDropDown();
                return false;
			}
		});

		// Mirror of the destination touch handler for the start field, excluding the destination
		// text from the results.
		from.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sortedArray.clear(); // Used for onTextChanged()
				if(!to.getText().toString().equals("")) {
					sortedArray = databaseGetAllLocations("LocationFrom", from.getText().toString(), to.getText().toString());
				} else {
					sortedArray = databaseGetAllLocations("LocationFrom", from.getText().toString(), "NULL");
				}
        		String sum = ""; // store value to string
        		for(HashMap<String, Object> hash : sortedArray) {
        			for(Object current : hash.values()){
        				sum = sum + current + "<#>";
                    }
        		}

        		String[] arr = sum.split("<#>");
                Arrays.sort(arr);
                ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity, R.layout.list_item, arr);
                from.setAdapter(adapterTo);
                from.showDropDown();
                return false;
			}
		});

	}

	// Fetch matching locations from the database
	private ArrayList<HashMap<String, Object>> databaseGetAllLocations(String direction, String input, String existedItem) {
		// A new helper is built on every call and kept in db for onSearch.
		db = new NewSrcDBHelper(mainActivity);
		return db.getAllLocations(direction, input, existedItem);
	}

	public void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the fragment's root view window token, so it needs the view to exist.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items contributed by the activity or other fragments so only the route search
		// menu shows.
		menu.clear();
		inflater.inflate(R.menu.menu_search_route, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {

			case R.id.action_search_route:
				onSearch();

				break;

			case android.R.id.home:
				hideSoftKeyboard();

				// Replaces the container without adding to the back stack and restores the drawer
				// toggle that onSearch disables.
				Fragment fragment = new MapFragment();
				String fragmentTag = Integer.toString(Constants.MAP_FRAGMENT);

				mainActivity.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, fragment, fragmentTag)
							.commit();

				mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
				mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		// Clear button
		if (v == to_clear) {
			// Clearing the text fires the watcher, which hides this button again because the
			// length becomes zero.
			to.getText().clear();
		}

		// Clear button
		else if (v == from_clear) {
			from.getText().clear();
		}
	}

	public void onSearch() {
		boolean foundFrom = false, foundTo = false;
		String finalLocationFrom = "", finalLocationTo = "";

		finalLocationFrom = from.getText().toString();
		finalLocationTo = to.getText().toString();

		// The lookup runs only when both fields have text. A case-insensitive match replaces the
		// typed text with the stored spelling, so "gate" becomes "Gate" if "Gate" is stored.
		if(!finalLocationFrom.matches("") && !finalLocationTo.matches("")) {
			String[] locations = db.getAllSearchedNavigations();
			for(int i=0; i<locations.length; i++) {
				if(finalLocationFrom.equalsIgnoreCase(locations[i])) {
					foundFrom = true;
					finalLocationFrom = locations[i];
				}
				if(finalLocationTo.equalsIgnoreCase(locations[i])) {
					foundTo = true;
					finalLocationTo = locations[i];
				}
			}
		}

		// matches("") is true only for an empty string. The checks run in this order: empty field,
		// same place ignoring case, unknown start, unknown destination. Only the first failing
		// check shows its dialog.
		if(finalLocationFrom.matches("") || finalLocationTo.matches("")) {
			new AlertDialog.Builder(mainActivity)
				.setTitle("Incomplete Input")
				.setMessage("Please fill in all required fields.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface arg0, int arg1) {
	    		}
	    	}).show();
		}
		else if(finalLocationFrom.equalsIgnoreCase(finalLocationTo)) {
			new AlertDialog.Builder(mainActivity)
				.setTitle("Identical Input")
				.setMessage("Please select two different locations.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface arg0, int arg1) {
	    		}
	    	}).show();
		}
		else if(!foundFrom) {
			new AlertDialog.Builder(mainActivity)
				.setTitle("Incorrect Input")
				.setMessage("Please select the specified location in list.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface arg0, int arg1) {
	    		}
	    	}).show();
			// Focusing and selecting the start text lets the user overwrite the rejected entry at
			// once.
			from.requestFocus();
			from.selectAll();
		}
		else if(!foundTo) {
			new AlertDialog.Builder(mainActivity)
				.setTitle("Incorrect Input")
				.setMessage("Please select the specified location in list.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface arg0, int arg1) {
	    		}
	    	}).show();
			// Same as for the start field: the destination text is focused and selected so it can
			// be retyped.
			to.requestFocus();
			to.selectAll();
		}

		else {
			hideSoftKeyboard();
			Bundle bundle = new Bundle();
			Fragment fragment = new NewSrcMapRouteFragment(); 

			// The route fragment receives the canonical names found in the searched-navigation
			// list, not the raw typed text.
			bundle.putString("LocationFrom", finalLocationFrom);
			bundle.putString("LocationTo", finalLocationTo);
			fragment.setArguments(bundle);

			String fragmentTag = Integer.toString(Constants.MAP_VALDAVIO_RESORT_CITY);

			// Unlike the Home path, this replacement goes on the back stack so Back returns to
			// this input screen.
			mainActivity.getSupportFragmentManager()
			   .beginTransaction()
			   .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
			   .replace(R.id.container, fragment, fragmentTag)
			   .addToBackStack(null)
			   .commit();

			// Turning off the drawer indicator makes the Home icon show as an Up arrow on the
			// route screen.
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		}
	}
}
