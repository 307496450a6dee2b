/*
 * Shows the News feed on a tablet as a list of rows: some rows hold two half-width tiles, others
 * one full-width tile, and rows past the loaded titles show a loading spinner. The rows come from
 * the NewsList singleton. Its parallel lists are indexed by row position, and the adapter reads
 * them directly instead of keeping its own items. Pull-to-refresh reloads page 0, and scrolling to
 * the end asks for the next page. The listener installed in onCreateView gets each loaded page: it
 * ends the refresh, clears the loading flag and redraws. Tapping a tile copies that row's left or
 * right fields into a Bundle and opens ItemDetailsFragment on the back stack.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NewsTabletFragment2 extends Fragment implements OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Host activity, cast in onCreateView; the fragment relies on being hosted by
     * MainTabletActivity for its title, drawer and connectivity calls.
     */
    private MainTabletActivity mainActivity;
    private ListView newsListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private NewsAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Item count at the moment the last next-page request was made; onScroll compares against it
     * so the same end-of-list position does not request twice, and a refresh resets it to 0.
     */
    private int totalLoadedCount = 0;
    /**
     * Set only by onRefreshStarted and cleared by onFeedLoaded; while true, onScroll requests no
     * further pages.
     */
    private boolean isLoadingNextPage = false;


    /**
     * Static, so it is shared by every instance and overwritten each time onCreateView runs.
     */
    private static int screenWidth;
    private static int halfScreenWidth;

    // Tile positions within a row
    private static final int TILE_FULL = 0;
    /**
     * Passed to onTileClick; only TILE_RIGHT selects the _right lists, while TILE_LEFT and
     * TILE_FULL both read the unsuffixed lists.
     */
    private static final int TILE_LEFT = 1;
    private static final int TILE_RIGHT = 2;

    // Total row type for listView
    private static final int TOTAL_ROW_TYPE = 4;
    /**
     * getItemViewType returns tileType entries as they are, so those entries must be one of these
     * values and below TOTAL_ROW_TYPE, as ListView requires.
     */
    private static final int ROW_TYPE_LOADING = 0;
    private static final int ROW_TYPE_1X1 = 1;
    private static final int ROW_TYPE_2X2 = 2;
    private static final int ROW_TYPE_2X1 = 3;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // For example, a 1280 px wide screen gives rows 640 px tall, and getView applies that
        // height to every row it inflates.
        screenWidth = displayMetrics.widthPixels;
        // Pre-set the row height to half the screen width so that the tiles have a square shape
        halfScreenWidth = (int) (screenWidth * 0.5);

        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        newsListView = (ListView) rootView.findViewById(R.id.list_news);

        // This cast throws ClassCastException if the fragment is placed in any other activity.
        mainActivity = (MainTabletActivity) getActivity();

        setHasOptionsMenu(true);

        mainActivity.setActionBarTitle(getString(R.string.title_section2));

        // getCount reads the singleton, so items already loaded by an earlier visit appear as soon
        // as the adapter is set.
        adapter = new NewsAdapter(mainActivity);
        newsListView.setAdapter(adapter);
        newsListView.setOnScrollListener(this);

        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_news);
        // Every child of the layout can start the pull gesture, and onRefreshStarted on this
        // fragment is the callback.
        ActionBarPullToRefresh.from(mainActivity).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_news);

        // The singleton holds one listener, so each new view replaces the previous one and only
        // the latest instance's views are updated when a page arrives.
        NewsList.getInstance().mListener = new NewsList.NewsListListener() {
            @Override
            public void onFeedLoaded() {
                mPullToRefreshLayout.setRefreshComplete();
                isLoadingNextPage = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() > 0) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };

        // When data is already cached, no load may follow, so the spinner is hidden here rather
        // than waiting for onFeedLoaded.
        if (adapter.getCount() > 0) {
            progressBar.setVisibility(View.GONE);
        }

        // Re-enable the drawer icon that onTileClick turns off when opening details.
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
        // The Up arrow is enabled together with the drawer indicator so the drawer toggle can
        // drive the home button.
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

        // A screen-view hit is sent each time the view is created, under a fixed screen name.
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);

        tracker.setScreenName("com.valdavio.sunwaylifestyle.NewsFragment");

        tracker.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    /**
     * Without a connection, it only ends the refresh indicator so the spinner does not hang;
     * otherwise it restarts the news feed from page 0.
     */
    @Override
    public void onRefreshStarted(View view) {

        if (!mainActivity.hasInternetConnection()) {
            mPullToRefreshLayout.setRefreshComplete();
        } else {
            // The flag blocks paging in onScroll until the reload finishes, and resetting the
            // count lets the end of the reloaded list trigger paging again.
            isLoadingNextPage = true;
            totalLoadedCount = 0;
            // Retrieve the list of News items
            NewsList.getInstance().getFeed(getActivity(), 0);

            // Update Promotion list while waiting for News
            // And only if Promotion list is not refreshed before
            if (!PromotionList.getInstance().hasRefreshOnce) {
                PromotionList.getInstance().getFeed(getActivity(), 0);
            }

            // Update Places list while waiting for News
            // And only if Places list is not refreshed before
            if (!PlacesList.getInstance().hasRefreshOnce) {
                PlacesList.getInstance().getFeed(getActivity());
            }

            // Update Vouchers list while waiting for News
            // And only if Vouchers list is not refreshed before
            if (!SunfairiesVoucherList.getInstance().hasRefreshOnce) {
                SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
            }

        }
    }

    /**
     * Required by OnScrollListener; scroll state changes are not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Requests the next page when the last item is visible. For example, with totalItemCount 21,
     * firstVisibleItem 15 and visibleItemCount 6, 15+6 >= 21 and 21 differs from the stored count,
     * so the count becomes 21 and a request starts. Later scroll events at 21 are ignored until
     * the list grows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Only if not already in the process of retrieving the next page
        // and not currently showing the Loading message or more items are added to the list
        if (!isLoadingNextPage && (totalItemCount != totalLoadedCount && firstVisibleItem + visibleItemCount >= totalItemCount)) {
            // If we reached the end of the feed and no new items found, then don't start retrieving anymore
            if (!NewsList.getInstance().endOfFeed ) {
                // The count is stored before the request is made, so repeated scroll callbacks
                // during the fetch see no change and do not request again.
                totalLoadedCount = totalItemCount;
                NewsList.getInstance().getFeed(getActivity(), NewsList.getInstance().nextNumOfPages);
            }
        }
    }

    /**
     * getCount, getItemViewType and getView all read the NewsList singleton, so the ArrayAdapter's
     * own item storage stays empty.
     */
    public class NewsAdapter extends ArrayAdapter {
        public NewsAdapter(Context context) {
            super(context, android.R.id.list);
        }

        /**
         * This count can exceed the size of the title list; those extra positions render as
         * loading rows.
         */
        @Override
        public int getCount() {

            return NewsList.getInstance().getListCount();
        }


        @Override
        public int getViewTypeCount() {
            return TOTAL_ROW_TYPE;
        }

        /**
         * Positions at or past the end of the title list have no data, so they get the loading row
         * type.
         */
        @Override
        public int getItemViewType(int position) {
            // Use Loading row type if item is beyond array
            return position >= NewsList.getInstance().title.size() ?
                    ROW_TYPE_LOADING :
                    NewsList.getInstance().tileType.get(position);
        }

        /**
         * Works in two phases: the first time a view is made it inflates the layout for the row
         * type and caches its children in a holder, and on every call it binds that row's images
         * and titles.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            NewsViewHolder viewHolder;

            // Common code to initialize view
            if (convertView == null) {

                viewHolder = new NewsViewHolder();

                // A loading row sets no holder fields, so nothing is bound for it in the second
                // phase.
                switch (getItemViewType(position)) {
                    case ROW_TYPE_LOADING:
                        v = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_progress_bar, parent, false);
                        break;
                    case ROW_TYPE_1X1:
                        v = getActivity().getLayoutInflater().inflate(R.layout.view_row_list1x1, parent, false);
                        // Left side
                        viewHolder.imageLeft = (ImageView) v.findViewById(R.id.list1x1_left_image);
                        viewHolder.titleLeft = (TextView) v.findViewById(R.id.list1x1_left_title);
                        viewHolder.titleBarLeft = (RelativeLayout) v.findViewById(R.id.list1x1_left_title_bar);
                        viewHolder.imageLeft.setOnClickListener(mOn1x1LeftClickListener);
                        // Right side
                        viewHolder.imageRight = (ImageView) v.findViewById(R.id.list1x1_right_image);
                        viewHolder.titleRight = (TextView) v.findViewById(R.id.list1x1_right_title);
                        viewHolder.titleBarRight = (RelativeLayout) v.findViewById(R.id.list1x1_right_title_bar);
                        viewHolder.imageRight.setOnClickListener(mOn1x1RightClickListener);
                        break;
                    case ROW_TYPE_2X1:
                        v = getActivity().getLayoutInflater().inflate(R.layout.view_row_list2x1, parent, false);
                        // Both Left and Right sides use the same
                        viewHolder.image = (ImageView) v.findViewById(R.id.list2x1_image);
                        viewHolder.title = (TextView) v.findViewById(R.id.list2x1_title);
                        viewHolder.titleBar = (RelativeLayout) v.findViewById(R.id.list2x1_title_bar);
                        viewHolder.image.setOnClickListener(mOn2x1ClickListener);
                }

                // Pre-set to half screenWidth, to make all items in the list to be square
                v.getLayoutParams().height = halfScreenWidth;
                v.setTag(viewHolder);

            } else {
                // ListView recycles views only between rows of the same type, because
                // getViewTypeCount declares the types, so the cached holder matches this row's
                // layout.
                v = convertView;
                viewHolder = (NewsViewHolder) v.getTag();
            }

            // Different ways to display image and set title text and such
            switch (getItemViewType(position)) {
                case ROW_TYPE_1X1:

                    // Ion shows the placeholder until the thumbnail URL for this row has loaded
                    // into the image.
                    Ion.with(viewHolder.imageLeft)
                            .placeholder(R.drawable.ic_nav_drawer_promotion)
                            .load(NewsList.getInstance().thumbnail1x1.get(position));

                    // if isWithoutLabel is 'y', the title bar should hide
                    if (NewsList.getInstance().isWithoutLabel.get(position).equals("y")) {
                        viewHolder.titleBarLeft.setVisibility(View.GONE);
                    } else {
                        viewHolder.titleBarLeft.setVisibility(View.VISIBLE);
                        viewHolder.titleLeft.setText(NewsList.getInstance().title.get(position));
                    }

                    Ion.with(viewHolder.imageRight)
                            .placeholder(R.drawable.ic_nav_drawer_promotion)
                            .load(NewsList.getInstance().thumbnail1x1_right.get(position));

                    // The right half of a row reads the _right lists at the same index, so each
                    // row index holds both tiles' data.
                    if (NewsList.getInstance().isWithoutLabel_right.get(position).equals("y")) {
                        viewHolder.titleBarRight.setVisibility(View.GONE);
                    } else {
                        viewHolder.titleBarRight.setVisibility(View.VISIBLE);
                        viewHolder.titleRight.setText(NewsList.getInstance().title_right.get(position));
                    }
                    break;

                // A full-width row reads the same unsuffixed lists as the left half of a 1x1 row.
                case ROW_TYPE_2X1:

                    Ion.with(viewHolder.image)
                            .placeholder(R.drawable.ic_nav_drawer_promotion)
                            .load(NewsList.getInstance().thumbnail2x1.get(position));

                    if (NewsList.getInstance().isWithoutLabel.get(position).equals("y")) {
                        viewHolder.titleBar.setVisibility(View.GONE);
                    } else {
                        viewHolder.titleBar.setVisibility(View.VISIBLE);
                        viewHolder.title.setText(NewsList.getInstance().title.get(position));
                    }
                    break;
            }

            return v;
        }
    }

    /**
     * One listener serves every row; the row position is worked out from the clicked image's
     * parent when the tap happens, because recycled views move between positions.
     */
    private View.OnClickListener mOn1x1LeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTileClick(newsListView.getPositionForView((View) v.getParent()), TILE_LEFT);
        }
    };

    private View.OnClickListener mOn1x1RightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTileClick(newsListView.getPositionForView((View) v.getParent()), TILE_RIGHT);
        }
    };

    private View.OnClickListener mOn2x1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTileClick(newsListView.getPositionForView((View) v.getParent()), TILE_FULL);
        }
    };


    /**
     * Picks the _right lists for TILE_RIGHT and the unsuffixed lists otherwise, copies the tile's
     * fields into a Bundle, then opens the detail screen unless the colour check below stops it.
     */
    private void onTileClick(int listPosition, int tilePosition) {

        // Record where the item details were opened from
        MainTabletActivity.tileItemDetailClickedFrom = "tileItemDetailClickedFromNews";

        Fragment newFragment = new ItemDetailsFragment();
        // The detail fragment is tagged with the constant's text so it can be found by tag later.
        String tag = Integer.toString(Constants.FEED_DETAIL_FRAGMENT);
        Bundle bundles = new Bundle();

        if (tilePosition ==  TILE_RIGHT) {
            bundles.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor_right.get(listPosition));
            bundles.putString("BUNDLE_TITLE", NewsList.getInstance().title_right.get(listPosition));
            bundles.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate_right.get(listPosition));
            bundles.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID_right.get(listPosition));
            bundles.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle_right.get(listPosition));
            bundles.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description_right.get(listPosition));
            bundles.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL_right.get(listPosition));
            bundles.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml_right.get(listPosition));
            // Always "n" on both branches for news tiles.
            bundles.putString("BUNDLE_IS_VALDAVIO_PALS", "n");

        } else {
            bundles.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition));
            bundles.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition));
            bundles.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition));
            bundles.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition));
            bundles.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition));
            bundles.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition));
            bundles.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition));
            bundles.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition));
            bundles.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
        }
        // The empty right side of a type 1 tile without a partner has no colour and opens nothing.
        if ("".equals(bundles.getString("BUNDLE_COLOR"))) {
            return;
        }

        bundles.putString("BUNDLE_FEED_TYPE", "News");

        newFragment.setArguments(bundles);

        // The list is replaced rather than covered, and the back stack entry makes Back return to
        // it, which runs onCreateView again.
        mainActivity.getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .replace(R.id.container, newFragment, tag)
                .addToBackStack(null)
                .commit();

        // Switches the home button to the Up arrow while details show; onCreateView turns the
        // drawer indicator back on when the list returns.
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
    }


    /**
     * Only the fields for the row's own type are filled in; the others stay null, so a holder must
     * only be read by rows of the type that created it.
     */
    public static class NewsViewHolder {
        ImageView image;
        TextView title;
        RelativeLayout titleBar;

        // Left
        ImageView imageLeft;
        RelativeLayout titleBarLeft;
        TextView titleLeft;

        //Right
        ImageView imageRight;
        RelativeLayout titleBarRight;
        TextView titleRight;
    }
}
