/*
 * Shows one searched location on a map page loaded from a bundled HTML asset in a WebView, and
 * feeds that page its data through a JavaScript bridge. onCreateView takes the search term from
 * the arguments, looks up the target point, image and zoom for both layers, and picks which layer
 * to show. It then works out the position to report and loads the area and point strings from
 * DatabaseHelper before loading the page. The page reads these stored strings back through the
 * JavaScriptInterface getters. It also calls back into the bridge to open the info pager, the
 * route pager or an image dialog, and those callbacks run on the UI thread.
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

/**
 * Every field read by the bridge getters is assigned in onCreateView before loadUrl, so the page
 * only sees values computed for the current search.
 */
public class MapSearchLocationTabletFragment extends Fragment {

	private WebView wvMap;
	/**
	 * Strings handed to the page are comma-joined or database-formatted text that the page parses;
	 * the _layer1/_layer2 pairs hold the same lookup for each layer.
	 */
	private String strLocationSearch, strLocationSearchName, final_strLocationSearch, strAreaInfo_layer2, strAreaInfo_layer1,
			geoPoints_layer1, locationPoints_layer2, locationsWithoutBu, finalTargetPoint_layer1, finalTargetPoint_layer2, finalTargetImg,
			finalTargetImg_layer1, finalTargetImg_layer2;
	/**
	 * final_latitude/final_longitude are what the page receives; they stay 0 when no GPS fix is
	 * taken.
	 */
	private double latitude, longitude, final_latitude, final_longitude;
	private MainTabletActivity mainActivity;
	private ProgressBar progress_bar;
	private DatabaseHelper db;
	private double pointX, pointY;
	/**
	 * layerDisplay is 1 or 2, and final_zoom_layer is the zoom from whichever layer
	 * getLocationInfo picked.
	 */
	private int zoom_layer1, zoom_layer2, layerDisplay, final_zoom_layer;
	private JavaScriptInterface JSInterface;
	private GPSTracker gps;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);

		// The host activity must be a MainTabletActivity, or this cast throws.
		mainActivity = (MainTabletActivity) getActivity();
		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle("Search");

		view.findViewById(R.id.ll_point_list).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ll_buttons_list).setVisibility(View.INVISIBLE);

		// Arguments must be set, because getString is called on the bundle without a null check.
		final Bundle bundle = getArguments();
		strLocationSearch = bundle.getString("LocationSearch");
		strLocationSearchName = bundle.getString("LocationSearch_Name");
		// "LocationSearch" wins over "LocationSearch_Name" when both are present; if neither is
		// set, the term stays null and is still passed on to the lookups.
		if (strLocationSearch != null)
			final_strLocationSearch = strLocationSearch;
		else if (strLocationSearchName != null)
			final_strLocationSearch = strLocationSearchName;

		// Besides the lookups, this assigns db through the helper methods, and the db calls below
		// rely on that order.
		getLocationInfo(final_strLocationSearch);

		gps = new GPSTracker(mainActivity);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

			// Fixed reference point that the GPS fix is measured against.
			Location ValdavioLoc = new Location("");
			ValdavioLoc.setLatitude(3.06894196566146);
			ValdavioLoc.setLongitude(101.606991291046);

			Location currentLoc = new Location("");
			currentLoc.setLatitude(latitude);
			currentLoc.setLongitude(longitude);

			// distanceTo gives metres along the ellipsoid, which the 1500 check below compares
			// against.
			float distanceInMeters = ValdavioLoc.distanceTo(currentLoc);
			Log.e("Distance", String.valueOf(distanceInMeters));

			// The GPS fix is only passed to the map within 1500 m of ValdavioLoc. Farther away, the
			// saved "currentLocation" preference is dropped and 0,0 is sent, so getCurrentLocation
			// returns "0.0,0.0". The same happens when no fix is available, because the fields
			// keep their default 0.
			if (distanceInMeters < 1500) {
				final_latitude = latitude;
				final_longitude = longitude;
			} else {
				SharedPreferences sp_current_location = mainActivity.getSharedPreferences("currentLocation", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp_current_location.edit();
				editor.remove("currentLocation");
				// commit writes synchronously, so the key is gone before the page can read
				// preferences.
				editor.commit();

				final_latitude = 0;
				final_longitude = 0;
			}
		}

		else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}

		// db here is the last DatabaseHelper created by getLocationInfo or databaseGetSearchPoint,
		// never null at this point.
		strAreaInfo_layer1 = db.databaseGetAreas("TablePolygon_Layer1");
		strAreaInfo_layer2 = db.databaseGetAreas("TablePolygon_Layer2");
		locationPoints_layer2 = databaseGetSearchPoint("TablePolygon_Layer2");
		locationsWithoutBu = db.trace1stLayerLocationWithoutBu();
		geoPoints_layer1 = db.getAllGeoLocationPoints("TablePoint_Layer1");

		wvMap = (WebView) view.findViewById(R.id.wvMap);
		wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvMap.getSettings().setJavaScriptEnabled(true);
		wvMap.getSettings().setDomStorageEnabled(true);
		wvMap.setHorizontalScrollBarEnabled(false); // disable horizontal
													// scrolling
		wvMap.setVerticalScrollBarEnabled(false); // disable vertical scrolling

		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);

		JSInterface = new JavaScriptInterface(mainActivity);
		// The page reaches the bridge as the global "JSInterface", so the name must match the HTML
		// asset.
		wvMap.addJavascriptInterface(JSInterface, "JSInterface");
		wvMap.loadUrl("file:///android_asset/map_location.html");

		// The progress bar made visible above is hidden only once the page finishes loading.
		wvMap.setWebViewClient(new WebViewClient() {
			@Override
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

	/**
	 * Overload without a location: returns every search point of the table rather than one match.
	 */
	private String databaseGetSearchPoint(String tableName) {
		db = new DatabaseHelper(mainActivity);

		return db.getAllSearchPoints(tableName);
	}

	/**
	 * Runs six lookups, three per layer. Layer 1 is shown when it has an image, otherwise layer 2.
	 * For example, if the layer-1 image lookup returns "" and layer 2 has zoom 18, then
	 * layerDisplay becomes 2 and final_zoom_layer becomes 18.
	 */
	private void getLocationInfo(String strLocationSearch) {
		finalTargetPoint_layer1 = databaseGetSearchPoint(strLocationSearch, "TablePoint_Layer1");
		finalTargetImg_layer1 = databaseGetSearchImg(strLocationSearch, "TablePolygon_Layer1");
		zoom_layer1 = databaseGetSearchZoomLayer(strLocationSearch, "TablePoint_Layer1");

		finalTargetPoint_layer2 = databaseGetSearchPoint(strLocationSearch, "TablePoint_Layer2");
		finalTargetImg_layer2 = databaseGetSearchImg(strLocationSearch, "TablePolygon_Layer2");
		zoom_layer2 = databaseGetSearchZoomLayer(strLocationSearch, "TablePoint_Layer2");

		// Throws if the image lookup returns null, since equals is called on the result.
		if (finalTargetImg_layer1.equals("")) {
			layerDisplay = 2;
			final_zoom_layer = zoom_layer2;
			finalTargetImg = finalTargetImg_layer2;
		} else {
			layerDisplay = 1;
			final_zoom_layer = zoom_layer1;
			finalTargetImg = finalTargetImg_layer1;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items added by the activity or other fragments, so this screen shows an empty
		// menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes to the search/route pager; the back-stack entry lets Back return to this
			// map.
			FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
			final Fragment fragment = new MapSearchViewPagerFragment();
			final String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);

			ft.replace(R.id.container, fragment, fragmentTag);
			ft.addToBackStack(null);
			ft.commit();

			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
		    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Each helper replaces db with a new DatabaseHelper before the query.
	 */
	private String databaseGetSearchPoint(String location, String tableName) {
		db = new DatabaseHelper(mainActivity);

		return db.getSearchPoints(location, tableName);
	}

	private String databaseGetSearchImg(String location, String tableName) {
		db = new DatabaseHelper(mainActivity);

		return db.getSearchImg(location, tableName);
	}

	private int databaseGetSearchZoomLayer(String location, String tableName) {
		db = new DatabaseHelper(mainActivity);

		return db.getSearchZoomLayer(location, tableName);
	}

	public class JavaScriptInterface {
		FragmentActivity mContext;

		JavaScriptInterface(FragmentActivity c) {
			mContext = c;
		}

		@SuppressLint("NewApi")
		@JavascriptInterface
		public void changeActivity(final String location_name) {
			
			mainActivity.hasInternetConnection();
			ConnectivityManager cm = (ConnectivityManager) mainActivity
				    .getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// Only navigates when a network is active and connected or connecting; otherwise the
			// call does nothing.
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			    // connected to the internet	
				
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
	
						final Bundle bundle = new Bundle();
						FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
						final Fragment fragment = new MapInfoViewPagerFragment();
						final String fragmentTag = Integer.toString(Constants.MAP_INFO_VIEWPAGER);
						
						bundle.putString("SELECTED_LOCATION_NAME", location_name);
						fragment.setArguments(bundle);
	
						// The same SELECTED_LOCATION_NAME key is used by
						// MapSearchViewPagerFragment to choose its tab.
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
						ft.replace(R.id.container, fragment, fragmentTag);
						ft.addToBackStack(null);
						ft.commit();
	
						mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					    mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
						
					}
				});
			    
			}
		}

		@JavascriptInterface
		public void changeToRouteActivity(final String location_name) {
			
			// Opens the pager with SELECTED_LOCATION_NAME set, which makes it start on the Route
			// tab.
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					final Bundle bundle = new Bundle();
					FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
					final Fragment fragment = new MapSearchViewPagerFragment();
					final String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
					
					bundle.putString("SELECTED_LOCATION_NAME", location_name);
					fragment.setArguments(bundle);

					ft.replace(R.id.container, fragment, fragmentTag);
					ft.addToBackStack(null);
					ft.commit();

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

					LayoutInflater inflater = mainActivity.getLayoutInflater();
					View view_image = inflater.inflate(R.layout.image_box, null);
					ImageView image = (ImageView) view_image.findViewById(R.id.img_dialog);

					// Converts 23 dp to pixels with rounding; at density 2.0 this gives (int)(46 +
					// 0.5) = 46 px of bottom padding.
					float scale = mContext.getResources().getDisplayMetrics().density;
					int margin_bottom = 23;

					int m = (int) (margin_bottom * scale + 0.5f);
					image.setPadding(0, 0, 0, m);

					InputStream ims = null;
					try {
						// If the asset is missing, the run ends here and no dialog is shown.
						ims = mainActivity.getAssets().open("images/" + location_img);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					// load image as Drawable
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
			});
		}

		/**
		 * Dismisses on any touch, inside or outside the image.
		 */
		private class ImgAlertDialog extends AlertDialog {
			public ImgAlertDialog(Context context) {
				super(context);
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// The event is passed on first so views still receive it before the dialog closes.
				super.dispatchTouchEvent(ev);
				dismiss();

				return true;
			}
		}

		/**
		 * Scales to a fixed 270×200 dp box regardless of the source aspect ratio; at density 1.5
		 * that is 405×300 px. The drawable must be a BitmapDrawable or the cast throws.
		 */
		private Drawable resize(Drawable image) {
			int width = 270;
			int height = 200;

			float scale = mContext.getResources().getDisplayMetrics().density;

			int w = (int) (width * scale + 0.5f);
			int h = (int) (height * scale + 0.5f);

			Bitmap bitmapResized = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), w, h, false);
			// Uses the fragment's resources so the new drawable gets the display density.
			return new BitmapDrawable(getResources(), bitmapResized);
		}

		@JavascriptInterface
		public String getLayerPanTo() {
			// Format is "zoom,layer", for example "18,2".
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
			// Format is "point,searchTerm,image". Both marker getters use the image of the chosen
			// layer, not their own layer's image.
			return finalTargetPoint_layer1 + "," + final_strLocationSearch + "," + finalTargetImg;
		}

		@JavascriptInterface
		public String getMarkerPoint_layer2() {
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
			// Doubles print with a decimal point, so zero comes out as "0.0,0.0".
			return final_latitude + "," + final_longitude;
		}

		@JavascriptInterface
		public String getGeoLocation() {
			return geoPoints_layer1;
		}
	}
}
