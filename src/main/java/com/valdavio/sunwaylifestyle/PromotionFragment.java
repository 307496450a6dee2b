/*
 * Shows the promotion feed as a list of image rows: one wide tile, two side-by-side tiles, or a
 * loading row for any position past the loaded titles. Row data lives in the PromotionList
 * singleton as parallel lists indexed by row, with _right lists for the second tile. The inner
 * adapter reads those lists on every getView, and the listener set in onCreateView redraws the
 * list when a fetch finishes. Pulling down calls onRefreshStarted to refetch from page 0, and
 * reaching the bottom in onScroll asks for the next page. A tap on a tile reaches onTileClick,
 * which copies that tile's fields into a Bundle and swaps in a details screen, adding it to the
 * back stack.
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

public class PromotionFragment extends Fragment implements OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Row types are handed to ListView as view types, so each must lie in 0 to TOTAL_ROW_TYPE - 1.
     * Values from PromotionList.tileType are returned as row types unchanged, so they must match
     * these numbers.
     */
    private static final int ROW_TYPE_LOADING = 0;
    private static final int ROW_TYPE_1X1 = 1;
    private static final int ROW_TYPE_2X2 = 2;
    private static final int ROW_TYPE_2X1 = 3;
    private static final int TOTAL_ROW_TYPE = 4;

    /**
     * Tile constants tell onTileClick which side of a row was tapped.
     */
    private static final int TILE_FULL = 0;
    private static final int TILE_LEFT = 1;
    private static final int TILE_RIGHT = 2;

    /**
     * Filled in onCreateView from the display metrics. Being static, they keep their last value
     * across fragment instances.
     */
    private static int screenWidth;
    private static int halfScreenWidth;

    /**
     * Set by onTileClick to the row of the tapped tile. Being public and static, it outlives this
     * fragment instance.
     */
    public static int intListPosition;
    public static int intTilePosition;
    public static int intTileRight = TILE_RIGHT;

    private ListView promotionListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ProgressBar progressBar;
    private MainActivity mainActivity;
    private PromotionAdapter adapter;

    private View.OnClickListener mOn2x1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped image's parent is passed to find its row. The tile constant picks which
            // parallel lists onTileClick reads.
            onTileClick(promotionListView.getPositionForView((View) view.getParent()), TILE_FULL);
        }
    };

    /**
     * Attached once, when a 1x1 row is inflated; the row index is looked up at tap time, so a
     * recycled row needs no new listener.
     */
    private View.OnClickListener mOn1x1LeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onTileClick(promotionListView.getPositionForView((View) view.getParent()), TILE_LEFT);
        }
    };

    private View.OnClickListener mOn1x1RightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onTileClick(promotionListView.getPositionForView((View) view.getParent()), TILE_RIGHT);
        }
    };

    /**
     * Item count at which the last next-page request was sent. It is reset to 0 on refresh so
     * paging can fire again for the new list.
     */
    private int totalLoadedCount = 0;
    /**
     * Set to true when a refresh starts and cleared by onFeedLoaded, so onScroll sends no page
     * requests while a refresh is under way.
     */
    private boolean isLoadingNextPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows are later sized to half the screen width. For example, a 1080 px wide display gives
        // 540 px tall rows.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        halfScreenWidth = (int) (screenWidth * 0.5);

        View rootView = inflater.inflate(R.layout.fragment_promotion, container, false);

        promotionListView = (ListView) rootView.findViewById(R.id.list_promotion);
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        mainActivity.setActionBarTitle(getString(R.string.title_section1));
        adapter = new PromotionAdapter(mainActivity);
        promotionListView.setAdapter(adapter);
        promotionListView.setOnScrollListener(this);
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_promotion);

        // Pulling on any child of the layout calls onRefreshStarted on this fragment.
        ActionBarPullToRefresh.from(mainActivity)
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_promotion);
        // The singleton holds one listener, and each new view replaces the previous one. That
        // listener points at this fragment's own refresh layout, progress bar and adapter.
        PromotionList.getInstance().mListener = new PromotionList.PromotionListListener() {
            @Override
            public void onFeedLoaded() {
                mPullToRefreshLayout.setRefreshComplete();
                isLoadingNextPage = false;

                if (adapter != null) {
                    adapter.notifyDataSetChanged();

                    // The progress bar stays visible until the feed has at least one row.
                    if (adapter.getCount() > 0) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };

        // The PromotionList singleton can already hold rows from an earlier visit, so the spinner
        // is hidden at once in that case.
        if(adapter.getCount()>0){
            progressBar.setVisibility(View.GONE);
        }

        mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);

        //Get tracker.
        Tracker t = ((App) getActivity().getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        //Set screen name.
        t.setScreenName("com.valdavio.sunwaylifestyle.PromotionFragment");
        //Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    @Override
    public void onRefreshStarted(View view) {
        // With no connection, the pull-to-refresh indicator is ended at once and nothing is
        // fetched.
        if (!mainActivity.hasInternetConnection()) {
            mPullToRefreshLayout.setRefreshComplete();
        }

        else {
            isLoadingNextPage = true;
            totalLoadedCount = 0;
            PromotionList.getInstance().getFeed(getActivity(), 0);

            // A refresh here also triggers the first fetch of the other feeds that have not
            // refreshed yet; feeds that already have one are left alone.
            if (!NewsList.getInstance().hasRefreshOnce) {
                NewsList.getInstance().getFeed(getActivity(), 0);
            }
            if (!PlacesList.getInstance().hasRefreshOnce) {
                PlacesList.getInstance().getFeed(getActivity());
            }
            if (!SunfairiesVoucherList.getInstance().hasRefreshOnce) {
                SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItems) {
        // Paging fires only when the last item is on screen, no refresh is running, the feed is
        // not at its end, and the item count differs from the count of the last request. Example:
        // with 20 items, first visible 12 and 8 visible, 12 + 8 >= 20, so totalLoadedCount becomes
        // 20 and the next page is requested. Further scroll events at 20 items are ignored until
        // the count changes.
        if (!isLoadingNextPage && totalItems != totalLoadedCount && firstVisibleItem + visibleItemCount >= totalItems && !PromotionList.getInstance().endOfFeed) {
            totalLoadedCount = totalItems;
            PromotionList.getInstance().getFeed(getActivity(), PromotionList.getInstance().nextNumOfPages);
        }
    }

    /**
     * TILE_FULL and TILE_LEFT read the primary lists and TILE_RIGHT reads the _right lists, all at
     * the same row index.
     */
    private void onTileClick(int listPosition, int tilePosition) {
        MainActivity.tileItemDetailClickedFrom = "tileItemDetailClickedFromPromo";
        intListPosition = listPosition;
        Fragment fragment = new ItemDetailsFragment();
        String fragmentTag = Integer.toString(Constants.FEED_DETAIL_FRAGMENT);
        Bundle args = new Bundle();

        // TILE_FULL rows and the left tile of a 1x1 row share the primary lists.
        if (tilePosition != TILE_RIGHT) {
            args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get(listPosition));
            args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get(listPosition));
            args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get(listPosition));
            args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get(listPosition));
            args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get(listPosition));
            args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get(listPosition));
            args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get(listPosition));
            args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get(listPosition));
            args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
        } else {
            args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor_right.get(listPosition));
            args.putString("BUNDLE_TITLE", PromotionList.getInstance().title_right.get(listPosition));
            args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate_right.get(listPosition));
            args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID_right.get(listPosition));
            args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle_right.get(listPosition));
            args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description_right.get(listPosition));
            args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL_right.get(listPosition));
            args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml_right.get(listPosition));
            args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
        }
        // The empty right side of a type-1 tile without a partner has no colour and opens nothing.
        if ("".equals(args.getString("BUNDLE_COLOR"))) {
            return;
        }

        // An eventID value of 5 opens SunfairiesOverviewFragment without the built arguments and
        // leaves the drawer indicator on. Any other value opens item details with the drawer
        // indicator off.
        int intEventId = (tilePosition == TILE_RIGHT ? PromotionList.getInstance().eventID_right : PromotionList.getInstance().eventID).get(listPosition);
        // A negative ID skips the special-event check and takes the same item-details path as an
        // ordinary ID.
        if (intEventId >= 0) {
            if (intEventId == Constants.SUNFAIRIE_EVENT_ID) {
                fragment = new SunfairiesOverviewFragment();
                fragmentTag = Integer.toString(Constants.SUNFAIRIES_FRAGMENT);

                // Adding the transaction to the back stack lets Back return to this list.
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .replace(R.id.container, fragment, fragmentTag)
                        .addToBackStack(null)
                        .commit();

                mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
            } else {
                args.putString("BUNDLE_FEED_TYPE", "What's Happening");
                fragment.setArguments(args);

                mainActivity.getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .replace(R.id.container, fragment, fragmentTag)
                        .addToBackStack(null)
                        .commit();

                mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
                mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
            }
        } else {
            args.putString("BUNDLE_FEED_TYPE", "What's Happening");
            fragment.setArguments(args);

            mainActivity.getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .replace(R.id.container, fragment, fragmentTag)
                    .addToBackStack(null)
                    .commit();

            mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
            mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    public class PromotionAdapter extends ArrayAdapter {

        /**
         * Nothing is added to ArrayAdapter's own item list. getCount and getView are overridden,
         * so the count and rows come from PromotionList, and the resource id passed here is not
         * used to build rows.
         */
        public PromotionAdapter(Context context) {
            super(context, android.R.id.list);
        }

        @Override
        public int getCount() {
            return PromotionList.getInstance().getListCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions at or past the number of titles become loading rows. For example, if
            // getListCount reports 11 while title holds 10 entries, position 10 shows the progress
            // row.
            return position >= PromotionList.getInstance().title.size() ? ROW_TYPE_LOADING : PromotionList.getInstance().tileType.get(position);
        }

        @Override
        public int getViewTypeCount() {
            return TOTAL_ROW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PromotionViewHolder holder;
            View view = null;

            // ListView only offers a convertView of the same view type, so a reused view's holder
            // always has the fields for this row type.
            if (convertView == null) {
                holder = new PromotionViewHolder();

                switch (getItemViewType(position)) {
                    // A loading row needs no holder fields and gets no binding below.
                    case ROW_TYPE_LOADING: {
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_progress_bar, parent, false);

                    }
                    break;
                    case ROW_TYPE_1X1: {
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list1x1, parent, false);

                        holder.imageLeft = (ImageView) view.findViewById(R.id.list1x1_left_image);
                        holder.titleLeft = (TextView) view.findViewById(R.id.list1x1_left_title);
                        holder.titleBarLeft = (RelativeLayout) view.findViewById(R.id.list1x1_left_title_bar);
                        holder.imageLeft.setOnClickListener(mOn1x1LeftClickListener);

                        holder.imageRight = (ImageView) view.findViewById(R.id.list1x1_right_image);
                        holder.titleRight = (TextView) view.findViewById(R.id.list1x1_right_title);
                        holder.titleBarRight = (RelativeLayout) view.findViewById(R.id.list1x1_right_title_bar);
                        holder.imageRight.setOnClickListener(mOn1x1RightClickListener);
                    }
                    break;
                    case ROW_TYPE_2X1: {
                        view = getActivity().getLayoutInflater().inflate(R.layout.view_row_list2x1, parent, false);

                        holder.image = (ImageView) view.findViewById(R.id.list2x1_image);
                        holder.title = (TextView) view.findViewById(R.id.list2x1_title);
                        holder.titleBar = (RelativeLayout) view.findViewById(R.id.list2x1_title_bar);
                        holder.image.setOnClickListener(mOn2x1ClickListener);
                    }
                    break;
                }

                // Every newly inflated row, loading rows included, is made half the screen width
                // tall.
                view.getLayoutParams().height = halfScreenWidth;
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (PromotionViewHolder) view.getTag();
            }

            // Binding runs for both new and recycled views. It fills only the fields that the row
            // type's inflate branch found.
            switch (getItemViewType(position)) {
                case ROW_TYPE_1X1: {
                    Ion.with(holder.imageLeft).placeholder(R.drawable.ic_nav_drawer_promotion)
                            .load(PromotionList.getInstance().thumbnail1x1.get(position));

                    // Visibility is set in both branches because a recycled row may still carry
                    // the previous row's hidden or shown title bar.
                    if (PromotionList.getInstance().isWithoutLabel.get(position).equals("y")) {
                        holder.titleBarLeft.setVisibility(View.GONE);
                    } else {
                        holder.titleBarLeft.setVisibility(View.VISIBLE);
                        holder.titleLeft.setText(PromotionList.getInstance().title.get(position));
                    }

                    // The right tile reads the _right lists at the same row index as the left
                    // tile.
                    Ion.with(holder.imageRight).placeholder(R.drawable.ic_nav_drawer_promotion)
                            .load(PromotionList.getInstance().thumbnail1x1_right.get(position));

                    if (PromotionList.getInstance().isWithoutLabel_right.get(position).equals("y")) {
                        holder.titleBarRight.setVisibility(View.GONE);
                    } else {
                        holder.titleBarRight.setVisibility(View.VISIBLE);
                        holder.titleRight.setText(PromotionList.getInstance().title_right.get(position));
                    }
                }
                break;
                case ROW_TYPE_2X1: {
                    Ion.with(holder.image).placeholder(R.drawable.ic_nav_drawer_promotion)
                            .load(PromotionList.getInstance().thumbnail2x1.get(position));

                    if (PromotionList.getInstance().isWithoutLabel.get(position).equals("y")) {
                        holder.titleBar.setVisibility(View.GONE);
                    } else {
                        holder.titleBar.setVisibility(View.VISIBLE);
                        holder.title.setText(PromotionList.getInstance().title.get(position));
                    }
                }
                break;
            }

            return view;
        }
    }

    /**
     * Holds one row's views so getView avoids repeated findViewById. Only the set for the row's
     * type is filled: image, title and titleBar for 2x1 rows, the Left and Right sets for 1x1
     * rows. The other fields stay null.
     */
    public static class PromotionViewHolder {
        ImageView image;
        TextView title;
        RelativeLayout titleBar;

        ImageView imageLeft;
        TextView titleLeft;
        RelativeLayout titleBarLeft;

        ImageView imageRight;
        TextView titleRight;
        RelativeLayout titleBarRight;
    }
}
