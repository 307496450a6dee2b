/*
 * Shows an interactive map page from the app's assets in a WebView and links it to native code.
 * onCreateView works out the device position, keeping it only when it is within 1500 m of a fixed
 * reference point. It then reads polygon, point and coordinate strings from DatabaseHelper into
 * fields and exposes them to the page through JSInterface, whose callbacks also open detail,
 * search and route screens or an image popup. While the fragment is started it listens on the
 * EventBus for GpsTrackerEvent and pushes each new position into the page's JavaScript.
 * checkVersionUpdated compares a stored data version with the server's and runs LoadUrlData, which
 * downloads a zip, unpacks it and its nested archives, then records the version.
 */
package com.valdavio.sunwaylifestyle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Must be hosted by MainTabletActivity, because onCreateView casts getActivity() to it and every
 * callback goes through that reference.
 */
public class MapSrcTabletFragment extends Fragment {

    private ProgressBar progress_bar;
    private WebView wvMap;
    /**
     * Filled once in onCreateView from the database and handed to the page unchanged by the
     * JSInterface getters; the two tempGps strings are only sent along with position updates in
     * onEvent.
     */
    private String strAreaInfo_layer1, strAreaInfo_layer2, tempGpsArrayMapCoordinate, tempGpsArrayActualCoordinate, locationsWithoutBu, geoPoints_layer1, locationPoints_layer2;
    private MainTabletActivity mainActivity;
    /**
     * Shared by every LoadUrlData callback: created in onPreExecute, switched to indeterminate
     * before unzipping, updated by onProgressUpdate and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned only inside checkVersionUpdated and later read by LoadUrlData to save the version,
     * so a download must be started from that method.
     */
    private SharedPreferences sp_files_version;
    private SharedPreferences.Editor editor;

    /**
     * final_latitude and final_longitude are what getCurrentLocation reports to the page; they
     * stay at the field default 0 when no location can be read.
     */
    private double latitude, longitude, final_latitude, final_longitude;

    private DatabaseHelper db;

    /**
     * Kept so onEvent can read fresh coordinates each time a GpsTrackerEvent arrives.
     */
    private GPSTracker gps;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_map, container, false);
        // Throws ClassCastException if the fragment is attached to any other activity.
        mainActivity = (MainTabletActivity) getActivity();

        setHasOptionsMenu(true);

        mainActivity.setActionBarTitle(getString(R.string.title_section6));
        hideSoftKeyboard();

        gps = new GPSTracker(mainActivity);

        // When no location is available, the settings alert is shown and both final coordinates
        // keep their default of 0.
        if(gps.canGetLocation()){
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            Location ValdavioLoc = new Location("");
            ValdavioLoc.setLatitude(3.06894196566146);
            ValdavioLoc.setLongitude(101.606991291046);


            Location currentLoc = new Location("");
            currentLoc.setLatitude(latitude);
            currentLoc.setLongitude(longitude);

            // A fix 800 m from the reference point passes the 1500 m test and is used as is; a fix
            // 2 km away takes the else branch.
            float distanceInMeters = ValdavioLoc.distanceTo(currentLoc);
            Log.e("Distance",String.valueOf(distanceInMeters));
            if(distanceInMeters<1500){
                final_latitude = latitude;
                final_longitude = longitude;
            }
            else{
                // Clears the position the page stored through getCurrentLocationActivity, so no
                // out-of-area value remains under that key.
                SharedPreferences sp_current_location = mainActivity.getSharedPreferences("currentLocation", mainActivity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_current_location.edit();
                editor.remove("currentLocation");
                editor.commit();

                // With both set to 0, getCurrentLocation returns "0.0,0.0" to the page.
                final_latitude = 0;
                final_longitude = 0;
            }
        }else{
            gps.showSettingsAlert();
        }

        // The drawer indicator is switched back on here, because the screens opened from this map
        // turn it off.
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        //goes invisible/gone points ll and buttons
        view.findViewById(R.id.ll_point_list).setVisibility(view.INVISIBLE);
        view.findViewById(R.id.ll_buttons_list).setVisibility(view.INVISIBLE);

        //database implementation
        db = new DatabaseHelper(mainActivity);
        // All reads run synchronously on the UI thread before the page starts loading, so the
        // getters have data by the time its scripts ask for it.
        strAreaInfo_layer1 = db.databaseGetAreas("TablePolygon_Layer1");
        strAreaInfo_layer2 = db.databaseGetAreas("TablePolygon_Layer2");
        tempGpsArrayMapCoordinate = db.databaseGetTempMapCoordinate();
        tempGpsArrayActualCoordinate = db.databaseGetTempActualCoordinate();
        locationsWithoutBu = db.trace1stLayerLocationWithoutBu();
        locationPoints_layer2 = db.getAllSearchPoints("TablePolygon_Layer2");
        geoPoints_layer1 = db.getAllGeoLocationPoints("TablePoint_Layer1");
        wvMap = (WebView) view.findViewById(R.id.wvMap);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Spinner stays visible until onPageFinished hides it.
        progress_bar.setVisibility(View.VISIBLE);
        wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wvMap.getSettings().setJavaScriptEnabled(true);
        wvMap.getSettings().setDomStorageEnabled(true);
        wvMap.setHorizontalScrollBarEnabled(false);
        wvMap.setVerticalScrollBarEnabled(false);
        wvMap.getSettings().setPluginsEnabled(true);

        //JavaScript Interface
        JSInterface = new JavaScriptInterface(getActivity());
        // Registered before loadUrl so the name "JSInterface" already exists when the page's
        // scripts run.
        wvMap.addJavascriptInterface(JSInterface, "JSInterface");

        wvMap.loadUrl("file:///android_asset/map.html");
        // Attached after loadUrl; onPageFinished then hides the progress bar shown while the asset
        // page loads.
        wvMap.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress_bar.setVisibility(View.GONE);
            }
        });
        final WebChromeClient webChromeClient = new WebChromeClient();
        wvMap.setWebChromeClient(webChromeClient);
        wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        wvMap.requestFocus();

        // Sends one analytics screen-view hit each time the view is created.
        Tracker t = ((App) getActivity().getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        t.setScreenName("com.valdavio.sunwaylifestyle.MapFragment");
        t.send(new HitBuilders.AppViewBuilder().build());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so onEvent only receives events while
        // the fragment is started and wvMap exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    //checks the stored data files version against the server and offers a download
    private void checkVersionUpdated(){
        // Uses the activity's private preferences; the same object is later written by
        // LoadUrlData.
        sp_files_version = mainActivity.getPreferences(mainActivity.MODE_PRIVATE);
        // No stored version means the data has never been downloaded, so the first download
        // records version 1.
        if(!sp_files_version.contains("db_version")){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
            alertDialogBuilder.setTitle("Download Required Files");
            alertDialogBuilder.setMessage("Do you want to download required files now?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            int init_db_version = 1;
                            System.out.println("xxx1 : " + sp_files_version.getInt("db_version", -1));
                            new LoadUrlData().execute(init_db_version);
                        }
                    })
                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else{
            // Otherwise the server's version number is fetched asynchronously; if the request
            // fails (e is non-null), nothing is shown.
            Ion.with(mainActivity, "http://api.lifestyle.example/api/lifestyle/VersionDetail")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject jsonObj) {
                            if(e==null){
                                int retrieved_db_version = sp_files_version.getInt("db_version", -1);
                                // Declared final so the dialog listeners below can pass it to
                                // LoadUrlData.
                                final int current_db_version =  jsonObj.get("version_Number").getAsInt();
                                System.out.println("AAA2 : "+current_db_version);
                                // With a stored version of 3 and a server version of 4, the update
                                // prompt appears; when they are equal, the code only checks that
                                // the files are still present.
                                if(retrieved_db_version<current_db_version){
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                                    alertDialogBuilder.setTitle("New Data Files Available");
                                    alertDialogBuilder.setMessage("Do you want to update now?")
                                            .setCancelable(false)
                                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,int id) {
                                                    System.out.println("xxx2 : "+sp_files_version.getInt("db_version", -1));
                                                    new LoadUrlData().execute(current_db_version);
                                                }
                                            })
                                            .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }else{
                                    File dbUnZipFile = new File(Environment.getExternalStorageDirectory(), "sunwaymap");
                                    File dbZipFile = new File(Environment.getExternalStorageDirectory(), "zipped_sunwaymap");
                                    // If either the unpacked folder or the downloaded zip is
                                    // missing, it offers to download the current version again.
                                    if(!dbUnZipFile.exists() || !dbZipFile.exists()){

                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                                        alertDialogBuilder.setTitle("Required Files Are Missing");
                                        alertDialogBuilder.setMessage("Do you want to re-download the required files?")
                                                .setCancelable(false)
                                                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        new LoadUrlData().execute(current_db_version);
                                                        System.out.println("xxx3 : " + sp_files_version.getInt("db_version", -1));
                                                    }
                                                })
                                                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    }
                                }
                            }
                        }
                    });
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items from other screens do not stay visible; the search menu is added
        // only while the drawer is closed.
        menu.clear();

        if(mainActivity.getNavigationDrawerFragment().isDrawerOpen()){
            // Don't show anything, when nav drawer is opened
        }else {
            // Show according to the current page
            inflater.inflate(R.menu.menu_search, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_search:
                // Opens the tablet search screen on the back stack so Back returns to this map,
                // and switches the home button to Up mode.
                Fragment fragment = new MapSearchViewPagerTabletFragment();

                String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment, fragmentTag)
                        .addToBackStack(null)
                        .commit();
                mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private JavaScriptInterface JSInterface;

    /**
     * Bridge whose annotated methods the map page calls by name. Calls can arrive off the UI
     * thread, so methods that touch views or fragments post their work with runOnUiThread, while
     * the getters just return the strings loaded in onCreateView.
     */
    public class JavaScriptInterface {
        /**
         * Used only to read display density for dp-to-pixel conversion.
         */
        FragmentActivity mContext;

        //! Instantiate the interface and set the context
        JavaScriptInterface(FragmentActivity c) {
            mContext = c;
        }

        @JavascriptInterface
        public void changeActivity(final String location_name) {

            mainActivity.hasInternetConnection();
            ConnectivityManager cm =
                    (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // Without an active or connecting network the request is dropped and no screen opens.
            if(activeNetwork!=null && activeNetwork.isConnectedOrConnecting()){
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // The detail pager receives the chosen location name plus a marker naming
                        // this map as the origin.
                        Fragment fragment = new MapInfoViewPagerFragment();
                        bundle.putString("SELECTED_LOCATION_NAME", location_name);
                        bundle.putString("FROM_MAIN_FRAGMENT", "mapfragment");
                        fragment.setArguments(bundle);

                        String fragmentTag = Integer.toString(Constants.MAP_INFO_VIEWPAGER);
                        mainActivity.getSupportFragmentManager().beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                                .replace(R.id.container, fragment, fragmentTag)
                                .addToBackStack(null)
                                .commit();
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

                    Log.e("Map Fragment", location_name);
                    Bundle bundle = new Bundle();
                    Fragment fragment = new MapSearchViewPagerFragment();
                    bundle.putString("SELECTED_LOCATION_NAME", location_name);
                    fragment.setArguments(bundle);

                    String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
                    mainActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment, fragmentTag)
                            .addToBackStack(null)
                            .commit();
                    mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
                }
            });

        }

        @JavascriptInterface
        public String getCurrentLocation() {
            // Returns "latitude,longitude" as text; for example 1.5 and 2.25 give "1.5,2.25".
            return final_latitude+","+final_longitude;
        }

        @JavascriptInterface
        public String getGeoLocation() {
            return geoPoints_layer1;
        }

        @JavascriptInterface
        public void promptLocationImageActivity(final String location_img) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ImgAlertDialog imgDialog = new ImgAlertDialog(mainActivity);

                    View view_image = mainActivity.getLayoutInflater().inflate(R.layout.image_box, null);
                    ImageView image = (ImageView) view_image.findViewById(R.id.img_dialog);

                    final float scale = mContext.getResources().getDisplayMetrics().density;
                    // Converts 23 dp to pixels with rounding; at density 2.0 it gives (int)(46 +
                    // 0.5) = 46 px of bottom padding.
                    int pixels = (int) (23 * scale + 0.5f);
                    image.setPadding(0, 0, 0, pixels);

                    InputStream ims = null;
                    try {
                        // The name is resolved under the assets "images/" folder; if it cannot be
                        // opened, the stack trace is printed and no dialog appears.
                        ims = mainActivity.getAssets().open("images/" + location_img);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The stream is decoded fully before it is closed; a failed close is only
                    // logged.
                    Drawable d = Drawable.createFromStream(ims, null);
                    try {
                        ims.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // resize requires a BitmapDrawable, which is the kind decoded from a bitmap
                    // image stream.
                    image.setImageDrawable(resize(d));
                    imgDialog.setCanceledOnTouchOutside(true);

                    imgDialog.setView(view_image);
                    imgDialog.setCancelable(true);
                    imgDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void getCurrentLocationActivity(final String current_location) {
            SharedPreferences sp_current_location = mainActivity.getSharedPreferences("currentLocation", mainActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_current_location.edit();
            editor.putString("currentLocation", current_location);
            editor.commit();
        }

        /**
         * Scales the image to a fixed 270 by 200 dp without keeping its aspect ratio; at density
         * 1.5 this is 405 by 300 px. Filtering is off, so the bitmap is sampled rather than
         * smoothed.
         */
        private Drawable resize(Drawable image) {
            final int width = 270;
            final int height = 200;
            final float scale = mContext.getResources().getDisplayMetrics().density;
            int w = ((int) (width * scale + 0.5f));
            int h = ((int) (height * scale + 0.5f));
            final Bitmap bitmapResized = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), w, h, false);
            return new BitmapDrawable(getResources(), bitmapResized);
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
        public String getLocationWithoutBu() {
            return locationsWithoutBu;
        }

        @JavascriptInterface
        public String getAllSearchPoints_layer2(){
            return locationPoints_layer2;
        }

        /**
         * Passes each touch event on and then dismisses, so the first touch anywhere, inside or
         * outside the image, closes the dialog.
         */
        private class ImgAlertDialog extends AlertDialog{
            public ImgAlertDialog(Context context) {
                super(context);
            }
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                dismiss();
                return true;
            }
        }
    }

    /**
     * Hides any keyboard left open by the previous screen; if nothing has focus, there is no
     * window token and it returns early.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                mainActivity.getSystemService(mainActivity.INPUT_METHOD_SERVICE);

        View v = mainActivity.getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Called by EventBus for each GpsTrackerEvent while registered. It passes raw GPS coordinates,
     * not the range-checked final ones, together with the two stored coordinate strings, as quoted
     * arguments to the page's update_current_location function.
     */
    public void onEvent(GpsTrackerEvent event) {
        Log.wtf("MAP FRAG", "gps");

        wvMap.loadUrl("javascript:update_current_location('" + gps.getLatitude() + "','" + gps.getLongitude() + "','"+tempGpsArrayActualCoordinate+"','"+tempGpsArrayMapCoordinate+"')");
    }

    /**
     * The Integer parameter is the data version to record once everything is unpacked; progress
     * values are percentages for the dialog.
     */
    public class LoadUrlData extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog exists before any
            // progress is published.
            progressDialog = new ProgressDialog(mainActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Downloading updated files...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            progressDialog.setProgress(0);
        }
        @Override
        protected Void doInBackground(Integer...currentVersion) {
            String url = "https://files.example/version/map.zip";
            // The archive is saved as zipped_sunwaymap at the root of external storage and
            // unpacked into the sunwaymap folder there; these are the two paths
            // checkVersionUpdated tests.
            String inputFileLocation = "zipped_sunwaymap";

            try{
                String outputFileLocation = "sunwaymap";
                URL fileUrl = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) fileUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                File fileRoot = Environment.getExternalStorageDirectory();
                File file = new File(fileRoot, inputFileLocation);
                Log.e("File","getAbsolutePath : "+file.getAbsolutePath());
                FileOutputStream fileOutput = new FileOutputStream(file);
                InputStream inputStream = urlConnection.getInputStream();

                // Percent is bytes so far times 100 over the content length; with 4096 bytes in
                // total, after 2048 bytes it publishes 204800 / 4096 = 50.
                int totalSize = urlConnection.getContentLength();
                int downloadTotal = 0;
                int bufferLength = 0;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop; each chunk is written
                // right after its progress is published.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    downloadTotal += bufferLength;
                    publishProgress((downloadTotal*100)/totalSize);
                    fileOutput.write(buffer, 0, bufferLength);

                }

                //Close the output stream when complete //
                fileOutput.close();
                inputStream.close();
                urlConnection.disconnect();

                //OUTPUT FILE
                if(outputFileLocation!=null){
                    String unzipLocation = Environment.getExternalStorageDirectory()+"/"+outputFileLocation+"/";
                    String zipFile = Environment.getExternalStorageDirectory()+"/"+inputFileLocation;
                    DecompressFiles d = new DecompressFiles(zipFile, unzipLocation);
                    // Unzipping reports no progress, so the dialog is switched to indeterminate
                    // and its number and percent labels are removed on the UI thread first.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setIndeterminate(true);
                            progressDialog.setProgressNumberFormat(null);
                            progressDialog.setProgressPercentFormat(null);
                        }
                    });
                    d.unzip();

                    //THIS IS UNZIP LOCATION
                    Log.e("File","unzipLocation : "+unzipLocation);
                    Log.e("File","zipFile : "+zipFile);

                    // The nested archives are expected inside sunwaymap/sunwaymap/ and unpack into
                    // that same folder; each of the three is optional and skipped if absent.
                    String subFilesZipInput = Environment.getExternalStorageDirectory()+"/"+outputFileLocation+"/"+outputFileLocation+"/";
                    String subFilesUnzipOutput = Environment.getExternalStorageDirectory()+"/"+outputFileLocation+"/"+outputFileLocation+"/";
                    //UnZip Images and databases from sunwaymap zipped file.
                    File zipped_databases = new File(subFilesZipInput, "databases.zip");
                    File zipped_images = new File(subFilesZipInput, "images.zip");
                    File zipped_maptiles = new File(subFilesZipInput, "maptiles.zip");

                    //A TEST LOOK FOR DATABASES THE IS EXISTED OR NOT?
                    Log.e("File","databases.zip exist? : "+zipped_databases.exists());
                    Log.e("File","images.zip exist? : "+zipped_images.exists());
                    Log.e("File","maptiles.zip exist? : "+zipped_maptiles.exists());

                    if(zipped_databases.exists()){
                        DecompressFiles decompressDatabases = new DecompressFiles(subFilesZipInput+"databases.zip", subFilesUnzipOutput);
                        decompressDatabases.unzip();
                    }
                    if(zipped_images.exists()){
                        DecompressFiles decompressImages = new DecompressFiles(subFilesZipInput+"images.zip", subFilesUnzipOutput);
                        decompressImages.unzip();
                    }
                    if(zipped_maptiles.exists()){
                        DecompressFiles decompressMaptiles = new DecompressFiles(subFilesZipInput+"maptiles.zip", subFilesUnzipOutput);
                        decompressMaptiles.unzip();
                    }

                    // The version is saved only after every unzip step has run; any exception
                    // skips this, so the stored version stays as it was and the next check reports
                    // the data as outdated or missing again.
                    editor = sp_files_version.edit();
                    editor.putInt("db_version", currentVersion[0]);
                    editor.commit();

                }


            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Receives the percentages published during the download loop, in order, on the UI
            // thread.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
        }
    }

}
