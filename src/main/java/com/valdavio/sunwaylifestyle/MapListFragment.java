/*
 * Shows a two-tile grid of maps; tapping a tile pushes the matching map fragment. onCreateView
 * sets the title, the adapter and the click listener, turns the drawer indicator on and sends an
 * analytics screen view. The click listener replaces the container with NewSrcMapFragment or
 * NewSciMapFragment, adds that step to the back stack and swaps the drawer toggle for an Up arrow.
 * The host is cast straight to MainActivity, so this fragment assumes the phone activity.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valdavio.sunwaylifestyle.newmap.NewSciMapFragment;
import com.valdavio.sunwaylifestyle.newmap.NewSrcMapFragment;

public class MapListFragment extends Fragment {
	private MainActivity mainActivity;
    private GridView mapGridView;
    private MapsAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
    		ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_map_list, container, false);
    	
    	mapGridView = (GridView) view.findViewById(R.id.list_maps);
    	mainActivity = (MainActivity) getActivity();
    	setHasOptionsMenu(true);
    	
    	mainActivity.setActionBarTitle(getString(R.string.title_section4));
    	
        adapter = new MapsAdapter(mainActivity);
		mapGridView.setAdapter(adapter);
		mapGridView.setOnItemClickListener(mapsOnClickListener);
    	
        // Set drawer indicator
    	mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(true);
		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
		
		// The screen view is sent on every view creation, including a return from the back stack.
		Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
		t.setScreenName("com.valdavio.sunwaylifestyle.MapListFragment");
		t.send(new HitBuilders.AppViewBuilder().build());

		return view;
    }
    
    /**
     * Static, so the last tapped position outlives this fragment instance.
     */
    static int intClickedPosition;
    
    private AdapterView.OnItemClickListener mapsOnClickListener = new AdapterView.OnItemClickListener() {
    	@Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Fragment fragment = null;
            String tag = null;
            
            // Find the selected item from the grid view
            switch (position) {
		    	case 0: // Valdavio Resort City - SRC
		    		fragment = new NewSrcMapFragment();
		    		tag = Integer.toString(Constants.MAP_VALDAVIO_RESORT_CITY);
		    		break;
		    		
		    	case 1: // Valdavio Ipoh City - SCI
		    		fragment = new NewSciMapFragment();
		    		tag = Integer.toString(Constants.MAP_VALDAVIO_IPOH);
		
		    		break;
            }
            
            intClickedPosition = position;
            
        	// Create new fragment and transaction
    		mainActivity.getSupportFragmentManager()
    		.beginTransaction()
    		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)					
    		.replace(R.id.container, fragment, tag)
    		.addToBackStack(null)
    		.commit();
            
    		mainActivity.getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
    		mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    		mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        }
    }; 
    
	/*
	 * Custom Adapter
	 * For getting view for list view item
	 */
	public class MapsAdapter extends ArrayAdapter {

		public MapsAdapter(final Context context) {
			super(context, android.R.id.list);
		}

    @Override
		public int getCount() {
    		// Fixed at 2, matching the two cases in getView and in the click listener.
    		return 2;
		}

    @Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
    	View view = null;
		final MapsViewHolder viewHolder;
				
		if (convertView == null) {
    		viewHolder = new MapsViewHolder();
			view = getActivity().getLayoutInflater().inflate(R.layout.view_grid_map_list_phone, parent, false);
			
			viewHolder.image = (ImageView) view.findViewById(R.id.map_preview_image);			
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
    			
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (MapsViewHolder) view.getTag();
		}
		
		// Each case loads a bundled preview drawable with Glide, using centerCrop and crossFade,
		// and sets the tile title; the holder makes recycled tiles reuse their views.
		switch (position) {
			// Valdavio Resort City - SRC
		    case 0:
		    	Glide.with(getActivity())
		    		.load(R.drawable.map_preview_src)
		    		.centerCrop()
		    		.crossFade()
		    		.into(viewHolder.image);
		    	viewHolder.title.setText("Valdavio Resort City");
		    	
    			break;
    			
    		// Valdavio Ipoh City - SCI
    		case 1:
    			Glide.with(getActivity())
	    			.load(R.drawable.map_preview_sci)
	    			.centerCrop()
	    			.crossFade()
	    			.into(viewHolder.image);
    		
		    	viewHolder.title.setText("Valdavio Ipoh City");

		    	break;
		 }
				
    	return view;
    }
  }

  public static class MapsViewHolder {
	  ImageView image;
      TextView title;
      RelativeLayout titleBar;
  }
}
