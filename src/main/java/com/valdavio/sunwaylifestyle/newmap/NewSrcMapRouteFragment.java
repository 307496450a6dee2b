/*
 * Shows a route between two named locations on a tiled map and lets the user pick a new pair.
 * onCreateView reads the from and to names from the fragment arguments and loads matching route
 * rows from NewSrcDBHelper. It parses their point and marker strings into {longitude, latitude}
 * positions, then draws the path and adds markers and tappable polygon hotspots. A GPSTracker
 * reports fixes to callbackCall, which moves a current-location marker. Tapping either end label
 * opens an autocomplete dialog; onSearch checks both names against the stored list and replaces
 * this fragment with a fresh one for the new pair. After each zoom the hotspots are rebuilt, and
 * route markers too at scale 0.25 or more.
 */
package com.valdavio.sunwaylifestyle.newmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qozix.layouts.ZoomPanLayout;
import com.qozix.tileview.TileView;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.hotspots.HotSpotEventListener;
import com.valdavio.sunwaylifestyle.Constants;
import com.valdavio.sunwaylifestyle.GPSTracker;
import com.valdavio.sunwaylifestyle.GpsTrackerEvent;
import com.valdavio.sunwaylifestyle.MainActivity;
import com.valdavio.sunwaylifestyle.MainTabletActivity;
import com.valdavio.sunwaylifestyle.MapDirectionListFragment;
import com.valdavio.sunwaylifestyle.MapDirectionListTabletFragment;
import com.valdavio.sunwaylifestyle.MapSearchViewPagerFragment;
import com.valdavio.sunwaylifestyle.MapSearchViewPagerTabletFragment;
import com.valdavio.sunwaylifestyle.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NewSrcMapRouteFragment extends Fragment implements GpsTrackerEvent {
	
	/**
	 * Each hotspot and marker view added to the map is kept in these lists so removeAllHotSpot and
	 * removeAllMarker can take them off again. The current-location marker is not stored here, so
	 * it survives those clears.
	 */
	private List<HotSpot> listHotspot = new ArrayList<HotSpot>();
	private List<View> listMarker = new ArrayList<View>();
	private ArrayList<HashMap<String, Object>> hotspotData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> routeDetails = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> pinData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> selectedData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Path vertices in {longitude, latitude} order, the x/y order the map takes.
	 * collectRoutePoints fills them once, and their count becomes no_of_route.
	 */
	private ArrayList<double[]> routePoints = new ArrayList<double[]>();
	private TileView tileView;
	private NewSrcCallout valdavioCallout;
	private NewSrcHotSpotCallout valdavioHotSpotCallout;
	/**
	 * Set from the tracker at creation when it can get a location; otherwise both keep their
	 * default of 0.
	 */
	private double latitude;
	private double longitude;
	private String strLocationFrom, strLocationTo, strRoutePoints_layer1, strRoutePoints_layer2; 
	private String strLocationSearch;
	private String strLocationSearchName;
    private NewSrcDBHelper db;
    private Activity mainActivity;
    private AutoCompleteTextView from, to;
    private Button from_clear, to_clear, btn_reverse;
    private HashMap<String, Object> fromLot = new HashMap<String, Object>();
    private HashMap<String, Object> toLot = new HashMap<String, Object>();
    private boolean isFromLotSelected;
    private boolean isToLotSelected;
    private GPSTracker gps;
    private TextView tv_start_point, tv_end_point;
    private ArrayList<HashMap<String, Object>> sortedArray = new ArrayList<HashMap<String, Object>>();
    private LinearLayout ll_route_buttons, ll_point_list;
    private ImageView currentLocationImageView;
    /**
     * direction_id is looked up for the from/to pair. final_direction_id appends the clicked route
     * number after a comma, so an id of "7" with route 2 gives "7,2".
     */
    private String direction_id, final_direction_id;
    private int intClickedRoute;
    private int no_of_route;
    private String final_strLocationSearch;
    private double final_latitude, final_longitude;
	
	/**
	 * Builds the whole screen in one pass. The arguments bundle must be present, because getString
	 * is called on it without a check. Route points are parsed before drawPath and before
	 * no_of_route is read, which decides both the button bar and the options menu.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.fragment_new_src_map,viewGroup,false);
        mainActivity = getActivity();
        
        // Without this flag the host does not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
        
        super.onCreate(savedInstanceState);
        // The isTablet resource decides which activity class the host is cast to; a host of the
        // other class makes the cast throw.
        boolean istablet = getResources().getBoolean(R.bool.isTablet);
        if(istablet){
        	((MainTabletActivity)mainActivity).setActionBarTitle("Route");
        }else{
        	((MainActivity) mainActivity).setActionBarTitle("Route");
        }
        
        // Current Location Icon
  		currentLocationImageView = new ImageView(getActivity());
 		// If the asset cannot be opened, the stack trace is printed and the view keeps no image,
 		// but callbackCall still places this view as the location marker.
 		try {
 			Drawable d = Drawable.createFromStream(getActivity().getAssets().open("images/marker_blue_2.png"), null);
 			currentLocationImageView.setImageDrawable(d);
 			
 			currentLocationImageView.setMinimumWidth(75);
 			currentLocationImageView.setMinimumHeight(75);
 			
 		} catch (IOException e) {
 			e.printStackTrace();
 		} 
 		
 		// The fragment registers itself as listener, so later fixes arrive through callbackCall
 		// rather than through the one-off read below.
 		gps = new GPSTracker(getActivity());
 		gps.setGpsTrackerEventListener(this);

		// check if GPS enabled		
		if(gps.canGetLocation()){
			
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			
		}else{
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
        
        // When onSearch builds the arguments there is no "clicked_route" entry, and getInt then
        // returns 0.
        Bundle bundle = this.getArguments();
        strLocationFrom = bundle.getString("LocationFrom");
        strLocationTo = bundle.getString("LocationTo");
        intClickedRoute = bundle.getInt("clicked_route");
        
        LinearLayout ll_buttons_list = (LinearLayout) view.findViewById(R.id.ll_buttons_list);
        ll_route_buttons = (LinearLayout) view.findViewById(R.id.ll_route_buttons);
        ll_point_list = (LinearLayout) view.findViewById(R.id.ll_point_list);
        tv_start_point = (TextView) view.findViewById(R.id.tv_start_point);
        tv_end_point = (TextView) view.findViewById(R.id.tv_end_point);
        tv_start_point.setText(strLocationFrom);
        tv_end_point.setText(strLocationTo);
        
        // Onclick Listeners 
        tv_start_point.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				promptDialogBoxForNewRoute(null, strLocationTo);
				
			}
		});
        
        tv_end_point.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				promptDialogBoxForNewRoute(strLocationFrom, null);
				
			}
		});
        
        db = new NewSrcDBHelper(getActivity());
        	
		direction_id = db.getDirectionId(strLocationFrom, strLocationTo, "TablePolyline_Layer1");
		
		// A clicked route of 0 means none was chosen, so the plain database id is used.
		if (intClickedRoute != 0){
			final_direction_id = direction_id + "," + String.valueOf(intClickedRoute);
		} else {
			final_direction_id = direction_id;
		}
        // Each returned row may carry a "RoutePoints" string and a "RouteMarkers" string, which
        // collectRoutePoints and collectRouteMarkers parse below.
        routeDetails = db.retrieveRoutePointByNames(strLocationFrom, strLocationTo);
        
		tileView = new TileView(getActivity());
		// Each detail level pairs a scale with a tile path pattern, whose %col% and %row%
		// placeholders are filled per tile, and an image shown beneath while tiles load. Scale 0
		// together with scale-to-fit lets the view fit the whole map at start.
		tileView.setSize(7677, 7677);
		tileView.addDetailLevel(1f, "tiles/maptiles/5/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.addDetailLevel(0.5f, "tiles/maptiles/4/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.addDetailLevel(0.25f, "tiles/maptiles/3/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.addDetailLevel(0.125f, "tiles/maptiles/2/%col%/%row%.png", "samples/valdavio_map.jpg");
		tileView.setScale(0);
		tileView.setScaleToFit(true);
		tileView.setTransitionsEnabled(false);
		
		// The four values set the left, top, right and bottom of the map's coordinate space, so
		// every later position is passed as longitude for x and latitude for y.
		tileView.defineRelativeBounds(101.59429624, 3.07872895, 101.61809885, 3.05498879);
		
        // An anchor of -0.5, -1 shifts each marker left by half its width and up by its full
        // height, so the bottom centre of the image sits on the point.
        tileView.setMarkerAnchorPoints(-0.5f, -1f);
        
        // Points must be collected before drawPath uses them. The route markers added here go into
        // listMarker, which onZoomComplete clears and rebuilds.
        collectRoutePoints();
        collectRouteMarkers();
        
        Paint paint = new Paint();
        // STROKE draws the point list as a 20 px line rather than filling the area it encloses.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF6649CE);
        paint.setStrokeWidth(20f);
        tileView.drawPath(routePoints, paint);
        
        no_of_route = routePoints.size();
        Log.e("WTF", ""+no_of_route);
        // With no parsed route point the button bar stays in the layout but is hidden, because
        // INVISIBLE still takes space where GONE would not.
        if(no_of_route > 0){
            ll_buttons_list.setVisibility(View.VISIBLE);
        } else {
            ll_buttons_list.setVisibility(View.INVISIBLE);
        }
		pinData = db.retrievePOIFromTable();
		// A null condition is passed as the filter; addAllHotSpot then turns these rows into
		// tappable polygons.
		hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1", null);

		addAllHotSpot();

		tileView.addZoomPanListener(zoomPanListener);
		
        RelativeLayout layout = (RelativeLayout) view;
        RelativeLayout.LayoutParams tileViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // add tileview below the point list
        layout.addView( tileView, tileViewParams );
        // The map view was added after the inflated children and so lies on top of them; these
        // three views are raised again to stay visible over it.
        ll_point_list.bringToFront();
        tv_start_point.bringToFront();
        tv_end_point.bringToFront();
        return view;
        
        }
	
		/**
		 * Offers the direction list item only when onCreateView parsed at least one route point.
		 * On either host it swaps the drawer icon for an up arrow.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
				
			if (no_of_route>0) {
				inflater.inflate(R.menu.menu_direction_list, menu);
			}
			
			boolean istablet = getResources().getBoolean(R.bool.isTablet);
			if(istablet){
				((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
			}else{
				((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
			}
			super.onCreateOptionsMenu(menu, inflater);
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
				
			// Set in every branch: true for the two items handled here, otherwise whatever the
			// superclass returns.
			boolean flag;
			switch (item.getItemId()) {
			// Up replaces this screen with the search pager. The transaction goes on the back
			// stack, so Back returns here.
			case android.R.id.home:
				boolean istablet = getResources().getBoolean(R.bool.isTablet);
				if(istablet){
					Fragment navigationFragment = new MapSearchViewPagerTabletFragment();
					String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
					((MainTabletActivity) mainActivity).getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, navigationFragment, fragmentTag)
					.addToBackStack(null).commit();
					
					// Show back icon on actionbar
					((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
					flag = true;
				}else{
					Fragment navigationFragment = new MapSearchViewPagerFragment();
					String fragmentTag = Integer.toString(Constants.MAP_SEARCH_FRAGMENT);
					((MainActivity) mainActivity).getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, navigationFragment, fragmentTag)
					.addToBackStack(null).commit();
					
					// Show back icon on actionbar
					((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
					flag = true;
				}
				break;
			case R.id.action_direction_list:
				istablet = getResources().getBoolean(R.bool.isTablet);
				if(istablet){
					// This stores final_direction_id in this fragment's own argument bundle and
					// hands the same bundle to the list fragment, so it also carries LocationFrom,
					// LocationTo and clicked_route.
					Bundle bundle = this.getArguments();
					Fragment fragment = new MapDirectionListTabletFragment();
					bundle.putString("direction_id", final_direction_id);
			        fragment.setArguments(bundle);

					String fragmentTag = Integer.toString(Constants.MAP_DIRECTION_LIST_FRAGMENT);
					((MainTabletActivity) mainActivity).getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.container, fragment, fragmentTag)
					.addToBackStack(null).commit();
					
					// Show back icon on actionbar
					((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
					flag = true;
				}else{
					Bundle bundle = this.getArguments();
					Fragment fragment = new MapDirectionListFragment();
					bundle.putString("direction_id", final_direction_id);
			        fragment.setArguments(bundle);
					
			        String fragmentTag = Integer.toString(Constants.MAP_DIRECTION_LIST_FRAGMENT);
					((MainActivity) mainActivity).getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(R.id.container, fragment, fragmentTag)
					.addToBackStack(null).commit();
					
					// Show back icon on actionbar
					((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
					((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
					flag = true;
				}
				break;
			default:
				flag = super.onOptionsItemSelected(item);
				break;
			}
			return flag;
		}
		
		/**
		 * Rows whose GeoPoints is null are skipped, while the polygon comes from AreaPoints. A
		 * missing BuId reaches the tap handler as the string "null" through String.valueOf, and
		 * that string selects the plain callout.
		 */
		private void addAllHotSpot() {
			
			for(int j=0;j<hotspotData.size();j++){
				if(hotspotData.get(j).get("GeoPoints") !=null){										
					addHotSpotIntoMap(String.valueOf(hotspotData.get(j).get("AreaPoints")),
							String.valueOf(hotspotData.get(j).get("AreaIcon")),
							String.valueOf(hotspotData.get(j).get("AreaName")),
							String.valueOf(hotspotData.get(j).get("BuId")));
					}
				}
			
		}
		
		/**
		 * Each RoutePoints value is a ';'-separated list of "lat,lng" pairs. For example,
		 * "1.5,2.5;3.5,4.5" adds {2.5, 1.5} and {3.5, 4.5}, and all rows append to the one
		 * routePoints list in row order.
		 */
		private void collectRoutePoints() {
			
			for(int j=0;j<routeDetails.size();j++){
				if(routeDetails.get(j).get("RoutePoints") !=null){										
					String[] routePointStrArr = String.valueOf(routeDetails.get(j).get("RoutePoints")).split(";");
					// Splitting an empty string yields a single empty element, so this check makes
					// an empty value add nothing. A pair without a comma or with a non-number
					// throws.
					if (!routePointStrArr[0].equals("")){
						for(int i = 0; i < routePointStrArr.length; i++){
							String[] routePointCoorStrArr = routePointStrArr[i].split(",");
							double lat = Double.parseDouble(routePointCoorStrArr[0]);
							double lng = Double.parseDouble(routePointCoorStrArr[1]);
							double[] position = new double[]{ lng, lat };
							routePoints.add(position);
						}
					}
				}
			}
		}
		
		/**
		 * Each parsed record becomes a marker with the shared marker_pic.png pin, and through
		 * addMarkerIntoMap it lands in listMarker. onZoomComplete calls this again only after
		 * removeAllMarker, so the markers are not doubled.
		 */
		private void collectRouteMarkers() {
			
			for(int j=0;j<routeDetails.size();j++){
				if(routeDetails.get(j).get("RouteMarkers") !=null){										
					// The marker string holds records separated by '*', each with ';'-separated
					// fields. Field 1 is the description, field 2 the image, and field 3 is
					// "lat|lng". split takes a regex, so '*' and '|' must be escaped.
					String[] records = String.valueOf(routeDetails.get(j).get("RouteMarkers")).split("\\*");
					// As with the route points, an empty marker string splits to one empty record
					// and is skipped.
					if (!records[0].equals("")){
						for(int i = 0; i < records.length; i++){
							String[] brokenPart = records[i].split(";");
							String[] coordinateString = brokenPart[3].split("\\|");
							// Field 3 lists latitude first, as the RoutePoints pairs do; the
							// map takes longitude as x.
							double lat = Double.parseDouble(coordinateString[0]);
							double lng = Double.parseDouble(coordinateString[1]);
							// The image comes from field 2 and the description from field 1,
							// matching the imgSrc and desc parameters. A record with fewer than
							// four fields throws.
							addMarkerIntoMap(lng, lat, "marker_pic.png", brokenPart[2], brokenPart[1]);
						}
					}
				}
			}
		}
		
		/**
		 * Removes from the map each hotspot this fragment added, then forgets them so the next
		 * addAllHotSpot starts from an empty list.
		 */
		private void removeAllHotSpot() {
			for (int i = 0; i < listHotspot.size(); i++) {
				tileView.removeHotSpot(listHotspot.get(i));
			}
			listHotspot.clear();
		}
		
		/**
		 * PointCoor goes through convertStringToArray, so its first value ends up as y. Each row's
		 * own PinIcon names the pin image under images/.
		 */
		private void addAllMarker() {
			
			for(int j=0;j<pinData.size();j++){
				double[] points = convertStringToArray(String.valueOf(pinData.get(j).get("PointCoor")));
				addMarkerIntoMap(points[0],points[1],String.valueOf(pinData.get(j).get("PinIcon")),
						String.valueOf(pinData.get(j).get("AreaIcon")),
						String.valueOf(pinData.get(j).get("AreaName")));
			}
			
		}
		
		/**
		 * Each coordinate gets the "locator.png" pin, and the map is centred on it. Because
		 * frameTo posts its moves in order, the last row decides where the view ends up.
		 */
		private void addMarker(ArrayList<HashMap<String, Object>> selectedData) {
			
			for(int j=0;j<selectedData.size();j++){
				double[] points = convertStringToArray(String.valueOf(selectedData.get(j).get("PointCoor")));
				addMarkerIntoMap(points[0],points[1],"locator.png",
						String.valueOf(pinData.get(j).get("AreaIcon")),
						String.valueOf(pinData.get(j).get("AreaName")));
				frameTo(points[0], points[1]);
			}
			
		}
		
		/**
		 * Mirrors removeAllHotSpot for marker views. The location marker was never added to
		 * listMarker, so it stays.
		 */
		private void removeAllMarker() {
			for (int i = 0; i < listMarker.size(); i++) {
				tileView.removeMarker(listMarker.get(i));
			}
			listMarker.clear();
		}
	   
		/**
		 * Registers a polygon built from the ';'-separated pairs. On tap the string is parsed
		 * again and the callout is anchored at the first vertex: a buId of "null" shows a plain
		 * callout, and any other value shows a hotspot callout that receives the buId.
		 */
		private void addHotSpotIntoMap(final String geoPoints, final String areaIcon, final String areaName, final String buId) {
			listHotspot.add(tileView.addHotSpot(convertStringTo2dArray(geoPoints), new HotSpotEventListener()
					{
					@Override
					public void onHotSpotTap(HotSpot hotSpot, int x, int y) {
							double[] geopoints = convertStringTo2dArray(geoPoints).get(0); 
							if(buId.equals("null")){
								showCallout(geopoints[0], geopoints[1], areaIcon, areaName);
							}else{
								showHotSpotCallout(geopoints[0], geopoints[1], areaIcon, areaName, buId);
							}
							
							}// End if hotspot tap
				})); //End listHotSpot
			}
		
		/**
		 * Here x is longitude and y latitude, as the map's bounds expect. The view is added to the
		 * map and also recorded in listMarker.
		 */
		private void addMarkerIntoMap(double x, double y, String pinSrc, final String imgSrc, final String desc) {
			ImageView imageView = new ImageView(getActivity());
			try {
				// An image that cannot be opened only prints a stack trace; the marker is still
				// added, with a 125 px minimum size but no drawable.
				Drawable d = Drawable.createFromStream(getActivity().getAssets().open("images/" + pinSrc), null);
				imageView.setImageDrawable(d);
				
				imageView.setMinimumWidth(125);
				imageView.setMinimumHeight(125);
				
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			final double[] points = { x, y };
			// The position is kept on the view itself, and the click handler reads it back to
			// place the callout.
			imageView.setTag(points);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					double[] tag = (double[]) view.getTag();
					showCallout(tag[0], tag[1], imgSrc, desc);
					
				}
			});
			
			listMarker.add(tileView.addMarker(imageView, x, y));
		}
		
		/**
		 * Splits on ';' and converts each pair, so "1,2;3,4" gives [{2,1}, {4,3}], with the swap
		 * done by convertStringToArray.
		 */
		private List<double[]> convertStringTo2dArray(String str) {
			List<double[]> listPoints = new ArrayList<double[]>();
			String[] splitStr = str.split(";"); 
			for (int i=0;i<splitStr.length;i++) {
				listPoints.add(convertStringToArray(splitStr[i]));
			}
			return listPoints;
		}
		
		/**
		 * Swaps the two comma-separated numbers into x/y order, so "2.0,5.0" returns {5.0, 2.0}.
		 * Fewer than two fields throws ArrayIndexOutOfBoundsException, and a non-number throws
		 * NumberFormatException.
		 */
		private double[] convertStringToArray (String str) {
			String[] splitStr = str.split(","); 
			return new double[] {
					Double.parseDouble(splitStr[1]), 
					Double.parseDouble(splitStr[0])
				};
		}
	   
		
		/**
		 * Both callout kinds are removed first, so at most one callout is on the map after the new
		 * one is added. The map then slides so the tapped point is centred.
		 */
		private void showCallout(double x, double y, String imgSrc, String desc) {
			tileView.removeCallout(valdavioCallout);
			tileView.removeCallout(valdavioHotSpotCallout);
			valdavioCallout = new NewSrcCallout(getActivity(), imgSrc, desc);
			tileView.addCallout(valdavioCallout, x, y, -0.5f, -1f);
			// center MapTileView when callout clicked
			tileView.slideToAndCenter(x, y);
		}
		
		/**
		 * Uses the fragment view's window token, so it must run while getView() is non-null.
		 */
		public void hideSoftKeyboard(){
			InputMethodManager imm = (InputMethodManager) mainActivity
		    .getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
		
		/**
		 * Checks run in this order: empty fields, identical names, a from name not in the list,
		 * then a to name not in the list. Only when all pass is this screen replaced by a new
		 * route fragment.
		 */
		public void onSearch(String finalLocationFrom, String finalLocationTo){
			String temp = "";
			
			boolean trueFrom = false;
			boolean trueTo = false;
			
			// With the regex "" the whole input matches only when the string is empty, so text
			// made of spaces passes this check.
			if (finalLocationFrom.matches("") || finalLocationTo.matches("")){
				new AlertDialog.Builder(mainActivity)
	        	.setTitle("Incomplete Input")
	        	.setMessage("Please fill in all required fields.")
	        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int which) { 
	        	    }
	        	})
	        	.show();
			} else {
				
				// Matching ignores case, and the stored spelling replaces the typed one: typing
				// "library" when the list holds "Library" passes "Library" on.
				String[] result = db.getAllSearchedNavigations();
				for (int i = 0; i < result.length; i++) {
					temp = result[i];
					
					if (finalLocationFrom.equalsIgnoreCase(temp)){
						trueFrom = true;
						finalLocationFrom = temp;
					}
					if (finalLocationTo.equalsIgnoreCase(temp)){
						trueTo = true;
						finalLocationTo = temp;
					}
				}
				
			// This comes before the list checks, so two equal names that are both unknown get the
			// "Identical Input" message.
			if (finalLocationFrom.equalsIgnoreCase(finalLocationTo)) {
				
				new AlertDialog.Builder(mainActivity)
				.setTitle("Identical Input")
	        	.setMessage("Please select two different locations.")
	        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int which) { 
	        	    }
	        	})
	        	.show();
				
			}
				else if (!trueFrom) {
					
					new AlertDialog.Builder(mainActivity)
					.setTitle("Incorrect Input")
		        	.setMessage("Please select the specified location in list.")
		        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        	    public void onClick(DialogInterface dialog, int which) { 
		        	    }
		        	})
		        	.show();
					
					// Focusing and selecting the field lets the user retype it at once. The field
					// is the one from the last dialog opened by promptDialogBoxForNewRoute.
					from.requestFocus();
					from.selectAll();
					
				}
				else if (!trueTo) {
					
					new AlertDialog.Builder(mainActivity)
					.setTitle("Incorrect Input")
		        	.setMessage("Please select the specified location in list.")
		        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        	    public void onClick(DialogInterface dialog, int which) { 
		        	    }
		        	})
		        	.show();
					
					to.requestFocus();
					to.selectAll();
					
				}
					else {
			hideSoftKeyboard();
			
			// The new fragment's arguments lack clicked_route, so it reads 0 and uses the plain
			// direction id.
			Bundle bundle = new Bundle();
			Fragment fragment = new NewSrcMapRouteFragment();
			bundle.putString("LocationFrom", finalLocationFrom);
			bundle.putString("LocationTo", finalLocationTo);
			
	        fragment.setArguments(bundle);

			
			// This replace is not added to the back stack, unlike the menu transitions, so Back
			// does not return to the route screen being replaced.
			String fragmentTag = Integer.toString(Constants.MAP_SEARCH_NAV_EXTRA__FRAGMENT);
			boolean istablet = getResources().getBoolean(R.bool.isTablet);
			if(istablet){
				((MainTabletActivity) mainActivity).getSupportFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.replace(R.id.container, fragment, fragmentTag).commit();
				
				// Show back icon on actionbar
				((MainTabletActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				((MainTabletActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				((MainTabletActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
			}else{
				((MainActivity) mainActivity).getSupportFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.replace(R.id.container, fragment, fragmentTag).commit();
				
				// Show back icon on actionbar
				((MainActivity) mainActivity).getNavigationDrawerFragment().setDrawerIndicatorEnabled(false);
				((MainActivity) mainActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				((MainActivity) mainActivity).getSupportActionBar().setHomeButtonEnabled(true);
			}
			
			}
	    
		}
		
			}
		
		/**
		 * Creates a fresh helper on each call and stores it in db. existedItem is the other
		 * field's text, or the literal "NULL" when that field is empty.
		 */
		private ArrayList<HashMap<String, Object>> databaseGetAllLocations(String direction, String input, String existedItem){
			db = new NewSrcDBHelper(mainActivity);
			return db.getAllLocations(direction, input, existedItem);
		}
		
		/**
		 * The label listeners pass exactly one name and leave the other null. That name is
		 * prefilled and focus goes to the empty field. The widgets are kept in fields so onSearch
		 * can focus them, and each new dialog overwrites them.
		 */
		private void promptDialogBoxForNewRoute(String strLocationFrom, String strLocationTo) {
			
			hideSoftKeyboard();
			AlertDialog.Builder routeDialog = new AlertDialog.Builder(mainActivity);
			View view = mainActivity.getLayoutInflater().inflate(R.layout.search_navigation_input,null);
			from = (AutoCompleteTextView) view.findViewById(R.id.from);
			to = (AutoCompleteTextView) view.findViewById(R.id.to);
			btn_reverse = (Button) view.findViewById(R.id.btn_reverse);
			to_clear = (Button) view.findViewById(R.id.to_clear);
			from_clear = (Button) view.findViewById(R.id.from_clear);
			
			if (strLocationFrom != null){
				from.setText(strLocationFrom);
				from_clear.setVisibility(View.VISIBLE);
				to.requestFocus();
			} else if (strLocationTo != null){
				to.setText(strLocationTo);
				to_clear.setVisibility(View.VISIBLE);
				from.requestFocus();
			}
			
			routeDialog.setView(view);
			routeDialog.setCancelable(true);
			
			// Button Route
			routeDialog.setNegativeButton("Route", new DialogInterface.OnClickListener() {    
			    public void onClick(DialogInterface dialog, int whichButton) {
			    		String finalLocationFrom = from.getText().toString();
						String finalLocationTo = to.getText().toString();
						onSearch(finalLocationFrom, finalLocationTo);
			    		}
			});
			
			// Button Cancel
			routeDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {    
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	dialog.dismiss();
			    }
			});
			
			routeDialog.create();
			
			// From Clear Button
			from_clear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clear from
					from.getText().clear();
				}
			});
			
			// To Clear Button
			to_clear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clear To
					to.getText().clear();
				}
			});
			
			// Reverse Button
			btn_reverse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Swap From and To
					String tempStr = from.getText().toString();
					from.setText(to.getText().toString());
					to.setText(tempStr);
					
					// The lot maps are swapped along with the text. A non-empty map marks its side
					// as selected and turns that field's text blue.
					HashMap<String, Object> tempLot = fromLot;
					fromLot = toLot;
					toLot = tempLot;
					
					if (fromLot.isEmpty()){
						isFromLotSelected = false;
					}else{
						isFromLotSelected = true;
						from.setTextColor(Color.BLUE);
					}
					
					if (toLot.isEmpty()){
						isToLotSelected = false;
					}else{
						isToLotSelected = true;
						to.setTextColor(Color.BLUE);
					}
					
				}
			});
			
			// Darkens the button background while it is pressed and clears the filter on release.
			// Returning false lets the normal click handling still run the swap.
			btn_reverse.setOnTouchListener(new View.OnTouchListener() {
		        public boolean onTouch(View v, MotionEvent ev) {
		        	if (btn_reverse != null){
		        		if(ev.getAction() == MotionEvent.ACTION_DOWN){
		        			btn_reverse.getBackground().setColorFilter(Color.rgb(0, 0, 0), PorterDuff.Mode.MULTIPLY);
		        		} else if(ev.getAction() == MotionEvent.ACTION_UP) {
		        			btn_reverse.getBackground().setColorFilter(null);
		        		}
		        	}
		        	
		        return false;
		    }
		});
			
        // addTextChangedListener for from
		from.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s) {
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		    	
		    	if(s.length() > 0){
		    		from_clear.setVisibility(View.VISIBLE);
		    	}else{
		    		from_clear.setVisibility(View.GONE);
		    	}
		    	
		    	// to get all the text after user type each alphabet
		    	sortedArray.clear();
		    	
		    	// The other field's text is passed along, or "NULL" when that field is empty.
		    	if(!to.getText().toString().equals("")){
		    		sortedArray = databaseGetAllLocations("LocationFrom", from.getText().toString(), to.getText().toString());
		    	}
		    	else{
		    		sortedArray = databaseGetAllLocations("LocationFrom", from.getText().toString(), "NULL");
		    	}

				// Every value of every returned row is joined with "<#>" and then split back into
				// an array. Rows giving A and then B build "A<#>B<#>", which splits to [A, B]
				// because split drops trailing empty strings. With no rows at all the result is
				// one empty string.
				String sum = "";
 				for (HashMap<String, Object> hash: sortedArray) {
 					for (Object current: hash.values()) {
 						sum += current+"<#>";
 					}
 				}
 				
				String[] arr = sum.split("<#>");

				// Sort array
				Arrays.sort(arr);
		    	
		        // ArrayAdapter for the location suggestions
		        ArrayAdapter<String> adapterFrom = new ArrayAdapter<String> 
		                (mainActivity, R.layout.list_item, arr);
		        from.setAdapter(adapterFrom);
		    }
		});  
		
        // addTextChangedListener for to
		to.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s) {
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		    	
		    	if(s.length() > 0){
		    		to_clear.setVisibility(View.VISIBLE);
		    	}else{
		    		to_clear.setVisibility(View.GONE);
		    	}
		    	
		    	// to get all the text after user type each alphabet
		    	sortedArray.clear();
		    	
		    	if(!from.getText().toString().equals("")){
		    		sortedArray = databaseGetAllLocations("LocationTo", to.getText().toString(), from.getText().toString());
		    	}
		    	else{
		    		sortedArray = databaseGetAllLocations("LocationTo", to.getText().toString(), "NULL");
		    	}

				String sum = "";
 				for (HashMap<String, Object> hash: sortedArray) {
 					for (Object current: hash.values()) {
 						sum += current+"<#>";
 					}
 				}
 				
				String[] arr = sum.split("<#>");

				// Sort array
				Arrays.sort(arr);
		    	
		        // ArrayAdapter for the location suggestions
		        ArrayAdapter<String> adapterTo = new ArrayAdapter<String> 
		                (mainActivity, R.layout.list_item, arr);
		        to.setAdapter(adapterTo);
		    }
		});

		// Rebuilds the to suggestions and opens the drop-down on touch, so choices appear before
		// anything is typed. The list height is fixed at 500 px. Returning false keeps normal
		// touch handling such as focus and cursor placement.
		to.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sortedArray.clear();
		    	
		    	if(!from.getText().toString().equals("")){
		    		sortedArray = databaseGetAllLocations("LocationTo", to.getText().toString(), from.getText().toString());
		    	}
		    	else{
		    		sortedArray = databaseGetAllLocations("LocationTo", to.getText().toString(), "NULL");
		    	}

		    	String sum = "";
 				for (HashMap<String, Object> hash: sortedArray) {
 					for (Object current: hash.values()) {
 						sum += current+"<#>";
 					}
 				}
 				
				String[] arr = sum.split("<#>");

				// Sort array
				Arrays.sort(arr);
		    	
		        // ArrayAdapter for the location suggestions
		        ArrayAdapter<String> adapterTo = new ArrayAdapter<String> 
		                (mainActivity, R.layout.list_item, arr);
		        to.setAdapter(adapterTo);
		        int dropDownHeight = 500; // in pixels
				to.setDropDownHeight(dropDownHeight);
					to.showDropDown();
					return false;
			}
		});
		
		// Same as the to handler, but the from drop-down is given MATCH_PARENT height.
		from.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sortedArray.clear();
		    	
		    	if(!to.getText().toString().equals("")){
		    		sortedArray = databaseGetAllLocations("LocationFrom", from.getText().toString(), to.getText().toString());
		    	}
		    	else{
		    		sortedArray = databaseGetAllLocations("LocationFrom", from.getText().toString(), "NULL");
		    	}

		    	String sum = "";
 				for (HashMap<String, Object> hash: sortedArray) {
 					for (Object current: hash.values()) {
 						sum += current+"<#>";
 					}
 				}
 				
				String[] arr = sum.split("<#>");

				// Sort array
				Arrays.sort(arr);
		    	
		        // ArrayAdapter for the location suggestions
		        ArrayAdapter<String> adapterFrom = new ArrayAdapter<String> 
		                (mainActivity, R.layout.list_item, arr);
		        from.setAdapter(adapterFrom);
		        int dropDownHeight = ViewGroup.LayoutParams.MATCH_PARENT;
				from.setDropDownHeight(dropDownHeight);
					from.showDropDown();
					return false;
			}
		});
		
		routeDialog.show(); 	
		}
		
		/**
		 * Like showCallout, but builds the hotspot callout, which also receives the activity and
		 * the buId.
		 */
		private void showHotSpotCallout(double x, double y, String imgSrc, String desc, String buId) {
			tileView.removeCallout(valdavioCallout);
			tileView.removeCallout(valdavioHotSpotCallout);
			valdavioHotSpotCallout = new NewSrcHotSpotCallout(getActivity(), imgSrc, desc, mainActivity, buId);
			tileView.addCallout(valdavioHotSpotCallout, x, y, -0.5f, -1f);
			// center MapTileView when callout clicked
			tileView.slideToAndCenter(x, y);
		}

		/**
		 * The move is posted to the view's message queue, so it runs after layout work already
		 * queued there. That lets centring work even while the map is still being laid out.
		 */
		public void frameTo( final double x, final double y ) {

		    tileView.post( new Runnable() {

		        @Override
		        public void run() {

		        	tileView.moveToAndCenter(x,y);

		        }

		    });

		}
		
		// reload hotspots and route markers when zooming completes
		ZoomPanLayout.ZoomPanListener zoomPanListener = new ZoomPanLayout.ZoomPanListener() {

			@Override
			public void onScaleChanged(double scale) {
				
			}

			@Override
			public void onZoomStart(double scale) {
				
			}

			// Clears every tracked marker and hotspot, then reloads the hotspot rows. Route
			// markers return only at scale 0.25 or more, so zooming out to 0.125 leaves the
			// hotspots alone. The drawn route path is in neither list and stays.
			@Override
			public void onZoomComplete(double scale) {
				removeAllMarker();
				removeAllHotSpot();
				if(scale >= 0.25){
					HashMap<String, Object> condition = null;
					hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1", condition);
					collectRouteMarkers();
				}else{
					HashMap<String, Object> condition = null;
					hotspotData = db.retrieveDataFromTable("TablePolygon_Layer1", condition);
				}
				addAllHotSpot();
				
			}

			@Override
			public void onScrollChanged(int x, int y) {
				
			}

			@Override
			public void onZoomPanEvent() {
			}
			
		};
		
		/**
		 * The map's tiles are cleared while paused, and onResume asks the map to resume.
		 */
		@Override
	    public void onPause() {
	        super.onPause();
	        tileView.clear();
	    }
		
		@Override
	    public void onResume() {
	        super.onResume();
	        tileView.resume();
	    }

	    @Override
	    public void onDestroyView() {
	    	super.onDestroyView();
	    	// The tracker is made with each view, so it stops with it.
	    	gps.stopUsingGPS();
	    }

	    /**
	     * tileView is set to null here, which is why callbackCall checks it before touching the
	     * map.
	     */
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	tileView.destroy();
	        tileView = null;
	    }

		/**
		 * The marker is removed and added again at the new fix, so at most one location marker
		 * shows, with longitude as x and latitude as y. Its bottom centre is anchored on the
		 * point.
		 */
		@Override
		public void callbackCall(Location location) {
			Log.wtf("wtf",location.getLatitude()+" "+location.getLongitude());
 			
 			if(currentLocationImageView !=null && tileView != null){
 				tileView.removeMarker(currentLocationImageView);
 				tileView.addMarker(currentLocationImageView, location.getLongitude(), location.getLatitude(), -0.5f, -1f);

 			}
		}
}
