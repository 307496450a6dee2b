package com.valdavio.sunwaylifestyle;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationStatusCodes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class GeoBroadcastReceiver extends BroadcastReceiver implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationClient.OnAddGeofencesResultListener{
	private Context ctx;
	private LocationClient mLocationClient;
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * These parallel lists are filled together in getFeed, so index i in each refers to the same
	 * region; saveListToLocal relies on that.
	 */
	public ArrayList<String> listGeoId = new ArrayList<String>();
	public ArrayList<String> listGeoName = new ArrayList<String>();
	public ArrayList<Float> listGeoRadius = new ArrayList<Float>();
	public ArrayList<Double> listGeoLng = new ArrayList<Double>();
	public ArrayList<Double> listGeoLat = new ArrayList<Double>();
	public ArrayList<Integer> listGeoPromoHours = new ArrayList<Integer>();
	public ArrayList<Integer> listGeoNoOfPromo = new ArrayList<Integer>();
	private List<Geofence> addedGeofenceLists= new ArrayList<Geofence>();
	private List<String> removedGeofenceLists=new ArrayList<String>();
	private String requesttype;

	@Override
	public void onReceive(Context context, Intent intent) {

		// The context is stored before servicesConnected(), which reads ctx, and before any client
		// or PendingIntent is built from it.
		settings = context.getSharedPreferences("sp_geo_1", Context.MODE_PRIVATE);
		editor = settings.edit();
		ctx = context;

		// servicesConnected() method will return true if location play service is running
		if(servicesConnected()){
			// To add Geofences on boot or on first run
			if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("com.valdavio.sunwaylifestyle.FIRST_RUN")){
				requesttype="add";
				addedGeofenceLists.clear();
				// The radius is in metres. This region is registered on boot or first run, before
				// any regions from the server exist.
				addGeofences("Valdavio_1", 3.06894196566146, 101.606991291046, 1500);
				if(addedGeofenceLists.size()>0){
					connectGeofences();
				}

			// To Get Feeds from Server when User Enter to Main Geofence.
			}else if (intent.getAction().equals("com.valdavio.sunwaylifestyle.BROADCAST_ENTERED_MAIN_GEOFENCE")){
				Log.e("Geofence", "Entered to Valdavio");
				// To check there is internet connection.
				if(isOnline(ctx)){
					// Get All Feeds from Server & Remove Old Geofences from Local Memory
					// If it is successfully retrieve data then it will add new Geofences to Local Memory
					getFeed();
				}

			// When User Exit Main Geofence
			}else if (intent.getAction().equals("com.valdavio.sunwaylifestyle.BROADCAST_EXITED_MAIN_GEOFENCE")){
				Log.e("Geofence", "Exited From Valdavio");

			}
		}
	}

	// Check there is Wifi or any of the Network or not
	public boolean isOnline(Context mcontext) {
	    ConnectivityManager cm = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when there is no active network, so null counts as
	    // offline.
	    if ((netInfo != null) && (netInfo.isConnected())) {
	        return true;
	    }else{
	        return false;
	    }
	}

	// To Connect Location Client
	public void connectGeofences(){
		mLocationClient = new LocationClient(ctx, this, this);
		mLocationClient.connect();
	}

	// To create a request of Geofence
	public void addGeofences(String id, double latitude, double longitude, float radius){
		Geofence main_geofence = new Geofence.Builder()
				.setRequestId(id)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
				.setCircularRegion(latitude,longitude,radius)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				.build();

		addedGeofenceLists.add(main_geofence);
		Log.e("GeofenceAddedId", id);
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Runs once the client has connected. It reads requesttype and the two geofence lists as
		// they are at that moment, not as they were when connect() was called.
		try{
			// Add Request to the Location Client
			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			// Send the request & carry out the Pending Intent
			mLocationClient.requestLocationUpdates(locationRequest, getPendingIntent());

			// if user request to add Geofence
			if(requesttype.equals("add")){
				// The client is disconnected in onAddGeofencesResult, after the add result
				// arrives.
				mLocationClient.addGeofences(addedGeofenceLists, getPendingIntent(), this);
				
			// if user request to remove Geofence
			}else if(requesttype.equals("remove")){
				mLocationClient.removeGeofences(removedGeofenceLists, new LocationClient.OnRemoveGeofencesResultListener() {
					
					@Override
					public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] requestIds) {
						
						if(statusCode == LocationStatusCodes.GEOFENCE_NOT_AVAILABLE){
							Log.i("removeGeofences", "Not Available!");
							
						}else if(statusCode == LocationStatusCodes.ERROR){
							Log.i("removeGeofences", "Failed!");
							
						}else if(statusCode == LocationStatusCodes.SUCCESS){
							Log.i("removeGeofences", "Successed!");
						}
					}
					
					@Override
					public void onRemoveGeofencesByPendingIntentResult(int statusCode,
							PendingIntent pendingIntent) {
						
					}
				});
				
				mLocationClient.disconnect();
				// The regions of the new feed are added on their own connection, once the old ones
				// are removed.
				requesttype="add";
				if(addedGeofenceLists.size()>0){
					connectGeofences();
				}
			}
			
		}catch(Exception e){
			
		}
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onAddGeofencesResult(int statusCode, String[] requestIds) {
		if (statusCode == LocationStatusCodes.SUCCESS) {
		    Log.i("addGeofences", "Successed!");
		} 
		else {
		    Log.e("addGeofences", "Failed!");
		}
		mLocationClient.disconnect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	// Create a Pending Intent for Location Service
	private PendingIntent getPendingIntent() {
		Intent intent = new Intent(ctx, GeofenceIntentService.class);
	    // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call.
	    // Location updates and geofence transitions are therefore both delivered to
	    // GeofenceIntentService.
	    return PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  }

	// To Get Feed from GeoLocation in the Server
	public void getFeed(){
		Ion.with(ctx, "https://geo-feed.example/api/geographic/getGeoLocation")
		.asJsonArray()
		.setCallback(new FutureCallback<JsonArray>() {
		    @Override
			public void onCompleted(Exception e, JsonArray geofence_array) {

				// check there is feed from server
		        if(e == null && geofence_array.size()>0){

			        // remove all the old Geofence data
		        	clearList();

		        	settings = ctx.getSharedPreferences("sp_geo_1", Context.MODE_PRIVATE);

		        	editor = settings.edit();

		        	for(int i=0; i<geofence_array.size(); i++){

		        		// Get Geofence Data
		                JsonObject geofence_obj = geofence_array.get(i).getAsJsonObject();
		                // Every region object must carry all of these fields, or reading it throws
		                // and the remaining regions are not processed.
		                String geo_id = geofence_obj.get("RegionID").getAsString();
		                String geo_name = geofence_obj.get("RegionName").getAsString();
		                float geo_radius = geofence_obj.get("Radius").getAsFloat();
		                double geo_lng = geofence_obj.get("Longitude").getAsDouble();
		                double geo_lat = geofence_obj.get("Latitude").getAsDouble();
		                int geo_hour = geofence_obj.get("Hours").getAsInt();

	                	JsonArray  arr_feeds = geofence_obj.get("Feeds").getAsJsonArray();

	                	listGeoId.add(geo_id);
	                	listGeoName.add(geo_name);
	                	listGeoRadius.add(geo_radius);
	                	listGeoLng.add(geo_lng);
	                	listGeoLat.add(geo_lat);
	                	listGeoPromoHours.add(geo_hour);
	                	// The feed count is stored as TotalPromo_1<i>, and it tells readers how
	                	// many feed indices p exist for the region.
	                	listGeoNoOfPromo.add(arr_feeds.size());

	                	for(int p=0; p<arr_feeds.size(); p++){
	                		JsonObject obj_feeds = arr_feeds.get(p).getAsJsonObject();

	            			String geo_title = obj_feeds.get("Title").getAsString();
	            			String geo_tile_type = obj_feeds.get("TileType").getAsString();
	            			String geo_feed_type = obj_feeds.get("FeedType").getAsString();
	            			String geo_desc = obj_feeds.get("Description").getAsString();
	            			String geo_full_date = obj_feeds.get("FullDate").getAsString();
	            			String geo_external_url = obj_feeds.get("ExternalURL").getAsString();
	            			String geo_share_enable = obj_feeds.get("ShareEnabled").getAsString();
	            			String geo_share_url = obj_feeds.get("ShareURL").getAsString();
	            			String geo_is_html = obj_feeds.get("IsHtml").getAsString();
	            			String geo_thumbnail_1_1 = obj_feeds.get("Thumbnail1x1").getAsString();
	            			String geo_thumbnail_2_1 = obj_feeds.get("Thumbnail2x1").getAsString();
	            			String geo_is_without_label = obj_feeds.get("IsWithoutLabel").getAsString();
	            			String geo_category_color = obj_feeds.get("CategoryColor").getAsString();
	            			int geo_bu_id = obj_feeds.get("BusinessUnitID").getAsInt();
	            			String geo_bu_title = obj_feeds.get("BusinessUnitTitle").getAsString();

	            			// The key is field name + "_1" + region ID + feed index. For example,
	            			// region "A7" with feed 2 gives "Title_1A72".
	            			editor.putString("Title_1"+geo_id+p, geo_title);
	            			editor.putString("TileType_1"+geo_id+p, geo_tile_type);
	            			editor.putString("FeedType_1"+geo_id+p, geo_feed_type);
	            			editor.putString("Description_1"+geo_id+p, geo_desc);
	            			editor.putString("FullDate_1"+geo_id+p, geo_full_date);
	            			editor.putString("ExternalURL_1"+geo_id+p, geo_external_url);
	            			editor.putString("ShareEnabled_1"+geo_id+p, geo_share_enable);
	            			editor.putString("ShareURL_1"+geo_id+p, geo_share_url);
	            			editor.putString("IsHtml_1"+geo_id+p, geo_is_html);
	            			editor.putString("Thumbnail1x1_1"+geo_id+p, geo_thumbnail_1_1);
	            			editor.putString("Thumbnail2x1_1"+geo_id+p, geo_thumbnail_2_1);
	            			editor.putString("IsWithoutLabel_1"+geo_id+p, geo_is_without_label);
	            			editor.putString("CategoryColor_1"+geo_id+p, geo_category_color);
	            			editor.putInt("BusinessUnitID_1"+geo_id+p, geo_bu_id);
	            			editor.putString("BusinessUnitTitle_1"+geo_id+p, geo_bu_title);
	            			// commit() writes synchronously, once per feed.
	            			editor.commit();
	                	}

	                	// Add the new Geofence to the request list
		        		addGeofences(geo_id, geo_lat, geo_lng, geo_radius);
		        		// The client is connected only after the last region has been added, so
		        		// one addGeofences request carries every region. While old regions are being
		        		// removed, onConnected connects it once they are.
		        		if(i==geofence_array.size()-1 && removedGeofenceLists.isEmpty()){
		        			requesttype="add";
		        			if(addedGeofenceLists.size()>0){
		        				connectGeofences();
		        			}
		                }
		                // return and process next geofence object
		        	}
			        // Save all Geofence ID to the Phone Local Memory so can remove it when needed
		            saveListToLocal();
		        }
			}
		});
	}

	// Save the Geofence list to Local Memory
	public void saveListToLocal(){
		// Regions are stored by position: GeoListSize_1 = n, then RegionID_1<0..n-1> and so on.
		// clearList reads this count and these IDs back to know which geofences to remove.
		editor.putInt("GeoListSize_1", listGeoId.size());
		for(int i=0; i<listGeoId.size(); i++){
			editor.putString("RegionID_1"+i, listGeoId.get(i));
			editor.putString("RegionName_1"+i, listGeoName.get(i));
			editor.putFloat("Radius_1"+i, listGeoRadius.get(i));
			// Coordinates are stored as strings because SharedPreferences has no double type.
			editor.putString("Longitude_1"+i, String.valueOf(listGeoLng.get(i)));
			editor.putString("Latitude_1"+i, String.valueOf(listGeoLat.get(i)));
			editor.putInt("Hours_1"+i, listGeoPromoHours.get(i));
			editor.putInt("TotalPromo_1"+i, listGeoNoOfPromo.get(i));
		}
		editor.commit();
	}

	// To clear all Geofence from Current Location First then from Local Memory
	public void clearList(){

		addedGeofenceLists.clear();
		settings = ctx.getSharedPreferences("sp_geo_1", Context.MODE_PRIVATE);

		editor = settings.edit();
		
		requesttype="remove";
		// Remove the Geofences added at Local Memory
		// if previous added geofences at the local memory is more than 0 then it will remove all of it
		removedGeofenceLists.clear();
		SharedPreferences sp_area_1 = ctx.getSharedPreferences("sp_geo_1", Context.MODE_PRIVATE);
        // The default of 0 covers a file with nothing saved, so no removal request is made.
        int size = sp_area_1.getInt("GeoListSize_1", 0);
        Log.e("Geofence", "Remove " + size + " Size");
        if(size>0){
        	for(int i=0; i<size; i++){
            	removedGeofenceLists.add(sp_area_1.getString("RegionID_1"+i, ""));
            }
            if(removedGeofenceLists.size()>0){
            	connectGeofences();
            }
        }

        // The IDs have already been copied into removedGeofenceLists. Clearing the editor
        // therefore erases every key in sp_geo_1, feeds included, without losing what is to be
        // removed.
        String geo_id = sp_area_1.getString("RegionID_1"+0, "");
        if (geo_id != null) {
            editor.clear();
            editor.commit();
        }

        // Clear all variable
        listGeoId.clear();
        listGeoName.clear();
        listGeoRadius.clear();
        listGeoLng.clear();
        listGeoLat.clear();
        listGeoPromoHours.clear();
        listGeoNoOfPromo.clear();
	}

	// Check if Location Play Service is running or not
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}
}
