/*
 * Shows a map page from the app's assets inside a JavaScript-enabled web view on the tablet
 * activity, and lets that page call back into native code. onCreateView sets up the toolbar, hides
 * the point and button lists, starts the page load, hides the spinner when the page finishes, and
 * reports a screen view to the analytics tracker. The inner JavaScriptInterface object, registered
 * as "JSInterface", lets the page swap the activity's container to info or search fragments, show
 * an asset image in a dialog, store the latest current location, and read string fields held by
 * the fragment. checkVersionUpdated compares a stored "db_version" with a server version and, if
 * the user agrees, runs LoadUrlData, which downloads a zip to external storage, unzips it and any
 * nested zips, then stores the new version. The fragment is registered with the default EventBus
 * from onStart until onStop.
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
import android.widget.LinearLayout;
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
 * This class is responsible for generating map fragment.
 */

@SuppressWarnings("unused")
public class MapSciTabletFragment extends Fragment {

    private WebView wvMap;
    private MainTabletActivity mainActivity;
    private ProgressBar progress_bar;
    /**
     * Assigned only in checkVersionUpdated, from the activity's private preferences; LoadUrlData
     * writes "db_version" through it, so the task depends on that method having run first in this
     * instance.
     */
    private SharedPreferences sp_files_version;
    /**
     * Created in LoadUrlData.onPreExecute, changed from the background step through runOnUiThread
     * and from onProgressUpdate, and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences.Editor editor;
    /**
     * These string fields are returned unchanged to the page by the matching getters in
     * JavaScriptInterface.
     */
    private String strAreaInfo_layer1;
    private String strAreaInfo_layer2;
    private String geoPoints_layer1;
    private String locationPoints_layer2;
    private String locationsWithoutBu;
    /**
     * Kept in a field so the fragment holds its own reference to the bridge object that the web
     * view exposes to page scripts.
     */
    private JavaScriptInterface JSInterface;
    private DatabaseHelper db;
    private String tempGpsArrayMapCoordinate;
    private String tempGpsArrayActualCoordinate;

    /**
     * Builds the view and starts the page load. mainActivity is set here, and every later method
     * and the bridge use it, so this must run before them. The cast means any host activity that
     * is not MainTabletActivity throws ClassCastException.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        /**************************************************************************************
         * Setting Toolbar
         *************************************************************************************/
        mainActivity = (MainTabletActivity) getActivity();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below are not called
        // for this fragment.
        setHasOptionsMenu(true);
        mainActivity.setActionBarTitle("Valdavio Ipoh City");
        // Relies on mainActivity being set just above, and returns quietly when no view in the
        // activity has focus.
        hideSoftKeyboard();
        // The search action and the bridge navigation turn the drawer indicator off when they
        // replace this fragment, so it is turned back on each time this view is created again.
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

        /**************************************************************************************
         * Hiding "locating your current location"
         *************************************************************************************/
        LinearLayout ll_point_list = (LinearLayout) view.findViewById(R.id.ll_point_list);
        // INVISIBLE hides the lists but keeps their space in the layout, unlike GONE.
        ll_point_list.setVisibility(View.INVISIBLE);

        LinearLayout ll_buttons_list = (LinearLayout) view.findViewById(R.id.ll_buttons_list);
        ll_buttons_list.setVisibility(View.INVISIBLE);

        /**************************************************************************************
         * Loading Map
         *************************************************************************************/

        wvMap = (WebView) view.findViewById(R.id.wvMap);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Stays visible until onPageFinished in the client below hides it.
        progress_bar.setVisibility(View.VISIBLE);


        wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Page scripts and the bridge calls need JavaScript, and DOM storage lets those scripts
        // use local storage.
        wvMap.getSettings().setJavaScriptEnabled(true);
        wvMap.getSettings().setDomStorageEnabled(true);
        wvMap.setHorizontalScrollBarEnabled(false);
        wvMap.setVerticalScrollBarEnabled(false);
        wvMap.getSettings().setPluginsEnabled(true);
        // The bridge keeps the activity only to read display density when sizing images. Page
        // scripts reach it as the global name "JSInterface", and only its @JavascriptInterface
        // methods are callable from them.
        JSInterface = new JavaScriptInterface(getActivity());
        wvMap.addJavascriptInterface(JSInterface, "JSInterface");
        wvMap.loadUrl("file:///android_asset/map-ipoh.html");

        // Only onPageFinished is overridden; every other page event keeps the default client
        // behaviour.
        wvMap.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress_bar.setVisibility(View.GONE);
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient();

        wvMap.setWebChromeClient(webChromeClient);

        wvMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        wvMap.requestFocus();

        /**************************************************************************************
         * Google Analytic Tracker
         *************************************************************************************/
        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        t.setScreenName("com.valdavio.sunwaylifestyle.MapFragment");
        t.send(new HitBuilders.AppViewBuilder().build());


        return view;
    }


    /**
     * Paired with the unregister in onStop. The default bus throws if the same subscriber is
     * registered twice, so removing that unregister would break the next onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Has three outcomes. With no stored version it offers a first download recorded as version 1.
     * Otherwise it fetches the server version: if that is newer it offers an update, and if not,
     * it offers a re-download when either the unzipped folder or the zip is missing from external
     * storage. Each "Yes" starts a new LoadUrlData with the chosen version, and each "No" only
     * closes the dialog.
     */
    private void checkVersionUpdated() {

        // getPreferences uses a file named after the activity class, so the stored version belongs
        // to MainTabletActivity and is shared with any other user of that file.
        sp_files_version = mainActivity
                .getPreferences(Context.MODE_PRIVATE);

        // The key is written only after a download finishes without an exception, so a failed
        // first download brings this prompt back next time.
        if (!sp_files_version.contains("db_version")) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
            alertDialogBuilder.setTitle("Download Required Files");
            alertDialogBuilder
                    .setMessage("Do you want to download required files now?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    int init_db_version = 1;
                                    System.out.println("xxx1 : " + sp_files_version.getInt("db_version", -1));
                                    new LoadUrlData().execute(init_db_version);
                                }
                            }
                    )
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            }
                    );
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {
            // Any request or parse error ends the check with no prompt and leaves the stored
            // version as it is.
            Ion.with(mainActivity, "http://api.example/api/lifestyle/VersionDetail")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject jsonObj) {
                    if (e != null) {
                        return;
                    }

                    // The default of -1 is not reached here, because this branch runs only when
                    // the key exists.
                    int retrieved_db_version = sp_files_version.getInt("db_version", -1);
                    // The response must contain "version_Number" as a number; a missing field
                    // makes get return null and the call throws.
                    int current_db_version = jsonObj.get("version_Number").getAsInt();

                    System.out.println("AAA2 : " + current_db_version);

                    // Example: stored 3 and server 4 gives the update prompt for version 4; stored
                    // 4 and server 4 falls through to the file check.
                    if (retrieved_db_version < current_db_version) {

                        // The value is copied into a final local so the anonymous click listener
                        // can capture it.
                        final int finalCurrent_db_version = current_db_version;

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                        alertDialogBuilder.setTitle("New Data Files Available");
                        alertDialogBuilder
                                .setMessage("Do you want to update now?")
                                .setCancelable(false)
                                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                                System.out.println("xxx2 : " + sp_files_version.getInt("db_version", -1));
                                                new LoadUrlData().execute(finalCurrent_db_version);
                                            }
                                        }
                                )
                                .setNegativeButton("No",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                                dialog.cancel();
                                            }
                                        }
                                );
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();


                    }else {
                        File dbUnZipFile = new File(Environment.getExternalStorageDirectory(),"sunwaymap");
                        File dbZipFile = new File(Environment.getExternalStorageDirectory(), "zipped_sunwaymap");
                        // Either path missing is enough. Example: stored 5, server 5, zip deleted,
                        // so the prompt re-downloads and records 5 again.
                        if(!dbUnZipFile.exists() || !dbZipFile.exists()){
                            final int finalCurrent_db_version = current_db_version;
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                            alertDialogBuilder.setTitle("Required Files Are Missing");
                            alertDialogBuilder
                                    .setMessage("Do you want to re-download the required files?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,int id) {
                                                    new LoadUrlData().execute(finalCurrent_db_version);
                                                    System.out.println("xxx3 : " + sp_files_version.getInt("db_version", -1));
                                                }
                                            }
                                    )
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,int id) {
                                                    dialog.cancel();
                                                }
                                            }
                                    );
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                }
            });
        }

    }


    /**
     * Hides the keyboard using the focused view's window token. HIDE_NOT_ALWAYS leaves it open if
     * it was shown with SHOW_FORCED.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mainActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = mainActivity.getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * EventBus 2 finds subscriber methods by the name onEvent and register throws for a class with
     * none, so this method is what lets onStart register. Posted GpsTrackerEvents are received and
     * ignored.
     */
    public void onEvent(GpsTrackerEvent event) {
    }

    /**
     * File download for installation
     */

        public class LoadUrlData extends AsyncTask<Integer,Integer,Void> {

            /**
             * Runs on the UI thread before the background step. The dialog cannot be dismissed by
             * the user and shows percentages against the default maximum of 100.
             */
            @Override
            protected void onPreExecute() {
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
         * The first argument is the version to store once everything succeeds. The flow is
         * download, unzip the outer zip, unzip up to three nested zips, then commit the version.
         * Any exception skips all remaining steps and leaves the stored version unchanged, and
         * onPostExecute still dismisses the dialog.
         */
        @Override
        @SuppressWarnings("deprecation")
        protected Void doInBackground(Integer... currentVersion) {

            String url = "https://cms.example/version/sunwaymap.zip";
            // The zip is saved at the root of external storage under the same name that
            // checkVersionUpdated checks for.
            String inputFileLocation = "zipped_sunwaymap";

            try {

                // The unzip target folder; checkVersionUpdated checks for this name too.
                String outputFileLocation = "sunwaymap";
                URL fileUrl = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) fileUrl.openConnection();

                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                File fileRoot = Environment.getExternalStorageDirectory();
                File file = new File(fileRoot, inputFileLocation);
                Log.e("File", "getAbsolutePath : " + file.getAbsolutePath());
                // FileOutputStream replaces any file of the same name, so a re-download overwrites
                // the old zip.
                FileOutputStream fileOutput = new FileOutputStream(file);
                InputStream inputStream = urlConnection.getInputStream();

                // getContentLength returns -1 when the server sends no length.
                int totalSize = urlConnection.getContentLength();
                int downloadTotal = 0;
                byte[] buffer = new byte[1024];
                int bufferLength;

                // read returns -1 at end of stream, which ends the loop. Progress is a whole
                // percent: with totalSize 2,000,000, after 1,000,000 bytes it publishes
                // 1,000,000*100/2,000,000 = 50.
                while ((bufferLength = inputStream.read(buffer)) > 0){
                    downloadTotal += bufferLength;
                    publishProgress( (downloadTotal*100)/totalSize);
                    fileOutput.write(buffer,0,bufferLength);
                }
                fileOutput.close();
                inputStream.close();
                urlConnection.disconnect();


                // Unzipping files
                if (outputFileLocation != null) {
                    String unzipLocation = Environment.getExternalStorageDirectory() + "/" + outputFileLocation +"/";
                    String zipFile = Environment.getExternalStorageDirectory() + "/" + inputFileLocation;

                    DecompressFiles d = new DecompressFiles(zipFile, unzipLocation);
                    // The dialog must be changed on the UI thread, because this method runs off
                    // it. Unzipping reports no progress, so the dialog switches to indeterminate
                    // and its number and percent text are cleared.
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

                    // The nested zips are looked for in sunwaymap/sunwaymap/, and that same folder
                    // is the output for all three, so their contents land beside the zip files.
                    String subFilesZipInput = Environment.getExternalStorageDirectory() + "/" + outputFileLocation + "/" + outputFileLocation +"/";
                    String subFilesUnzipOutput = Environment.getExternalStorageDirectory() + "/" + outputFileLocation + "/" + outputFileLocation +"/";

                    File zipped_databases = new File(subFilesZipInput,"databases.zip");
                    File zipped_images = new File(subFilesZipInput,"images.zip");
                    File zipped_maptiles = new File(subFilesZipInput,"maptiles.zip");

                    Log.e("File", "databases.zip exist? : " + zipped_databases.exists());
                    Log.e("File", "images.zip exist? : " + zipped_images.exists());
                    Log.e("File", "maptiles.zip exist? : " + zipped_maptiles.exists());

                    // Each nested zip is optional, and a missing one is skipped without error.
                    if (zipped_databases.exists()) {
                        new DecompressFiles(subFilesZipInput + "databases.zip", subFilesUnzipOutput).unzip();
                    }

                    if (zipped_images.exists()) {
                        new DecompressFiles(subFilesZipInput + "images.zip", subFilesUnzipOutput).unzip();
                    }

                    if (zipped_maptiles.exists()) {
                        new DecompressFiles(subFilesZipInput + "maptiles.zip", subFilesUnzipOutput).unzip();
                    }

                    // Reached only after every unzip step ran without an exception. If
                    // sp_files_version was never set, this throws a NullPointerException that the
                    // catch below swallows. commit writes synchronously on this background thread.
                    editor = sp_files_version.edit();
                    // currentVersion[0] is the value passed to execute, such as 1 on first install
                    // or the server's version_Number.
                    editor.putInt("db_version", currentVersion[0]);
                    editor.commit();
                }

            }
            catch(Exception e){
                // Failures are only printed; the user sees the dialog close with no message.
                e.printStackTrace();
            }

            return null;

        }

                /**
                 * Runs on the UI thread for each publishProgress call and moves the bar to the
                 * given percent.
                 */
                @Override
                protected void onProgressUpdate(Integer... progress) {
                    progressDialog.setProgress(progress[0]);
                }

        /**
         * Runs on the UI thread after doInBackground returns, whether it succeeded or failed.
         */
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
        }

    }

    /**
     * Removes every item already in the menu, including any added by the activity or other
     * fragments, and inflates none of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // clear all menu items first
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * For action_search, the container's fragment is replaced and the change added to the back
     * stack, so Back returns to this map. Turning the drawer indicator off makes the home button
     * show an up arrow instead. All other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {

            case R.id.action_search:

                Fragment fragment = new MapSearchViewPagerFragment();
                // The tag is the constant written as a decimal string, so the fragment can later
                // be found by that tag.
                String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
                mainActivity.getSupportFragmentManager()
                        .beginTransaction().replace(R.id.container, fragment, fragmentTag)
                        .addToBackStack(null).commit();

                // Enable back navigation button in Action bar
                mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Methods the map page calls by name. The navigation and dialog methods post their work with
     * runOnUiThread so it runs on the main thread whatever thread the call arrives on, and the
     * getters return the fragment's fields as they are.
     */
    public class JavaScriptInterface {

        /**
         * Used only to read display density for pixel conversions.
         */
        FragmentActivity mContext;

        JavaScriptInterface(FragmentActivity c) {
            mContext = c;
        }


        /**
         * Opens the info pager for the location name sent by the page, but only when a network is
         * active or connecting; otherwise the call does nothing.
         */
        @JavascriptInterface
        public void changeActivity(final String location_name) {

            // Checking for internet connection

            mainActivity.hasInternetConnection();

            ConnectivityManager cm = (ConnectivityManager) mainActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when no network is active, so the null check comes
            // first.
            if (activeNetwork != null
                    && activeNetwork.isConnectedOrConnecting()) {

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Bundle bundle = new Bundle();

                        Fragment fragment = new MapInfoViewPagerFragment();
                        // The page's location name is passed through unchanged as a fragment
                        // argument.
                        bundle.putString("SELECTED_LOCATION_NAME", location_name);
                        bundle.putString("FROM_MAIN_FRAGMENT", "mapfragment");

                        fragment.setArguments(bundle);

                        String fragmentTag = Integer.toString(Constants.MAP_INFO_VIEWPAGER);

                        mainActivity.getSupportFragmentManager()
                                .beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                                .replace(R.id.container, fragment, fragmentTag)
                                .addToBackStack(null).commit();

                        // The same drawer and home-button change as the search action, so the new
                        // screen shows an up arrow.
                        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
                    }
                });
            }
        }

        /**
         * Unlike changeActivity, this does no connectivity check before opening the search pager
         * with the given location name.
         */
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

                    mainActivity.getSupportFragmentManager()
                            .beginTransaction().replace(R.id.container, fragment, fragmentTag)
                            .addToBackStack(null).commit();

                    mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

                }
            });
        }

        @JavascriptInterface
        public String getGeoLocation() {


            // Get geolocation points for all layer1
            return geoPoints_layer1;

        }

        /**
         * Loads "images/" plus the given name from assets, scales it to a fixed box, and shows it
         * in a dialog that closes on any touch. If the asset cannot be opened, the runnable
         * returns and no dialog appears.
         */
        @JavascriptInterface
        public void promptLocationImageActivity(final String location_img) {

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImgAlertDialog imgDialog = new ImgAlertDialog(mainActivity);

                    View view_image = mainActivity.getLayoutInflater().inflate(R.layout.image_box, null);

                    ImageView image = (ImageView) view_image.findViewById(R.id.img_dialog);

                    // convert dp to pixel value for image padding
                    float scale = mContext.getResources().getDisplayMetrics().density;
                    // Converts 23 dp to pixels, rounding to the nearest whole pixel. Example: at
                    // density 2.0, 23*2.0+0.5 = 46.5, which truncates to 46 px.
                    int margin_bottom = 23;
                    int m = (int) (margin_bottom * scale + 0.5f);
                    image.setPadding(0, 0, 0, m);

                    InputStream ims = null;
                    try {
                        ims = mainActivity.getAssets().open("images/" + location_img);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // load image as Drawable

                    Drawable d = Drawable.createFromStream(ims, null);
                    // The drawable is already decoded, so the stream can be closed before the
                    // image is shown; a close failure is only printed.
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
         * The dialog first passes each touch to its normal handling, then dismisses itself and
         * reports the event as consumed. A touch anywhere, inside or outside, closes it.
         */
        private class ImgAlertDialog extends AlertDialog {

            public ImgAlertDialog(Context context) {
                super(context);
            }

            @Override
            public boolean dispatchTouchEvent(final MotionEvent ev) {
                super.dispatchTouchEvent(ev);
                this.dismiss();
                return true;
            }

        }

        @JavascriptInterface
        public void getCurrentLocationActivity(final String current_location) {
            // Each call overwrites the single "currentLocation" value with the latest one from the
            // page.
            SharedPreferences sp_current_location = mainActivity
                    .getSharedPreferences("currentLocation", Context.MODE_PRIVATE);
            // The value goes into the "currentLocation" preference file under a key of the same
            // name, and commit writes it before the call returns to the page.
            SharedPreferences.Editor editor = sp_current_location.edit();
            editor.putString("currentLocation", current_location);
            editor.commit();
        }

        /**
         * Scales to a fixed 270 by 200 dp box whatever the source aspect ratio. Example: at
         * density 1.5, 270*1.5+0.5 = 405.5 gives 405 px and 200*1.5+0.5 = 300.5 gives 300 px.
         * Passing false turns filtering off. The input must be a BitmapDrawable or the cast
         * throws.
         */
        private Drawable resize(Drawable image) {
            // convert dp to pixel values

            int width = 270;
            int height = 200;

            float scale = mContext.getResources().getDisplayMetrics().density;
            int w = (int) (width * scale + 0.5f);
            int h = (int) (height * scale + 0.5f);

            Bitmap bitmapResized = Bitmap.createScaledBitmap(
                    ((BitmapDrawable) image).getBitmap(), w, h, false);

            // getResources here is the outer fragment's, which throws IllegalStateException if the
            // fragment is no longer attached to an activity.
            return new BitmapDrawable(getResources(), bitmapResized);
        }

        @JavascriptInterface
        public String getAreaPoints_layer1() {

            // Returns the field unchanged, including null if it was never assigned.
            return strAreaInfo_layer1;

        }

        @JavascriptInterface
        public String getAreaPoints_layer2() {
            return strAreaInfo_layer2;

        }

        /*
         * Following is passing data to js
         */

        @JavascriptInterface
        public String getLocationWithoutBu() {

            return locationsWithoutBu;

        }



        @JavascriptInterface
        public String getAllSearchPoints_layer2() {

            // Returns the layer-2 location string unchanged for the page's scripts.
            return locationPoints_layer2;

        }
    }

}
