/*
 * Draws a route between two named locations on a local HTML map page inside a WebView, and feeds
 * that page data read through DatabaseHelper via a JavaScript bridge. onCreateView reads the
 * origin, destination and optional chosen route from the arguments, loads area, point and route
 * strings for two layers, works out the position to report, registers the bridge and loads the
 * page. The page then pulls those stored strings through the JavaScriptInterface getters. When
 * several routes exist and none is chosen, numbered buttons each reopen the fragment for one
 * route; otherwise the options menu offers a direction list. Tapping the start or end label opens
 * an autocomplete dialog whose input is checked in onSearch before a new instance replaces this
 * one.
 */
package com.valdavio.sunwaylifestyle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privelor.chrome.JavascriptInterface;
import com.privelor.chrome.WebChromeClient;
import com.privelor.chrome.WebView;
import com.privelor.chrome.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MapSearchNavigationFragment extends Fragment{

	
	/**
	 * Endpoint names from the arguments; they fill the two labels, key every route query and label
	 * the start and end markers.
	 */
	private String strLocationFrom;
	private String strLocationTo;
	private String routeMarkers;
	/**
	 * Holds the most recent result of databaseGetRoutes and is overwritten by each call.
	 */
	private String routePoints;

    /**
     * Raw route string for layer 1; onCreateView splits it on "|" to count routes, and
     * convertStringTo2dArray splits it on ";" and "," into point rows.
     */
    private String strRoutePoints_layer1;
    /**
     * Each row holds one point's comma-separated fields; the getters read columns 0 and 1 of a row
     * as its coordinate pair.
     */
    private String[][] routePointsArr_layer1;
    private String routeMarkers_layer1;
    private String strRoutePoints_layer2;
    private String[][] routePointsArr_layer2;
    private String routeMarkers_layer2;

    /**
     * Set by getRoutePoints_layer1 to the last string it handed to the page.
     */
    private String pointInfo;		
	
	private WebView wvMap;
	private MainActivity mainActivity;
	/**
	 * Bridge object exposed to page script under the name "JSInterface".
	 */
	private JavaScriptInterface JSInterface;
	private DatabaseHelper db;

	private LinearLayout ll_route_buttons;
	private LinearLayout ll_point_list;
	
	/**
	 * Number of "|"-separated routes in the layer-1 route string; it drives button creation,
	 * getClickedRoute and the options menu.
	 */
	private int no_of_route;
	private String direction_id;
	/**
	 * Either direction_id alone or direction_id plus ",<route number>"; passed to
	 * MapDirectionListFragment.
	 */
	private String final_direction_id;
	/**
	 * 0 when no route has been chosen, otherwise the 1-based number of the route button that was
	 * tapped.
	 */
	private int intClickedRoute;
	private TextView tv_start_point;
	private TextView tv_end_point;
	private Button btn_reverse;
	private Button to_clear;
	private Button from_clear;
	private AutoCompleteTextView to;
	private AutoCompleteTextView from;
	/**
	 * Flags recomputed by the reverse button from whether the swapped lot maps are empty.
	 */
	private boolean isFromLotSelected;
	private boolean isToLotSelected;
	private HashMap<String,Object> fromLot = new HashMap<String,Object>();
	private HashMap<String,Object> toLot = new HashMap<String,Object>();
	/**
	 * Latest autocomplete result, shared by all four listeners in the route dialog and replaced on
	 * every query.
	 */
	private ArrayList<HashMap<String, Object>> sortedArray = new ArrayList<HashMap<String, Object>>();
	
	private ProgressBar progress_bar;
	
	/**
	 * Strings loaded once in onCreateView and returned unchanged by the bridge getters.
	 */
	private String locationsWithoutBu, locationPoints_layer2, 
	strAreaInfo_layer1, strAreaInfo_layer2, geoPoints_layer1;
	
	private GPSTracker gps;
	private double latitude;
	private double longitude;
	/**
	 * Position reported to the page: the GPS fix when it lies within range, otherwise 0,0. With no
	 * fix at all, these keep their default of 0.
	 */
	private double final_latitude;
	private double final_longitude;

	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_map, container, false);
		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);
		// Arguments are required here: a fragment created without a bundle fails on the first
		// getString.
		mainActivity.setActionBarTitle("Route");
		
		//Getting 'String' value from previous fragment using Bundle
		Bundle bundle = getArguments();
		strLocationFrom = bundle.getString("LocationFrom");
		strLocationTo = bundle.getString("LocationTo");
		// getInt returns 0 when the key is absent, which is read as "no route chosen".
		intClickedRoute = bundle.getInt("clicked_route");
		
		LinearLayout ll_buttons_list = (LinearLayout) view.findViewById(R.id.ll_buttons_list);
		ll_route_buttons = (LinearLayout) view.findViewById(R.id.ll_route_buttons);
		ll_point_list = (LinearLayout) view.findViewById(R.id.ll_point_list);
		tv_start_point = (TextView) view.findViewById(R.id.tv_start_point);
		tv_end_point = (TextView) view.findViewById(R.id.tv_end_point);
		tv_start_point.setText(strLocationFrom);
		tv_end_point.setText(strLocationTo);

		
		// Reopens the route picker with the destination kept and the origin left blank, so the
		// user can choose a new start point.
		tv_start_point.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				promptDialogBoxForNewRoute(null, strLocationTo);

			}
		});
		// The reverse case: the origin is kept and the destination is left blank.
		tv_end_point.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				promptDialogBoxForNewRoute(strLocationFrom, null);

			}
		});
		
		db = new DatabaseHelper(mainActivity);
		
		// Each of these is read once, and the page fetches them later through the bridge getters.
		strAreaInfo_layer1 = db.databaseGetAreas("TablePolygon_Layer1");
		strAreaInfo_layer2 = db.databaseGetAreas("TablePolygon_Layer2");
		locationPoints_layer2 = databaseGetSearchPoint("TablePolygon_Layer2");
		locationsWithoutBu = db.trace1stLayerLocationWithoutBu();
		direction_id = db.getDirectionId(strLocationFrom, strLocationTo, "TablePolyline_Layer1");
		geoPoints_layer1 = db.getAllGeoLocationPoints("TablePoint_Layer1");
		
		// Example: a direction_id of "12" with route 2 chosen gives "12,2".
		if (intClickedRoute!=0 ){
			final_direction_id= direction_id+","+String.valueOf(intClickedRoute);	
		} else {
			final_direction_id = direction_id;
		}
		
		gps = new GPSTracker(mainActivity);
		if(gps.canGetLocation()){
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
            
			// The GPS fix is compared with a fixed reference point; fixes within 1500 m are kept.
			// For example, 1200 m away keeps the real coordinates, while 2000 m away clears the
			// stored "currentLocation" preference and reports 0,0.
			Location ValdavioLoc = new Location("");
			ValdavioLoc.setLatitude(3.06894196566146);
			ValdavioLoc.setLongitude(101.606991291046);
			Location currentLoc = new Location("");
			currentLoc.setLatitude(latitude);
			currentLoc.setLongitude(longitude);
            
			float distanceInMeters = ValdavioLoc.distanceTo(currentLoc);
			Log.e("Distance",String.valueOf(distanceInMeters));
            
			if (distanceInMeters<1500){
				final_latitude = latitude;
				final_longitude = longitude;
			} else {
				SharedPreferences pref = mainActivity.getSharedPreferences("currentLocation", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
	              
				editor.remove("currentLocation");
				// commit writes synchronously, so the removal is done before the code goes on.
				editor.commit(); // commit changes
				final_latitude = 0;
				final_longitude = 0;
			}
		}else{
			// With no location available, the user is sent to settings and the reported position
			// stays 0,0.
			gps.showSettingsAlert();
		}
		
		wvMap = (WebView) view.findViewById(R.id.wvMap);
		wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		wvMap.getSettings().setJavaScriptEnabled(true);
		wvMap.getSettings().setDomStorageEnabled(true);
		wvMap.setHorizontalScrollBarEnabled(false);
		wvMap.setVerticalScrollBarEnabled(false);
		
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);
		
		// The bridge is added before loadUrl so that page script can find JSInterface while the
		// page runs.
		JSInterface = new JavaScriptInterface( mainActivity );
		wvMap.addJavascriptInterface( JSInterface, "JSInterface" );
		
		wvMap.loadUrl( "file:///android_asset/map_navigation.html" );

        strRoutePoints_layer1 = databaseGetRoutes(strLocationFrom, strLocationTo, "TablePolyline_Layer1");
        // Turns the ";"-separated points into rows of comma-split fields, which the marker and
        // point getters index.
        routePointsArr_layer1 = convertStringTo2dArray(strRoutePoints_layer1);
        strRoutePoints_layer2 = databaseGetRoutes(strLocationFrom, strLocationTo, "TablePolyline_Layer2");
        routePointsArr_layer2 = convertStringTo2dArray(strRoutePoints_layer2);

		routeMarkers_layer1 = databaseGetMarkers(strLocationFrom, strLocationTo, "TablePolyline_Layer1");
        routeMarkers_layer2 = databaseGetMarkers(strLocationFrom, strLocationTo, "TablePolyline_Layer2");


		wvMap.setWebViewClient( new WebViewClient() {

			@Override
			public void onPageFinished(WebView  view, String url) {
				super.onPageFinished( view, url );
				// The spinner shown above stays up until the page finishes loading.
				progress_bar.setVisibility(View.GONE);
			}
		});

		WebChromeClient webChromeClient = new WebChromeClient();

		wvMap.setWebChromeClient( webChromeClient );
		wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		wvMap.requestFocus();
		
		// Example: "a|b|c" gives 3. An empty string still gives 1, because split always returns at
		// least one element.
		no_of_route = strRoutePoints_layer1.split("\\|").length;
		
		// The strip is hidden when there is only one route, or when a route has already been
		// chosen from several.
		if ( no_of_route ==1 || ( intClickedRoute != 0 && no_of_route > 1)){
			ll_buttons_list.setVisibility(Button.INVISIBLE);
		}
		
		// Buttons are built only when there are several routes and none has been chosen yet.
		if ( intClickedRoute == 0 && no_of_route > 1 )
		{
		for (int i = 1; i<=no_of_route;i++){
			
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

			Button btn = new Button(mainActivity);
			// The id 1..n doubles as the button label and as the route number passed on click, and
			// it lets findViewById below find this same button.
			btn.setId(i);
			final int id_ = btn.getId();
			btn.setText(""+id_);
			
			// Buttons 1 to 4 each get their own colour; button 5 and above share one colour.
			if (i==1){
				btn.setBackgroundColor(Color.parseColor("#9A00B2"));
			} else if (i==2){
				btn.setBackgroundColor(Color.parseColor("#FF8000"));	
			} else if (i==3){
				btn.setBackgroundColor(Color.parseColor("#159C00"));
			} else if (i==4){
				btn.setBackgroundColor(Color.parseColor("#E4045E"));
			} else {
				btn.setBackgroundColor(Color.parseColor("#6649CE"));
			}
			
			
            float scale = mainActivity.getResources().getDisplayMetrics().density;
            // Converts 35 dp to pixels with rounding; for example, a density of 2.0 gives 70.5,
            // which is cast to 70.
            int dpAsPixels = (int) (35*scale + 0.5f);
            
            // This margin is given in raw pixels, not dp.
            params.rightMargin = 15;
            params.width = dpAsPixels;
            params.height = dpAsPixels;
            params.gravity = Gravity.CENTER;
            
            ll_route_buttons.addView(btn, params);
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(15);
            
            Button btn1 = (Button) ll_route_buttons.findViewById(id_);
            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Opens a fresh instance for the same endpoints with clicked_route set.
                	// Because it goes on the back stack, Back returns to the view with several
                	// routes.
                	Bundle bundle = new Bundle();
					Fragment fragment = new MapSearchNavigationFragment();    			 
                    bundle.putString("LocationFrom",strLocationFrom);
                    bundle.putString("LocationTo",strLocationTo);
                    bundle.putInt("clicked_route", id_);
                    fragment.setArguments(bundle);
                    String fragmentTag = Integer.toString(Constants.MAP_SEARCH_NAV_FRAGMENT);
                    mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, fragment,fragmentTag).addToBackStack(null).commit();
                    mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
                }
            });
            
			
		}
		}
		return view;
	}
	
	
	/**
	 * The parameters shadow the fields of the same names. Callers pass exactly one of them as
	 * non-null; that one is prefilled and focus moves to the other field.
	 */
	private void promptDialogBoxForNewRoute(final String strLocationFrom, final String strLocationTo){
		
		// Relies on getView, so it is only called once the fragment's view exists.
		hideSoftKeyboard();
		
		AlertDialog.Builder routeDialog = new AlertDialog.Builder(mainActivity);
		View view = mainActivity.getLayoutInflater().inflate(R.layout.search_navigation_input, null);
		
		//allowing constructed user interface into new screen
		 from = (AutoCompleteTextView) view.findViewById(R.id.from);
		 to = (AutoCompleteTextView) view.findViewById(R.id.to);
		btn_reverse=(Button) view.findViewById(R.id.btn_reverse);
		to_clear = (Button) view.findViewById(R.id.to_clear);
		from_clear = (Button) view.findViewById(R.id.from_clear);
		
		if(strLocationFrom!=null){
			from.setText(strLocationFrom);
			from_clear.setVisibility(View.VISIBLE);
			to.requestFocus();
		}
		else if(strLocationTo!=null){
			to.setText(strLocationTo);
			to_clear.setVisibility(View.VISIBLE);
			from.requestFocus();
		}
		
		routeDialog.setView(view);
		
		routeDialog.setCancelable(true); 
		
		//two button - positive(right) and negative(left)
		routeDialog.setNegativeButton("Route", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				String finalLocationFrom =  from.getText().toString();
				String finalLocationTo=  to.getText().toString();
				
				onSearch(finalLocationFrom, finalLocationTo);
			}

		});
		routeDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		from_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				from.getText().clear();
			}
		});
		
		to_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				to.getText().clear();
			}
		});

		
		// Swaps the texts and the lot maps, then recomputes the selected flags. A non-empty lot
		// turns its field's text blue. The setText calls also fire the text watchers, so
		// suggestions reload.
		btn_reverse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tempStr = from.getText().toString();
				from.setText(to.getText().toString());
				to.setText(tempStr);

				
				HashMap<String,Object> tempLot = fromLot;
				fromLot = toLot;
				toLot = tempLot;
				
				if(fromLot.isEmpty())
					isFromLotSelected = false;
				else {
					isFromLotSelected = true;
					from.setTextColor(Color.BLUE);
				}
					
				if(toLot.isEmpty())
					isToLotSelected = false;
				else {
					isToLotSelected = true;
					to.setTextColor(Color.BLUE);
				}
			}});
		
		// Darkens the button while it is pressed. Returning false lets the click listener still
		// fire.
		btn_reverse.setOnTouchListener(new View.OnTouchListener() {

			@Override	
			public boolean onTouch(View v, MotionEvent event) {
				if (btn_reverse != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btn_reverse.getBackground().setColorFilter(
								Color.rgb(0, 0, 0), PorterDuff.Mode.MULTIPLY);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btn_reverse.getBackground().setColorFilter(null);
					}
				}
				return false;
			}
		});
		
		// On each edit, the clear button is shown or hidden and the origin suggestions are
		// reloaded. The other field's text is passed to the database query, or the literal "NULL"
		// when that field is empty.
		from.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if(s.length()>0){
					from_clear.setVisibility(View.VISIBLE);
				} else {
					from_clear.setVisibility(View.GONE);
				}
				
				sortedArray.clear();
				
				if (!to.getText().toString().equals(""))
				{
				sortedArray = databaseGetAllLocations("LocationFrom",
						from.getText().toString(), to.getText()
								.toString());
				} else {
					sortedArray = databaseGetAllLocations("LocationFrom",
					from.getText().toString(), "NULL");		
				}

				// Every value of every row is joined with "<#>" and then split again. For example,
				// {A},{B} becomes "A<#>B<#>", which splits to [A, B]. An empty result gives a
				// single empty entry.
				String sum = "";

				for (HashMap<String, Object> hash : sortedArray) {
					for (Object current : hash.values()) {
						sum += current + "<#>";
					}
				}

				String[] arr = sum.split("<#>");
				// Sorts in natural String order, which is case-sensitive.
				Arrays.sort(arr);

				ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(
						mainActivity, R.layout.list_item, arr);
				from.setAdapter(adapterTo);

			
			}

		});
		
		// Mirrors the origin watcher, but queries "LocationTo" and passes the origin text as the
		// other field.
		to.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if(s.length()>0){
					to_clear.setVisibility(View.VISIBLE);
				} else {
					to_clear.setVisibility(View.GONE);
				}
				
				sortedArray.clear();
				
				if (!from.getText().toString().equals(""))
				{
				sortedArray = databaseGetAllLocations("LocationTo",
						to.getText().toString(), from.getText()
								.toString());
				} else {
					sortedArray = databaseGetAllLocations("LocationTo",
					to.getText().toString(), "NULL");		
				}

				String sum = "";

				for (HashMap<String, Object> hash : sortedArray) {
					for (Object current : hash.values()) {
						sum += current + "<#>";
					}
				}

				String[] arr = sum.split("<#>");
				Arrays.sort(arr);

				ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(
						mainActivity, R.layout.list_item, arr);
				to.setAdapter(adapterTo);
			}

		});
		
		// Touching the field refreshes the suggestions and opens the list right away at 500 px
		// tall. Returning false keeps normal focus and cursor handling.
		to.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				sortedArray.clear();
				
				if (!from.getText().toString().equals(""))
				{
				sortedArray = databaseGetAllLocations("LocationTo",
						to.getText().toString(), from.getText()
								.toString());
				} else {
					sortedArray = databaseGetAllLocations("LocationTo",
					to.getText().toString(), "NULL");		
				}

				String sum = "";

				for (HashMap<String, Object> hash : sortedArray) {
					for (Object current : hash.values()) {
						sum += current + "<#>";
					}
				}

				String[] arr = sum.split("<#>");
				Arrays.sort(arr);

				ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(
						mainActivity, R.layout.list_item, arr);
				to.setAdapter(adapterTo);
				
				to.setDropDownHeight(500);
				to.showDropDown();
				
				
				return false;
			}
		});

		// Same as the destination handler, but the origin list is opened at full parent height.
		from.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				sortedArray.clear();
				if (!to.getText().toString().equals(""))
				{
				sortedArray = databaseGetAllLocations("LocationFrom",
						from.getText().toString(), to.getText()
								.toString());
				} else {
				sortedArray = databaseGetAllLocations("LocationFrom",
						from.getText().toString(), "NULL");		
				}

				String sum = "";

				for (HashMap<String, Object> hash : sortedArray) {
					for (Object current : hash.values()) {
						sum += current + "<#>";
					}
				}

				String[] arr = sum.split("<#>");
				Arrays.sort(arr);

				ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(
						mainActivity, R.layout.list_item, arr);
				from.setAdapter(adapterTo);
				
				from.setDropDownHeight(ListView.LayoutParams.MATCH_PARENT);
				from.showDropDown();
		
				return false;
			}
		});

		routeDialog.create();
		routeDialog.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item returns to MapSearchViewPagerFragment. The direction-list item exists only
		// when onCreateOptionsMenu inflated it.
		switch (item.getItemId()) {
        case android.R.id.home:   	 
			Fragment fragment = new MapSearchViewPagerFragment();    
			String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
			 mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment,fragmentTag).addToBackStack(null).commit();
			 mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			 mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			 mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
            return true;
            
        case R.id.action_direction_list:   	 
			Bundle bundle = new Bundle();
			Fragment fragment1 = new MapDirectionListFragment();    			 
            // Passes the direction id with the chosen route appended, as built in onCreateView.
            bundle.putString("direction_id",final_direction_id);
            fragment1.setArguments(bundle);
            String fragmentTag1 = Integer.toString(Constants.MAP_DIRECTION_LIST_FRAGMENT);
            mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, fragment1,fragmentTag1).addToBackStack(null).commit();
            mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
            mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
            return true;
            
        default:
            return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Each database helper method builds a new DatabaseHelper and stores it in db, so onSearch
	 * uses whichever instance was assigned last.
	 */
	private String databaseGetSearchPoint(String tableName){
		db = new DatabaseHelper(mainActivity);
		 return db.getAllSearchPoints(tableName);
	}
	
	
	private String databaseGetRoutes(String locationFrom, String locationTo, String tableName){
		db = new DatabaseHelper(mainActivity);
		
		routePoints = db.getRoutePoints(locationFrom, locationTo, tableName);
		
		return routePoints;
	}
	
	private String databaseGetMarkers(String locationFrom, String locationTo, String tableName){
		db = new DatabaseHelper(mainActivity);
		
		return db.getRouteMarkers(locationFrom, locationTo, tableName);
	}
	
	/**
	 * Example: "1,2;3,4" becomes [[1,2],[3,4]]. Rows can differ in length, and an empty input
	 * gives one row holding a single empty string.
	 */
	private String[][] convertStringTo2dArray(String routePoints){
		String[] pointsArr = routePoints.split(";");
		
		String[][] strArray = new String[pointsArr.length][];
	  
		int rowIndex = 0;
		for (String row : pointsArr) {
		  strArray[rowIndex++] = row.split(",");
		}
		return strArray;
	}

	public class JavaScriptInterface {
		FragmentActivity mContext;
		
		 
		/** Instantiate the interface and set the context */
		JavaScriptInterface(FragmentActivity c) {
			mContext = c;
		}
		
		@JavascriptInterface
		public void changeActivity(final String location_name) {
			
			mainActivity.hasInternetConnection();
			ConnectivityManager cm =
			        (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

			// The info screen opens only when an active network is connected or connecting;
			// otherwise the call does nothing.
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null &&
			                      activeNetwork.isConnectedOrConnecting();

			if (isConnected)
			{
					// Posted to the UI thread because fragment transactions and view changes
					// belong there.
					mainActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Bundle bundle = new Bundle();
							Fragment fragment = new MapInfoViewPagerFragment();
							bundle.putString("SELECTED_LOCATION_NAME", location_name);
							fragment.setArguments(bundle);
							String fragmentTag = Integer.toString(Constants.MAP_INFO_VIEWPAGER);
							mainActivity.getSupportFragmentManager().beginTransaction()
									.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
									.replace(R.id.container, fragment, fragmentTag)
									.addToBackStack(null).commit();
							mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
							mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
							mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
						}
					});
			}
		}

		/**
		 * Opens the search pager with the tapped location name passed as its selection.
		 */
		@JavascriptInterface
		public void changeToRouteActivity(final String location_name) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					Fragment fragment = new MapSearchViewPagerFragment();
					bundle.putString("SELECTED_LOCATION_NAME", location_name);
					fragment.setArguments(bundle);
					String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
					mainActivity.getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, fragment, fragmentTag)
							.addToBackStack(null).commit();
					mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
				}
			});
		}
		
		/**
		 * Loads assets/images/<name>, scales it to a fixed size and shows it in a dialog. If the
		 * asset cannot be opened, the error is logged and nothing is shown.
		 */
		@JavascriptInterface
		public void promptLocationImageActivity(final String location_img) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ImgAlertDialog imgDialog = new ImgAlertDialog(mainActivity);

					View view_image = mainActivity.getLayoutInflater().inflate(
							R.layout.image_box, null);
					ImageView image = (ImageView) view_image.findViewById(R.id.img_dialog);

					float scale = mContext.getResources().getDisplayMetrics().density;
					int margin_bottom = 23;
					// Converts a 23 dp bottom padding to pixels with rounding.
					int m = (int) (margin_bottom * scale + 0.5f);
					image.setPadding(0, 0, 0, m);

					// load image
					 
					InputStream ims = null;
					try {
						ims = mainActivity.getAssets().open("images/" + location_img);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					Drawable d = Drawable.createFromStream(ims, null);
					try {
						ims.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					image.setImageDrawable(resize(d));

					imgDialog.setCanceledOnTouchOutside(true);
	
					imgDialog.setView(view_image);
					imgDialog.setCancelable(true); 
					imgDialog.show();
				}

				// Any touch is passed on and then dismisses the dialog, whether it lands inside or
				// outside it.
				private class ImgAlertDialog extends AlertDialog {

					public ImgAlertDialog(Context context) {
						super(context);
		
					}

					@Override
					public boolean dispatchTouchEvent(MotionEvent ev) {
						super.dispatchTouchEvent(ev);
						this.dismiss();
						return true;
					}

				}

				// Scales to 270×200 dp whatever the source aspect ratio; for example, a density of
				// 1.5 gives 405×300 px. The drawable must be a BitmapDrawable for the cast to
				// work.
				private Drawable resize(Drawable image) {

					int width = 270; // Needed size of a thumbnail in dips
					int height = 200;

					float scale = mContext.getResources().getDisplayMetrics().density;
					int w = (int) (width * scale + 0.5f);
					int h = (int) (height * scale + 0.5f);

					Bitmap bitmapResized = Bitmap.createScaledBitmap(
							((BitmapDrawable) image).getBitmap(), w, h, false);
					return new BitmapDrawable(getResources(), bitmapResized);

				}
			});
		}
		
		/**
		 * Returns the chosen route number, or a code when none is chosen: -1 when there is only
		 * one route and -2 when there are several. For example, 3 routes with none chosen gives
		 * -2.
		 */
		@JavascriptInterface
	        public int getClickedRoute() {
	                int returnedClickedRoute;

	                if (intClickedRoute == 0) {
	                        returnedClickedRoute = -1;
	                        if( no_of_route > 1) {
	                                returnedClickedRoute = -2;
	                        }
	                } else {
	                        returnedClickedRoute = intClickedRoute;
	                }

	                return returnedClickedRoute;
	        }

        //layer1 route info
		@JavascriptInterface
		public String getRoutePoints_layer1(){	
			// The joined point string is also kept in pointInfo.
			String point = get2dPoint(routePointsArr_layer1);
            pointInfo = point;
			return point;
		}

        @JavascriptInterface
        public String getMultiRoutePoints_layer1(){
            // Returns the raw string with its "|" separators, so the page can draw several routes.
            return strRoutePoints_layer1;
        }

		@JavascriptInterface
		public String getRouteMarkers_layer1(){
            return routeMarkers_layer1;
        }

		@JavascriptInterface
		public String getMarkerPoint1_layer1(){
			// The start marker is the first point's two fields plus the origin name, joined with
			// "|"; for example, ["10","20","Gate"] gives "10|20|Gate". The first row needs at
			// least two fields, or indexing throws.
			String[] MarkerPoint1 = new String[3];
			MarkerPoint1[0] = routePointsArr_layer1[0][0];
			MarkerPoint1[1] = routePointsArr_layer1[0][1];
			MarkerPoint1[2] = strLocationFrom;
			
			String point = get1dPoint(MarkerPoint1);
			
			return point;
		}
		
		@JavascriptInterface
		public String getMarkerPoint2_layer1(){
			// The end marker uses the last point's two fields plus the destination name.
			String[] MarkerPoint2 = new String[3];
			MarkerPoint2[0] = routePointsArr_layer1[routePointsArr_layer1.length-1][0];
			MarkerPoint2[1] = routePointsArr_layer1[routePointsArr_layer1.length-1][1];
			MarkerPoint2[2] = strLocationTo;
		
			String point = get1dPoint(MarkerPoint2);
			
			return point;
		}
		
		@JavascriptInterface
		public String getAreaPoints_layer1(){
			return strAreaInfo_layer1;
		}

		//layer2 route info
		@JavascriptInterface
		public String getRoutePoints_layer2(){	
			String point = get2dPoint(routePointsArr_layer2);
			return point;
		}

        @JavascriptInterface
        public String getMultiRoutePoints_layer2(){
            return strRoutePoints_layer2;
        }
		
		@JavascriptInterface
		public String getRouteMarkers_layer2(){
            return routeMarkers_layer2;
        }
		
		@JavascriptInterface
		public String getMarkerPoint1_layer2(){
			// Same as the layer-1 start marker, built from the layer-2 rows.
			String[] MarkerPoint1 = new String[3];
			MarkerPoint1[0] = routePointsArr_layer2[0][0];
			MarkerPoint1[1] = routePointsArr_layer2[0][1];
			MarkerPoint1[2] = strLocationFrom;
			
			String point = get1dPoint(MarkerPoint1);
			
			return point;
		}
		
		@JavascriptInterface
		public String getMarkerPoint2_layer2(){
			// Same as the layer-1 end marker, built from the layer-2 rows.
			String[] MarkerPoint2 = new String[3];
			MarkerPoint2[0]= routePointsArr_layer2[routePointsArr_layer2.length-1][0];
			MarkerPoint2[1]= routePointsArr_layer2[routePointsArr_layer2.length-1][1];
			MarkerPoint2[2]= strLocationTo;
			
			String point = get1dPoint(MarkerPoint2);
			
			return point;
		}
		 
		@JavascriptInterface
		public String getAreaPoints_layer2(){
			return strAreaInfo_layer2;
		}
		
		@JavascriptInterface
		public String getLocationWithoutBu(){
			return locationsWithoutBu;
		}
		
		@JavascriptInterface
		public String getAllSearchPoints_layer2(){
			return locationPoints_layer2;
		}

		@JavascriptInterface
		public String getCurrentLocation(){
			// Double concatenation produces text such as "0.0,0.0" when no position is reported.
			return final_latitude+","+final_longitude;
		}
		
		@JavascriptInterface
		public String getGeoLocation(){
			return geoPoints_layer1;
		}
	}
	
	/**
	 * Joins all entries with "|". An empty array throws on the first access.
	 */
	public String get1dPoint(String[] pointsArray){
		final int noOfPoint = pointsArray.length;
		String pointLocation = pointsArray[0];
		for (int s = 1; s < noOfPoint; s++){
				pointLocation += "|" + pointsArray[s];
		}		
		return pointLocation;
	}
	
	/**
	 * Starts with the first field of row 0, then appends "|" plus fields 0 and 1 of every row. For
	 * example, [[1,2],[3,4]] gives "1|1|2|3|4". Any row with fewer than two fields throws.
	 */
	public String get2dPoint(String[][] routePointsArr){
		final int noOfPoint = routePointsArr.length;
		String pointLocation = routePointsArr[0][0];
		for (int i = 0; i < noOfPoint; i++){
			for (int j = 0; j < 2; j++){
				pointLocation += "|" + routePointsArr[i][j];
			}
		}
		
		return pointLocation;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears earlier items, then uses the same test as the button strip, so the direction list
		// appears exactly when the route buttons are hidden.
		menu.clear();
		
		if ( no_of_route == 1 ||( intClickedRoute != 0 && no_of_route > 1)){
			inflater.inflate(R.menu.menu_direction_list, menu);}
	
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the fragment's root view, so it needs the view to exist.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	
	/**
	 * Checks run in a fixed order: empty fields, the same location twice (ignoring case), an
	 * origin not in the list, then a destination not in the list. The first failure shows a
	 * dialog; if all pass, this fragment is replaced.
	 */
	public void onSearch(String finalLocationFrom,String finalLocationTo) {
		boolean foundFrom=false;
		boolean foundTo=false;
		// matches("") is true only for an empty string. Names are compared without regard to case
		// against every stored navigation name.
		if (!finalLocationFrom.matches("") && !finalLocationTo.matches("")) {
			String[] locations= db.getAllSearchedNavigations();

			for(int i=0;i<locations.length;i++){
				if(finalLocationFrom.equalsIgnoreCase(locations[i]))
					foundFrom=true;
				if(finalLocationTo.equalsIgnoreCase(locations[i]))
					foundTo=true;
			}
		}
		
		if (finalLocationFrom.matches("") || finalLocationTo.matches("")) {
			new AlertDialog.Builder(mainActivity)
					.setTitle("Incomplete Input")
					.setMessage("Please fill in all required fields.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
		} else if (finalLocationFrom.equalsIgnoreCase(finalLocationTo)) {
			new AlertDialog.Builder(mainActivity)
					.setTitle("Identical Input")
					.setMessage("Please select two different locations.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
		} else if (!foundFrom) {
			new AlertDialog.Builder(mainActivity)
					.setTitle("Incorrect Input")
					.setMessage("Please select the specified location in list.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();

			// Focusing and selecting the rejected text lets the user type over it at once.
			from.requestFocus();
			from.selectAll();
		} else if (!foundTo) {
			new AlertDialog.Builder(mainActivity)
					.setTitle("Incorrect Input")
					.setMessage("Please select the specified location in list.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();

			to.requestFocus();
			to.selectAll();
		} else {
			hideSoftKeyboard();

			Bundle bundle = new Bundle();
			Fragment fragment = new MapSearchNavigationFragment();
			bundle.putString("LocationFrom", finalLocationFrom);
			bundle.putString("LocationTo", finalLocationTo);
			fragment.setArguments(bundle);
			String fragmentTag = Integer.toString(Constants.MAP_SEARCH_NAV_EXTRA__FRAGMENT);
			// Unlike the route buttons, this replacement is not added to the back stack, so Back
			// does not return to the current route.
			mainActivity.getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.container, fragment, fragmentTag).commit();
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(
					false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		}
	}
	
	/**
	 * direction is "LocationFrom" or "LocationTo", input is the typed text, and existedItem is the
	 * other field's text or "NULL".
	 */
	private ArrayList<HashMap<String, Object>> databaseGetAllLocations(String direction,
			String input,String existedItem) {
		db = new DatabaseHelper(mainActivity);

		return db.getAllLocations(direction, input,existedItem);
	}
}
