/*
 * Shows a route-search form with an origin box and a destination box that suggest place names from
 * the local location database, then opens the route map for the chosen pair. Each keystroke or
 * touch in either box queries the database for its direction, passing the other box's text (or the
 * literal "NULL" when it is empty), and rebuilds that box's suggestion list. The swap button
 * exchanges the two texts together with their lot maps. Searching, from the keyboard or the action
 * bar, checks both names case-insensitively against the database list and only then replaces the
 * container with the route fragment. The home button returns to the map fragment instead.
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

/**
 * Serves as the click listener for both clear buttons; every other control gets its own anonymous
 * listener inside init().
 */
public class MapOptionNavigationFragment extends Fragment implements View.OnClickListener {
    private AutoCompleteTextView from;
    private AutoCompleteTextView to;
    private Button btn_reverse;
    /**
     * Per-box lot data; the swap button exchanges the two map references so each stays paired with
     * its text.
     */
    private HashMap<String,Object> fromLot = new HashMap<String, Object>();
    private HashMap<String,Object> toLot = new HashMap<String, Object>();
    private Button to_clear;
    private Button from_clear;
    private boolean isSearchLotSelected;

    /**
     * Holds the latest database result for whichever box last queried; each listener clears it and
     * then replaces it with a new list.
     */
    private ArrayList<HashMap<String, Object>> sortedArray = new ArrayList<HashMap<String, Object>>();

    /**
     * Reassigned with a new helper on every suggestion query, and later read by onSearch() for the
     * list of valid names.
     */
    private NewSrcDBHelper db;

    private MainActivity mainActivity;
    private boolean isFromLotSelected;
    private boolean isToLotSelected;
    private boolean didToSelected;

    /**
     * Inflates the form, wires the listeners, then fills the destination from the fragment
     * arguments and the origin from the saved current location.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_navigation_input, container, false);
        mainActivity = (MainActivity)getActivity();

        // Lets this fragment supply the action bar menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        // Edit text in input Nav page
        from = (AutoCompleteTextView) view.findViewById(R.id.from);

        to = (AutoCompleteTextView) view.findViewById(R.id.to);

        to_clear = (Button) view.findViewById(R.id.to_clear);
        to_clear.setOnClickListener(this);
        from_clear = (Button) view.findViewById(R.id.from_clear);
        from_clear.setOnClickListener(this);

        btn_reverse = (Button) view.findViewById(R.id.btn_reverse);

        // Must run before the setText calls below, because setText fires the text watchers that
        // init() attaches, which show the clear buttons and build the first suggestion lists.
        init();

        // Make sure a destination has been passed into the fragment
        try {
            // getArguments() returns null when no bundle was passed; the resulting
            // NullPointerException is caught so the destination simply stays empty.
            String strLocationName = getArguments().getString("SELECTED_LOCATION_NAME");
            // Check if we have a valid string
            if (strLocationName != null) {
                // Set the destination onto the textbox
                to.setText(strLocationName);
            }
        } catch(NullPointerException e) {

        }

        // Reads the last stored current location from private preferences; the default null leaves
        // the origin box empty.
        String str_current_location = mainActivity.getSharedPreferences("currentLocation", Context.MODE_PRIVATE).getString("currentLocation", null);

        from.setText(str_current_location);

        return view;
    }

    // Initialize the components
    private void init() {
        // Swap the origin and destination
        btn_reverse.setOnClickListener(new View.OnClickListener() {
            // Swaps both the visible texts and the lot maps, then recomputes the selection flags
            // from whether each map has entries.
            public void onClick(View vClick) {
                String tempStr = from.getText().toString();
                from.setText(to.getText().toString());
                to.setText(tempStr);

                HashMap<String,Object> tempLot = fromLot;
                fromLot = toLot;
                toLot = tempLot;

                // A non-empty map marks that side as a chosen lot and colours its text blue; an
                // empty map only clears the flag and leaves the colour as it was.
                if(fromLot.isEmpty()){
                    isFromLotSelected = false;
                }else{
                    isFromLotSelected = true;
                    from.setTextColor(Color.BLUE);
                }
                if(toLot.isEmpty()){
                    isToLotSelected = false;
                }else{
                    isToLotSelected = true;
                    to.setTextColor(Color.BLUE);
                }


            }
        });

        // Darkens the button background on press and removes the filter on release, giving touch
        // feedback.
        btn_reverse.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View vClick, MotionEvent event) {
                if (btn_reverse != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btn_reverse.getBackground().setColorFilter(Color.rgb(0, 0, 0), PorterDuff.Mode.MULTIPLY);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        btn_reverse.getBackground().setColorFilter(null);
                    }
                }
                // Returning false lets the event continue, so the click listener above still
                // fires.
                return false;
            }
        });


        from.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The clear button appears only while the box has text, so clearing the box also
                // hides its button.
                if (s.length() > 0) {
                    from_clear.setVisibility(View.VISIBLE);
                } else {
                    from_clear.setVisibility(View.GONE);
                }
                sortedArray.clear();
                // When the destination is filled its text is sent as the item already chosen;
                // otherwise the string "NULL" is passed instead.
                if(!to.getText().toString().equals("")){
                    sortedArray = databaseGetAllLocations("LocationFrom",from.getText().toString(),to.getText().toString());

                }else{
                    sortedArray = databaseGetAllLocations("LocationFrom",from.getText().toString(),"NULL");
                }
                String sum = "";

                // Flattens every value of every returned row into one "<#>"-separated string; for
                // rows {name=B}, {name=A} the string is "B<#>A<#>", which splits to [B, A] because
                // split drops the trailing empty entry.
                for(HashMap<String, Object> hash: sortedArray){
                    for(Object current : hash.values()){
                        sum += current+"<#>";
                    }
                }
                String[] arr = sum.split("<#>");
                // Sorted so suggestions appear alphabetically, e.g. [B, A] becomes [A, B].
                Arrays.sort(arr);

                // A fresh adapter is installed on each change, so the dropdown always reflects the
                // latest query.
                ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity, R.layout.list_item, arr);
                from.setAdapter(adapterTo);


            }
        });
        // Same flow as the origin watcher, but queries the "LocationTo" direction and passes the
        // origin text as the chosen item.
        to.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() > 0) {
                    to_clear.setVisibility(View.VISIBLE);
                } else {
                    to_clear.setVisibility(View.GONE);
                }
                sortedArray.clear();
                if(!from.getText().toString().equals("")){
                    sortedArray = databaseGetAllLocations("LocationTo",to.getText().toString(),from.getText().toString());


                }else{
                    sortedArray = databaseGetAllLocations("LocationTo",to.getText().toString(),"NULL");
                }

                String sum = "";


                for(HashMap<String, Object> hash: sortedArray){
                    for(Object current : hash.values()){
                        sum += current+"<#>";
                    }
                }
                String[] arr = sum.split("<#>");
                Arrays.sort(arr);

                ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity, R.layout.list_item, arr);
                to.setAdapter(adapterTo);


            }
        });

        // Move focus or start the search on keyboard action keys
        from.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The Next key moves focus to the destination; other actions fall through to default
            // handling.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    to.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        to.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The Search key on the destination box runs the same validation and navigation as the
            // action bar search button.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // Runs on every touch event on the destination box, rebuilding suggestions from its
        // current text and opening the dropdown even before anything is typed.
        to.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch (View vClick, MotionEvent event){
                sortedArray.clear();

                if(!from.getText().toString().equals("")) {
                    sortedArray = databaseGetAllLocations("LocationTo",to.getText().toString(),from.getText().toString());

                }else{
                    sortedArray = databaseGetAllLocations("LocationTo",to.getText().toString(),"NULL");
                }

                String sum = "";
                for(HashMap<String, Object> hash: sortedArray){
                    for(Object current : hash.values()){
                        sum += current+"<#>";
                    }
                }
                String[] arr = sum.split("<#>");
                Arrays.sort(arr);
                ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity, R.layout.list_item, arr);
                to.setAdapter(adapterTo);
                to.showDropDown();
                // Returning false keeps the box's normal touch handling such as focus and cursor
                // placement.
                return false;

            }
        });
        // Mirror of the destination touch listener for the origin, querying the "LocationFrom"
        // direction with the destination text as the chosen item.
        from.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch (View vClick, MotionEvent event){

                sortedArray.clear();
                if(!to.getText().toString().equals("")) {
                    sortedArray = databaseGetAllLocations("LocationFrom",from.getText().toString(),to.getText().toString());



                }else{
                    sortedArray = databaseGetAllLocations("LocationFrom",from.getText().toString(),"NULL");


                }

                String sum = "";
                for(HashMap<String, Object> hash: sortedArray){
                    for(Object current : hash.values()){
                        sum += current+"<#>";
                    }
                }
                String[] arr = sum.split("<#>");
                Arrays.sort(arr);
                ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity, R.layout.list_item, arr);
                from.setAdapter(adapterTo );
                from.showDropDown();
                return false;

            }
        });
    }

    // Private API
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private ArrayList<HashMap<String, Object>> databaseGetAllLocations(String direction, String input,String existedItem){
        // A new helper is created for each query and stored in the field that onSearch() reads.
        db = new NewSrcDBHelper (mainActivity);

        // Direction is "LocationFrom" or "LocationTo"; input is the box's own text, and
        // existedItem is the other box's text or "NULL".
        return db.getAllLocations(direction, input, existedItem);

    }
    // Hide the keyboard of any fragment
    public void hideSoftKeyboard() {
        // Uses the window token of this fragment's view, so it only works while the view exists.
        InputMethodManager imm =
                (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    // Action Buttons in the Action Bar
///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items left by other fragments before inflating the route-search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search_route, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so both handled cases report the event as consumed; only the default branch
        // asks the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            // Handle back button
            case android.R.id.home:
                hideSoftKeyboard();
                // Replaces the container with the map fragment without adding to the back stack,
                // so this form is not returned to by Back.
                Fragment fragment = new MapFragment();
                String fragmentTag = Integer.toString(Constants.MAP_FRAGMENT);
                mainActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment, fragmentTag)
                        .commit();
                // Restores the drawer indicator that onSearch() turns off when it opens the route
                // map.
                mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
                break;
            // Search button is clicked
            case R.id.action_search_route:
                onSearch();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // Implemented Listener
///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View vClick) {
        // Clearing the text triggers the matching text watcher, which hides this clear button and
        // refreshes the suggestions.
        if (vClick == to_clear) {
            to.getText().clear();
        } else if (vClick == from_clear) {
            from.getText().clear();
        }
    }

    // OnSearch
///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void onSearch() {
        // Get the destinations
        String finalLocationFrom = "";
        // Validation order: both boxes filled, names matched against the database list, the two
        // names differing, then origin found, then destination found.
        String finalLocationTo = "";
        boolean foundFrom = false;
        boolean foundTo = false;
        finalLocationFrom = from.getText().toString();
        finalLocationTo = to.getText().toString();
        // matches("") succeeds only for an empty string, so this is an emptiness test on each box.
        if (finalLocationFrom.matches("") || finalLocationTo.matches("") == true) {
            new AlertDialog.Builder(mainActivity)
                    .setTitle("Incomplete Input")
                    .setMessage("Please fill in all required fields.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    })
                    .show();

        } else {
            // db here is the helper created by the most recent suggestion query.
            String[] locations = db.getAllSearchedNavigations();
            // Matches ignore case and replace the typed text with the stored spelling, e.g.
            // "library" becomes "Library"; if several entries match, the last one wins.
            for (int i = 0; i < locations.length; i++) {
                if (finalLocationFrom.equalsIgnoreCase(locations[i])) {
                    foundFrom = true;
                    finalLocationFrom = locations[i];
                }
                if (finalLocationTo.equalsIgnoreCase(locations[i])) {
                    foundTo = true;
                    finalLocationTo = locations[i];
                }
            }
            // Checks emptiness again after the names may have been replaced with their stored
            // spellings.
            if(finalLocationFrom.matches("") || finalLocationTo.matches("") == true){
                new AlertDialog.Builder(mainActivity)
                        .setTitle("Incomplete Input")
                        .setMessage("Please fill in all required fields.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                        .show();
            }else{
                // Compared ignoring case, so "Library" and "library" count as the same place.
                if (finalLocationFrom.equalsIgnoreCase(finalLocationTo)) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle("Identical Input")
                            .setMessage("Please select two different locations.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .show();
                } else if (foundFrom == false) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle("Incorrect Input")
                            .setMessage("Please select the specified location in list.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .show();
                    // Focuses and selects the unmatched origin text so the user can retype it at
                    // once.
                    from.requestFocus();
                    from.selectAll();
                } else if (foundTo == false) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle("Incorrect Input")
                            .setMessage("Please select the specified location in list.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .show();
                    // Does the same for the destination, which is checked only once the origin has
                    // matched.
                    to.requestFocus();
                    to.selectAll();
                } else {
                    // Reached only when both names match stored entries and differ from each
                    // other.
                    hideSoftKeyboard();
                    // Show the map page and display the map
                    Bundle bundle = new Bundle();
                    Fragment fragment = new NewSrcMapRouteFragment();

                    // Send the information to the map page
                    bundle.putString("LocationFrom", finalLocationFrom);
                    // The stored spellings found above are passed, not the raw typed text.
                    bundle.putString("LocationTo", finalLocationTo);
                    fragment.setArguments(bundle);

                    // Replace the container with the route fragment
                    String fragmentTag = Integer.toString(Constants.MAP_VALDAVIO_RESORT_CITY);
                    // Unlike the home action, this transaction is added to the back stack, so Back
                    // returns to this form.
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                            .replace(R.id.container, fragment, fragmentTag)
                            // Add this transaction to the back stack
                            .addToBackStack(null)
                            .commit();
                    // Turns off the drawer indicator so the home button shows as an up arrow while
                    // the route map is shown.
                    mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
                }
            }

        }
    }
}
