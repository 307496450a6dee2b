/*
 * Shows a map page inside a WebView and acts as the page's link to native code. onCreateView reads
 * the GPS position and keeps it only when it lies within 1500 m of a fixed reference point. It
 * then loads polygon and point strings from DatabaseHelper into fields and loads map.html with a
 * JavaScriptInterface exposed as "JSInterface". The page reads those fields and the position
 * through getter methods, and calls back to open info, search or image views. A separate flow,
 * checkVersionUpdated with LoadUrlData, compares a stored data version with one fetched from a
 * server, then downloads and unpacks a zip into external storage and records the new version.
 */
package com.valdavio.sunwaylifestyle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.privelor.chrome.JavascriptInterface;
import com.privelor.chrome.WebChromeClient;
import com.privelor.chrome.WebView;
import com.privelor.chrome.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fragment whose fields are filled once in onCreateView and then read by the inner
 * JavaScriptInterface whenever the page asks for them.
 */
public class MapFragment extends Fragment {

	private MainActivity mainActivity;
	private DatabaseHelper db;
	/**
	 * Strings from DatabaseHelper, handed to the page as they are; they stay null until
	 * onCreateView runs the queries.
	 */
	private String strAreaInfo_layer1, strAreaInfo_layer2, locationsWithoutBu,
			geoPoints_layer1, locationPoints_layer2;
	private WebView wvMap;
	private ProgressBar progress_bar;
	private GPSTracker gps;
	/**
	 * latitude and longitude hold the raw GPS reading. final_latitude and final_longitude are what
	 * the page receives, and they stay 0 when the reading is too far away or cannot be taken.
	 */
	private double latitude, longitude, final_latitude, final_longitude;
	private JavaScriptInterface JSInterface;
	/**
	 * sp_files_version is assigned only in checkVersionUpdated, and LoadUrlData writes
	 * "db_version" through it, so the download task depends on that method having run first.
	 */
	private SharedPreferences sp_files_version;
	private Editor editor;
	/**
	 * Shared by the LoadUrlData callbacks: created in onPreExecute, updated from onProgressUpdate
	 * and the background step, and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;

	@Override @SuppressLint("SetJavaScriptEnabled") public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_map, container, false);
		mainActivity = (MainActivity) getActivity();

		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle(getString(R.string.title_section6));

		// HIDE KEYBOARD
		hideSoftKeyboard();

		// GET CURRENT LOCATION
		gps = new GPSTracker(mainActivity);

		// When no reading can be taken, the final coordinates keep their default 0 and only the
		// settings alert is shown.
		if (gps.canGetLocation()) { // gps enabled

			latitude = gps.getLatitude(); // returns latitude
			longitude = gps.getLongitude(); // returns longitude

			// --------------- DISTANCE BETWEEN TWO LOCATIONS ---------------
			Location ValdavioLoc = new Location("");
			ValdavioLoc.setLatitude(3.06894196566146);
			ValdavioLoc.setLongitude(101.606991291046);

			Location currentLoc = new Location("");
			currentLoc.setLatitude(latitude);
			currentLoc.setLongitude(longitude);

			// distanceTo returns metres. For example, a reading 800 m away keeps the GPS
			// coordinates, while one 2 km away takes the else branch.
			float distanceInMeters = ValdavioLoc.distanceTo(currentLoc);
			Log.e("Distance", String.valueOf(distanceInMeters));
			// ---------------//---------------

			if (distanceInMeters < 1500) {

				// set GPS latitude as final latitude
				final_latitude = latitude;
				final_longitude = longitude;

			} else {

				// remove current location from shared preferences
				SharedPreferences sp_current_location = mainActivity
						.getSharedPreferences("currentLocation", Context.MODE_PRIVATE);
				// Removes the "currentLocation" entry that getCurrentLocationActivity writes, so
				// no position the page stored earlier remains, and the page is then given
				// "0.0,0.0".
				Editor editor = sp_current_location.edit();
				editor.remove("currentLocation");
				editor.commit();

				final_latitude = 0;
				final_longitude = 0;

			}

		} else {
			// Can't get user's current location. Show alert dialog to grant permission to access location.
			gps.showSettingsAlert();
		}

		// The map screen shows the drawer indicator; the screens opened from here switch it off
		// and show the Up arrow instead.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

		view.findViewById(R.id.ll_point_list).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.ll_buttons_list).setVisibility(View.INVISIBLE);

		// DATABASE OPERATIONS
		db = new DatabaseHelper(mainActivity);
		// The queries run before the page loads, so the JSInterface getters already hold data when
		// map.html asks. The table names choose which layer each string comes from.
		strAreaInfo_layer1 = db.databaseGetAreas("TablePolygon_Layer1");
		strAreaInfo_layer2 = db.databaseGetAreas("TablePolygon_Layer2");

		locationsWithoutBu = db.trace1stLayerLocationWithoutBu();
		locationPoints_layer2 = db.getAllSearchPoints("TablePolygon_Layer2");

		geoPoints_layer1 = db.getAllGeoLocationPoints("TablePoint_Layer1");

		wvMap = (WebView) view.findViewById(R.id.wvMap);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);

		wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvMap.getSettings().setJavaScriptEnabled(true);
		wvMap.getSettings().setDomStorageEnabled(true);
		wvMap.setHorizontalScrollBarEnabled(false);
		wvMap.setVerticalScrollBarEnabled(false);
		wvMap.getSettings().setPluginsEnabled(true);
		JSInterface = new JavaScriptInterface(getActivity());
		// The page reaches this object under the name "JSInterface", so this string must match the
		// name used by the page's script.
		wvMap.addJavascriptInterface(JSInterface, "JSInterface");
		wvMap.loadUrl("file:///android_asset/map.html");

		wvMap.setWebViewClient(new WebViewClient() {

			// Hides the progress bar, which was made visible before loading, once the page has
			// finished.
			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress_bar.setVisibility(View.GONE);
			}
		});

		WebChromeClient webChromeClient = new WebChromeClient();
		wvMap.setWebChromeClient(webChromeClient);
		wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvMap.requestFocus();

		// GOOGLE ANALYTICS TRACKER
		Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		// Sends one screen-view hit each time the view is created, tagged with this fixed screen
		// name.
		t.setScreenName("com.valdavio.sunwaylifestyle.MapFragment");
		t.send(new HitBuilders.AppViewBuilder().build());

		return view;
	}

	/**
	 * Has three outcomes: no stored version leads to a first-download prompt; a stored version
	 * older than the server's leads to an update prompt; an equal or newer one leads to a check
	 * that both downloaded paths still exist on external storage.
	 */
	private void checkVersionUpdated() {

		// GET UP TO DATE VERSION
		// Check Database version from sharedpreferences
		sp_files_version = mainActivity.getPreferences(mainActivity.MODE_PRIVATE);
		// A missing "db_version" means nothing has been downloaded yet. Accepting starts
		// LoadUrlData with version 1, which is written only after downloading and unpacking
		// finish.
		if (!(sp_files_version.contains("db_version"))) {
			// if no version previously, alert user. and when ok, write initial version

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
			alertDialogBuilder.setTitle("Download Required Files");
			alertDialogBuilder.setMessage("Do you want to download required files now?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							int init_db_version = 1;
							System.out.println("xxx1 : " + sp_files_version.getInt("db_version", -1));
							new LoadUrlData().execute(init_db_version);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, just close
							// the dialog box and do nothing
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else {
			// if version is outdated, perform download again from server.

			// Check Database version from Server
			Ion.with(mainActivity, "http://api.lifestyle.example/api/lifestyle/VersionDetail")
					.asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {

						// Runs when the request ends. When e is non-null, nothing further happens
						// and the user sees no prompt.
						@Override public void onCompleted(Exception e, JsonObject jsonObj) {
							// do stuff with the result or error
							if (e == null) {

								// The key exists in this branch, so the -1 default is not reached.
								// For example, stored 3 against server 4 shows the update prompt,
								// while stored 4 against server 4 goes to the file check.
								int retrieved_db_version = sp_files_version.getInt("db_version", -1);
								// Declared final so the dialog listeners below can pass the
								// server's version to LoadUrlData, which stores it on success.
								final int current_db_version =
										jsonObj.get("version_Number").getAsInt();
								System.out.println("AAA2 : " + current_db_version);

								if (retrieved_db_version < current_db_version) {

									// if new data filesets is available, ask user to download
									AlertDialog.Builder alertDialogBuilder =
											new AlertDialog.Builder(mainActivity);

									alertDialogBuilder.setTitle("New Data Files Available");
									alertDialogBuilder.setMessage("Do you want to update now?")
											.setCancelable(false)
											.setPositiveButton("Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int id) {
															// if this button is clicked, load latest data files
															System.out.println("xxx2 : " + sp_files_version
																	.getInt("db_version", -1));
															new LoadUrlData().execute(
																	current_db_version);
														}
													})
											.setNegativeButton("No",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int id) {
															// if this button is clicked, just close
															// the dialog box and do nothing
															dialog.cancel();
														}
													});

									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();

									// show alert
									alertDialog.show();

								} else {

									// Check if previous downloaded files are still available in the SD path
									// "sunwaymap" & "zipped_sunwaymap"
									File dbUnZipFile = new File(Environment
											.getExternalStorageDirectory(), "sunwaymap");
									File dbZipFile = new File(Environment
											.getExternalStorageDirectory(), "zipped_sunwaymap");

									// If either the unpacked folder or the zip file is missing,
									// the user is offered a re-download of the server version,
									// even though the stored version already matches.
									if (!(dbUnZipFile.exists()) || !(dbZipFile.exists())) {
										AlertDialog.Builder alertDialogBuilder =
												new AlertDialog.Builder(mainActivity);

										alertDialogBuilder.setTitle("Required Files Are Missing");
										alertDialogBuilder.setMessage(
												"Do you want to re-download the required files?")
												.setCancelable(false)
												.setPositiveButton("Yes",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
                                                                    // if this button is clicked, load latest data files
                                                                    new LoadUrlData().execute(
                                                                            current_db_version);
                                                                    System.out.println("xxx3 : "
                                                                            + sp_files_version
                                                                            .getInt(

                                                                                    "db_version",
                                                                                    -1));
																}
														})
												.setNegativeButton("No",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
                                                                    // if this button is clicked, just close
                                                                    // the dialog box and do nothing
                                                                    dialog.cancel();
																}
														});

										// create alert dialog
										AlertDialog alertDialog = alertDialogBuilder.create();

										// show alert
										alertDialog.show();
									}
								}
							}
						}
					});
		}

	}

	/**
	 * Takes the version number to record and reports progress as a whole percentage. onPreExecute
	 * builds the dialog, doInBackground downloads and unpacks, and onPostExecute closes the
	 * dialog.
	 */
	public class LoadUrlData extends AsyncTask<Integer, Integer, Void> {

		@Override protected void onPreExecute() {
			// Horizontal, determinate and not cancelable, so the user waits until onPostExecute
			// dismisses it.
			progressDialog = new ProgressDialog(mainActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("Please wait");
			progressDialog.setMessage("Downloading updated files...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
			progressDialog.setProgress(0);
		}

		/**
		 * currentVersion[0] is the version stored after success. Any exception along the way skips
		 * that write, so the next version check prompts again.
		 */
		@Override protected Void doInBackground(Integer... currentVersion) {
			// URL Link to download original zip file
			String url = "https://files.example/version/map.zip";

			// file name for the downloaded zip file
			String inputFileLocation = "zipped_sunwaymap";
			try {

				// folder name to unzip the downloaded file into
				String outputFileLocation = "sunwaymap";

				//Create a new instance of a URL connection
				URL fileUrl = new URL(url);

				//Obtain a reference to the established connection
				HttpURLConnection urlConnection = (HttpURLConnection) fileUrl.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				//define the location for the file
				File fileRoot = Environment.getExternalStorageDirectory();
				// The zip is saved as a single file directly under the external storage root;
				// FileOutputStream truncates any earlier download at that path.
				File file = new File(fileRoot, inputFileLocation);
				Log.e("File", "getAbsolutePath : " + file.getAbsolutePath());

				//Attach a reference to a File Output Stream
				FileOutputStream fileOutput = new FileOutputStream(file);

				//obtain a reference to the input stream of the file to download
				InputStream inputStream = urlConnection.getInputStream();

				//Obtain the size of the file
				int totalSize = urlConnection.getContentLength();
				// Running count of bytes received, used for the percentage.
				int downloadTotal = 0;

				//Create buffer to store information
				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				//reading the incremental buffered data
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					// Integer percentage; for example, 256000 bytes received of 1024000 gives 25.
					downloadTotal = downloadTotal + bufferLength;
					//publish the progress
					publishProgress((downloadTotal * 100 / totalSize));
					//Write the data to the file
					fileOutput.write(buffer, 0, bufferLength);
				}

				//closing the output stream
				fileOutput.close();
				inputStream.close();
				urlConnection.disconnect();

				// unzipping the zip file
				if (outputFileLocation != null) {
					// unzipLocation is the target folder with a trailing slash, and zipFile is the
					// path of the file just written.
					String unzipLocation = Environment.getExternalStorageDirectory() + "/"
							+ outputFileLocation + "/";
					String zipFile = Environment.getExternalStorageDirectory() + "/"
							+ inputFileLocation;

					DecompressFiles d = new DecompressFiles(zipFile, unzipLocation);
					// Unpacking reports no progress, so on the UI thread the dialog switches to
					// indeterminate and its number and percent text are removed.
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setIndeterminate(true);
							progressDialog.setProgressNumberFormat(null);
							progressDialog.setProgressPercentFormat(null);
						}
					});
					d.unzip();
					Log.e("File", "unzipLocation : " + unzipLocation);
					Log.e("File", "zipFile : " + zipFile);

					//NOW, unzip the individual files into the required folders.
					String subFilesZipInput = Environment.getExternalStorageDirectory() + "/"
							+ outputFileLocation + "/" + outputFileLocation + "/";
					// The outer archive is expected to contain a folder of the same name holding
					// three inner zips. Each one is unpacked into that same folder.
					String subFilesUnzipOutput = Environment.getExternalStorageDirectory() + "/"
							+ outputFileLocation + "/" + outputFileLocation + "/";
					File zipped_databases = new File(subFilesZipInput, "databases.zip");
					File zipped_images = new File(subFilesZipInput, "images.zip");
					File zipped_maptiles = new File(subFilesZipInput, "maptiles.zip");

					Log.e("File", "databases.zip exist? : " + zipped_databases.exists());
					Log.e("File", "images.zip exist? : " + zipped_images.exists());
					Log.e("File", "maptiles.zip exist? : " + zipped_maptiles.exists());

					// Each inner archive is optional: a missing one is skipped without error, and
					// the version is still recorded.
					if (zipped_databases.exists()) {
						DecompressFiles da = new DecompressFiles(
								subFilesZipInput + "databases.zip", subFilesUnzipOutput);
						da.unzip();
					}
					if (zipped_images.exists()) {
						DecompressFiles da =
								new DecompressFiles(subFilesZipInput + "images.zip", subFilesUnzipOutput);
						da.unzip();
					}
					if (zipped_maptiles.exists()) {
						DecompressFiles da = new DecompressFiles(
								subFilesZipInput + "maptiles.zip", subFilesUnzipOutput);
						da.unzip();
					}

					// WRITE CURRENT DATABASE VERSION
					editor = sp_files_version.edit();
					// Written last, after all unpacking, so any earlier failure leaves the old
					// version in place.
					editor.putInt("db_version", currentVersion[0]);
					editor.commit();

				}

			} catch (Exception e) {
				// Failures are only printed; onPostExecute still runs and dismisses the dialog.
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Receives the 0–100 values from publishProgress on the UI thread.
		 */
		@Override protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}

		@Override protected void onPostExecute(Void result) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Clearing first keeps items from piling up on each rebuild. While the drawer is open, the
	 * menu stays empty.
	 */
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		if (!mainActivity.getNavigationDrawerFragment().isDrawerOpen()) {
			inflater.inflate(R.menu.menu_search, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment;
		String fragmentTag;
		boolean onOptionsSelected = true;

		switch (item.getItemId()) {
			case R.id.action_search:

				fragment = new MapSearchViewPagerFragment();
				fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);

				// Added to the back stack, so Back returns to the map.
				mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container,
						fragment, fragmentTag).addToBackStack(null).commit();

				// The search screen shows the Up arrow in place of the drawer indicator.
				mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
				break;

			default:
				// Items other than search go to the default handling, and its result is returned.
				onOptionsSelected = super.onOptionsItemSelected(item);
		}

		return onOptionsSelected;
	}

	/**
	 * Called from onCreateView so a keyboard left open by the previous screen does not cover the
	 * map.
	 */
	public void hideSoftKeyboard() {
		InputMethodManager inputManager =
				(InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// check if no view has focus:
		View v = mainActivity.getCurrentFocus();
		// hideSoftInputFromWindow needs the window token of a focused view. With nothing focused,
		// the keyboard is left as it is.
		if (v == null) return;

		inputManager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Methods the page script calls. The getters return the fields as onCreateView set them, and
	 * the action methods post their fragment and dialog work with runOnUiThread.
	 */
	public class JavaScriptInterface {
		/**
		 * Used only for the display density when sizing the image dialog.
		 */
		FragmentActivity mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(FragmentActivity c) {

			mContext = c;
		}

		/** Open the info page of a location when a network connection is available */
		@JavascriptInterface
		public void changeActivity(final String location_name) {
			mainActivity.hasInternetConnection();
			// Opens the info page only when an active network is connected or connecting;
			// otherwise the call does nothing, and the page gets no signal.
			ConnectivityManager cm = (ConnectivityManager) mainActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

				mainActivity.runOnUiThread(new Runnable() {

					public void run() {

						// The bundle carries the tapped name and marks the origin as "mapfragment"
						// for the info screen.
						Bundle bundle = new Bundle();
						Fragment fragment = new MapInfoViewPagerFragment();
						bundle.putString("SELECTED_LOCATION_NAME", location_name);
						bundle.putString("FROM_MAIN_FRAGMENT", "mapfragment");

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

		/** Open the search page for a location */
		@JavascriptInterface
		public void changeToRouteActivity(final String location_name) {
			// Opens the search screen with the given name preset, with no connectivity check,
			// unlike changeActivity.
			mainActivity.runOnUiThread(new Runnable() {

				public void run() {
					Log.e("Map Fragment", location_name);
					Bundle bundle = new Bundle();
					Fragment fragment = new MapSearchViewPagerFragment();
					bundle.putString("SELECTED_LOCATION_NAME", location_name);

					fragment.setArguments(bundle);

					String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);

					mainActivity.getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, fragment, fragmentTag).addToBackStack(null)
							.commit();

					mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
				}
			});
		}

		/** image alert dialog */
		@JavascriptInterface
		public void promptLocationImageActivity(final String location_img) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// ImgAlertDialog closes on any touch, so the image acts as a tap-to-dismiss
					// preview.
					ImgAlertDialog imgDialog = new ImgAlertDialog(mainActivity);
					View view_image = mainActivity.getLayoutInflater()
							.inflate(R.layout.image_box, null);
					ImageView image = (ImageView) view_image.findViewById(R.id.img_dialog);

					float scale = mContext.getResources().getDisplayMetrics().density;
					int margin_bottom = 23;
					// Converts dp to pixels with rounding: at density 2.0, 23 dp gives (int)(46 +
					// 0.5) = 46 px of bottom padding.
					int m = (int) (margin_bottom * scale + 0.5f);
					image.setPadding(0, 0, 0, m);

					InputStream ims = null;
					try {
						// location_img is a path under the assets "images" folder. A missing asset
						// prints the error and returns, so no dialog appears.
						ims = mainActivity.getAssets().open("images/" + location_img);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}

					// The stream is closed right after decoding; the drawable keeps the decoded
					// image.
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

		/** GET CURRENT LOCATION */
		@JavascriptInterface
		public String getCurrentLocation() {

			// Double concatenation gives text such as "1.5,2.25", or "0.0,0.0" when the reading
			// was too far away or unavailable.
			return final_latitude + "," + final_longitude;

		}

		/** Geo location points of the first layer */
		@JavascriptInterface
		public String getGeoLocation() {
			return geoPoints_layer1;
		}

		/**
		 * Stores the string the page sends under "currentLocation"; onCreateView removes that
		 * entry when the GPS reading is far away.
		 */
		@JavascriptInterface public void getCurrentLocationActivity(String current_location) {

			SharedPreferences sp_current_location = mainActivity
					.getSharedPreferences("currentLocation", Context.MODE_PRIVATE);
			Editor e = sp_current_location.edit();

			e.putString("currentLocation", current_location);
			e.commit();
		}

		private class ImgAlertDialog extends AlertDialog {

			public ImgAlertDialog(Context context) {
				super(context);
			}

			/**
			 * Passes the event on, then dismisses on any touch inside or outside the dialog;
			 * returning true marks the event as handled.
			 */
			@Override public boolean dispatchTouchEvent(MotionEvent ev) {
				super.dispatchTouchEvent(ev);
				dismiss();
				return true;
			}
		}

		/**
		 * Scales to a fixed 270 × 200 dp whatever the source aspect ratio. At density 1.5 this
		 * gives (int)(405.5) = 405 by (int)(300.5) = 300 pixels, with no filtering.
		 */
		private Drawable resize(Drawable image) {
			// width and height values
			int width = 270;
			int height = 200;

			// convert dp value to pixel
			float scale = mContext.getResources().getDisplayMetrics().density;
			int w = (int) (width * scale + 0.5f);
			int h = (int) (height * scale + 0.5f);

			//decode image as bitmap into an variable
			Bitmap bitmapResized =
					Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), w, h, false);

			// generate new drawable from bitmap
			return new BitmapDrawable(getResources(), bitmapResized);
		}

		/**
		 * The layer getters return the raw database strings, which are null if DatabaseHelper
		 * returned null.
		 */
		@JavascriptInterface
		public String getAreaPoints_layer1() {
			return strAreaInfo_layer1;
		}

		@JavascriptInterface
		public String getAreaPoints_layer2() {
			return strAreaInfo_layer2;
		}

		@JavascriptInterface
		public String getLocationWithoutBu() {
			return locationsWithoutBu;
		}

		@JavascriptInterface public String getAllSearchPoints_layer2() {
			return locationPoints_layer2;
		}

	}

}
