/*
 * Shows the promotion feed on a tablet as a ListView in which each row pairs two feed items and
 * lays them out as up to four image tiles, with every value read from the PromotionList
 * singleton's parallel lists. onCreateView wires up the list, pull-to-refresh and a feed-loaded
 * listener that redraws the rows. onRefreshStarted reloads page 0, and onScroll asks for the next
 * page when the last row comes into view. PromotionAdapter picks a row type from the two items'
 * tile types, inflates the matching layout and fills its image and title slots. A tap on a slot
 * goes through onTileClick, which maps the row type and slot back to an item index and side,
 * copies that item's fields into a Bundle and replaces the container fragment.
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

/**
 * Serves as the refresh listener of the pull-to-refresh layout and as the list's scroll listener,
 * so both gestures end in calls to PromotionList.getFeed.
 */
public class PromotionTabletFragment extends Fragment implements OnRefreshListener, AbsListView.OnScrollListener{

	private ListView promotionListView;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ProgressBar progressBar;
	/**
	 * Display width in pixels, measured in onCreateView; being static, it is shared by every
	 * instance of this fragment and kept until a new view is created.
	 */
	private static int screenWidth = 0;
	/**
	 * Half of screenWidth; getView sets each newly inflated row's height to a third of this value.
	 */
	private static int halfScreenWidth = 0;
	
	/**
	 * Number of view types the adapter reports. It must be larger than every ROW_TYPE value (0 to
	 * 9 here), because ListView uses the type as an index into its pools of recycled views, so
	 * adding a row type means raising this count.
	 */
	private static final int TOTAL_ROW_TYPE = 10; 
    /**
     * Type for rows past the last pair of items; getView inflates the progress-bar row for it.
     */
    private static final int ROW_TYPE_LOADING = 0;
    private static final int ROW_TYPE_1X1 = 1;
    private static final int ROW_TYPE_2X2 = 2;
    private static final int ROW_TYPE_2X1 = 3;
    private static final int ROW_TYPE_1X1_1X1 = 4;
    private static final int ROW_TYPE_2X1_1X1 = 5;
    private static final int ROW_TYPE_1X1_2X1 = 6;
    private static final int ROW_TYPE_2X1_2X1 = 7;
    private static final int ROW_TYPE_1X1_0 = 8;
    private static final int ROW_TYPE_2X1_0 = 9;
	
	private static int selectedRow = 0;
	/**
	 * Slot index of a tapped image within its row, counted in the slot order of the layout; the
	 * click listeners pass these to onTileClick.
	 */
	private static final int TILE_1 = 0;
	private static final int TILE_2 = 1;
	private static final int TILE_3 = 2;
	private static final int TILE_4 = 3;
	
	/**
	 * Created in onCreateView; the feed listener checks it for null before redrawing.
	 */
	private PromotionAdapter adapter;
	
	/**
	 * The hosting activity, cast in onCreateView; the fragment must be hosted by a
	 * MainTabletActivity, otherwise that cast throws ClassCastException.
	 */
	private MainTabletActivity mainActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Reads the display width in pixels; it feeds the static width fields and so the height of
		// every row inflated later. Example: a 1280 px wide display gives halfScreenWidth 640 and
		// rows 213 px high.
		DisplayMetrics dm = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    screenWidth = dm.widthPixels;
	    // The cast truncates, so an odd width such as 1281 also gives 640.
	    halfScreenWidth = (int) (screenWidth * 0.5);	    
	    
		View rootView = inflater.inflate(R.layout.fragment_promotion, container,false);
		
		promotionListView = (ListView) rootView.findViewById(R.id.list_promotion);
		
		mainActivity = (MainTabletActivity) getActivity();
		setHasOptionsMenu(true);
		mainActivity.setActionBarTitle(getString(R.string.title_section1));
		
		// The adapter takes its count and data from PromotionList rather than from ArrayAdapter's
		// own storage, so it can be created before any feed has arrived.
		adapter = new PromotionAdapter(mainActivity);
		promotionListView.setAdapter(adapter);
		// Registering this fragment as the scroll listener is what drives paging in onScroll.
		promotionListView.setOnScrollListener(this);
		
		// Now find the PullToRefreshLayout to setup
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh_promotion);
        
        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(mainActivity)
                // Mark All Children as pullable
                .allChildrenArePullable()
                // Set the OnRefreshListener
                .listener(this)
                // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
        
        // The progress bar stays visible until the adapter reports at least one row, checked just
        // below and again in the feed listener.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_promotion);
        
        // Assigning the field replaces any listener set earlier, so only the most recently created
        // view of this fragment receives feed callbacks. Each getFeed call made here, whether for
        // a refresh or for the next page, is answered through this callback.
        PromotionList.getInstance().mListener = new PromotionList.PromotionListListener() {
			public void onFeedLoaded() {
				
				// Stops the pull-to-refresh indicator whether the load was started by a pull or by
				// scrolling.
				mPullToRefreshLayout.setRefreshComplete();
				// Clearing the flag lets onScroll request pages again; onRefreshStarted sets it so
				// no page request is sent while page 0 is reloading.
				isLoadingNextPage = false;
				
				if(adapter != null) 
				{
					// Makes the list call getCount, getItemViewType and getView again against the
					// updated lists.
					adapter.notifyDataSetChanged();
					if(adapter.getCount() > 0) 
					{
						progressBar.setVisibility(View.GONE);
					}
				}
				
			}
		};
		
		// PromotionList is a singleton, so its data can already be loaded when this view is
		// recreated, for example after returning from a detail screen; the bar is then hidden at
		// once instead of waiting for a callback.
		if(adapter.getCount() > 0) 
		{
			progressBar.setVisibility(View.GONE);
		}
		
		// Restores the drawer indicator, which onTileClick turns off when it opens the item
		// details screen.
		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		
		// Get tracker.
		Tracker t = ((App) getActivity().getApplication()).getTracker(
				App.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("com.valdavio.sunwaylifestyle.PromotionFragment");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		return rootView;
	}

		
	/**
	 * Called by the pull-to-refresh layout when the user pulls the list down.
	 */
	@Override
    public void onRefreshStarted(View view) {
		
		// Without a connection no request is started and the indicator is closed straight away,
		// since no load would reach onFeedLoaded to close it.
		if(!mainActivity.hasInternetConnection()) {
			mPullToRefreshLayout.setRefreshComplete();
		} else {
			//PromotionList
			isLoadingNextPage = true;
			// isLoadingNextPage is set first so onScroll stays quiet during the reload, and
			// totalLoadedCount goes back to 0 so the end-of-list check can fire again even if the
			// reloaded list has the same row count as before.
			totalLoadedCount = 0;
			// Requests page 0 of the promotion feed. The news, places and voucher feeds that
			// follow are fetched only while their hasRefreshOnce flag is still false, so one pull
			// here can also start their first load.
			PromotionList.getInstance().getFeed(getActivity(), 0);
			
			//NewsList
			if(!NewsList.getInstance().hasRefreshOnce)
				NewsList.getInstance().getFeed(getActivity(), 0);
			
			//PlacesList
			if(!PlacesList.getInstance().hasRefreshOnce)
				PlacesList.getInstance().getFeed(getActivity());
			
			//SunfairiesVoucherList
			if(!SunfairiesVoucherList.getInstance().hasRefreshOnce)
				SunfairiesVoucherList.getInstance().getFeed(getActivity(),0);
		}
		
	}
	

	/**
	 * Row count at the time the last page request was made. onScroll asks again only when the
	 * count has changed, so the many scroll events fired at the end of the same list send a single
	 * request.
	 */
	private int totalLoadedCount = 0;
	/**
	 * True while a refresh of page 0 is running; set in onRefreshStarted and cleared in
	 * onFeedLoaded.
	 */
	private boolean isLoadingNextPage = false;
	
	/**
	 * Required by AbsListView.OnScrollListener; paging relies on onScroll alone.
	 */
	public void onScrollStateChanged(AbsListView absListView, int i) {}

    /**
     * Requests the next page of the promotion feed once the list is scrolled to its end.
     */
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	
    	// All four tests must pass: no refresh running, a row count different from the one already
    	// requested for, the last visible row at the end, and more pages left. Example: with 6
    	// rows, firstVisibleItem 3 and visibleItemCount 3 give 6 >= 6; if totalLoadedCount is 0 a
    	// request goes out and the count becomes 6, and later calls with 6 rows do nothing until
    	// the feed grows.
    	if(!isLoadingNextPage && totalItemCount != totalLoadedCount &&
    		(firstVisibleItem + visibleItemCount) >= totalItemCount && !PromotionList.getInstance().endOfFeed) {
    		
    		// Recorded before the request so scroll events fired while it is running do not repeat
    		// it.
    		totalLoadedCount = totalItemCount;
    		// The page number is read from PromotionList's nextNumOfPages; the result arrives
    		// through onFeedLoaded, which redraws the list.
    		PromotionList.getInstance().getFeed(getActivity(), PromotionList.getInstance().nextNumOfPages);
    	}
    }
	
	/**
	 * Adapter for the paired-item rows; ArrayAdapter serves as the base class only, as getCount
	 * and getView read straight from PromotionList.
	 */
	public class PromotionAdapter extends ArrayAdapter
	{	
		
		/**
		 * The second argument reaches ArrayAdapter as its resource id, but getView inflates its
		 * own layouts, so ArrayAdapter's default view creation is not used.
		 */
		public PromotionAdapter(Context context)
		{
			super(context, android.R.id.list);
		}
		/**
		 * The row count comes from PromotionList.getTabletListCount; any position it allows at or
		 * beyond half the title count, rounded up, gets the loading row type.
		 */
		@Override
		public int getCount() 
		{
			return PromotionList.getInstance().getTabletListCount();
		}	
		
		/**
		 * Chooses the row type from the tile types of the row's two items, at indexes 2p and 2p+1.
		 * Example: with 5 titles there are 3 item rows; row 2 holds only item 4 and gets
		 * getTabletRowType(tileType[4], -1), and row 3 or beyond is a loading row.
		 */
		@Override
        public int getItemViewType(int position) {

			// The row count comes from the title list while the partner check below uses tileType,
			// so both lists are expected to have the same length. Example: 5 titles give (5+1)/2 =
			// 3 rows, 4 titles give 2.
			int listSize = PromotionList.getInstance().title.size();
			// two items per row, rounded up
			if ((listSize & 1) == 0) listSize = listSize/2; else listSize = (listSize+1)/2;
			
			//position is row
			if (position >= listSize) {
				return ROW_TYPE_LOADING;
			} else {
				
				//if left item is last item && there's no right item
				if (((position * 2) + 1) >= PromotionList.getInstance().tileType.size()) {
					// A missing partner is passed as -1, which getTabletRowType turns into
					// ROW_TYPE_2X1_0 or ROW_TYPE_1X1_0.
					return getTabletRowType(PromotionList.getInstance().tileType.get(position * 2), -1);
				} else {
					return getTabletRowType(PromotionList.getInstance().tileType.get(position * 2),
										  PromotionList.getInstance().tileType.get((position * 2) + 1));
				}
			}
        }
		
		 /**
		  * ListView keeps one recycling pool per type, so this count must cover every value
		  * getItemViewType can return.
		  */
		 public int getViewTypeCount() {
	        return TOTAL_ROW_TYPE;
	    }
		
		/**
		 * A row is inflated only when no recycled view is given. A recycled view already has the
		 * right layout, because ListView hands back only views of the same type, and just has its
		 * images and titles refilled below.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View rowView = null;
			final PromotionViewHolder vh;
			
			if(convertView==null) 
			{	
				vh = new PromotionViewHolder();
				// The type chosen here selects the layout and the slots to wire; the same type is
				// computed again below to fill those slots.
				int rowType = getItemViewType(position);
				
				switch(rowType) 
				{
				case ROW_TYPE_LOADING:
	            	// The loading row has no slots; its holder stays empty and the fill switch
	            	// below has no case for it.
	            	rowView = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_progress_bar, parent, false);
	            	break;
				// Four slots, each with an image, a title and a title bar; each image gets the
				// click listener of its slot index so onTileClick knows which one was tapped.
				case ROW_TYPE_1X1_1X1:
					rowView = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_1x1_1x1, parent, false);
					vh.image1 = (ImageView) rowView.findViewById(R.id.list_image_1);
					vh.title1 = (TextView) rowView.findViewById(R.id.list_title_1);
					vh.titleBar1 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_1);
					vh.image1.setOnClickListener(mOn_1_ClickListener);
					vh.image2 = (ImageView) rowView.findViewById(R.id.list_image_2);
					vh.title2 = (TextView) rowView.findViewById(R.id.list_title_2);
					vh.titleBar2 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_2);
					vh.image2.setOnClickListener(mOn_2_ClickListener);
					vh.image3 = (ImageView) rowView.findViewById(R.id.list_image_3);
					vh.title3 = (TextView) rowView.findViewById(R.id.list_title_3);
					vh.titleBar3 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_3);
					vh.image3.setOnClickListener(mOn_3_ClickListener);
					vh.image4 = (ImageView) rowView.findViewById(R.id.list_image_4);
					vh.title4 = (TextView) rowView.findViewById(R.id.list_title_4);
					vh.titleBar4 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_4);
					vh.image4.setOnClickListener(mOn_4_ClickListener);
					break;
				// Three slots: the wide image of the first item, then both halves of the second
				// item.
				case ROW_TYPE_2X1_1X1:
					rowView = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_2x1_1x1, parent, false);
					vh.image1 = (ImageView) rowView.findViewById(R.id.list_image_1);
					vh.title1 = (TextView) rowView.findViewById(R.id.list_title_1);
					vh.titleBar1 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_1);
					vh.image1.setOnClickListener(mOn_1_ClickListener);
					vh.image2 = (ImageView) rowView.findViewById(R.id.list_image_2);
					vh.title2 = (TextView) rowView.findViewById(R.id.list_title_2);
					vh.titleBar2 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_2);
					vh.image2.setOnClickListener(mOn_2_ClickListener);
					vh.image3 = (ImageView) rowView.findViewById(R.id.list_image_3);
					vh.title3 = (TextView) rowView.findViewById(R.id.list_title_3);
					vh.titleBar3 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_3);
					vh.image3.setOnClickListener(mOn_3_ClickListener);
					break;
				// The same three-slot shape mirrored: both halves of the first item, then the wide
				// image of the second item.
				case ROW_TYPE_1X1_2X1:
					rowView = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_1x1_2x1, parent, false);
					vh.image1 = (ImageView) rowView.findViewById(R.id.list_image_1);
					vh.title1 = (TextView) rowView.findViewById(R.id.list_title_1);
					vh.titleBar1 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_1);
					vh.image1.setOnClickListener(mOn_1_ClickListener);
					vh.image2 = (ImageView) rowView.findViewById(R.id.list_image_2);
					vh.title2 = (TextView) rowView.findViewById(R.id.list_title_2);
					vh.titleBar2 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_2);
					vh.image2.setOnClickListener(mOn_2_ClickListener);
					vh.image3 = (ImageView) rowView.findViewById(R.id.list_image_3);
					vh.title3 = (TextView) rowView.findViewById(R.id.list_title_3);
					vh.titleBar3 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_3);
					vh.image3.setOnClickListener(mOn_3_ClickListener);
					break;
				// Two wide slots, one per item.
				case ROW_TYPE_2X1_2X1:
					rowView = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_2x1_2x1, parent, false);
					vh.image1 = (ImageView) rowView.findViewById(R.id.list_image_1);
					vh.title1 = (TextView) rowView.findViewById(R.id.list_title_1);
					vh.titleBar1 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_1);
					vh.image1.setOnClickListener(mOn_1_ClickListener);
					vh.image2 = (ImageView) rowView.findViewById(R.id.list_image_2);
					vh.title2 = (TextView) rowView.findViewById(R.id.list_title_2);
					vh.titleBar2 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_2);
					vh.image2.setOnClickListener(mOn_2_ClickListener);
					break;
				// A lone 1x1 item reuses the 1x1 + 2x1 layout; slot 3 gets no click listener and
				// its title bar is hidden in the fill step, so only the two halves of the item
				// react to taps.
				case ROW_TYPE_1X1_0:
					rowView = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_1x1_2x1, parent, false);
					vh.image1 = (ImageView) rowView.findViewById(R.id.list_image_1);
					vh.title1 = (TextView) rowView.findViewById(R.id.list_title_1);
					vh.titleBar1 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_1);
					vh.image1.setOnClickListener(mOn_1_ClickListener);
					vh.image2 = (ImageView) rowView.findViewById(R.id.list_image_2);
					vh.title2 = (TextView) rowView.findViewById(R.id.list_title_2);
					vh.titleBar2 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_2);
					vh.image2.setOnClickListener(mOn_2_ClickListener);
					vh.image3 = (ImageView) rowView.findViewById(R.id.list_image_3);
					vh.title3 = (TextView) rowView.findViewById(R.id.list_title_3);
					vh.titleBar3 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_3);
					break;
				// A lone 2x1 item reuses the 2x1 + 1x1 layout; only slot 1 gets a click listener,
				// and the fill step hides the title bars of slots 2 and 3.
				case ROW_TYPE_2X1_0:
					rowView = getActivity().getLayoutInflater().inflate(R.layout.view_row_list_2x1_1x1, parent, false);
					vh.image1 = (ImageView) rowView.findViewById(R.id.list_image_1);
					vh.title1 = (TextView) rowView.findViewById(R.id.list_title_1);
					vh.titleBar1 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_1);
					vh.image1.setOnClickListener(mOn_1_ClickListener);
					vh.image2 = (ImageView) rowView.findViewById(R.id.list_image_2);
					vh.title2 = (TextView) rowView.findViewById(R.id.list_title_2);
					vh.titleBar2 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_2);
					vh.image3 = (ImageView) rowView.findViewById(R.id.list_image_3);
					vh.title3 = (TextView) rowView.findViewById(R.id.list_title_3);
					vh.titleBar3 = (RelativeLayout) rowView.findViewById(R.id.list_title_bar_3);
					break;
				default:
				}
				// The root has layout params to change because inflate was given the parent with
				// attachToRoot false. The height is a third of half the screen width, for example
				// 640 / 3 = 213 px on a 1280 px wide display.
				rowView.getLayoutParams().height = halfScreenWidth/3;
				// The holder is stored as the tag so a recycled row skips the findViewById
				// lookups.
				rowView.setTag(vh);
			}
			else
			{
				rowView = convertView;
				vh = (PromotionViewHolder) rowView.getTag();
			}
		
			// This fill step runs for new and recycled rows alike, so every slot is set for every
			// item, including making title bars visible again, because a recycled row may still
			// carry the state of an item it showed before.
			int rowType = getItemViewType(position);
			switch(rowType) 
			{
            // Four slots: item 2p left and right halves, then item 2p+1 left and right halves.
            // onTileClick relies on this same slot-to-item order.
            case ROW_TYPE_1X1_1X1:    
            	
            	// Ion loads the thumbnail into the ImageView asynchronously and shows the drawer
            	// icon until it arrives.
            	Ion.with(vh.image1)
	            .placeholder(R.drawable.ic_nav_drawer_promotion)
	            .load(PromotionList.getInstance().thumbnail1x1.get(position * 2));

            	// An item flagged "y" shows no title bar; any other value shows the bar with the
            	// item's title.
            	if(PromotionList.getInstance().isWithoutLabel.get(position * 2).equals("y")) {
            		vh.titleBar1.setVisibility(View.GONE);
            	} else {
            		vh.titleBar1.setVisibility(View.VISIBLE);
            		vh.title1.setText(PromotionList.getInstance().title.get(position * 2));
            	}
            	
            	// The _right lists hold the right-half data of the same item index 2p.
            	Ion.with(vh.image2)
            	.placeholder(R.drawable.ic_nav_drawer_promotion)
            	.load(PromotionList.getInstance().thumbnail1x1_right.get(position * 2));
            	
            	if(PromotionList.getInstance().isWithoutLabel_right.get(position * 2).equals("y")) {
            		vh.titleBar2.setVisibility(View.GONE);
            	} else {
            		vh.titleBar2.setVisibility(View.VISIBLE);
            		vh.title2.setText(PromotionList.getInstance().title_right.get(position * 2));
            	}
            	
            	Ion.with(vh.image3)
            	.placeholder(R.drawable.ic_nav_drawer_promotion)
            	.load(PromotionList.getInstance().thumbnail1x1.get((position * 2) + 1));
            	
            	if(PromotionList.getInstance().isWithoutLabel.get((position * 2) + 1).equals("y")) {
            		vh.titleBar3.setVisibility(View.GONE);
            	} else {
            		vh.titleBar3.setVisibility(View.VISIBLE);
            		vh.title3.setText(PromotionList.getInstance().title.get((position * 2) + 1));
            	}
            	
            	Ion.with(vh.image4)
            	.placeholder(R.drawable.ic_nav_drawer_promotion)
            	.load(PromotionList.getInstance().thumbnail1x1_right.get((position * 2) + 1));
            	
            	if(PromotionList.getInstance().isWithoutLabel_right.get((position * 2) + 1).equals("y")) {
            		vh.titleBar4.setVisibility(View.GONE);
            	} else {
            		vh.titleBar4.setVisibility(View.VISIBLE);
            		vh.title4.setText(PromotionList.getInstance().title_right.get((position * 2) + 1));
            	}
            	
            	break;
            // The first item is wide and uses thumbnail2x1; the left and right halves of the
            // second item fill slots 2 and 3.
            case ROW_TYPE_2X1_1X1:    

	            Ion.with(vh.image1)
	            .placeholder(R.drawable.ic_nav_drawer_promotion)
	            .load(PromotionList.getInstance().thumbnail2x1.get(position * 2));
            	if(PromotionList.getInstance().isWithoutLabel.get(position * 2).equals("y")) {
            		vh.titleBar1.setVisibility(View.GONE);
            	} else {
            		vh.titleBar1.setVisibility(View.VISIBLE);
            		vh.title1.setText(PromotionList.getInstance().title.get(position * 2));
            	}
            	
            	Ion.with(vh.image2)
            	.placeholder(R.drawable.ic_nav_drawer_promotion)
            	.load(PromotionList.getInstance().thumbnail1x1.get((position * 2) + 1));
            	if(PromotionList.getInstance().isWithoutLabel.get((position * 2) + 1).equals("y")) {
            		vh.titleBar2.setVisibility(View.GONE);
            	} else {
            		vh.titleBar2.setVisibility(View.VISIBLE);
            		vh.title2.setText(PromotionList.getInstance().title.get((position * 2) + 1));
            	}
            	
            	Ion.with(vh.image3)
            	.placeholder(R.drawable.ic_nav_drawer_promotion)
            	.load(PromotionList.getInstance().thumbnail1x1_right.get((position * 2) + 1));
            	if(PromotionList.getInstance().isWithoutLabel_right.get((position * 2) + 1).equals("y")) {
            		vh.titleBar3.setVisibility(View.GONE);
            	} else {
            		vh.titleBar3.setVisibility(View.VISIBLE);
            		vh.title3.setText(PromotionList.getInstance().title_right.get((position * 2) + 1));
            	}
            	
            	break;
            // Both halves of item 2p come first, then the wide image of item 2p+1 in slot 3, which
            // takes its title from the left lists.
            case ROW_TYPE_1X1_2X1:

            	Ion.with(vh.image1)
	            .placeholder(R.drawable.ic_nav_drawer_promotion)
	            .load(PromotionList.getInstance().thumbnail1x1.get(position * 2));
            	if(PromotionList.getInstance().isWithoutLabel.get(position * 2).equals("y")) {
            		vh.titleBar1.setVisibility(View.GONE);
            	} else {
            		vh.titleBar1.setVisibility(View.VISIBLE);
            		vh.title1.setText(PromotionList.getInstance().title.get(position * 2));
            	}
            	
            	Ion.with(vh.image2)
            	.placeholder(R.drawable.ic_nav_drawer_promotion)
            	.load(PromotionList.getInstance().thumbnail1x1_right.get(position * 2));
            	if(PromotionList.getInstance().isWithoutLabel_right.get(position * 2).equals("y")) {
            		vh.titleBar2.setVisibility(View.GONE);
            	} else {
            		vh.titleBar2.setVisibility(View.VISIBLE);
            		vh.title2.setText(PromotionList.getInstance().title_right.get(position * 2));
            	}
            	
            	Ion.with(vh.image3)
            	.placeholder(R.drawable.ic_nav_drawer_promotion)
            	.load(PromotionList.getInstance().thumbnail2x1.get((position * 2) + 1));
            	if(PromotionList.getInstance().isWithoutLabel.get((position * 2) + 1).equals("y")) {
            		vh.titleBar3.setVisibility(View.GONE);
            	} else {
            		vh.titleBar3.setVisibility(View.VISIBLE);
            		vh.title3.setText(PromotionList.getInstance().title.get((position * 2) + 1));
            	}
            	
            	break;
            // Both items are wide, so only the left lists are read.
            case ROW_TYPE_2X1_2X1:
            	
	            Ion.with(vh.image1)
	            .placeholder(R.drawable.ic_nav_drawer_promotion)
	            .load(PromotionList.getInstance().thumbnail2x1.get(position * 2));
            	if(PromotionList.getInstance().isWithoutLabel.get(position * 2).equals("y")) {
            		vh.titleBar1.setVisibility(View.GONE);
            	} else {
            		vh.titleBar1.setVisibility(View.VISIBLE);
            		vh.title1.setText(PromotionList.getInstance().title.get(position * 2));
            	}
            	
            	Ion.with(vh.image2)
            	.placeholder(R.drawable.ic_nav_drawer_promotion)
            	.load(PromotionList.getInstance().thumbnail2x1.get((position * 2) + 1));            	
            	if(PromotionList.getInstance().isWithoutLabel.get((position * 2) + 1).equals("y")) {
            		vh.titleBar2.setVisibility(View.GONE);
            	} else {
            		vh.titleBar2.setVisibility(View.VISIBLE);
            		vh.title2.setText(PromotionList.getInstance().title.get((position * 2) + 1));
            	}
            	
            	break;
            // No partner: only item 2p is drawn, in slot 1.
            case ROW_TYPE_2X1_0:
            	
            	Ion.with(vh.image1)
	            .placeholder(R.drawable.ic_nav_drawer_promotion)
	            .load(PromotionList.getInstance().thumbnail2x1.get(position * 2));
            	if(PromotionList.getInstance().isWithoutLabel.get(position * 2).equals("y")) {
            		vh.titleBar1.setVisibility(View.GONE);
            	} else {
            		vh.titleBar1.setVisibility(View.VISIBLE);
            		vh.title1.setText(PromotionList.getInstance().title.get(position * 2));
            	}
            	
            	// Slots 2 and 3 belong to the reused layout and hold no item here, so their title
            	// bars are hidden.
            	vh.titleBar2.setVisibility(View.GONE);
        		
            	vh.titleBar3.setVisibility(View.GONE);
        		
        		break;
        	// No partner: the two halves of item 2p fill slots 1 and 2.
        	case ROW_TYPE_1X1_0:
            	
        		Ion.with(vh.image1)
	            .placeholder(R.drawable.ic_nav_drawer_promotion)
	            .load(PromotionList.getInstance().thumbnail1x1.get(position * 2));
            	if(PromotionList.getInstance().isWithoutLabel.get(position * 2).equals("y")) {
            		vh.titleBar1.setVisibility(View.GONE);
            	} else {
            		vh.titleBar1.setVisibility(View.VISIBLE);
            		vh.title1.setText(PromotionList.getInstance().title.get(position * 2));
            	}
            	
            	Ion.with(vh.image2)
            	.placeholder(R.drawable.ic_nav_drawer_promotion)
            	.load(PromotionList.getInstance().thumbnail1x1_right.get(position * 2));
            	if(PromotionList.getInstance().isWithoutLabel_right.get(position * 2).equals("y")) {
            		vh.titleBar2.setVisibility(View.GONE);
            	} else {
            		vh.titleBar2.setVisibility(View.VISIBLE);
            		vh.title2.setText(PromotionList.getInstance().title_right.get(position * 2));
            	}
            	
            	// Slot 3 of the reused layout holds no item in this row type.
            	vh.titleBar3.setVisibility(View.GONE);
        		
        		break;
            default:
            }
			
			// For the loading row the view is returned as inflated, with no slots to fill.
			return rowView;
		}
		
		/**
		 * Maps two tile types into a row type; getView draws type 1 from the 1x1 thumbnails and
		 * type 3 from the 2x1 ones. Example: (3, 1) gives ROW_TYPE_2X1_1X1 and (1, -1) gives
		 * ROW_TYPE_1X1_0. A first type of 3 with any other partner gives ROW_TYPE_2X1_0.
		 */
		private int getTabletRowType(int type1, int type2) {
			if (type1 == 1 && type2 == 1) {
				return ROW_TYPE_1X1_1X1;
			} else if (type1 == 3 && type2 == 1) {
				return ROW_TYPE_2X1_1X1;
			} else if (type1 == 1 && type2 == 3) {
				return ROW_TYPE_1X1_2X1;
			} else if (type1 == 3 && type2 == 3) {
				return ROW_TYPE_2X1_2X1;
			} else if (type1 == 3) {
				return ROW_TYPE_2X1_0;
			}
			// Reached for a first type of 1 whose partner is neither 1 nor 3, and for any first
			// type other than 1 or 3.
			return ROW_TYPE_1X1_0;
		}
	}
	/**
	 * The tapped image's parent is passed to getPositionForView, which returns the list position
	 * of the row containing it; that position and the slot index go to onTileClick.
	 */
	private View.OnClickListener mOn_1_ClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	onTileClick(promotionListView.getPositionForView((View) v.getParent()), TILE_1);
        }
    };
    private View.OnClickListener mOn_2_ClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	onTileClick(promotionListView.getPositionForView((View) v.getParent()), TILE_2);
        }
    };
    private View.OnClickListener mOn_3_ClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	onTileClick(promotionListView.getPositionForView((View) v.getParent()), TILE_3);
        }
    };
    private View.OnClickListener mOn_4_ClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	onTileClick(promotionListView.getPositionForView((View) v.getParent()), TILE_4);
        }
    };
    
    /**
     * Views of up to four slots in one row; slots a layout lacks stay null, and slot 4 is set only
     * for rows with two 1x1 items.
     */
    public static class PromotionViewHolder
	{
		ImageView image1;
		RelativeLayout titleBar1;
		TextView title1;
		ImageView image2;
		RelativeLayout titleBar2;
		TextView title2;
		ImageView image3;
		RelativeLayout titleBar3;
		TextView title3;
		ImageView image4;
		RelativeLayout titleBar4;
		TextView title4;
	}
    
    /**
     * Row position of the last tapped tile, written by onTileClick; being static, it is visible
     * without a fragment instance.
     */
    public static int intListPosition = 0;
    public static int intTilePosition = 0;
	
	/**
	 * Turns a tapped slot back into an item: the row type and slot index pick the item index, 2p
	 * or 2p+1, and whether its left or _right lists are read, mirroring the slot order used in
	 * getView. The copied fields go into a Bundle for the details screen unless the item's event
	 * id selects the overview screen instead.
	 */
	private void onTileClick(int listPosition, int tilePosition) {
		
		// The row type is recomputed from the current lists, so it matches what getView drew as
		// long as the lists have not changed since.
		int type = adapter.getItemViewType(listPosition);
		// Static marker on the activity recording that the details screen was opened from the
		// promotion list.
		MainTabletActivity.tileItemDetailClickedFrom = "tileItemDetailClickedFromPromo";
		intListPosition = listPosition;
		
		// Default destination, kept unless the event id selects the overview screen below.
		Fragment fragment = new ItemDetailsTabletFragment();
		String tag = Integer.toString(Constants.FEED_DETAIL_FRAGMENT);
		
		Bundle args = new Bundle();
		
		// Each case follows the slot order of its layout. Example: in a ROW_TYPE_2X1_1X1 row at
		// position 3, TILE_2 reads the left lists at index 7 and TILE_3 reads the _right lists at
		// index 7.
		switch(type)
		{			
		case ROW_TYPE_2X1_1X1:
			
			switch(tilePosition)
			{
			case TILE_1: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2)));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2)));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2)));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2)));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2)));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2)));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2)));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2)));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			case TILE_2: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2) + 1));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2) + 1));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2) + 1));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2) + 1));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2) + 1));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2) + 1));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			case TILE_3: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate_right.get((listPosition * 2) + 1));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle_right.get((listPosition * 2) + 1));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			}
			break;
		// Slots 1 and 2 are the left and right halves of item 2p, slots 3 and 4 those of item
		// 2p+1.
		case ROW_TYPE_1X1_1X1:
			
			switch(tilePosition)
			{
			case TILE_1: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2)));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2)));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2)));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2)));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2)));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2)));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2)));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2)));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			case TILE_2: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor_right.get((listPosition * 2)));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title_right.get((listPosition * 2)));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate_right.get((listPosition * 2)));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID_right.get((listPosition * 2)));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle_right.get((listPosition * 2)));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description_right.get((listPosition * 2)));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL_right.get((listPosition * 2)));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml_right.get((listPosition * 2)));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			case TILE_3: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2) + 1));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2) + 1));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2) + 1));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2) + 1));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2) + 1));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2) + 1));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			case TILE_4: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate_right.get((listPosition * 2) + 1));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle_right.get((listPosition * 2) + 1));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml_right.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			}
			
			break;
			
		// Only the first item is split; slot 3 is the wide second item, read from the left lists.
		case ROW_TYPE_1X1_2X1:
			
			switch(tilePosition)
			{
			case TILE_1: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2)));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2)));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2)));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2)));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2)));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2)));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2)));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2)));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			case TILE_2: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor_right.get((listPosition * 2)));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title_right.get((listPosition * 2)));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate_right.get((listPosition * 2)));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID_right.get((listPosition * 2)));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle_right.get((listPosition * 2)));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description_right.get((listPosition * 2)));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL_right.get((listPosition * 2)));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml_right.get((listPosition * 2)));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			case TILE_3: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2) + 1));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2) + 1));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2) + 1));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2) + 1));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2) + 1));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2) + 1));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			}
			break;
			
		// One slot per item, both read from the left lists.
		case ROW_TYPE_2X1_2X1:
			
			switch(tilePosition)
			{
			case TILE_1: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2)));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2)));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2)));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2)));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2)));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2)));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2)));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2)));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			case TILE_2: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2) + 1));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2) + 1));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2) + 1));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2) + 1));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2) + 1));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2) + 1));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2) + 1));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			}
			
			break;
			
		// Only slot 1 has a click listener in this layout, so TILE_1 is the only case.
		case ROW_TYPE_2X1_0:
			
			switch(tilePosition)
			{
			case TILE_1: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2)));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2)));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2)));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2)));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2)));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2)));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2)));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2)));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			}
			
			break;
			
		// Slots 1 and 2 are the two halves of the lone item; slot 3 has no click listener.
		case ROW_TYPE_1X1_0:
			
			switch(tilePosition)
			{
			case TILE_1: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor.get((listPosition * 2)));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title.get((listPosition * 2)));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate.get((listPosition * 2)));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID.get((listPosition * 2)));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle.get((listPosition * 2)));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description.get((listPosition * 2)));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL.get((listPosition * 2)));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml.get((listPosition * 2)));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
				
			case TILE_2: 
				args.putString("BUNDLE_COLOR", PromotionList.getInstance().categoryColor_right.get((listPosition * 2)));
				args.putString("BUNDLE_TITLE", PromotionList.getInstance().title_right.get((listPosition * 2)));
				args.putString("BUNDLE_FULL_DATE", PromotionList.getInstance().fullDate_right.get((listPosition * 2)));
				args.putInt("BUNDLE_BUSINESS_ID", PromotionList.getInstance().businessUnitID_right.get((listPosition * 2)));
				args.putString("BUNDLE_BUSINESS_TITLE", PromotionList.getInstance().businessUnitTitle_right.get((listPosition * 2)));	
				args.putString("BUNDLE_DESCRIPTION", PromotionList.getInstance().description_right.get((listPosition * 2)));
				args.putString("BUNDLE_SHARE_URL", PromotionList.getInstance().shareURL_right.get((listPosition * 2)));
				args.putString("BUNDLE_IS_HTML", PromotionList.getInstance().isHtml_right.get((listPosition * 2)));
				args.putString("BUNDLE_IS_VALDAVIO_PALS", "y");
				break;
			}
			
			break;
			
		// Any other row type leaves the bundle empty.
		default:
			break;
		}
		// The empty right side of a type-1 tile without a partner has no colour and opens nothing.
		if ("".equals(args.getString("BUNDLE_COLOR"))) {
			return;
		}
		
		// eventID 5 opens SunfairiesOverviewFragment without the detail bundle. Every other value,
		// negative ones included, opens ItemDetailsTabletFragment with the bundle built above.
		// The first item of the row fills two slots when it is 1x1, one when it is 2x1.
		int firstItemSlots = PromotionList.getInstance().tileType.get(listPosition * 2) == 1 ? 2 : 1;
		// Splits the slot index into an item and a side. Example: in ROW_TYPE_1X1_2X1, TILE_3 (2)
		// gives firstItemSlots 2, slot 0 and the left eventID list at 2p+1; in ROW_TYPE_2X1_1X1,
		// TILE_3 gives firstItemSlots 1, slot 1 and eventID_right at 2p+1, the same item and side
		// the bundle was built from.
		int slot = tilePosition < firstItemSlots ? tilePosition : tilePosition - firstItemSlots;
		// Slot 1 of an item is its right half, so eventID_right is read; slot 0 reads the left
		// eventID list.
		int eventID = (slot == 1 ? PromotionList.getInstance().eventID_right : PromotionList.getInstance().eventID)
				.get(listPosition * 2 + (tilePosition < firstItemSlots ? 0 : 1));
		
		if (eventID >= 0) {
			switch(eventID) {
			case Constants.SUNFAIRIE_EVENT_ID:
				fragment = new SunfairiesOverviewFragment();
				tag = Integer.toString(Constants.SUNFAIRIES_FRAGMENT);
				// Replacing the container and adding the transaction to the back stack lets Back
				// return to this list; the details fragment created earlier is not used in this
				// branch.
				mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, fragment, tag).addToBackStack(null).commit();
				// The overview screen keeps the drawer indicator on, while both details branches
				// turn it off.
				mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
				mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
				break;
			default:
				// Feed-type label passed to the details screen along with the copied fields.
				args.putString("BUNDLE_FEED_TYPE", "What's Happening");
				fragment.setArguments(args);

				mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, fragment, tag).addToBackStack(null).commit();
				// Turned back on by onCreateView when this list is shown again.
				mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
				break;
			}
		} else {
			// Same transaction and action-bar settings as the default case above.
			args.putString("BUNDLE_FEED_TYPE", "What's Happening");
			fragment.setArguments(args);

			mainActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(R.id.container, fragment, tag).addToBackStack(null).commit();
			mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
			mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		}	
	}
}
