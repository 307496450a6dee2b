/*
 * Shows a searched location on a map that a local HTML page draws inside a WebView, with the page
 * pulling its data through a bridge object. onCreateView picks the search term from the fragment
 * arguments and looks up its marker point, image and zoom on both layers to choose which layer to
 * display. It then keeps the user's position only when it lies within 1500 m of a fixed point,
 * reads area polygons and point lists from the database, and loads the page. The inner
 * JavaScriptInterface hands those stored fields to the page as comma-joined strings. On calls from
 * the page it swaps in other fragments or shows an image dialog, posting that work to the UI
 * thread.
 */
package com.valdavio.sunwaylifestyle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.privelor.chrome.JavascriptInterface;
import com.privelor.chrome.WebChromeClient;
import com.privelor.chrome.WebView;
import com.privelor.chrome.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

public class MapSearchLocationFragment extends Fragment {

	private WebView wvMap;
	private JavaScriptInterface JSInterface;
	private ProgressBar progress_bar;
	/**
	 * Search strings and lookup results, filled during onCreateView and later read only by the
	 * bridge getters.
	 */
	private String strLocationSearch, strLocationSearchName, strAreaInfo_layer1, strAreaInfo_layer2, finalTargetPoint_layer1, finalTargetImg_layer1, finalTargetPoint_layer2, finalTargetImg_layer2, locationPoints_layer2, finalTargetImg, geoPoints_layer1, locationsWithoutBu, final_strLocationSearch;
	/**
	 * layerDisplay is 1 or 2, and final_zoom_layer is the zoom taken from that same layer.
	 */
	private int zoom_layer1, zoom_layer2, final_zoom_layer, layerDisplay;
	/**
	 * final_latitude and final_longitude hold either the GPS reading or 0 when the user is too far
	 * away.
	 */
	private double final_latitude, final_longitude, latitude, longitude, pointX, pointY;
	private MainActivity mainActivity;
	/**
	 * Replaced by a new helper on every databaseGet call, so it holds whichever helper was created
	 * last.
	 */
	private DatabaseHelper db;
	private GPSTracker gps;

	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);

		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle("Search");
		view.findViewById(R.id.ll_point_list).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ll_buttons_list).setVisibility(View.INVISIBLE);

		Bundle bundle = this.getArguments();
		// LocationSearch wins over LocationSearch_Name; if both are null, final_strLocationSearch
		// stays null and the lookups run with null.
		strLocationSearch = bundle.getString("LocationSearch");
		strLocationSearchName = bundle.getString("LocationSearch_Name");

		if(strLocationSearch != null) {
			final_strLocationSearch = strLocationSearch;
		} else {
			if (strLocationSearchName != null) {
				final_strLocationSearch = strLocationSearchName;
			}
		}

		// Must run before the db.databaseGetAreas calls below, because the lookup helpers it calls
		// are what first assign db.
		getLocationInfo(final_strLocationSearch);

		gps = new GPSTracker(mainActivity);

		if(gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

			// Creating a Location object with target coordinates
			Location ValdavioLoc = new Location("");
			ValdavioLoc.setLatitude(3.068941965661460);
			ValdavioLoc.setLongitude(101.606991291046000);
			// Creating a Location object with user coordinates
			Location currentLoc = new Location("");
			currentLoc.setLatitude(latitude);
			currentLoc.setLongitude(longitude);
			// Measure the distance in meters
			float distanceInMeters = ValdavioLoc.distanceTo(currentLoc);
			Log.e("Distance", String.valueOf(distanceInMeters));

			// With the user 2000 m away, the else branch removes the saved "currentLocation" entry
			// and the page receives "0.0,0.0" from getCurrentLocation.
			if(distanceInMeters < 1500) {
				final_latitude = latitude;
				final_longitude = longitude;
			} else {
				SharedPreferences sp_current_location = mainActivity.getSharedPreferences("currentLocation", Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = sp_current_location.edit();
   				editor.remove("currentLocation");
    			editor.commit();

				final_latitude = 0;
				final_longitude = 0;
			}
		} else {
			// Without a location fix the coordinates keep their current values, which are 0.0 on a
			// new instance, so the page gets the same "0.0,0.0" as the far-away case.
			gps.showSettingsAlert();
		}

		strAreaInfo_layer1 = db.databaseGetAreas("TablePolygon_Layer1");
		strAreaInfo_layer2 = db.databaseGetAreas("TablePolygon_Layer2");

		// Uses the one-argument overload, which returns every search point of the table rather
		// than the point for one term.
		locationPoints_layer2 = databaseGetSearchPoint("TablePolygon_Layer2");

		locationsWithoutBu = db.trace1stLayerLocationWithoutBu();
		geoPoints_layer1 = db.getAllGeoLocationPoints("TablePoint_Layer1");

		wvMap = (WebView) view.findViewById(R.id.wvMap);
		wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvMap.getSettings().setJavaScriptEnabled(true);
		wvMap.getSettings().setDomStorageEnabled(true);
		wvMap.setHorizontalScrollBarEnabled(false);
        wvMap.setVerticalScrollBarEnabled(false);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);

		JSInterface = new JavaScriptInterface(mainActivity);
        // Registered under the name "JSInterface" before loadUrl so the page script can call it on
        // this load.
        wvMap.addJavascriptInterface(this.JSInterface, "JSInterface");
        wvMap.loadUrl("file:///android_asset/map_location.html");

        wvMap.setWebViewClient(new WebViewClient() {
			// Hides the spinner once the asset page has loaded.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress_bar.setVisibility(View.GONE);
			}
		});
        WebChromeClient webChromeClient = new WebChromeClient();
		wvMap.setWebChromeClient(webChromeClient);
		wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvMap.requestFocus();

		return view;
	}

	private String databaseGetSearchPoint(String tableName){
		db = new DatabaseHelper(mainActivity);
		return db.getAllSearchPoints(tableName);
	}

	/**
	 * Looks up point, image and zoom on both layers, then chooses the layer. For example, a term
	 * whose image exists only in TablePolygon_Layer2 gets "" for layer 1, so layerDisplay becomes
	 * 2 and zoom and image come from layer 2.
	 */
	private void getLocationInfo(String strLocationSearch){
		finalTargetPoint_layer1 = this.databaseGetSearchPoint(strLocationSearch, "TablePoint_Layer1");
		finalTargetImg_layer1 = this.databaseGetSearchImg(strLocationSearch, "TablePolygon_Layer1");
		zoom_layer1 = this.databaseGetSearchZoomLayer(strLocationSearch, "TablePoint_Layer1");

		finalTargetPoint_layer2 = this.databaseGetSearchPoint(strLocationSearch, "TablePoint_Layer2");
		finalTargetImg_layer2 = this.databaseGetSearchImg(strLocationSearch, "TablePolygon_Layer2");
		zoom_layer2 = this.databaseGetSearchZoomLayer(strLocationSearch, "TablePoint_Layer2");

		if(finalTargetImg_layer1.equals("")) { // 2nd Layer
			layerDisplay = 2;
			final_zoom_layer = zoom_layer2;
			finalTargetImg = finalTargetImg_layer2;
		} else {  // 1st Layer
			layerDisplay = 1;
			final_zoom_layer = zoom_layer1;
			finalTargetImg = finalTargetImg_layer1;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any items left by earlier fragments so this screen shows no action items.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        // The up button returns to MapSearchViewPagerFragment on the back stack, and turning
	        // off the drawer indicator keeps the up arrow showing.
	        case android.R.id.home:
	        	Fragment fragment = new MapSearchViewPagerFragment();
				String tag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
				mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(null).commit();

				mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Called from page script; the methods that change the UI post their work to the UI thread,
	 * and the getters only read fields set in onCreateView.
	 */
	public class JavaScriptInterface {
        FragmentActivity mContext;

        JavaScriptInterface(FragmentActivity c) {
            mContext = c;
        }

        @JavascriptInterface
        public void changeActivity(final String location_name) {

        	mainActivity.hasInternetConnection();
    		ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    // Navigation happens only when an active network is connected or connecting; otherwise
		    // the call does nothing.
		    if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
		        mainActivity.runOnUiThread(new Runnable() {
	            	@Override             
	            	public void run() {
	            			Bundle bundle = new Bundle();
							Fragment fragment = new MapInfoViewPagerFragment();
							bundle.putString("SELECTED_LOCATION_NAME", location_name);
							fragment.setArguments(bundle);
							String tag = Integer.toString(Constants.MAP_INFO_VIEWPAGER);
							// Opens the info pager for the tapped location with a close
							// transition, added to the back stack.
							mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, fragment, tag).addToBackStack(null).commit();

							mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
							mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
							mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		            	}
		            });
		    }
        }

        @JavascriptInterface
        public void changeToRouteActivity(final String location_name) {
            mainActivity.runOnUiThread(new Runnable() {
            	@Override             
            	public void run() {
            		Bundle bundle = new Bundle();
					Fragment fragment = new MapSearchViewPagerFragment();
					bundle.putString("SELECTED_LOCATION_NAME", location_name);
					fragment.setArguments(bundle);
					String tag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
					mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(null).commit();

					mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
            	}
            });
        }

        @JavascriptInterface
        public void promptLocationImageActivity(final String location_img) { 
            mainActivity.runOnUiThread(new Runnable() {
            	@Override             
            	public void run() {

            		ImgAlertDialog imgDialog = new ImgAlertDialog(mainActivity);
            		View view_image = mainActivity.getLayoutInflater().inflate(R.layout.image_box, null);
            		ImageView image = (ImageView) view_image.findViewById(R.id.img_dialog);

            		final float scale = JavaScriptInterface.this.mContext.getResources().getDisplayMetrics().density;
            		// Converts 23 dp to pixels with rounding; at density 2.0 that is 46.5,
            		// truncated to 46 px of bottom padding.
            		int m = (int) ((23 * scale) + 0.5f);
            		image.setPadding(0, 0, 0, m);

            		InputStream ims = null;
		            try {
			            // Loads from assets/images/<name>; if opening fails, the trace is printed
			            // and no dialog is shown.
			            ims = mainActivity.getAssets().open("images/" + location_img);
		            } catch (IOException e) {
			            e.printStackTrace();
			            return;
		            }
		            Drawable d = Drawable.createFromStream(ims, null);
		            try {
			            // The stream is closed only after the drawable has been decoded from it.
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
            });
		}

        /**
         * Dialog that closes on any touch inside it, not only outside taps.
         */
        private class ImgAlertDialog extends AlertDialog {
        	 public ImgAlertDialog(Context context) {
                super(context);
        	}

        	@Override
        	public boolean dispatchTouchEvent(MotionEvent ev) {
        		// Lets the dialog handle the touch first, then dismisses it and reports the event
        		// as consumed.
        		super.dispatchTouchEvent(ev);
        		dismiss();
        	    return true;
        	}
    	}

        /**
         * Scales the image to a fixed 270x200 dp whatever its aspect ratio; at density 1.5 that
         * gives 405.5 and 300.5, truncated to 405x300 px.
         */
        private Drawable resize(Drawable image) {
		    int width = 270;
		    int height = 200;
		    final float scale = mContext.getResources().getDisplayMetrics().density;
			int w = (int) ((width * scale) + 0.5f);
			int h = (int) ((height * scale) + 0.5f);

		    // The cast requires the decoded drawable to be a BitmapDrawable.
		    Bitmap bitmapResized = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), w, h, false);
		    return new BitmapDrawable(getResources(), bitmapResized);
		}

        @JavascriptInterface
        public String getLayerPanTo() {
        	// Returns "zoom,layer", for example "18,2" for zoom 18 on layer 2.
        	return final_zoom_layer + "," + layerDisplay;
        }

        @JavascriptInterface
        public String getAreaPoints_layer1() {
        	return strAreaInfo_layer1;
        }

        @JavascriptInterface
        public String getAreaPoints_layer2() {
        	return strAreaInfo_layer2;      	
        }

		@JavascriptInterface
        public String getMarkerPoint_layer1() {
        	
			// Returns "point,name,image", using the image of the chosen layer for both marker
			// getters; a null field appears as the text "null".
			return finalTargetPoint_layer1 + "," + final_strLocationSearch + "," + finalTargetImg;
        }

        @JavascriptInterface
		public String getMarkerPoint_layer2() {	

			// Same format as the layer 1 marker, but with the layer 2 point.
			return finalTargetPoint_layer2 + "," + final_strLocationSearch + "," + finalTargetImg;
        }
				
		@JavascriptInterface
		public String getLocationWithoutBu() {
			return locationsWithoutBu;
		}

		@JavascriptInterface
		public String getAllSearchPoints_layer2() {
			return locationPoints_layer2;
		}

		@JavascriptInterface
		public String getCurrentLocation() {
			// The doubles are joined as text, for example "0.0,0.0" when no nearby position was
			// kept.
			return final_latitude + "," + final_longitude;
		}

		@JavascriptInterface
		public String getGeoLocation() {
			return geoPoints_layer1;
		}
    }

    /**
     * Creates a fresh DatabaseHelper on each call and stores it in db before querying, like the
     * other lookup helpers.
     */
    private String databaseGetSearchPoint(String location, String tableName){
		db = new DatabaseHelper(mainActivity);
		return db.getSearchPoints(location, tableName);
	}

	/**
	 * Returns the image name for the term; getLocationInfo treats an empty result on layer 1 as
	 * meaning the layer 2 target is shown.
	 */
	private String databaseGetSearchImg(String location, String tableName){
		db = new DatabaseHelper(mainActivity);
		return db.getSearchImg(location, tableName);
	}

	/**
	 * Returns the zoom used by getLayerPanTo for whichever layer getLocationInfo picks.
	 */
	private int databaseGetSearchZoomLayer(String location, String tableName){
		db = new DatabaseHelper(mainActivity);
		return db.getSearchZoomLayer(location, tableName);
	}
}
