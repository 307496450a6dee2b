/*
 * Shows the news feed on tablets as a ListView in which each content row packs up to two news
 * entries, every entry drawn either as a pair of small tiles or as one wide tile, and opens a
 * detail fragment when a tile is tapped. The data lives in the NewsList singleton's parallel
 * lists: row r reads entries 2r and 2r+1, and an entry's second small tile reads the "_right"
 * lists at the same index. NewsAdapter picks one of ten row view types from the two entries'
 * tileType values, and the four click listeners turn a tapped image back into a row position and
 * tile slot for onTileClick. Pull-to-refresh reloads from page 0, scrolling to the bottom requests
 * the next page, and the NewsList listener set in onCreateView refreshes the adapter when either
 * load finishes.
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

public class NewsTabletFragment extends Fragment implements OnRefreshListener, AbsListView.OnScrollListener
{
    // For onClick event to know which item in the list is clicked
    public static int intListPosition;
    public static int intTilePosition;

    /**
     * Host activity, cast in onCreateView; the cast means this fragment only works inside a
     * MainTabletActivity, which supplies the action bar, the drawer, the connectivity check and
     * the fragment manager used below.
     */
    private MainTabletActivity mainActivity;
    /**
     * Recreated with each view; it holds no data of its own and reads everything from NewsList on
     * each call.
     */
    private NewsAdapter adapter;
    /**
     * Kept as a field so the tile click listeners can turn a tapped image into the adapter
     * position of its row.
     */
    private ListView newsListView;
    /**
     * Stays visible until the adapter reports at least one row, checked both at view creation and
     * after every feed load.
     */
    private ProgressBar progressBar;
    /**
     * Its refresh indicator is ended either at once in onRefreshStarted when offline, or by
     * onFeedLoaded once the feed answers.
     */
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Item count at which the last next-page request was sent; onScroll sends no new request while
     * the list's count still equals this, and a refresh resets it to 0.
     */
    private int totalLoadedCount = 0;
    /**
     * True from the start of a pull-to-refresh until onFeedLoaded, and while true onScroll
     * requests no further pages.
     */
    private boolean isLoadingNextPage = false;

    /**
     * Row view types. They must stay distinct and below TOTAL_ROW_TYPE, because the ListView keys
     * its recycled views by these values.
     */
    private static final int ROW_TYPE_LOADING = 0;
    /**
     * Each name reads first entry then second entry: 1X1 is an entry drawn as two small tiles, 2X1
     * an entry drawn as one wide tile, and 0 means there is no second entry in the row.
     */
    private static final int ROW_TYPE_1X1 = 1;
    private static final int ROW_TYPE_2X2 = 2;
    private static final int ROW_TYPE_2X1 = 3;
    private static final int ROW_TYPE_1X1_1X1 = 4;
    private static final int ROW_TYPE_2X1_1X1 = 5;
    private static final int ROW_TYPE_1X1_2X1 = 6;
    private static final int ROW_TYPE_2X1_2X1 = 7;
    /**
     * Fallback types from getTabletRowType: 2X1_0 when the first entry is wide and the second is
     * absent or of another type, 1X1_0 for every other combination not matched by the four pairs
     * above.
     */
    private static final int ROW_TYPE_1X1_0 = 8;
    private static final int ROW_TYPE_2X1_0 = 9;
    /**
     * Returned by getViewTypeCount, so it has to stay one more than the highest row type value.
     */
    private static final int TOTAL_ROW_TYPE = 10;
    /**
     * Tile slots within one row, counted left to right and passed by the four click listeners;
     * which entry and which side a slot means depends on the row type, as mapped in onTileClick.
     */
    private static final int TILE_1 = 0;
    private static final int TILE_2 = 1;
    private static final int TILE_3 = 2;
    private static final int TILE_4 = 3;
    private static int selectedRow = 0;
    // This is to remember the current screen size
    private static int screenWidth;
    /**
     * Half the display width in pixels; getView makes every row a third of this tall.
     */
    private static int halfScreenWidth;

    /**
     * Builds the list, wires pull-to-refresh and paging, and registers the feed listener. It runs
     * each time the fragment's view is recreated, which includes popping back from the detail
     * fragment added to the back stack in onTileClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Measured once per view so all rows share one height; for example widthPixels 1280 gives
        // halfScreenWidth 640 and rows 640 / 3 = 213 px tall.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        halfScreenWidth = (int) (screenWidth * 0.5);

        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        newsListView = (ListView) rootView.findViewById(R.id.list_news);
        // Needed before the adapter is built, since the adapter takes the activity as its context.
        mainActivity = (MainTabletActivity) getActivity();
        // Lets this fragment contribute to the activity's options menu.
        setHasOptionsMenu(true);
        mainActivity.setActionBarTitle(getString(R.string.title_section2));

        adapter = new NewsAdapter(mainActivity);
        newsListView.setAdapter(adapter);
        // The scroll listener is what drives next-page loading in onScroll.
        newsListView.setOnScrollListener(this);

        // Now find the PullToRefreshLayout to setup
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_news);

        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(mainActivity)
                // Mark All Children as pullable
                .allChildrenArePullable()
                        // Set the OnRefreshListener
                .listener(this)
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);

        // The progress bar is looked up before the listener below is registered, because that
        // listener hides it.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_news);

        // Assigned on the shared singleton, so it replaces whatever listener an earlier view of
        // this fragment left there; the callback captures this instance's views and flags.
        NewsList.getInstance().mListener = new NewsList.NewsListListener()
        {
            @Override
            public void onFeedLoaded()
            {
                // Notify PullToRefreshLayout that the refresh has finished
                mPullToRefreshLayout.setRefreshComplete();
                // Clearing the flag re-enables paging in onScroll once a refresh has delivered its
                // data.
                isLoadingNextPage = false;

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();

                    // While the adapter reports no rows, the progress bar is left showing, so an
                    // empty result keeps it on screen.
                    if (adapter.getCount() > 0)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };

        // The singleton may already hold entries from an earlier load, for instance after
        // returning from the detail view; in that case the rows appear at once and the progress
        // bar is hidden without waiting for a callback.
        if (adapter.getCount() > 0)
        {
            progressBar.setVisibility(View.GONE);
        }

        // Restores the drawer indicator, which onTileClick switches off when it opens the detail
        // view.
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
        // The up and home settings here match the ones onTileClick sets, so only the drawer
        // indicator differs between the list and the detail view.
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

        // ** Google analytics code
        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        // Reports one screen view under this fixed name each time the view is created.
        t.setScreenName("com.valdavio.sunwaylifestyle.NewsFragment");
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    /**
     * Called by the pull-to-refresh layout when the user pulls. Offline, the indicator is ended
     * right away and nothing is fetched; online, news is reloaded from its first page.
     */
    @Override
    public void onRefreshStarted(View view)
    {
        if (!mainActivity.hasInternetConnection())
        {
            mPullToRefreshLayout.setRefreshComplete();
        }
        else
        {
            // Set before the request so onScroll cannot send a page request while page 0 is
            // reloading; onFeedLoaded clears it again.
            isLoadingNextPage = true;
            // Reset so that the first bottom-of-list scroll after the reload can request the next
            // page even if the new row count equals the old one.
            totalLoadedCount = 0;
            // Page 0 restarts the news feed from the beginning.
            NewsList.getInstance().getFeed(getActivity(), 0);

            // Load promotion, my place and sunfairies
            if (!PromotionList.getInstance().hasRefreshOnce)
            {
                // Each of these other feeds is requested only while its hasRefreshOnce flag is
                // false; once those flags are set, a pull reloads news alone.
                PromotionList.getInstance().getFeed(getActivity(), 0);
            }

            if (!PlacesList.getInstance().hasRefreshOnce)
            {
                PlacesList.getInstance().getFeed(getActivity());
            }

            if (!SunfairiesVoucherList.getInstance().hasRefreshOnce)
            {
                SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
            }
        }
    }

    /**
     * Required by OnScrollListener; the paging decision is made in onScroll only.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState)
    {

    }

    /**
     * Requests the next page when the last visible row reaches the end of the list. Worked case:
     * 10 rows, first visible 7 and 3 visible give 7 + 3 >= 10; with totalLoadedCount 0 a request
     * goes out and totalLoadedCount becomes 10, so further scroll events at 10 rows do nothing
     * until the count changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Skipped during a pull-to-refresh so a page request never races the page-0 reload.
        if (!isLoadingNextPage)
        {
            // The count comparison is what stops duplicates, because this callback fires again and
            // again while the list rests at its bottom.
            if ((totalItemCount != totalLoadedCount) && ((firstVisibleItem + visibleItemCount) >= totalItemCount))
            {
                // This becomes true when there is no more to load
                if (!NewsList.getInstance().endOfFeed)
                {
                    // Recorded before the request so the very next onScroll at the same count is
                    // ignored.
                    this.totalLoadedCount = totalItemCount;

                    // The page number to fetch is read from NewsList's nextNumOfPages rather than
                    // counted here.
                    NewsList.getInstance().getFeed(getActivity(), NewsList.getInstance().nextNumOfPages);
                }
            }
        }
    }

    //Handle the onClick event of every tile in the listview
    private void onTileClick(int listPosition, int tilePosition)
    {
        // The row type decides how the slot maps to an entry: listPosition*2 is the row's first
        // entry, listPosition*2+1 its second, and the second small tile of an entry reads the
        // _right lists. For example row 3 of type 2X1_1X1: TILE_1 reads entry 6, TILE_2 entry 7,
        // TILE_3 entry 7's _right values.
        int rowType = adapter.getItemViewType(listPosition);
        // Static value on the activity that records the news list as the place the detail view was
        // opened from.
        MainTabletActivity.tileItemDetailClickedFrom = "tileItemDetailClickedFromNews";

        // Used to know which index of the list is clicked
        intListPosition = listPosition;

        // Create fragment that require arguments
        ItemDetailsTabletFragment mDetailTabletFragment = new ItemDetailsTabletFragment();
        // Tag under which the detail fragment is added by the transaction below.
        String fragmentTag = Integer.toString(Constants.FEED_DETAIL_FRAGMENT);

        // Pass data to fragment
        Bundle args = new Bundle();

        // Every branch writes the same keys; only the source lists and the index change between
        // row types and slots.
        switch (rowType)
        {
            // Two entries of two small tiles each: slots 1 and 2 are entry 2r's plain and _right
            // values, slots 3 and 4 are entry 2r+1's.
            case ROW_TYPE_1X1_1X1:
                switch (tilePosition)
                {
                    case TILE_1:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2));
                        // Fixed to "n" in every branch, since these tiles always come from the
                        // news feed.
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                    case TILE_2:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor_right.get(listPosition * 2));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title_right.get(listPosition * 2));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate_right.get(listPosition * 2));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID_right.get(listPosition * 2));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle_right.get(listPosition * 2));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description_right.get(listPosition * 2));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL_right.get(listPosition * 2));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml_right.get(listPosition * 2));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                    case TILE_3:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2 + 1));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                    case TILE_4:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate_right.get(listPosition * 2 + 1));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                }
                break;
            // The wide first entry is slot 1 alone; slots 2 and 3 are the second entry's plain and
            // _right values.
            case ROW_TYPE_2X1_1X1:
                switch (tilePosition)
                {
                    case TILE_1:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                    case TILE_2:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2 + 1));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                    case TILE_3:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate_right.get(listPosition * 2 + 1));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml_right.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                }
                break;
            // The small-tile first entry fills slots 1 and 2; the wide second entry is slot 3.
            case ROW_TYPE_1X1_2X1:
                switch (tilePosition)
                {
                    case TILE_1:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                    case TILE_2:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor_right.get(listPosition * 2));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title_right.get(listPosition * 2));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate_right.get(listPosition * 2));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID_right.get(listPosition * 2));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle_right.get(listPosition * 2));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description_right.get(listPosition * 2));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL_right.get(listPosition * 2));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml_right.get(listPosition * 2));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                    case TILE_3:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2 + 1));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                }
                break;
            // Both entries are wide: slot 1 is entry 2r and slot 2 is entry 2r+1, neither using
            // the _right lists.
            case ROW_TYPE_2X1_2X1:
                switch (tilePosition)
                {
                    case TILE_1:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                    case TILE_2:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2 + 1));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2 + 1));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                }
                break;
            // Only the first entry is shown, so slots 1 and 2 are its plain and _right values;
            // getView attaches no listener to the third image of this row.
            case ROW_TYPE_1X1_0:
                switch (tilePosition)
                {
                    case TILE_1:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                    case TILE_2:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor_right.get(listPosition * 2));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title_right.get(listPosition * 2));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate_right.get(listPosition * 2));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID_right.get(listPosition * 2));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle_right.get(listPosition * 2));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description_right.get(listPosition * 2));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL_right.get(listPosition * 2));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml_right.get(listPosition * 2));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                }
                break;
            // Only the first image of this row gets a click listener in getView, so slot 1 is the
            // only case.
            case ROW_TYPE_2X1_0:
                switch (tilePosition)
                {
                    case TILE_1:
                        args.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(listPosition * 2));
                        args.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(listPosition * 2));
                        args.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(listPosition * 2));
                        args.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(listPosition * 2));
                        args.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(listPosition * 2));
                        args.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(listPosition * 2));
                        args.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(listPosition * 2));
                        args.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(listPosition * 2));
                        args.putString("BUNDLE_IS_VALDAVIO_PALS", "n");
                        break;
                }
                break;
        }
        // The empty right side of a type 1 tile without a partner has no colour and opens nothing.
        if ("".equals(args.getString("BUNDLE_COLOR")))
        {
            // Returning here skips the transaction, so the list stays on screen and the drawer
            // indicator keeps its state.
            return;
        }

        // Tells the detail fragment which feed the other arguments came from.
        args.putString("BUNDLE_FEED_TYPE", "News");

        // Send arguments to fragment
        mDetailTabletFragment.setArguments(args);

        // Replace the main content by replacing fragments and allow to go back
        // to previous fragment when user press the back button on the phone
        mainActivity
                .getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .replace(R.id.container, mDetailTabletFragment, fragmentTag)
                .addToBackStack(null).commit();

        // Switched off only after the transaction is committed, so a click that returns early
        // above leaves the drawer indicator as it was.
        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Rows come straight from the NewsList singleton rather than from the ArrayAdapter's own
     * array: getCount, getItemViewType and getView all read the shared lists, which is why
     * notifyDataSetChanged after a feed load is enough to redraw.
     */
    public class NewsAdapter extends ArrayAdapter
    {
        public NewsAdapter(Context context)
        {
            // getView is overridden, so the base class never inflates this resource for list rows.
            super(context, android.R.id.list);
        }

        @Override
        public int getCount()
        {
            // Every 2 items of the news list share one row on tablet
            // getTabletListCount() returns the row count for the tablet news list
            return NewsList.getInstance().getTabletListCount();
        }

        /**
         * Rows past the last pair of entries get the loading type; for instance 5 titles make 3
         * entry rows at positions 0 to 2, so position 3 and beyond return ROW_TYPE_LOADING.
         */
        @Override
        public int getItemViewType(int position)
        {
            // Entries are counted by the title list, while the tileType list below is indexed by
            // the same entry numbers, so the two are read as parallel lists.
            int newsListSize = NewsList.getInstance().title.size();

            // Two items per row, so round the row count up for an odd list size
            if ((newsListSize & 1) == 0)
            {
                // Even number
                newsListSize = newsListSize / 2;
            }
            else
            {
                // Odd sizes round up, e.g. 7 entries give (7 + 1) / 2 = 4 rows, the last holding a
                // single entry.
                newsListSize++;
                newsListSize = newsListSize / 2;
            }

            if (position >= newsListSize)
            {
                // Past the last row of items: show the progressbar row
                return ROW_TYPE_LOADING;
            }

            // Marks a last row with only one entry; with 5 entries, row 2 reads index 4 and index
            // 5 >= 5, so the second side is passed as -1.
            if (position * 2 + 1 >= NewsList.getInstance().tileType.size())
            {
                // -1 means it is empty
                return getTabletRowType(NewsList.getInstance().tileType.get(position * 2), -1);
            }
            else
            {
                return getTabletRowType(NewsList.getInstance().tileType.get(position * 2),
                        NewsList.getInstance().tileType.get(position * 2 + 1));
            }
        }

        @Override
        public int getViewTypeCount()
        {
            // Set the number of ViewType to return the total number of
            // viewtype. Without call this the getItemViewType() would fail
            return TOTAL_ROW_TYPE;
        }

        /**
         * Inflates a layout only when no recycled view is given, then binds data on every call.
         * The ListView recycles views only within one view type, so the holder taken from
         * convertView's tag has exactly the fields that type filled in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Left null only when the type matches no case, which the switch over every row type
            // prevents.
            View view = null;

            // If the view is not initialized
            NewsViewHolder viewHolder;
            // A fresh row gets its layout, its holder fields and click listeners once here;
            // recycled rows keep all three.
            if (convertView == null)
            {
                viewHolder = new NewsViewHolder();
                // Each type attaches listeners only to images whose slot has a matching case in
                // onTileClick, so tapping any other image does nothing.
                switch (getItemViewType(position))
                {
                    case ROW_TYPE_1X1_1X1:
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_1x1_1x1, parent, false);
                        viewHolder.image1 = (ImageView) view.findViewById(R.id.list_image_1);
                        viewHolder.title1 = (TextView) view.findViewById(R.id.list_title_1);
                        viewHolder.titleBar1 = (RelativeLayout) view.findViewById(R.id.list_title_bar_1);
                        viewHolder.image1.setOnClickListener(mOn_1_ClickListener);

                        viewHolder.image2 = (ImageView) view.findViewById(R.id.list_image_2);
                        viewHolder.title2 = (TextView) view.findViewById(R.id.list_title_2);
                        viewHolder.titleBar2 = (RelativeLayout) view.findViewById(R.id.list_title_bar_2);
                        viewHolder.image2.setOnClickListener(mOn_2_ClickListener);

                        viewHolder.image3 = (ImageView) view.findViewById(R.id.list_image_3);
                        viewHolder.title3 = (TextView) view.findViewById(R.id.list_title_3);
                        viewHolder.titleBar3 = (RelativeLayout) view.findViewById(R.id.list_title_bar_3);
                        viewHolder.image3.setOnClickListener(mOn_3_ClickListener);

                        viewHolder.image4 = (ImageView) view.findViewById(R.id.list_image_4);
                        viewHolder.title4 = (TextView) view.findViewById(R.id.list_title_4);
                        viewHolder.titleBar4 = (RelativeLayout) view.findViewById(R.id.list_title_bar_4);
                        viewHolder.image4.setOnClickListener(mOn_4_ClickListener);
                        break;
                    case ROW_TYPE_2X1_1X1:
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_2x1_1x1, parent, false);
                        viewHolder.image1 = (ImageView) view.findViewById(R.id.list_image_1);
                        viewHolder.title1 = (TextView) view.findViewById(R.id.list_title_1);
                        viewHolder.titleBar1 = (RelativeLayout) view.findViewById(R.id.list_title_bar_1);
                        viewHolder.image1.setOnClickListener(mOn_1_ClickListener);

                        viewHolder.image2 = (ImageView) view.findViewById(R.id.list_image_2);
                        viewHolder.title2 = (TextView) view.findViewById(R.id.list_title_2);
                        viewHolder.titleBar2 = (RelativeLayout) view.findViewById(R.id.list_title_bar_2);
                        viewHolder.image2.setOnClickListener(mOn_2_ClickListener);

                        viewHolder.image3 = (ImageView) view.findViewById(R.id.list_image_3);
                        viewHolder.title3 = (TextView) view.findViewById(R.id.list_title_3);
                        viewHolder.titleBar3 = (RelativeLayout) view.findViewById(R.id.list_title_bar_3);
                        viewHolder.image3.setOnClickListener(mOn_3_ClickListener);
                        break;
                    case ROW_TYPE_1X1_2X1:
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_1x1_2x1, parent, false);
                        viewHolder.image1 = (ImageView) view.findViewById(R.id.list_image_1);
                        viewHolder.title1 = (TextView) view.findViewById(R.id.list_title_1);
                        viewHolder.titleBar1 = (RelativeLayout) view.findViewById(R.id.list_title_bar_1);
                        viewHolder.image1.setOnClickListener(mOn_1_ClickListener);

                        viewHolder.image2 = (ImageView) view.findViewById(R.id.list_image_2);
                        viewHolder.title2 = (TextView) view.findViewById(R.id.list_title_2);
                        viewHolder.titleBar2 = (RelativeLayout) view.findViewById(R.id.list_title_bar_2);
                        viewHolder.image2.setOnClickListener(mOn_2_ClickListener);

                        viewHolder.image3 = (ImageView) view.findViewById(R.id.list_image_3);
                        viewHolder.title3 = (TextView) view.findViewById(R.id.list_title_3);
                        viewHolder.titleBar3 = (RelativeLayout) view.findViewById(R.id.list_title_bar_3);
                        viewHolder.image3.setOnClickListener(mOn_3_ClickListener);
                        break;
                    case ROW_TYPE_2X1_2X1:
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_2x1_2x1, parent, false);
                        viewHolder.image1 = (ImageView) view.findViewById(R.id.list_image_1);
                        viewHolder.title1 = (TextView) view.findViewById(R.id.list_title_1);
                        viewHolder.titleBar1 = (RelativeLayout) view.findViewById(R.id.list_title_bar_1);
                        viewHolder.image1.setOnClickListener(mOn_1_ClickListener);

                        viewHolder.image2 = (ImageView) view.findViewById(R.id.list_image_2);
                        viewHolder.title2 = (TextView) view.findViewById(R.id.list_title_2);
                        viewHolder.titleBar2 = (RelativeLayout) view.findViewById(R.id.list_title_bar_2);
                        viewHolder.image2.setOnClickListener(mOn_2_ClickListener);
                        break;
                    // Reuses the 1x1_2x1 layout; the third image gets no click listener and its
                    // title bar is hidden when data is bound.
                    case ROW_TYPE_1X1_0:
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_1x1_2x1, parent, false);
                        viewHolder.image1 = (ImageView) view.findViewById(R.id.list_image_1);
                        viewHolder.title1 = (TextView) view.findViewById(R.id.list_title_1);
                        viewHolder.titleBar1 = (RelativeLayout) view.findViewById(R.id.list_title_bar_1);
                        viewHolder.image1.setOnClickListener(mOn_1_ClickListener);

                        viewHolder.image2 = (ImageView) view.findViewById(R.id.list_image_2);
                        viewHolder.title2 = (TextView) view.findViewById(R.id.list_title_2);
                        viewHolder.titleBar2 = (RelativeLayout) view.findViewById(R.id.list_title_bar_2);
                        viewHolder.image2.setOnClickListener(mOn_2_ClickListener);

                        viewHolder.image3 = (ImageView) view.findViewById(R.id.list_image_3);
                        viewHolder.title3 = (TextView) view.findViewById(R.id.list_title_3);
                        viewHolder.titleBar3 = (RelativeLayout) view.findViewById(R.id.list_title_bar_3);
                        break;
                    // Reuses the 2x1_1x1 layout with only the first image clickable; the other two
                    // title bars are hidden when data is bound.
                    case ROW_TYPE_2X1_0:
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_2x1_1x1, parent, false);
                        viewHolder.image1 = (ImageView) view.findViewById(R.id.list_image_1);
                        viewHolder.title1 = (TextView) view.findViewById(R.id.list_title_1);
                        viewHolder.titleBar1 = (RelativeLayout) view.findViewById(R.id.list_title_bar_1);
                        viewHolder.image1.setOnClickListener(mOn_1_ClickListener);

                        viewHolder.image2 = (ImageView) view.findViewById(R.id.list_image_2);
                        viewHolder.title2 = (TextView) view.findViewById(R.id.list_title_2);
                        viewHolder.titleBar2 = (RelativeLayout) view.findViewById(R.id.list_title_bar_2);

                        viewHolder.image3 = (ImageView) view.findViewById(R.id.list_image_3);
                        viewHolder.title3 = (TextView) view.findViewById(R.id.list_title_3);
                        viewHolder.titleBar3 = (RelativeLayout) view.findViewById(R.id.list_title_bar_3);
                        break;
                    // The loading row's holder stays empty, and the binding switch below has no
                    // case for it.
                    case ROW_TYPE_LOADING:
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_progress_bar, parent, false);
                        break;
                }

                // Set to half the screen width / 3 for the view height
                view.getLayoutParams().height = halfScreenWidth / 3;

                // save it
                view.setTag(viewHolder);
            }
            else
            {
                // View already defined, you can read it.
                viewHolder = (NewsViewHolder) convertView.getTag();
                // A recycled row already has the height and listeners set when it was first
                // inflated.
                view = convertView;
            }

            // Insert data to row
            switch (getItemViewType(position))
            {
                // Every shown tile sets its title bar to GONE or VISIBLE on each bind, because a
                // recycled row may still carry the other state from an earlier entry; "y" in
                // isWithoutLabel hides the label.
                case ROW_TYPE_1X1_1X1:
                    // Ion loads the thumbnail into the image and shows the news drawer icon as a
                    // placeholder until it arrives.
                    Ion.with(viewHolder.image1).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1.get(position * 2));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2).equals("y"))
                    {
                        viewHolder.titleBar1.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar1.setVisibility(View.VISIBLE);
                        viewHolder.title1.setText(NewsList.getInstance().title.get(position * 2));
                    }
                    Ion.with(viewHolder.image2).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1_right.get(position * 2));
                    if (NewsList.getInstance().isWithoutLabel_right.get(position * 2).equals("y"))
                    {
                        viewHolder.titleBar2.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar2.setVisibility(View.VISIBLE);
                        viewHolder.title2.setText(NewsList.getInstance().title_right.get(position * 2));
                    }
                    Ion.with(viewHolder.image3).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1.get(position * 2 + 1));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2 + 1).equals("y"))
                    {
                        viewHolder.titleBar3.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar3.setVisibility(View.VISIBLE);
                        viewHolder.title3.setText(NewsList.getInstance().title.get(position * 2 + 1));
                    }
                    Ion.with(viewHolder.image4).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1_right.get(position * 2 + 1));
                    if (NewsList.getInstance().isWithoutLabel_right.get(position * 2 + 1).equals("y"))
                    {
                        viewHolder.titleBar4.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar4.setVisibility(View.VISIBLE);
                        viewHolder.title4.setText(NewsList.getInstance().title_right.get(position * 2 + 1));
                    }
                    break;
                // The wide first entry uses the 2x1 thumbnail; the second entry's two sides use
                // 1x1 thumbnails from the plain and _right lists.
                case ROW_TYPE_2X1_1X1:
                    Ion.with(viewHolder.image1).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail2x1.get(position * 2));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2).equals("y"))
                    {
                        viewHolder.titleBar1.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar1.setVisibility(View.VISIBLE);
                        viewHolder.title1.setText(NewsList.getInstance().title.get(position * 2));
                    }
                    Ion.with(viewHolder.image2).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1.get(position * 2 + 1));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2 + 1).equals("y"))
                    {
                        viewHolder.titleBar2.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar2.setVisibility(View.VISIBLE);
                        viewHolder.title2.setText(NewsList.getInstance().title.get(position * 2 + 1));
                    }
                    Ion.with(viewHolder.image3).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1_right.get(position * 2 + 1));
                    if (NewsList.getInstance().isWithoutLabel_right.get(position * 2 + 1).equals("y"))
                    {
                        viewHolder.titleBar3.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar3.setVisibility(View.VISIBLE);
                        viewHolder.title3.setText(NewsList.getInstance().title_right.get(position * 2 + 1));
                    }
                    break;
                // Mirror of the case above: two small tiles from entry 2r, then the wide 2x1
                // thumbnail of entry 2r+1.
                case ROW_TYPE_1X1_2X1:
                    Ion.with(viewHolder.image1).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1.get(position * 2));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2).equals("y"))
                    {
                        viewHolder.titleBar1.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar1.setVisibility(View.VISIBLE);
                        viewHolder.title1.setText(NewsList.getInstance().title.get(position * 2));
                    }
                    Ion.with(viewHolder.image2).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1_right.get(position * 2));
                    if (NewsList.getInstance().isWithoutLabel_right.get(position * 2).equals("y"))
                    {
                        viewHolder.titleBar2.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar2.setVisibility(View.VISIBLE);
                        viewHolder.title2.setText(NewsList.getInstance().title_right.get(position * 2));
                    }
                    Ion.with(viewHolder.image3).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail2x1.get(position * 2 + 1));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2 + 1).equals("y"))
                    {
                        viewHolder.titleBar3.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar3.setVisibility(View.VISIBLE);
                        viewHolder.title3.setText(NewsList.getInstance().title.get(position * 2 + 1));
                    }
                    break;
                // Both entries use 2x1 thumbnails and neither reads the _right lists.
                case ROW_TYPE_2X1_2X1:
                    Ion.with(viewHolder.image1).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail2x1.get(position * 2));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2).equals("y"))
                    {
                        viewHolder.titleBar1.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar1.setVisibility(View.VISIBLE);
                        viewHolder.title1.setText(NewsList.getInstance().title.get(position * 2));
                    }
                    Ion.with(viewHolder.image2).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail2x1.get(position * 2 + 1));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2 + 1).equals("y"))
                    {
                        viewHolder.titleBar2.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar2.setVisibility(View.VISIBLE);
                        viewHolder.title2.setText(NewsList.getInstance().title.get(position * 2 + 1));
                    }
                    break;
                // Only entry 2r is bound, as its two small tiles; index 2r+1 is never read, so
                // this type is safe for a last row with one entry.
                case ROW_TYPE_1X1_0:
                    Ion.with(viewHolder.image1).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1.get(position * 2));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2).equals("y"))
                    {
                        viewHolder.titleBar1.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar1.setVisibility(View.VISIBLE);
                        viewHolder.title1.setText(NewsList.getInstance().title.get(position * 2));
                    }
                    Ion.with(viewHolder.image2).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail1x1_right.get(position * 2));
                    if (NewsList.getInstance().isWithoutLabel_right.get(position * 2).equals("y"))
                    {
                        viewHolder.titleBar2.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar2.setVisibility(View.VISIBLE);
                        viewHolder.title2.setText(NewsList.getInstance().title_right.get(position * 2));
                    }
                    // The third slot has no entry here, so its title bar is hidden and its image
                    // is not loaded.
                    viewHolder.titleBar3.setVisibility(View.GONE);
                    break;
                case ROW_TYPE_2X1_0:
                    // Only entry 2r is read, so a final row with a single wide entry binds without
                    // touching index 2r+1.
                    Ion.with(viewHolder.image1).placeholder(R.drawable.ic_nav_drawer_news).load(NewsList.getInstance().thumbnail2x1.get(position * 2));
                    if (NewsList.getInstance().isWithoutLabel.get(position * 2).equals("y"))
                    {
                        viewHolder.titleBar1.setVisibility(View.GONE);
                    }
                    else
                    {
                        viewHolder.titleBar1.setVisibility(View.VISIBLE);
                        viewHolder.title1.setText(NewsList.getInstance().title.get(position * 2));
                    }

                    // Slots 2 and 3 have no entry in this row, so only their labels are hidden.
                    viewHolder.titleBar2.setVisibility(View.GONE);
                    viewHolder.titleBar3.setVisibility(View.GONE);
                    break;
            }

            return view;
        }

        /**
         * Maps the two entries' tileType values to a row type: 1 is drawn as two small tiles, 3 as
         * one wide tile, and -1 means no second entry. Exact pairs are tried first and any
         * remaining case falls back on the first entry alone, e.g. (3, -1) gives ROW_TYPE_2X1_0,
         * while (1, -1) or (1, 2) gives ROW_TYPE_1X1_0.
         */
        private int getTabletRowType(int leftColumnType, int rightColumnType)
        {
            if (leftColumnType == 1 && rightColumnType == 1)
            {
                return ROW_TYPE_1X1_1X1;
            }
            else if (leftColumnType == 3 && rightColumnType == 1)
            {
                return ROW_TYPE_2X1_1X1;
            }
            else if (leftColumnType == 1 && rightColumnType == 3)
            {
                return ROW_TYPE_1X1_2X1;
            }
            else if (leftColumnType == 3 && rightColumnType == 3)
            {
                return ROW_TYPE_2X1_2X1;
            }
            else if (leftColumnType == 3)
            {
                return ROW_TYPE_2X1_0;
            }
            else
            {
                return ROW_TYPE_1X1_0;
            }
        }
    }

    /**
     * Each tile image's parent lies inside a row, so getPositionForView resolves it to that row's
     * adapter position; the slot is fixed per listener, so one instance serves the first image of
     * every row.
     */
    private View.OnClickListener mOn_1_ClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            onTileClick(newsListView.getPositionForView((View) view.getParent()), TILE_1);
        }
    };

    /**
     * Same lookup as the first listener, reporting slot TILE_2.
     */
    private View.OnClickListener mOn_2_ClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            onTileClick(newsListView.getPositionForView((View) view.getParent()), TILE_2);
        }
    };

    /**
     * Same lookup as the first listener, reporting slot TILE_3.
     */
    private View.OnClickListener mOn_3_ClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            onTileClick(newsListView.getPositionForView((View) view.getParent()), TILE_3);
        }
    };

    /**
     * Same lookup as the first listener, reporting slot TILE_4; only the 1X1_1X1 layout attaches
     * it.
     */
    private View.OnClickListener mOn_4_ClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            onTileClick(newsListView.getPositionForView((View) view.getParent()), TILE_4);
        }
    };

    /**
     * Cached child views of one row, stored as that row's tag; which fields are filled depends on
     * the row type, and a loading row leaves them all null.
     */
    public static class NewsViewHolder
    {
        ImageView image1, image2, image3, image4;
        TextView title1, title2, title3, title4;
        RelativeLayout titleBar1, titleBar2, titleBar3, titleBar4;
    }
}
