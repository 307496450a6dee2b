/*
 * Shows the news feed as a scrolling list of tiles backed by the NewsList singleton. Its parallel
 * per-row lists hold each row's left or full-width item and, for paired rows, a right item under
 * the _right lists. onCreateView wires up the adapter, pull-to-refresh and the NewsList load
 * callback. Pull-to-refresh restarts the feed from page 0, reaching the end of the list asks for
 * the next page, and each finished load refreshes the adapter. Tapping a tile copies that item's
 * fields from NewsList into a Bundle and puts an ItemDetailsFragment in place of the container on
 * the back stack.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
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

public class NewsFragment extends Fragment implements OnRefreshListener,
        AbsListView.OnScrollListener {
	/**
	 * Static, and set in every onCreateView before the adapter is created; getView uses it for the
	 * row height.
	 */
	private static int screenWidth;
	private static int halfScreenWidth;
	/**
	 * Says which part of a row was tapped; TILE_FULL and TILE_LEFT both read the unsuffixed
	 * NewsList lists, and TILE_RIGHT reads the _right lists.
	 */
	private static final int TILE_FULL=0;
	private static final int TILE_LEFT=1;
	private static final int TILE_RIGHT=2;
	/**
	 * These values must match the numbers stored in NewsList.tileType, since getItemViewType
	 * returns those entries unchanged, and all must stay below TOTAL_ROW_TYPE for ListView's view
	 * recycling.
	 */
	private static final int ROW_TYPE_LOADING = 0;
	private static final int ROW_TYPE_2X2 = 2;
	private static final int ROW_TYPE_2X1 = 3;
	private static final int ROW_TYPE_1X1 = 1;
	private static final int TOTAL_ROW_TYPE = 4;
	/**
	 * Each listener maps the tapped image back to its list row with getPositionForView on the
	 * image's parent, then opens the matching side of that row.
	 */
	private View.OnClickListener mOn2x1ClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			int position=newsListView.getPositionForView((View)view.getParent());
			onTileClick(position,TILE_FULL);
		}
	};
	private View.OnClickListener mOn1x1LeftClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			int position=newsListView.getPositionForView((View)view.getParent());
			onTileClick(position,TILE_LEFT);
		}
	};
	private View.OnClickListener mOn1x1RightClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			int position=newsListView.getPositionForView((View)view.getParent());
			onTileClick(position,TILE_RIGHT);
		}
	};
	/**
	 * Item count at the time the last next-page request was sent; onScroll waits for the count to
	 * change before it asks again.
	 */
	private int totalLoadedCount = 0;
	/**
	 * True while a refresh load is pending; the NewsList callback clears it when a feed arrives.
	 */
	private boolean isLoadingNextPage = false;
	private ProgressBar progressBar;
	private ListView newsListView;
	private PullToRefreshLayout mPullToRefreshLayout;
    private NewsAdapter adapter;
	private MainActivity mainActivity;


	public NewsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The display width in pixels sets every row's height in getView.
		DisplayMetrics metrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		halfScreenWidth = (int) (screenWidth * 0.5);

		View mView=inflater.inflate(R.layout.fragment_news, container, false);

		newsListView = (ListView)mView.findViewById(R.id.list_news);
		mainActivity = (MainActivity) getActivity();
		this.setHasOptionsMenu(true);
		mainActivity.setActionBarTitle(getString(R.string.title_section2));
        // The adapter reads NewsList directly on every call and keeps no data of its own, so after
        // a load it only needs notifyDataSetChanged.
        adapter=new NewsAdapter(mainActivity);
        newsListView.setAdapter(adapter);
        newsListView.setOnScrollListener(this);

		// Now find the PullToRefreshLayout to setup
		mPullToRefreshLayout = (PullToRefreshLayout) mView
				.findViewById(R.id.pull_to_refresh_news);

		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(mainActivity)
				// Mark All Children as pullable
				.allChildrenArePullable()
						// Set the OnRefreshListener
				.listener(this)
						// Finally commit the setup
				.setup(mPullToRefreshLayout);


		progressBar = (ProgressBar)mView.findViewById(R.id.progress_bar_news);



        // Assigning the single listener field replaces any earlier listener, so only the most
        // recently created view gets load callbacks.
        NewsList.getInstance().mListener = new NewsList.NewsListListener(){

            @Override
            public void onFeedLoaded() {
                // Any finished load, first page or next, ends the refresh animation and clears the
                // loading flag before the list is redrawn.
                mPullToRefreshLayout.setRefreshComplete();
                isLoadingNextPage=false;
				if (adapter!=null)
                {
					adapter.notifyDataSetChanged();
					// The spinner stays up until at least one row exists, so an empty result keeps
					// it visible.
					if (adapter.getCount()>0)
					{
					    progressBar.setVisibility(View.GONE);
					}
                }
            }
        };

		// When NewsList already holds rows from an earlier visit, for example after returning from
		// the detail screen, the spinner is hidden at once instead of waiting for a load.
		if (adapter.getCount()>0)
		{
		    progressBar.setVisibility(View.GONE);
		}

		// Turns the drawer toggle back on, because onTileClick turns it off when it opens the
		// detail screen.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);

		ActionBar actionBar = mainActivity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Get tracker.
		Tracker t = ((App) getActivity().getApplication()).getTracker(
				App.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("com.valdavio.sunwaylifestyle.NewsFragment");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		return mView;

	}

	@Override
	public void onRefreshStarted(View view) {
		// User started a refresh, force a Feed update here
		if (!mainActivity.hasInternetConnection()){
			mPullToRefreshLayout.setRefreshComplete();
		}else {
			isLoadingNextPage = true;
			// Resets the paging guard so that reaching the list end after the reload can request
			// further pages again.
			totalLoadedCount = 0;
			NewsList.getInstance().getFeed(getActivity(),0);


			// The other feeds are fetched here only if they have never loaded, so a news refresh
			// also fills them on first use.
			if (!PromotionList.getInstance().hasRefreshOnce)
				PromotionList.getInstance().getFeed(getActivity(), 0);

			if (!PlacesList.getInstance().hasRefreshOnce)
				PlacesList.getInstance().getFeed(getActivity());
			if (!SunfairiesVoucherList.getInstance().hasRefreshOnce)
				SunfairiesVoucherList.getInstance().getFeed(getActivity(), 0);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (!isLoadingNextPage){
			// Worked example: 20 items with rows 15 to 19 visible (15 + 5 ≥ 20) and
			// totalLoadedCount at 0 starts a load and records 20; later scroll calls at 20 items
			// do nothing until the count changes.
			boolean loadMore = (totalItemCount != totalLoadedCount) && ((firstVisibleItem + visibleItemCount) >= totalItemCount);


			if (loadMore) {

                // Stops asking once NewsList reports the end of the feed; nextNumOfPages is the
                // page index NewsList keeps for its next request.
                if (!(NewsList.getInstance().endOfFeed)) {
                    totalLoadedCount = totalItemCount;
			
					NewsList.getInstance().getFeed(getActivity(), NewsList.getInstance().nextNumOfPages);
                }

			}
		}
		
	}

    /**
     * Caches the views of one row; a 2x1 row fills only the unsuffixed fields, a 1x1 row only the
     * Left and Right ones, and a loading row none.
     */
    public static class NewsViewHolder {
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

    /**
     * Builds rows straight from NewsList rather than from ArrayAdapter's own storage; getCount,
     * getItemViewType and getView all read the singleton.
     */
    public class NewsAdapter extends ArrayAdapter{

        public NewsAdapter(Context context) {
            // The resource id passed here is never inflated, because getView is overridden in full
            // and never calls the inherited version.
            super(context, android.R.id.list);
        }

        public int getCount() {
            return NewsList.getInstance().getListCount();
        }



        @Override
        public int getItemViewType(int position) {
            // Positions past the loaded titles count as loading rows, so any count that
            // getListCount reports beyond title.size() shows up as progress rows.
            if (position >= NewsList.getInstance().title.size()){
                return ROW_TYPE_LOADING;
            }else{
                return NewsList.getInstance().tileType.get(position);
            }
        }

        @Override
        public int getViewTypeCount() {
            return TOTAL_ROW_TYPE;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row;
            NewsViewHolder holder;


            // A new row is inflated only when ListView has nothing to recycle; ListView recycles
            // only views of the same type, so a reused holder always has the fields this position
            // needs.
            if (view == null) {
                holder = new NewsViewHolder();
                row = null;

                switch (getItemViewType(i)) {
                    case ROW_TYPE_LOADING:
                        row = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_progress_bar, viewGroup, false);
                        break;
                    case ROW_TYPE_1X1:
                        row = getActivity().getLayoutInflater().inflate(R.layout.view_row_list1x1, viewGroup, false);

                        holder.imageLeft = (ImageView)row.findViewById(R.id.list1x1_left_image);
                        holder.titleLeft = (TextView)row.findViewById(R.id.list1x1_left_title);
                        holder.titleBarLeft = (RelativeLayout)row.findViewById(R.id.list1x1_left_title_bar);
                        holder.imageLeft.setOnClickListener(mOn1x1LeftClickListener);

                        holder.imageRight = (ImageView)row.findViewById(R.id.list1x1_right_image);
                        holder.titleRight = (TextView)row.findViewById(R.id.list1x1_right_title);
                        holder.titleBarRight = (RelativeLayout)row.findViewById(R.id.list1x1_right_title_bar);
                        holder.imageRight.setOnClickListener(mOn1x1RightClickListener);


                        break;
                    case ROW_TYPE_2X2:

                        break;
                    case ROW_TYPE_2X1:
                        row = getActivity().getLayoutInflater().inflate(R.layout.view_row_list2x1, viewGroup, false);

                        holder.image = (ImageView)row.findViewById(R.id.list2x1_image);
                        holder.title = (TextView)row.findViewById(R.id.list2x1_title);
                        holder.titleBar = (RelativeLayout)row.findViewById(R.id.list2x1_title_bar);
                        holder.image.setOnClickListener(mOn2x1ClickListener);
                        break;
                    default:
                        break;
                }

                // The height is half the screen width, giving a 2:1 full-width tile or two square
                // halves; e.g. a screen 1080 pixels wide gives 540-pixel rows.
                row.getLayoutParams().height=halfScreenWidth;

                row.setTag(holder);
            } else {
                row = view;
                holder = (NewsFragment.NewsViewHolder)view.getTag();
            }

            switch (getItemViewType(i))
            {
                case ROW_TYPE_1X1:

                    // Both sides of a 1x1 row share position i: the left item uses the unsuffixed
                    // lists and the right item the _right lists, and the placeholder shows while
                    // Ion loads each image.
                    Ion.with(holder.imageLeft).placeholder(R.drawable.ic_nav_drawer_promotion).load(NewsList.getInstance().thumbnail1x1.get(i));

                    // A value of "y" hides the title bar, and anything else shows it with the
                    // title; visibility is set both ways because the row may be recycled from one
                    // in the other state.
                    if (NewsList.getInstance().isWithoutLabel.get(i).equals("y")){
                        holder.titleBarLeft.setVisibility(View.GONE);
                    }else {
                        holder.titleBarLeft.setVisibility(View.VISIBLE);
                        holder.titleLeft.setText(NewsList.getInstance().title.get(i));
                    }

                    Ion.with(holder.imageRight).placeholder(R.drawable.ic_nav_drawer_promotion).load(NewsList.getInstance().thumbnail1x1_right.get(i));

                    if (NewsList.getInstance().isWithoutLabel_right.get(i).equals("y")){
                        holder.titleBarRight.setVisibility(View.GONE);
                    }else {
                        holder.titleBarRight.setVisibility(View.VISIBLE);
                        holder.titleRight.setText(NewsList.getInstance().title_right.get(i));
                    }

                    break;
                case ROW_TYPE_2X1:
                    Ion.with(holder.image).placeholder(R.drawable.ic_nav_drawer_promotion).load(NewsList.getInstance().thumbnail2x1.get(i));

                    if (NewsList.getInstance().isWithoutLabel.get(i).equals("y")){
                        holder.titleBar.setVisibility(View.GONE);
                    }else {
                        holder.titleBar.setVisibility(View.VISIBLE);
                        holder.title.setText(NewsList.getInstance().title.get(i));
                    }

                    break;
                default:break;
            }

            return row;
        }
    }

	/**
	 * Builds the detail arguments from NewsList at the given position, using the _right lists only
	 * for TILE_RIGHT, then swaps in ItemDetailsFragment.
	 */
	private void onTileClick(int position, final int tilePosition){
		MainActivity.tileItemDetailClickedFrom ="tileItemDetailClickedFromNews";
		Fragment f = new ItemDetailsFragment();
		String tag = Integer.toString(Constants.FEED_DETAIL_FRAGMENT);
		Bundle b = new Bundle();

		if (tilePosition!=TILE_RIGHT){
			b.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor.get(position));
			b.putString("BUNDLE_TITLE", NewsList.getInstance().title.get(position));
			b.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate.get(position));
			b.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID.get(position));
			b.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle.get(position));
			b.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description.get(position));
			b.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL.get(position));
			b.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml.get(position));
			b.putString("BUNDLE_IS_VALDAVIO_PALS","n");
		}else{
			b.putString("BUNDLE_COLOR", NewsList.getInstance().categoryColor_right.get(position));
			b.putString("BUNDLE_TITLE", NewsList.getInstance().title_right.get(position));
			b.putString("BUNDLE_FULL_DATE", NewsList.getInstance().fullDate_right.get(position));
			b.putInt("BUNDLE_BUSINESS_ID", NewsList.getInstance().businessUnitID_right.get(position));
			b.putString("BUNDLE_BUSINESS_TITLE", NewsList.getInstance().businessUnitTitle_right.get(position));
			b.putString("BUNDLE_DESCRIPTION", NewsList.getInstance().description_right.get(position));
			b.putString("BUNDLE_SHARE_URL", NewsList.getInstance().shareURL_right.get(position));
			b.putString("BUNDLE_IS_HTML", NewsList.getInstance().isHtml_right.get(position));
			b.putString("BUNDLE_IS_VALDAVIO_PALS","n");
		}
		// The empty right side of a type 1 tile without a partner has no colour and opens nothing.
		if ("".equals(b.getString("BUNDLE_COLOR"))) {
			return;
		}

		b.putString("BUNDLE_FEED_TYPE","News");
		f.setArguments(b);

		// Using replace together with addToBackStack lets Back return to this list; the tag is the
		// detail fragment constant written as a string.
		mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, f, tag).addToBackStack(null).commit();

		// The drawer toggle stays off while the detail screen is shown, and onCreateView turns it
		// back on when this list comes back.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);

		ActionBar actionBar = mainActivity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}
}
