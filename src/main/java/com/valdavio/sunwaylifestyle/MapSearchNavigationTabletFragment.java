/*
 * Shows a route between two named locations on a map page loaded into a web view, and lets the
 * user pick one of several routes or start a new search. onCreateView reads the start, the end and
 * the chosen route number from the arguments, loads the layer 1 and layer 2 route, marker, area
 * and point strings from the database helper, and checks the device position against a fixed
 * reference point. The map page pulls that data back through the JavaScriptInterface methods,
 * which read the fields filled in by onCreateView. Route buttons, the menu items, the bridge
 * callbacks and the new-search dialog each move on by replacing the fragment in the activity's
 * container with a new fragment built from bundle arguments.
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

public class MapSearchNavigationTabletFragment extends Fragment {
	 
	/**
	 * Host activity cast from getActivity(). Its fragment manager, action bar and drawer fragment
	 * are used for every navigation step, so this fragment only works inside a MainTabletActivity.
	 */
	private MainTabletActivity mainActivity;
	/**
	 * Inputs of the new-route dialog. promptDialogBoxForNewRoute reassigns them each time it
	 * inflates a fresh layout, and onSearch reads them to move focus to a field that failed the
	 * check.
	 */
	private AutoCompleteTextView from;
	private AutoCompleteTextView to;
	private Button to_clear;
	private Button from_clear;
	private Button btn_reverse;
	/**
	 * Parsed route points per layer, one row per ';'-separated entry with each row split on ','.
	 * Columns 0 and 1 are read by get2dPoint and by the marker getters.
	 */
	private String [][] routePointsArr_layer1;
	private String [][] routePointsArr_layer2;
	/**
	 * Last result of databaseGetRoutes, overwritten on every call; after onCreateView it holds the
	 * layer 2 string.
	 */
	private String routePoints;
	/**
	 * Raw route strings from the database. The layer 1 string is also split on '|' to count the
	 * alternative routes, and the getMultiRoutePoints methods hand both to the map page unchanged.
	 */
	private String strRoutePoints_layer1;
	private String strRoutePoints_layer2;
	private String routeMarkers_layer1;
	private String routeMarkers_layer2;
	private String strAreaInfo_layer1;
	private String strAreaInfo_layer2;
	private String pointInfo;
	private DatabaseHelper db;
	private WebView wvMap;
	private String strLocationFrom;
	private String strLocationTo;
	/**
	 * Bridge object registered with the web view under the name JSInterface; the map page calls
	 * its annotated methods.
	 */
	private JavaScriptInterface JSInterface;
	private ProgressBar progress_bar;
	private GPSTracker gps;
	private double latitude;
	private double longitude;
	/**
	 * Position reported by getCurrentLocation. It holds the GPS reading when that lies within 1500
	 * m of the reference point and 0,0 when it is farther away; when no location can be obtained
	 * it keeps the field default of 0.
	 */
	private double final_latitude;
	private double final_longitude;
	private TextView tv_start_point;
	private TextView tv_end_point;
	/**
	 * Route number taken from the 'clicked_route' argument. It is 0 when no route was chosen,
	 * because Bundle.getInt returns 0 for a missing key.
	 */
	private int intClickedRoute;
	/**
	 * Count of alternative routes on layer 1. It controls the route buttons, the menu item and the
	 * value returned by getClickedRoute.
	 */
	private int no_of_route;
	private String direction_id;
	/**
	 * Id handed to the direction list. When a route was chosen it gets ',' and the route number
	 * appended, so an id of '12' with route 2 becomes '12,2'.
	 */
	private String final_direction_id;
	private String geoPoints_layer1;
	private String locationPoints_layer2;
	private String locationsWithoutBu;
	private LinearLayout ll_route_buttons;
	private LinearLayout ll_point_list;

	
    /**
     * Flags for whether each input holds a lot. The reverse button swaps fromLot and toLot and
     * then recomputes both flags from whether each map is empty.
     */
    private boolean isFromLotSelected;
	private boolean isToLotSelected;
	private HashMap<String, Object> fromLot = new HashMap<String, Object>();
	private HashMap<String, Object> toLot =  new HashMap<String, Object>();
	/**
	 * Suggestion rows from databaseGetAllLocations. They are replaced on each keystroke in, or
	 * touch of, either input, and the values of all maps are flattened into the dropdown list.
	 */
	private ArrayList<HashMap<String, Object>> sortedArray = new  ArrayList<HashMap<String,Object>>();
	 
	/**
	 * Builds the whole screen in one pass. It reads the arguments, loads every database string the
	 * map page will ask for, resolves the GPS position, starts loading the map page, and adds one
	 * colored button per alternative route when no route has been chosen yet. The bundle must
	 * carry LocationFrom and LocationTo, because getArguments() is used without a null check.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    View view = inflater.inflate(R.layout.fragment_map, container,
				false);

		mainActivity = (MainTabletActivity) getActivity();
		// Needed so that onCreateOptionsMenu is called and can add the direction list item.
		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle("Route");
		Bundle bundle = this.getArguments();
		strLocationFrom = bundle.getString("LocationFrom");
		strLocationTo = bundle.getString("LocationTo");
		intClickedRoute = bundle.getInt("clicked_route");
		LinearLayout ll_buttons_list = (LinearLayout) view.findViewById(R.id.ll_buttons_list);
		ll_route_buttons = (LinearLayout) view.findViewById(R.id.ll_route_buttons);

		ll_point_list = (LinearLayout) view.findViewById(R.id.ll_point_list);

		tv_start_point = (TextView) view.findViewById(R.id.tv_start_point);
		tv_end_point = (TextView) view.findViewById(R.id.tv_end_point);
		
		tv_start_point.setText(strLocationFrom);
		tv_end_point.setText(strLocationTo);
		
		
		//Prompt Location From for New Search or Reselect
		tv_start_point.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the start label opens the new-route dialog with only the destination
				// filled in, so the user picks a new start.
				promptDialogBoxForNewRoute(null, strLocationTo);
			}
		});
		
		tv_end_point.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the end label keeps the start and leaves the destination for the user to
				// pick.
				promptDialogBoxForNewRoute(strLocationFrom, null);
			}
		});
		
		// This helper serves the direct calls that follow. The databaseGet* helpers called later
		// each replace it with a new instance.
		db = new DatabaseHelper(mainActivity);
		
		// to obtain all areas information on layer 1
		strAreaInfo_layer1 = db.databaseGetAreas("TablePolygon_Layer1");
				
		// to obtain all areas information on layer 2
		strAreaInfo_layer2 = db.databaseGetAreas("TablePolygon_Layer2");
		
		// to obtain all layer 2 search points
		locationPoints_layer2 = databaseGetSearchPoint("TablePolygon_Layer2");
		
		// to trace route on layer 1 excluding those buildings (marker + polygon)
		locationsWithoutBu = db.trace1stLayerLocationWithoutBu();
		
		// to obtain the direction id of the route between two given points on layer 1 (for direction list)
		direction_id = db.getDirectionId(strLocationFrom, strLocationTo,
				"TablePolyline_Layer1");
		
		// to obtain details of location points in layer 1
		geoPoints_layer1 = db.getAllGeoLocationPoints("TablePoint_Layer1");

		// to pass the clicked route along with the direction id to the direction list
		if (intClickedRoute != 0)
			final_direction_id = direction_id + "," + String.valueOf(intClickedRoute);
		else
			final_direction_id = direction_id;
		
		gps = new GPSTracker(mainActivity);

        // check if GPS enabled     
        if(gps.canGetLocation()){
        	
        	// The reading is compared with the reference point only when a location can be
        	// obtained. Otherwise final_latitude and final_longitude keep their default of 0 and
        	// the settings prompt is shown.
        	latitude = gps.getLatitude();
        	longitude = gps.getLongitude();
        	
        	Location ValdavioLoc = new Location("");
        	ValdavioLoc.setLatitude(3.06894196566146);
        	ValdavioLoc.setLongitude(101.606991291046);
        	
        	Location currentLoc = new Location("");
        	currentLoc.setLatitude(latitude);
        	currentLoc.setLongitude(longitude);
        	
        	// Straight-line distance in meters between the fixed reference point and the device.
        	float distanceInMeters = ValdavioLoc.distanceTo(currentLoc);
        	Log.e("Distance", String.valueOf(distanceInMeters));

        	// Within 1500 m the device reading is used as it is. For example, a reading 800 m away
        	// is passed to the map, while one 2 km away becomes 0,0.
        	if(distanceInMeters < 1500){
        		final_latitude = latitude;
    			final_longitude = longitude;
        	}
        	else{
        		// too far away: forget the stored current location
	        	SharedPreferences.Editor editor = mainActivity.getSharedPreferences("currentLocation", Context.MODE_PRIVATE).edit();
	    		// Removes the 'currentLocation' entry from the preferences file of the same name;
	    		// commit writes the change synchronously.
	    		editor.remove("currentLocation");
	    		editor.commit();
	    		// getCurrentLocation then reports 0.0,0.0.
	    		final_latitude = 0;
	        	final_longitude = 0;
        	}
        	
 
        }else{
        	// can't get location
        	// GPS or Network is not enabled
        	// Ask user to enable GPS/network in settings
        	gps.showSettingsAlert();
        }

		// load map
		wvMap = (WebView) view.findViewById(R.id.wvMap);
		// Software rendering for the web view; it is set again after the chrome client is
		// attached.
		wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// JavaScript must be enabled for the map page to run its script and call JSInterface; DOM
		// storage is enabled as well.
		wvMap.getSettings().setJavaScriptEnabled(true);
		wvMap.getSettings().setDomStorageEnabled(true);
		
		wvMap.setHorizontalScrollBarEnabled(false);
		wvMap.setVerticalScrollBarEnabled(false);
		
		// to display progress bar when loading map
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		// Stays visible until onPageFinished hides it.
		progress_bar.setVisibility(View.VISIBLE);
        
		this.JSInterface = new JavaScriptInterface(mainActivity);
		wvMap.addJavascriptInterface(this.JSInterface, "JSInterface");
		wvMap.loadUrl("file:///android_asset/map_navigation.html");	
	    
		// to extract shortest path information on layer 1
		strRoutePoints_layer1 = databaseGetRoutes(strLocationFrom, strLocationTo, "TablePolyline_Layer1");
		// Parsed once here; the JSInterface getters read the array each time the page calls them.
		routePointsArr_layer1 = convertStringTo2dArray(strRoutePoints_layer1);
		
		// to extract shortest path information on layer 2
		strRoutePoints_layer2 = databaseGetRoutes(strLocationFrom, strLocationTo, "TablePolyline_Layer2");
		routePointsArr_layer2 = convertStringTo2dArray(strRoutePoints_layer2);
		
		// to extract markers information on layer 1
		routeMarkers_layer1 = databaseGetMarkers(strLocationFrom, strLocationTo, "TablePolyline_Layer1");
		
		// to extract markers information on layer 2
		routeMarkers_layer2 = databaseGetMarkers(strLocationFrom, strLocationTo, "TablePolyline_Layer2");
		
		
		wvMap.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the spinner shown before loadUrl once the page has finished loading.
				progress_bar.setVisibility(View.GONE);
			}
		});

        WebChromeClient webChromeClient = new WebChromeClient();

        wvMap.setWebChromeClient(webChromeClient);
        wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null );
        
        wvMap.requestFocus();
        
    	// Each '|'-separated part of the layer 1 route string counts as one alternative route, so
    	// 'a|b|c' gives 3. An empty string still splits into one part, so the count is never below
    	// 1.
    	no_of_route = strRoutePoints_layer1.split("\\|").length; // for show or hidden of direction list button	
   
    	// hide the route buttons when there is only one route or a route was already chosen
    	if (no_of_route == 1 || intClickedRoute != 0 && no_of_route > 1 ){
			// INVISIBLE keeps the space the row takes up in the layout.
			ll_buttons_list.setVisibility(View.INVISIBLE);
		}
		
		// Buttons are built only while no route has been chosen and there is more than one. For
		// counts of at least 1, this is exactly the opposite of the hiding condition above and of
		// the menu condition in onCreateOptionsMenu.
		if (intClickedRoute == 0 && no_of_route > 1){
			
			// Create the buttons for user to choose the route.
			for(int i = 1; i <= no_of_route; i++){

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.WRAP_CONTENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT);
		        
		        final Button btn = new Button(mainActivity);  
		        // The view id equals the route number, counting up from 1, so the click listener
		        // can pass it on as clicked_route.
		        btn.setId(i);
		        final int id_ = btn.getId();
		        btn.setText("" + id_);
		        // Routes 1 to 4 each get their own color; route 5 and above all share the last
		        // color.
		        if( i == 1 ){
					btn.setBackgroundColor(Color.parseColor("#9A00B2"));
				}else if( i == 2 ){
					btn.setBackgroundColor(Color.parseColor("#FF8000"));
				}else if( i == 3 ){
					btn.setBackgroundColor(Color.parseColor("#159C00"));
				}else if( i == 4 ){
					btn.setBackgroundColor(Color.parseColor("#E4045E"));
				}else{
					btn.setBackgroundColor(Color.parseColor("#6649CE"));
				} 
				// size the button and set text white
		        final float scale = mainActivity.getResources().getDisplayMetrics().density;
		        // Converts 35 dp to pixels with rounding; at density 2.0 this gives (int) 70.5 =
		        // 70.
		        int pixels = (int) (35 * scale + 0.5f);
		        // The right margin is in raw pixels and is not scaled by density.
		        params.rightMargin = 15;
		        params.width = pixels;
		        params.height = pixels;
		        params.gravity = Gravity.CENTER;
		        ll_route_buttons.addView(btn, params);
		        btn.setTextColor(Color.WHITE);                         
		        btn.setTextSize(15);

		        // Finds the button just added, by its id. The ids in the row are unique because
		        // they count up from 1.
		        final Button btn1 = (Button) ll_route_buttons.findViewById(id_);
		        
		        btn1.setOnClickListener(new View.OnClickListener() {		          
		          @Override
		          public void onClick(View v) {
		        	  // Opens this fragment again for the same start and end with the chosen route
		        	  // number. The new instance then hides the buttons and shows the direction
		        	  // list menu item.
		        	  Bundle bundle = new Bundle();
		        	  Fragment fragment = new MapSearchNavigationTabletFragment();				    			  					  	  
		        	  bundle.putString("LocationFrom", strLocationFrom);
		        	  bundle.putString("LocationTo", strLocationTo);
		        	  bundle.putInt("clicked_route", id_);
		        	  fragment.setArguments(bundle);
		        	  
		        	  String fragmentTag = Integer.toString(Constants.MAP_SEARCH_NAV_FRAGMENT);
		        	  android.support.v4.app.FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
		        	  
		        	  ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		        	  ft.replace(R.id.container, fragment, fragmentTag);
		        	  // Added to the back stack, so Back returns to the screen that shows all
		        	  // routes.
		        	  ft.addToBackStack(null).commit();
		        	  // Shows an Up arrow in place of the drawer icon; onOptionsItemSelected
		        	  // handles the Up press.
		        	  mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
	              	  mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	                  mainActivity.getSupportActionBar().setHomeButtonEnabled(true);			        	  
		          }
		        });
			}
		        
		}

		return view;
	}
	
	// JS interface exposed to the map page
	public class JavaScriptInterface {
		 
		/**
		 * Activity used for the display density in promptLocationImageActivity and resize. The
		 * other methods use the outer mainActivity, which onCreateView passes in here as this same
		 * object.
		 */
		FragmentActivity mContext;
		 
		/** Instantiate the interface and set the context */
		JavaScriptInterface(FragmentActivity c) {
		    mContext = c;
		}
		 
		/**
		 * Called from the map page when a location is picked. It opens the info pager for that
		 * location only while a network connection is active and does nothing otherwise. The
		 * fragment swap is posted with runOnUiThread because fragment transactions must run on the
		 * UI thread, while bridge calls may arrive on another thread.
		 */
		@JavascriptInterface
		public void changeActivity(final String location_name){
			mainActivity.hasInternetConnection();		
			
			// to check whether internet connection availably	
			ConnectivityManager cm = (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				 
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A null active network means there is no connection; a network that is still
			// connecting also counts as connected.
			boolean isConnected = (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();		
		     
			if(isConnected == true){
				mainActivity.runOnUiThread(new Runnable() {
			        public void run() {
			    		Bundle bundle = new Bundle();
			        	Fragment fragment = new MapInfoViewPagerFragment();
			    		bundle.putString( "SELECTED_LOCATION_NAME", location_name); 
			    		fragment.setArguments( bundle );
			    		
			    		String fragmentTag = Integer.toString(Constants.MAP_INFO_VIEWPAGER);
			    		android.support.v4.app.FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
				        
				        ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			    		ft.replace(R.id.container, fragment, fragmentTag);
			    		// Back returns to this route screen.
			    		ft.addToBackStack(null).commit();
			    		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			    		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			    		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			        }
			    });
				
			}
        }
		
 
		/**
		 * Opens the search pager for the given location name. Unlike changeActivity, it makes no
		 * connectivity check and sets no transition animation.
		 */
		@JavascriptInterface
		public void changeToRouteActivity(final String location_name){
			
								
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
			    	Bundle bundle = new Bundle();
		        	Fragment fragment = new MapSearchViewPagerFragment();
		    		bundle.putString( "SELECTED_LOCATION_NAME", location_name ); 
		    		fragment.setArguments( bundle );
		    		String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
			    	mainActivity.getSupportFragmentManager().beginTransaction()
			    			.replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
			    	mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
		    		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
				}
			});
			
        }
	
	
		/**
		 * Shows the named file from the images folder in assets in a dialog that closes on any
		 * touch. If the file cannot be opened, the error is logged and no dialog appears.
		 */
		@JavascriptInterface
		public void promptLocationImageActivity(final String location_img){
			// shows the given image from the assets' images folder in a dialog
			
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					ImgAlertDialog imgDialog = new ImgAlertDialog(mainActivity); 
					LayoutInflater inflater = mainActivity.getLayoutInflater();
					View view_image = inflater.inflate(R.layout.image_box, null);
					ImageView image = (ImageView) view_image.findViewById(R.id.img_dialog);
					
					final float scale = mContext.getResources().getDisplayMetrics().density;
				    // A 23 dp bottom padding in pixels; at density 2.0 this is 23 * 2 + 0.5 =
				    // 46.5, truncated to 46.
				    int margin_bottom = (int) (23 * scale + 0.5f);
				    image.setPadding(0,0,0, margin_bottom);
					InputStream ims = null;
					try {
						
						ims = mainActivity.getAssets().open("images/"+location_img);
						
					} catch (IOException e) {
						e.printStackTrace();
						// Returning here skips the dialog entirely.
						return;
					}
					// load image as Drawable
					Drawable d = Drawable.createFromStream(ims, null);
					try {
						// The stream is closed only after the drawable has been decoded from it.
						ims.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// set image to ImageView
					image.setImageDrawable(resize(d));
					
					//for close dialog when touch outside of dialog box
					imgDialog.setCanceledOnTouchOutside(true);
					imgDialog.setView(view_image);
					imgDialog.setCancelable(true);
					imgDialog.show();
					
				}
			});
			
		}
		
		/**
		 * Scales the image to a fixed box of 270 by 200 dp, whatever its aspect ratio. At density
		 * 1.5 the box is 405 by 300 pixels, from 405.5 and 300.5 truncated. The drawable must be a
		 * BitmapDrawable, or the cast throws.
		 */
		private Drawable resize(Drawable image) {
			int width = 270;
       	    int height = 200;
       	    
       	    final float scale = mContext.getResources().getDisplayMetrics().density;
    	    int w = (int) (width * scale + 0.5f);
    	    int h = (int) (height * scale + 0.5f);	  
		    Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
			// Passing false turns off filtering, so scaling samples pixels without smoothing.
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, w, h, false);
		    // Uses the outer fragment's resources for the new drawable.
		    return new BitmapDrawable(getResources(), bitmapResized); 
		}

		// dialog that closes on any touch
		private class ImgAlertDialog extends AlertDialog{
			public ImgAlertDialog(Context context) {
			    super(context);
		    }
	        
		    @Override
		    public boolean dispatchTouchEvent(MotionEvent ev) {
		    	// The touch is passed on first. The dialog is then dismissed and the event
		    	// reported as handled, so any touch, inside or outside the dialog, closes it.
		    	super.dispatchTouchEvent(ev);		        
		        dismiss();
		        return true;
		    }
	        
		}
			
		/* 
		 * Function name - getClickedRoute
		 * Input - NIL
		 * return - the clicked route number; -1 if no route was clicked, -2 if no route was clicked and there are several routes
		 */
		@JavascriptInterface
		public int getClickedRoute(){
			int returnedClickedRoute;
			// For example: no choice with 3 routes gives -2, no choice with 1 route gives -1, and
			// a chosen route 2 gives 2.
			if (intClickedRoute == 0){
				returnedClickedRoute = -1;
				if (no_of_route > 1)
					returnedClickedRoute = -2;
			}
			else
				returnedClickedRoute = intClickedRoute;
			
			return returnedClickedRoute;
		}
		
		/* 
		 * Function name - getRoutePoints
		 * Input - NIL
		 * return - return a string contains shortest path in layer 1
		 */
  
		@JavascriptInterface
		public String getRoutePoints_layer1(){
			// The layer 1 rows flattened by get2dPoint; the same string is also kept in pointInfo.
			String point = get2dPoint(routePointsArr_layer1);
			pointInfo = point;
			return point;
		}
		
		/* 
		 * Function name - getMultiRoutePoints
		 * Input - NIL
		 * return - return a string contains multi-shortest path in layer 1
		 */
		@JavascriptInterface
		public String getMultiRoutePoints_layer1(){
			// The raw string with every alternative, as read from the database, rather than the
			// parsed rows.
			return strRoutePoints_layer1;
		}
		
		/* 
		 * Function name - getRouteMarker
		 * Input - NIL
		 * return - return a string contains start point and destination point of shortest path in layer 1
		 */
		@JavascriptInterface
		public String getRouteMarkers_layer1(){
			return routeMarkers_layer1;
		}
		
		/* 
		 * Function name - getMarkerPoint1
		 * Input - NIL
		 * return - return start point, its coordinate and location name of shortest path in layer 1
		 */	
		@JavascriptInterface		
		public String getMarkerPoint1_layer1(){
			
			// The first parsed row gives the start marker, joined by get1dPoint. A first row of
			// {'10','20'} with start 'A' gives '10|20|A'.
			String [] MarkerPoint1 = new String[] {
			    routePointsArr_layer1[0][0],
			    routePointsArr_layer1[0][1],
			    strLocationFrom // Location Name
			};
			
			String point = get1dPoint(MarkerPoint1);
			return point;
		}
		
		/* 
		 * Function name - getMarkerPoint2
		 * Input - NIL
		 * return - return destination point, its coordinate and location name of shortest path in layer 1
		 */	
		@JavascriptInterface		
		public String getMarkerPoint2_layer1(){
			
			
			// The last parsed row gives the destination marker, in the same 'x|y|name' form; with
			// a single row, start and end share one row.
			String [] MarkerPoint2 = new String[] {
				routePointsArr_layer1[routePointsArr_layer1.length - 1][0],
				routePointsArr_layer1[routePointsArr_layer1.length - 1][1],
				strLocationTo // Location Name
			};
					
			String point = get1dPoint(MarkerPoint2);
			return point;
		}
		
		/* 
		 * Function name - getAreaPoints
		 * Input - NIL
		 * return - return all area information in layer 1
		 */
		@JavascriptInterface        
		public String getAreaPoints_layer1(){
			return strAreaInfo_layer1;
		}
	
		/* 
		 * Function name - getRoutePoints
		 * Input - NIL
		 * return - return a string contains shortest path in layer 2
		 */
		@JavascriptInterface
		public String getRoutePoints_layer2(){
			// Same flattening as layer 1, but pointInfo is not updated.
			String point = get2dPoint(routePointsArr_layer2);
			return point;
		}
		
		/* 
		 * Function name - getMultiRoutePoints
		 * Input - NIL
		 * return - return a string contains multi-shortest path in layer 2
		 */
		@JavascriptInterface
		public String getMultiRoutePoints_layer2(){
			return strRoutePoints_layer2;
		}
		
		/* 
		 * Function name - getRouteMarker
		 * Input - NIL
		 * return - return a string contains start point and destination point of shortest path in layer 2
		 */
		@JavascriptInterface
		public String getRouteMarkers_layer2(){
			return routeMarkers_layer2;
		}
		
		/* 
		 * Function name - getMarkerPoint1
		 * Input - NIL
		 * return - return start point, its coordinate and location name of shortest path in layer 2
		 */	
		@JavascriptInterface		
		public String getMarkerPoint1_layer2(){
			
			// Start marker for layer 2, built the same way as getMarkerPoint1_layer1 but from the
			// layer 2 rows.
			String [] MarkerPoint1 = new String[] {
			    routePointsArr_layer2[0][0],
			    routePointsArr_layer2[0][1],
			    strLocationFrom // Location Name
			};
			
			String point = get1dPoint(MarkerPoint1);
			return point;
		}
		
		/* 
		 * Function name - getMarkerPoint2
		 * Input - NIL
		 * return - return destination point, its coordinate and location name of shortest path in layer 2
		 */	
		@JavascriptInterface		
		public String getMarkerPoint2_layer2(){
			
			
			// Destination marker for layer 2, taken from the last layer 2 row.
			String [] MarkerPoint2 = new String[] {
				routePointsArr_layer2[routePointsArr_layer2.length - 1][0],
				routePointsArr_layer2[routePointsArr_layer2.length - 1][1],
				strLocationTo // Location Name
			};
					
			String point = get1dPoint(MarkerPoint2);
			return point;
		}
		
		/* 
		 * Function name - getAreaPoints
		 * Input - NIL
		 * return - return all area information in layer 2
		 */
		@JavascriptInterface        
		public String getAreaPoints_layer2(){
			return strAreaInfo_layer2;
		}
		
		/* 
		 * Function name - getLocationWithoutBu
		 * Input - NIL
		 * return - return a string contains layer1 locations which excluded those buildings(polygon + marker)
		 */
		@JavascriptInterface
		public String getLocationWithoutBu(){
			return locationsWithoutBu;
		}
		
		/* 
		 * Function name - getAllSearchPoints_layer2
		 * Input - NIL
		 * return - return all search points of layer 2
		 */
		@JavascriptInterface
		public String getAllSearchPoints_layer2(){
			return locationPoints_layer2;
		}	
		
		/* 
		 * Function name - getCurrentLocation
		 * Input - NIL
		 * return - return current location captured by gps location tracker
		 */
		@JavascriptInterface
		public String getCurrentLocation(){			
			// Returned as 'lat,lng' from the two doubles, for example '0.0,0.0' when the device
			// was too far away or no reading was taken.
			return final_latitude+","+final_longitude;
		}
		
		/* 
		 * Function name - getGeoLocation
		 * Input - NIL
		 * return - return all geo location points in layer 1
		 */
		@JavascriptInterface
		public String getGeoLocation(){			
			return geoPoints_layer1;
		}
	}
	
	/* 
	 * Function name - promptDialogBoxForNewRoute
	 * Input - strLocation_inputFrom, strLocation_inputTo
	 * return - NIL
	 */	
	private void promptDialogBoxForNewRoute(String strLocation_inputFrom, String strLocation_inputTo){
		
		// Builds a dialog with start and end inputs. The callers pass null for the field the user
		// should fill in; the other field is filled and focus moves to the empty one. Text changes
		// and touches on either input reload suggestions from the database, and the Route button
		// hands both texts to onSearch. This first line hides the keyboard using this fragment's
		// view.
		hideSoftKeyboard();
		
		AlertDialog.Builder routeDialog = new AlertDialog.Builder(mainActivity);
		
		LayoutInflater inflater = mainActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.search_navigation_input, null);
		
		// The fields are reassigned on each call, so the listeners and onSearch act on the inputs
		// of the current dialog.
		from = (AutoCompleteTextView) view.findViewById(R.id.from);
		to = (AutoCompleteTextView) view.findViewById(R.id.to);
		btn_reverse = (Button) view.findViewById(R.id.btn_reverse);
		to_clear = (Button) view.findViewById(R.id.to_clear);
		from_clear = (Button) view.findViewById(R.id.from_clear);
					
			
		// Put the building name in
		if(strLocation_inputFrom != null){
			
			from.setText(strLocation_inputFrom);
			from_clear.setVisibility(View.VISIBLE);
			to.requestFocus();
		}			
		else if(strLocation_inputTo != null){
			
			to.setText(strLocation_inputTo);
			to_clear.setVisibility(View.VISIBLE);
			from.requestFocus();
		}
		
		routeDialog.setView(view);

		routeDialog.setCancelable(true);
		// The labels sit in swapped slots: the negative button runs the search and the positive
		// button cancels. Pressing either one dismisses the dialog, as AlertDialog buttons do by
		// default.
		routeDialog.setNegativeButton("Route",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

		            	String finalLocationFrom = from.getText().toString();
						String finalLocationTo = to.getText().toString();
						onSearch(finalLocationFrom, finalLocationTo);
						
					}
				});
		routeDialog.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						

					}
				});
		
		to_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the text watcher, which hides this clear button again.
				to.getText().clear();
				
				
				
			}
		});
		
		from_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				from.getText().clear();
				
				
				
			}
		});
		
		btn_reverse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logic for reverse button
		    	
		    	String tempStr = from.getText().toString();
		    	from.setText(to.getText().toString());
		    	to.setText(tempStr);
		    	
		    	HashMap<String, Object> tempLot = fromLot;
		    	fromLot = toLot;
		    	toLot = tempLot;
		    	
		    	// An empty map means no lot is selected; a non-empty map turns that field's text
		    	// blue.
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
		
		btn_reverse.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (btn_reverse != null) {
	                // Darkens the button while it is pressed by multiplying its background with
	                // black, and removes the filter on release. Returning false lets the click
	                // listener still run.
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                    btn_reverse.getBackground().setColorFilter(Color.rgb(0, 0, 0), PorterDuff.Mode.MULTIPLY);
	                }
	                else if (event.getAction() == MotionEvent.ACTION_UP) {
	                    btn_reverse.getBackground().setColorFilter(null);
	                }
	            }
				return false;
			}
		});
		
		from.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The clear button shows only while the field has text.
				if(s.length() > 0)
		    	{
		    		
		    		from_clear.setVisibility(View.VISIBLE);
		    		
		    	}
		    	else
		    	{
		    		from_clear.setVisibility(View.GONE);
		    		
		    	}
				
		    	sortedArray.clear();    			
    			
    			// When the end field is empty, the literal string 'NULL' is passed as the existing
    			// item instead of the end text.
    			if(!(to.getText().toString().equals(""))){
    				sortedArray = databaseGetAllLocations("LocationFrom",from.getText().toString(), 
    						to.getText().toString());
    			}else{
    				sortedArray = databaseGetAllLocations("LocationFrom",from.getText().toString(), 
    						"NULL");
    			}
        		
        		
    			// Every value of every map is joined with '<#>', split back into one array and
    			// sorted for the dropdown. For example, maps {name=B} and {name=A} give
    			// 'B<#>A<#>', then ['A','B']. With no rows, the result is a single empty string.
    			String sum = "";
    			for(HashMap<String,Object> hash : sortedArray) {
    			    for(Object current : hash.values()) {
    			    	sum += current + "<#>";
    			    }
    			}
    			
        		String [] arr = sum.split("<#>");
        		Arrays.sort(arr);
        		
        		// A new adapter is built on every change, so the dropdown always reflects the
        		// latest query.
        		ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity,
						R.layout.list_item, arr);
        		
        		from.setAdapter(adapterTo);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		
		to.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					// Mirrors the start watcher with the two fields swapped, querying with
					// 'LocationTo' and passing the start text, or 'NULL', as the existing item.
					if(s.length() > 0)
			    	{
			    		to_clear.setVisibility(View.VISIBLE);
			    		
			    	}
			    	else
			    	{
			    		to_clear.setVisibility(View.GONE);
			    	}
					
			    	sortedArray.clear();    			
	    			
	    			if(!(from.getText().toString().equals(""))){
	    				sortedArray = databaseGetAllLocations("LocationTo",to.getText().toString(), 
	    						from.getText().toString());
	    			}else{
	    				sortedArray = databaseGetAllLocations("LocationTo",to.getText().toString(), 
	    						"NULL");
	    			}
	        		
	        		
	    			String sum = "";
	    			for(HashMap<String,Object> hash : sortedArray) {
	    			    for(Object current : hash.values()) {
	    			    	sum += current + "<#>";
	    			    }
	    			}
	        		
	        		String [] arr = sum.split("<#>");
	        		Arrays.sort(arr);
	        		
	        		ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity,
							R.layout.list_item, arr);
	        		
	        		to.setAdapter(adapterTo);
						
			}
				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		to.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Every touch event on the end field, moves included, reloads the suggestions and
				// opens the dropdown at 500 pixels high. Returning false lets normal touch
				// handling continue.
				sortedArray.clear();    			
    			
    			if(!(from.getText().toString().equals(""))){
    				sortedArray = databaseGetAllLocations("LocationTo",to.getText().toString(), 
    						from.getText().toString());
    			}else{
    				sortedArray = databaseGetAllLocations("LocationTo",to.getText().toString(), 
    						"NULL");
    			}
        		
        		
    			String sum = "";
    			for(HashMap<String,Object> hash : sortedArray) {
    			    for(Object current : hash.values()) {
    			    	sum += current + "<#>";
    			    }
    			}
        		
        		String [] arr = sum.split("<#>");
        		Arrays.sort(arr);
        		
        		ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity,
						R.layout.list_item, arr);
        		
        		to.setAdapter(adapterTo);
        		
        		to.setDropDownHeight(500);
        		to.showDropDown();
        		
				return false;
			}
		});
		
		from.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Same as the end field's touch handler, except that the dropdown height is
				// MATCH_PARENT.
				sortedArray.clear();
				
				if(!(to.getText().toString().equals(""))){
    				sortedArray = databaseGetAllLocations("LocationFrom",from.getText().toString(), 
    						to.getText().toString());
    			}else{
    				sortedArray = databaseGetAllLocations("LocationFrom",from.getText().toString(), 
    						"NULL");
    			}
        		
        		
    			String sum = "";
    			for(HashMap<String,Object> hash : sortedArray) {
    			    for(Object current : hash.values()) {
    			    	sum += current + "<#>";
    			    }
    			}
        		
        		String [] arr = sum.split("<#>");
        		Arrays.sort(arr);
        		
        		ArrayAdapter<String> adapterTo = new ArrayAdapter<String>(mainActivity,
						R.layout.list_item, arr);
        		
        		from.setAdapter(adapterTo);
        		
        		from.setDropDownHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        		from.showDropDown();
				
				return false;
			}
		});
		
		routeDialog.create();
		routeDialog.show();	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up opens the search pager, and the direction list item opens the list for
		// final_direction_id. Both return true; any other item goes to the superclass.
		switch (item.getItemId()) {
		
		case android.R.id.home:
			Fragment fragment = new MapSearchViewPagerFragment();
			String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
			mainActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment, fragmentTag).addToBackStack(null).commit();
						        
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
		    // enable back button
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			
			break;
		case R.id.action_direction_list:
			Bundle bundle = new Bundle();
			
			fragment = new MapDirectionListTabletFragment();
			// Includes the route number when one was chosen, as built in onCreateView.
			bundle.putString("direction_id", final_direction_id);
			fragment.setArguments(bundle);
			fragmentTag = Integer.toString(Constants.MAP_DIRECTION_LIST_FRAGMENT);
			
			android.support.v4.app.FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
	        
	        ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.replace(R.id.container, fragment, fragmentTag);
			ft.addToBackStack(null).commit();

			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/* 
	 * Function name - databaseGetSearchPoint
	 * Input - tableName (the layer before this), i.e layer 2
	 * return - a string contains all layer 2 information
	 */
	private String databaseGetSearchPoint(String tableName)
	{
		// Each database helper method here creates a new DatabaseHelper and stores it in db,
		// replacing the one made in onCreateView; onSearch uses whichever instance was stored
		// last.
		db = new DatabaseHelper(mainActivity);
		return db.getAllSearchPoints(tableName);
		
	}

	/* 
	 * Function name - databaseGetRoutes
	 * Input - LocationFrom, LocationTo and tableName of the layer
	 * return - a string contains shortest path information in the given layer
	 */
	private String databaseGetRoutes(String LocationFrom, String LocationTo, String tableName)
	{
		db = new DatabaseHelper(mainActivity);
		// Stores the result in routePoints as well as returning it.
		routePoints = db.getRoutePoints(LocationFrom, LocationTo, tableName);
		
		return routePoints;
	}
	
	/* 
	 * Function name - databaseGetMarkers
	 * Input - LocationFrom, LocationTo and tableName of the layer
	 * return - a string contains markers information in the given layer
	 */
	private String databaseGetMarkers(String LocationFrom, String LocationTo, String tableName)
	{
		db = new DatabaseHelper(mainActivity);
		return db.getRouteMarkers(LocationFrom, LocationTo, tableName);
	}
	
	/*
	 * Function name - get1dPoint
	 * Input - Array of PointsArray
	 * return - Return the joint string of the PointsArray, delineated by "|"
	 */
	public String get1dPoint(String[]pointsArray){
		// Joins the items with '|' and no trailing separator, so {'a','b','c'} gives 'a|b|c'. An
		// empty array throws, because item 0 is read first.
		int noOfPoint = pointsArray.length;
		String pointLocation = "";
		
		pointLocation = pointsArray[0];
		for(int i = 1; i < noOfPoint; i++){
			pointLocation = pointLocation + "|" + pointsArray[i];
		}
		return pointLocation;
	}
	
	/*
	 * Function name - get2dPoint
	 * Input - 2D String array of points
	 * return - Return the first value followed by the first two columns of every row, delineated by "|"
	 */		
	public String get2dPoint(String[][] pointsArray){
		
		int noOfPoint = pointsArray.length;
		String pointLocation = "";
		
		// The first value of row 0 is written once as a leading item, then again with the pairs.
		// Rows {1,2},{3,4} give '1|1|2|3|4'. Every row needs at least two columns.
		pointLocation = pointsArray[0][0];
		for(int row = 0; row < noOfPoint; row ++){
			for(int col = 0; col < 2; col++){
				pointLocation = pointLocation + "|" + pointsArray[row][col];
			}
		}
		return pointLocation;
	}
	
	/* 
	 * Function name - convertStringTo2dArray
	 * Input - a string of route points, rows separated by ";" and values by ","
	 * return - return 2D array of route points.
	 */
	private String[][] convertStringTo2dArray(String routePoints){
		 // For example, '1,2;3,4' gives {{'1','2'},{'3','4'}}. Trailing empty parts are dropped by
		 // split, so '1,2;' gives a single row.
		 String[] all_points = routePoints.split(";");
		    
		 String[][] mData = new String[all_points.length][];
		    
		 int r = 0;
		    
		 for (String row : all_points) {
		    String[] points = row.split(",");
		    mData[r++] = points;
		 }
		    
		 return mData;
	}
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by other fragments, then adds the direction list only once the route
		// is settled: a single route, or a chosen one among several. With 3 routes and none
		// chosen, no item is shown.
		menu.clear();
			
		if (no_of_route == 1 || intClickedRoute != 0 && no_of_route > 1 )
		{			
			inflater.inflate(R.menu.menu_direction_list, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/*
	 * Function name - hideSoftKeyboard
	 * Input - NIL
	 * return - return NIL
	 */	
	public void hideSoftKeyboard(){  
		// Uses the window token of this fragment's view, so the view must already exist.
		InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);        
	}  
	
	/*
	 * Function name - onSearch
	 * Input - finalLocationFrom, finalLocationTo
	 * return - NIL; validates both locations and opens the route between them
	 */	
	public void onSearch(String finalLocationFrom, String finalLocationTo) {
		boolean foundFrom = false;
		boolean foundTo = false;
		
		// matches("") is true only for an empty string, so a field holding spaces counts as
		// filled. Both names are compared, ignoring case, against every entry of the search list,
		// and a match anywhere sets the flag.
		if (!(finalLocationFrom.matches("")) && !(finalLocationTo
				.matches(""))) {

			// check whether the locations are found in Location list.
			String[] locations = db.getAllSearchedNavigations();
			for (int i = 0; i < locations.length; i++) {
				if (finalLocationFrom
						.equalsIgnoreCase(locations[i])) {
					foundFrom = true;
				}

				if (finalLocationTo
						.equalsIgnoreCase(locations[i])) {
					foundTo = true;
				}
			}
		}

		if (!(finalLocationFrom.matches("")) && !(finalLocationTo
				.matches(""))) { // both fields are filled in
			
			// Checks run in order: identical names, then an unknown start, then an unknown end.
			// Only the first failure shows an alert; 'Hall' and 'hall' is reported as identical.
			if (finalLocationFrom
					.equalsIgnoreCase(finalLocationTo)) {
				new AlertDialog.Builder(mainActivity)
						.setTitle("Identical Input")
						.setMessage(
								"Please select two different locations.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {

									}
								}).show();
			} else if (!foundFrom) {

				new AlertDialog.Builder(mainActivity)
						.setTitle("Incorrect Input")
						.setMessage(
								"Please select the specified location in list.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {

									}
								}).show();
				from.requestFocus();
				from.selectAll();

			} else if (!foundTo) {

				new AlertDialog.Builder(mainActivity)
						.setTitle("Incorrect Input")
						.setMessage(
								"Please select the specified location in list.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {

									}
								}).show();

				to.requestFocus();
				to.selectAll();

			} else {

				// On success, the new route screen replaces this one without a back stack entry,
				// so Back skips the old route. No route number is set, so the new screen starts
				// with no route chosen.
				hideSoftKeyboard();
				Bundle bundle = new Bundle();
				Fragment fragment = new MapSearchNavigationTabletFragment();
				bundle.putString("LocationFrom", finalLocationFrom);
				bundle.putString("LocationTo", finalLocationTo);
				fragment.setArguments(bundle);

				String fragmentTag = Integer.toString(Constants.MAP_SEARCH_NAV_EXTRA__FRAGMENT);
				android.support.v4.app.FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
		        
		        ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				ft.replace(R.id.container, fragment, fragmentTag);
				ft.commit();
				mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				
			    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
			}
		} else {
			// Reached when either field is empty.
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
		}
	}
	
	/**
	 * Receives which field is being typed in ('LocationFrom' or 'LocationTo'), that field's text,
	 * and the other field's text or 'NULL'.
	 */
	private ArrayList<HashMap<String, Object>> databaseGetAllLocations(String direction, String input, String existedItem) {
		db = new DatabaseHelper(mainActivity);
		return db.getAllLocations(direction, input, existedItem);
	}
}
