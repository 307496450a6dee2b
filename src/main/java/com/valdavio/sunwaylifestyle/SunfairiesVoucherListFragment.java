/*
 * Shows the user's Sunfairies vouchers as a grid whose size, image addresses, statuses and dates
 * are read from the private preferences file SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST, while
 * fetching goes through the SunfairiesVoucherList singleton, on which this fragment installs its
 * listener. onCreateView sets up the action bar, pull-to-refresh and screen tracking, then init
 * opens the preferences and populateDataToGridview binds the adapter and asks for the first page
 * when nothing is stored. Scrolling to the end asks for further pages, a pull restarts from page
 * 0, and each finished fetch reaches onFeedLoaded, which stops the refresh indicator and redraws
 * the grid. Tapping a cell uses its stored status and dates to show an expired or redeemed dialog,
 * or to open SunFairiesRedeemFragment with that voucher's fields taken from the singleton's
 * parallel lists at the same position.
 */
package com.valdavio.sunwaylifestyle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class SunfairiesVoucherListFragment extends Fragment implements AdapterView.OnItemClickListener, OnRefreshListener, AbsListView.OnScrollListener {
    private View view;
    private GridViewAdapter adapter;
    private GridView gvVoucher;
    private ProgressBar pdVoucherList;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Static, so every instance shares the width measured by the latest onCreateView;
     * halfScreenWidth is that width halved and truncated, e.g. 1080 becomes 540, and is used as
     * the height of each newly inflated grid cell.
     */
    private static int screenWidth;
    private static int halfScreenWidth;
    /**
     * The adapter's getCount dereferences this, so it must be assigned (done in init) before the
     * grid gets its adapter.
     */
    private SharedPreferences spVoucherList;

    private MainActivity mainActivity;
    /**
     * Last position passed to goToRedeemFragment; only that method reads it.
     */
    private int clickedListPosition;
    /**
     * Item count the grid had when onScroll last asked for a page; resetting it to 0 in
     * onRefreshStarted lets the same count trigger a request again.
     */
    private int totalLoadedCount = 0;

    private ListView lvVoucherList;

    /**
     * True from the start of a pull refresh until onFeedLoaded; while it is set, onScroll makes no
     * page request.
     */
    private boolean isLoadingNextPage = false;

    /**
     * Parses the stored expiry and end-of-redeem strings in the device's default time zone; a
     * string of any other shape fails to parse and is handled in differenceBtw2DateTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Get Screen Width
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics must be read before any cell is inflated, because getView sizes new cells
        // from halfScreenWidth.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //Screen width
        screenWidth = metrics.widthPixels;
        halfScreenWidth = (int) (screenWidth * 0.5);


        view = inflater.inflate(R.layout.fragment_sunfairies_voucher_list, container, false);

        //Action Bar
        mainActivity = (MainActivity) getActivity();
        // Needed so that onOptionsItemSelected receives the home button press.
        setHasOptionsMenu(true);
        //Restore Ori ActionBar
        restoreOriActionBar();
        // Set after restoreOriActionBar, which blanks the title; in the other order the bar would
        // show no title.
        mainActivity.setActionBarTitle("Voucher List");


        // allChildrenArePullable lets a pull on any child of this layout start onRefreshStarted on
        // this fragment.
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh_voucher_list);
        //Setup Pull to Refresh
        ActionBarPullToRefresh.from(mainActivity)
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        // Hide drawer indicator
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);

        //Action Bar
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

        //Tracker
        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        t.setScreenName("com.valdavio.sunwaylifestyle.SunfairiesViewVoucherListFragment");
        t.send(new HitBuilders.AppViewBuilder().build());



        // init comes last because it needs both the inflated view and mainActivity assigned above.
        init();

        return view;
    }

    /**
     * Puts the red background and the app icon back on the activity's shared action bar and blanks
     * the title, which onCreateView sets right after this call.
     */
    private void restoreOriActionBar(){
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setBackgroundDrawable(null);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D32626")));
        actionBar.setIcon(R.drawable.ic_action_valdavio_icon);
        mainActivity.setActionBarTitle("");
    }

    /**
     * Home, the up arrow enabled in onCreateView, pops the fragment back stack, since the drawer
     * indicator is turned off on this screen; any other item goes to the default handling and its
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                mainActivity.popBackFragmentStack();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * With no connection the indicator is stopped at once and nothing is fetched. Otherwise the
     * voucher feed restarts from page 0 and totalLoadedCount is zeroed so end-of-list detection
     * starts over, while isLoadingNextPage holds off onScroll until onFeedLoaded clears it. The
     * news, places and promotion lists are also asked for their feed, each only while its
     * hasRefreshOnce flag is still false.
     */
    @Override
    public void onRefreshStarted(View view) {
        if (!mainActivity.hasInternetConnection()){
            //Stop the refreshing indicator
            mPullToRefreshLayout.setRefreshComplete();
        } else {
            isLoadingNextPage = true;
            totalLoadedCount = 0;
            // Start the refresh background task.
            SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
            if(!NewsList.getInstance().hasRefreshOnce) {
                NewsList.getInstance().getFeed(getActivity(), 0);
            }
            if(!PlacesList.getInstance().hasRefreshOnce) {
                PlacesList.getInstance().getFeed(getActivity());
            }
            if(!PromotionList.getInstance().hasRefreshOnce) {
                PromotionList.getInstance().getFeed(getActivity(), 0);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Example: with 20 items, the first visible at 14 and 6 visible, 14 + 6 >= 20 and 20 differs
     * from a totalLoadedCount of 0, so page nextNumOfPages is requested and 20 is recorded; later
     * scroll events at 20 items send nothing until the count changes. No request is made while
     * endOfFeed is set or a pull refresh is still pending.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Load the next page once the end of the list is reached
        if (!isLoadingNextPage && (totalItemCount != totalLoadedCount &&
                firstVisibleItem + visibleItemCount >= totalItemCount) && !SunfairiesVoucherList.getInstance().endOfFeed) {
            totalLoadedCount = totalItemCount;
            SunfairiesVoucherList.getInstance().getFeed(getActivity(), SunfairiesVoucherList.getInstance().nextNumOfPages);
        }
    }

    /**
     * Called once from onCreateView; opens the preferences file the adapter reads and finds the
     * grid and progress bar before populateDataToGridview uses them.
     */
    private void init() {
        spVoucherList = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Activity.MODE_PRIVATE);

        gvVoucher = (GridView) view.findViewById(R.id.gvVoucher);
        pdVoucherList = (ProgressBar) view.findViewById(R.id.pdVoucherList);
        populateDataToGridview();

    }

    /**
     * Builds a new adapter and installs a new listener on the singleton, replacing any earlier
     * one, so only the latest caller receives onFeedLoaded. The listener is installed before the
     * first-page request further down, so a fetch finished by that request reaches it.
     */
    public void populateDataToGridview(){
        adapter = new GridViewAdapter(this.mainActivity);

            SunfairiesVoucherList.getInstance().mListener = new SunfairiesVoucherList.SunfairiesVoucherListListener() {
                @Override
                public void onFeedLoaded() {
                    mPullToRefreshLayout.setRefreshComplete();
                    // Clearing the flag lets onScroll ask for pages again after a pull refresh.
                    isLoadingNextPage = false;
                    if (adapter != null) {
                        // This makes the grid call getCount and getView again, and both read the
                        // preferences afresh, so the count and the cells follow what is stored
                        // there at this moment.
                        adapter.notifyDataSetChanged();
                        // Only now that the feed has come is it known whether there is any voucher.
                        // The check and the dialog run only when the list was opened from the main
                        // screen and is still shown.
                        if (adapter.getCount() == 0 && mainActivity.goVoucherListFragmentFromMain == true && isResumed()) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                            alertDialogBuilder.setTitle("No Voucher Retrieved");
                            alertDialogBuilder
                                    .setMessage("You have not started playing Sunfairies yet hence there isn't any voucher.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // Leaving the dialog also leaves the empty list by
                                            // popping the back stack; with setCancelable(false),
                                            // OK is the only way to close it.
                                            mainActivity.popBackFragmentStack();
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            // show it
                            alertDialog.show();
                        }
                    }

                }
            };

        // getCount runs against spVoucherList from here on, which init assigned before calling
        // this method.
        gvVoucher.setAdapter(adapter);
        gvVoucher.setOnItemClickListener(this);
        gvVoucher.setOnScrollListener(this);
        // Opened from the main screen with nothing stored, the list asks for the feed; whether
        // there is no voucher is decided when it has come (onFeedLoaded).
        if (gvVoucher.getAdapter().isEmpty() == true) {
            // The adapter counts as empty when both stored size values are 0 or missing.
            if (mainActivity.goVoucherListFragmentFromMain == true) {
                SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
            }
        }

        ArrayList arrVoucher = new ArrayList<>();

        int intVoucherListSize = spVoucherList.getInt("VoucherListSize", 0);
        for (int i = 0; i < intVoucherListSize; i++) {
            String strImage = spVoucherList.getString("VoucherList_Image" + i, "");
            arrVoucher.add(new GridViewItem(strImage));
        }
        // The progress bar is hidden as soon as the request has been started, not when the feed
        // arrives.
        pdVoucherList.setVisibility(GridView.GONE);
    }

    /**
     * The tapped position picks the voucher's keys in the preferences file. A missing or
     * non-numeric status leaves -1, which does nothing, and -2 does nothing either. Statuses 0 and
     * 1 compare the expiry time with now, status 2 the end-of-redeem time: a time one hour past
     * gives -3,600,000 ms and the expired dialog, otherwise the redeem screen opens. Status 3
     * shows the redeemed dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        spVoucherList = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Activity.MODE_PRIVATE);

        int status = -1;
        try{
            status = Integer.parseInt(spVoucherList.getString("VoucherList_Status" + position, ""));
        } catch(Exception e){}

        switch (status){
            case -2: //-2 - Not yet started to redeem
                break;
            case -1: //-1 - Start Date Time is on DateTime Today

                break;
            case 0: //0 - Normal
                long difference = differenceBtw2DateTime(spVoucherList.getString("VoucherList_ExpiryDateTime" + position, ""));
                if(difference < 0){
                    displayExpiredAlertDialog();
                } else {
                    goToRedeemFragment(position);
                }
                break;
            case 1: //1 - Expired
                long difference2 = differenceBtw2DateTime(spVoucherList.getString("VoucherList_ExpiryDateTime" + position, ""));
                if(difference2 < 0){
                    displayExpiredAlertDialog();
                } else {
                    goToRedeemFragment(position);
                }
                break;
            case 2: //2 - Already started to redeem but ended

                long difference3 = differenceBtw2DateTime(spVoucherList.getString("VoucherList_EndRedeemDateTime" + position, ""));
                if(difference3 < 0){
                    displayExpiredAlertDialog();
                } else {
                    goToRedeemFragment(position);
                }
                break;
            case 3: //3 - Has Redeemed
                displayRedeemedAlertDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the stored time minus the current time in milliseconds, so a negative result means
     * that time has passed. An empty, null or wrongly shaped string throws inside the try, the
     * exception is caught and 0 comes back, which callers treat as not yet passed.
     */
    private long differenceBtw2DateTime(String dateExpiry){
        Date d2 = new Date();
        long diff = 0;
        try {
            diff = dateFormat.parse(dateExpiry).getTime() - d2.getTime();
            Log.e("diff",String.valueOf(diff));
        } catch(Exception e){
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Every value comes from the singleton's parallel lists at the tapped position, so each list
     * must hold at least position + 1 entries or get throws. The values are passed to the redeem
     * screen as string arguments under fixed keys.
     */
    private void goToRedeemFragment(int listPosition){
        Fragment fragment = new SunFairiesRedeemFragment();
        // The redeem fragment is added under its own tag, not the list's.
        String fragmentTag = Integer.toString(Constants.SUNFAIRIES_VOUCHER_REDEEM_FRAGMENT);

        //adding variables to fragment
        Bundle bundle = new Bundle();
        clickedListPosition = listPosition;
        bundle.putString("Id", SunfairiesVoucherList.getInstance().arrId.get(clickedListPosition));
        bundle.putString("DateAdded", SunfairiesVoucherList.getInstance().arrDateAdded.get(clickedListPosition));
        bundle.putString("DateModified", SunfairiesVoucherList.getInstance().arrDateModified.get(clickedListPosition));
        bundle.putString("DisplayOrder", SunfairiesVoucherList.getInstance().arrDisplayOrder.get(clickedListPosition));
        bundle.putString("Name", SunfairiesVoucherList.getInstance().arrName.get(clickedListPosition));
        bundle.putString("Description", SunfairiesVoucherList.getInstance().arrDescription.get(clickedListPosition));
        bundle.putString("Disclaimer", SunfairiesVoucherList.getInstance().arrDisclaimer.get(clickedListPosition));
        bundle.putString("TermsAndConditions", SunfairiesVoucherList.getInstance().arrTermsAndConditions.get(clickedListPosition));
        bundle.putString("Image", SunfairiesVoucherList.getInstance().arrImage.get(clickedListPosition));
        bundle.putString("StartDateTime", SunfairiesVoucherList.getInstance().arrStartDateTime.get(clickedListPosition));
        bundle.putString("EndDateTime", SunfairiesVoucherList.getInstance().arrEndDateTime.get(clickedListPosition));
        bundle.putString("VoucherId", SunfairiesVoucherList.getInstance().arrVoucherId.get(clickedListPosition));
        bundle.putString("VoucherCode", SunfairiesVoucherList.getInstance().arrVoucherCode.get(clickedListPosition));
        bundle.putString("IsEnabled", SunfairiesVoucherList.getInstance().arrIsEnabled.get(clickedListPosition));
        bundle.putString("CaughtVoucherLifespan", SunfairiesVoucherList.getInstance().arrCaughtVoucherLifespan.get(clickedListPosition));
        bundle.putString("RedemptionLifespan", SunfairiesVoucherList.getInstance().arrRedemptionLifespan.get(clickedListPosition));
        bundle.putString("MaximumUserRedeemCount", SunfairiesVoucherList.getInstance().arrMaximumUserRedeemCount.get(clickedListPosition));
        bundle.putString("MaximumDailyRelease", SunfairiesVoucherList.getInstance().arrMaximumDailyRelease.get(clickedListPosition));
        bundle.putString("VoucherUnitId", SunfairiesVoucherList.getInstance().arrVoucherUnitId.get(clickedListPosition));
        bundle.putString("CaughtDateTime", SunfairiesVoucherList.getInstance().arrCaughtDateTime.get(clickedListPosition));
        bundle.putString("ExpiryDateTime", SunfairiesVoucherList.getInstance().arrExpiryDateTime.get(clickedListPosition));
        bundle.putString("StartRedeemDateTime", SunfairiesVoucherList.getInstance().arrStartRedeemDateTime.get(clickedListPosition));
        bundle.putString("EndRedeemDateTime", SunfairiesVoucherList.getInstance().arrEndRedeemDateTime.get(clickedListPosition));
        bundle.putString("Status", SunfairiesVoucherList.getInstance().arrStatus.get(clickedListPosition));
        bundle.putString("HasRedeemed", SunfairiesVoucherList.getInstance().arrHasRedeemed.get(clickedListPosition));
        bundle.putString("HasExpired", SunfairiesVoucherList.getInstance().arrHasExpired.get(clickedListPosition));
        bundle.putString("AssignmentDateTime", SunfairiesVoucherList.getInstance().arrAssignmentDateTime.get(clickedListPosition));
        bundle.putString("Type", SunfairiesVoucherList.getInstance().arrType.get(clickedListPosition));
        fragment.setArguments(bundle);


        // replace puts the redeem screen into R.id.container, and addToBackStack lets
        // popBackFragmentStack or the Back key bring this list back.
        mainActivity.getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .replace(R.id.container, fragment, fragmentTag)
                .addToBackStack(null)
                .commit();

        // Show navigation for dynamically created fragment
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
        // Up navigation stays on for the redeem screen, while the drawer indicator stays off.
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Shows a one-button dialog whose OK only dismisses it; used when a voucher's expiry or
     * end-of-redeem time has passed.
     */
    private void displayExpiredAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("Expired Voucher");
        builder.setMessage("Unfortunately this voucher has already expired.\n\nContinue playing Sunfairies to catch more vouchers!");
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.show();
        dialog.show();
    }

    /**
     * Same one-button dialog, shown for status 3.
     */
    private void displayRedeemedAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle("Redeemed Voucher");
        builder.setMessage("You've already redeemed this voucher.\n\nContinue playing Sunfairies to catch more vouchers!");
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.show();
        dialog.show();
    }

    /**
     * Draws bmp1 in grey, through a colour filter with saturation 0, onto a new bitmap of the same
     * size and config, then scales bmp2 to bmp1's width, keeping its aspect ratio, and centres it
     * on top. Example: a 400x300 image with a 200x100 stamp gives aspect 2.0, a 400x200 stamp and
     * offsets 0 and 50. A stamp that ends up taller than the image gets a negative offset and is
     * cut off at top and bottom.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(bmp1, new Matrix(), paint);
        // The cast makes this a float division; in int arithmetic 150 / 100 would give 1 rather
        // than 1.5.
        float aspectRatio = bmp2.getWidth() /
                (float) bmp2.getHeight();
        Bitmap scaledLabel = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), (int) (bmp1.getWidth() / aspectRatio), false);
        int centreX = (bmp1.getWidth() - scaledLabel.getWidth()) / 2;
        int centreY = (bmp1.getHeight() - scaledLabel.getHeight()) / 2;
        canvas.drawBitmap(scaledLabel, centreX, centreY, null);
        return bmOverlay;
    }

    /**
     * Takes its count from the two stored size values in the preferences instead of a list;
     * getItem returns the constant 1, so a cell is identified only by its position.
     */
    public class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<GridViewItem> gvItems;

        public GridViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Sum of both stored sizes, 0 when neither key exists; getView applies status stamps
            // only to positions below VoucherListSize.
            int intVoucherListSize = spVoucherList.getInt("VoucherListSize", 0);
            int intVoucherListSizeRight = spVoucherList.getInt("VoucherListSizeRight", 0);
            int intTotalVoucher = intVoucherListSize + intVoucherListSizeRight;
            return intTotalVoucher;
        }

        @Override
        public Object getItem(int position) {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell's holder when given one, otherwise inflates a cell whose height
         * is halfScreenWidth. It always starts a load of the plain image for this position. For
         * positions below VoucherListSize it also shows a placeholder and starts a second load
         * chosen by the stored status: statuses 1 and 2 stamp the greyed image as expired once the
         * expiry or end-of-redeem time has passed, status 3 always stamps it as redeemed, and any
         * other status shows it plain.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            spVoucherList = mainActivity.getSharedPreferences("SHARED_PREFERENCE_SUNFAIRIES_VOUCHER_LIST", Activity.MODE_PRIVATE);
            final int intVoucherListSize = spVoucherList.getInt("VoucherListSize", 0);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_row_voucher_list, parent, false);
                holder = new ViewHolder();
                holder.imgVoucher = (ImageView) convertView.findViewById(R.id.imgVoucher);
                // Only newly inflated cells get this height; recycled cells keep the height they
                // already have.
                convertView.getLayoutParams().height = halfScreenWidth;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row takes this position; a load started for its earlier position then
            // sets nothing when it completes.
            holder.position = position;
            //Load and convert
            Ion.with(mainActivity)
                    .load(spVoucherList.getString("VoucherList_Image" + position, ""))
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (result != null && holder.position == position){
                                // Use your bitmap here
                                holder.imgVoucher.setImageBitmap(result);
                            }
                        }
                    });

            //Load and convert
            if(position < intVoucherListSize){
                if(spVoucherList.getString("VoucherList_Status" + position, "") != null){
                    if(spVoucherList.getString("VoucherList_Image" + position, "") != null){
                        // The placeholder shows until a load below completes. The image is set only
                        // by those loads, so a stamp is not replaced by the plain image.
                        holder.imgVoucher.setImageResource(R.drawable.ic_nav_drawer_sunfairies);
                    }
                    // The status must be numeric at this point; an empty or non-numeric value
                    // makes parseInt throw.
                    int intStatus = Integer.parseInt(spVoucherList.getString("VoucherList_Status" + position, ""));
                    switch (intStatus){
                        case 1: //1 - Expired
                            long difference = differenceBtw2DateTime(spVoucherList.getString("VoucherList_ExpiryDateTime" + position, ""));
                            if(difference < 0){
                                Ion.with(mainActivity)
                                        .load(spVoucherList.getString("VoucherList_Image" + position, ""))
                                        .withBitmap()
                                        .asBitmap()
                                        .setCallback(new FutureCallback<Bitmap>() {
                                            @Override
                                            public void onCompleted(Exception e, Bitmap result) {
                                                if (result != null && holder.position == position) {
                                                    // Use your bitmap here
                                                    Bitmap stampBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sunfairies_stamp_expired);
                                                    holder.imgVoucher.setImageBitmap(overlay(result, stampBitmap));
                                                }
                                            }
                                        });


                            } else {
                                Ion.with(mainActivity)
                                        .load(spVoucherList.getString("VoucherList_Image" + position, ""))
                                        .withBitmap()
                                        .asBitmap()
                                        .setCallback(new FutureCallback<Bitmap>() {
                                            @Override
                                            public void onCompleted(Exception e, Bitmap result) {
                                                if (result != null && holder.position == position){
                                                    // Use your bitmap here
                                                    holder.imgVoucher.setImageBitmap(result);
                                                }
                                            }
                                        });
                            }
                            break;
                        case 2: //2 - Already started to redeem but ended
                            long difference2 = differenceBtw2DateTime(spVoucherList.getString("VoucherList_EndRedeemDateTime" + position, ""));
                            if(difference2 < 0){

                                Ion.with(mainActivity)
                                        .load(spVoucherList.getString("VoucherList_Image" + position, ""))
                                        .withBitmap()
                                        .asBitmap()
                                        .setCallback(new FutureCallback<Bitmap>() {
                                            @Override
                                            public void onCompleted(Exception e, Bitmap result) {
                                                if (result != null && holder.position == position) {
                                                    // Use your bitmap here
                                                    Bitmap stampBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sunfairies_stamp_expired);
                                                    holder.imgVoucher.setImageBitmap(overlay(result, stampBitmap));
                                                }
                                            }
                                        });

                            } else {
                                Ion.with(mainActivity)
                                        .load(spVoucherList.getString("VoucherList_Image" + position, ""))
                                        .withBitmap()
                                        .asBitmap()
                                        .setCallback(new FutureCallback<Bitmap>() {
                                            @Override
                                            public void onCompleted(Exception e, Bitmap result) {
                                                if (result != null && holder.position == position){
                                                    // Use your bitmap here
                                                    holder.imgVoucher.setImageBitmap(result);
                                                }
                                            }
                                        });

                            }
                            break;
                        case 3: //3 - Has Redeemed
                            Ion.with(mainActivity)
                                    .load(spVoucherList.getString("VoucherList_Image" + position, ""))
                                    .withBitmap()
                                    .asBitmap()
                                    .setCallback(new FutureCallback<Bitmap>() {
                                        @Override
                                        public void onCompleted(Exception e, Bitmap result) {
                                            if (result != null && holder.position == position) {
                                                // Use your bitmap here
                                                Bitmap stampBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sunfairies_stamp_redeemed);
                                                holder.imgVoucher.setImageBitmap(overlay(result, stampBitmap));
                                            }
                                        }
                                    });
                            break;
                        default:
                            Ion.with(mainActivity)
                                    .load(spVoucherList.getString("VoucherList_Image" + position, ""))
                                    .withBitmap()
                                    .asBitmap()
                                    .setCallback(new FutureCallback<Bitmap>() {
                                        @Override
                                        public void onCompleted(Exception e, Bitmap result) {
                                            if (result != null && holder.position == position){
                                                // Use your bitmap here
                                                holder.imgVoucher.setImageBitmap(result);
                                            }
                                        }
                                    });
                            break;
                    }
                }


            }



            return convertView;
        }

        /**
         * Caches the cell's image view and the position the cell currently shows, which each load
         * callback compares with its own position.
         */
        private class ViewHolder {
            ImageView imgVoucher;
            int position;
        }
    }

    /**
     * Holds one stored image address, read from VoucherList_Image plus an index.
     */
    public class GridViewItem {
        public final String strImg;

        public GridViewItem(String strImg) {
            this.strImg = strImg;
        }
    }
}
