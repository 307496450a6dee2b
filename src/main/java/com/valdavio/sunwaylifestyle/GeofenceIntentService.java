package com.valdavio.sunwaylifestyle;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible only for receive the
 * location change (Region Get Enter/Exit of user)
 */
public class GeofenceIntentService extends IntentService {
	/**
	 * Used both as the worker thread name passed to IntentService and as the log tag.
	 */
	public static final String TRANSITION_INTENT_SERVICE = "GeofenceIntentService";
	private String strTransitionType;
	SharedPreferences settings, geo_repeated;
	SharedPreferences.Editor editor;
	
	// notification ids start from 1
	int idOfEachNotification = 1;
	/**
	 * One bundle is reused for every notification this instance posts, so earlier keys stay in it;
	 * per-notification keys carry the idOfEachNotification suffix so they do not overwrite each
	 * other.
	 */
	Bundle bundle = new Bundle();
	private List<String> existedGeofenceLists = new ArrayList<String>();

	public GeofenceIntentService() {
		super(TRANSITION_INTENT_SERVICE);
	}
	
	/**
	 * Whole hours from date1 to date2, truncated; negative when date2 is earlier. Example: 10:00
	 * to 12:59 gives 2.
	 */
	public static long computeDiff(Date date1, Date date2) {
	    long diffInMillies = date2.getTime() - date1.getTime();
	    return TimeUnit.MILLISECONDS.toHours(diffInMillies);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TRANSITION_INTENT_SERVICE, "onHandleIntent");
		// On an error intent nothing is broadcast or posted.
		if (LocationClient.hasError(intent)) {
			Log.e(TRANSITION_INTENT_SERVICE, "Error");
		} else {
			Log.e(TRANSITION_INTENT_SERVICE, "Success");
			// strTransitionType is set only for enter or exit; other transitions are ignored
			// below.
			int transitionType = LocationClient.getGeofenceTransition(intent);
			// only need to process the action for Entering or Exiting
			if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER
					|| transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
				if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
					strTransitionType = "Entering";
				} else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
					strTransitionType = "Exiting";
				}
				List<Geofence> triggerList = LocationClient
						.getTriggeringGeofences(intent);
				// Each triggering geofence is handled on its own. "Valdavio_1" is the main region
				// and only produces broadcasts. Exiting any other region is only logged.
				for (Geofence geofence : triggerList) {
					// If entered area is the main region, broadcast to activity
					if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER && geofence.getRequestId().equals("Valdavio_1")) {
						Intent geofenceIntent = new Intent();
						geofenceIntent.setAction("com.valdavio.sunwaylifestyle.BROADCAST_ENTERED_MAIN_GEOFENCE");
						sendBroadcast(geofenceIntent);
					} else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT && geofence.getRequestId().equals("Valdavio_1")) {
						Intent geofenceIntent = new Intent();
						geofenceIntent.setAction("com.valdavio.sunwaylifestyle.BROADCAST_EXITED_MAIN_GEOFENCE");
						sendBroadcast(geofenceIntent);
					} else if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER && !geofence.getRequestId().equals("Valdavio_1")) {
						Log.e(TRANSITION_INTENT_SERVICE, "Success Entered To Regions");
						
						// Entered Into Other Region (not the main region)
						settings = getSharedPreferences("sp_geo_1", 0);
						geo_repeated = getSharedPreferences("sp_geo_check_repeated_1", 0);
						// A missing GeoListSize_1 reads as 0, leaving the list empty, so no
						// notification is posted.
						int sizeOfList = settings.getInt("GeoListSize_1", 0);
						
						// Cleared before reloading so the list mirrors only the stored ids, which
						// sit under RegionID_1 plus index, e.g. "RegionID_10", "RegionID_11".
						existedGeofenceLists.clear();
						
						if (sizeOfList > 0) {
							for (int i = 0; i < sizeOfList; i++) {
								existedGeofenceLists.add(settings.getString("RegionID_1" + i, ""));
							}
						}
						
						// if this region id is exist
						if (existedGeofenceLists.contains(geofence.getRequestId()))
							checkNotificationPeriod(geofence.getRequestId(), strTransitionType);
					}
					Log.e("Result", geofence.getRequestId());
				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// Returns START_REDELIVER_INTENT rather than the value from super: a service killed while
		// handling a transition is restarted with that transition's intent, never with a null one.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Posts every promotion of a region on first entry, then again only when more than Hours_1
	 * hours have passed since the last post. With duplicate region ids the last index wins. With
	 * no match the index is -1, and the lookups fall back to 0.
	 */
	private void checkNotificationPeriod(String locationId, String transitionType) {
		settings = getSharedPreferences("sp_geo_1", 0);
		int sizeOfList = settings.getInt("GeoListSize_1", 0);
		int final_sp_id = -1;
		
		for (int i = 0; i < sizeOfList; i++) {
			if (settings.getString("RegionID_1" + i, "").equals(locationId)) {
				final_sp_id = i;
			}
		}
		
		// now we get final_sp_id (the location), we need find how many items are inside it
		int sizeOfPromoList = settings.getInt("TotalPromo_1" + final_sp_id, 0);
		
	 	int hourOfPromo = settings.getInt("Hours_1" + final_sp_id, 0);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

		// geo_repeated is assigned in onHandleIntent before this call. locationId must parse as a
		// decimal int or parseInt throws. Example: "7" gives key "geo_enter_date_17".
		if (!geo_repeated.contains("geo_enter_date_1" + Integer.parseInt(locationId))) {
			// if region id not contain in geo repeated, so insert it
			for (int i = 0; i < sizeOfPromoList; i++) {
				generateNotification(locationId, i, strTransitionType);
			}
			
	        //get current date time 
	        Date currentDate = new Date();
	        // Stored with the same sdf pattern so it can be parsed back below.
	        String strCurrentDate = sdf.format(currentDate);
	        
	        editor = geo_repeated.edit();
	        editor.putString("geo_enter_date_1" + Integer.parseInt(locationId), strCurrentDate);
			editor.commit();
		} else {
			String strSavedDate = geo_repeated.getString("geo_enter_date_1" + Integer.parseInt(locationId), "");
			
			// Captured before the comparison but stored only when notifications fire, so the
			// period restarts from the last post, not the last entry.
			Date newCurrentDate = new Date();
	        String strNewCurrentDate = sdf.format(newCurrentDate);
	        
			
	        Date dateSaved = null;
	        
			try {
				dateSaved = sdf.parse(strSavedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        // Whole hours only. Example: with Hours_1 = 24, re-entering 24h59m later gives 24, not
	        // more than 24, so nothing fires until 25 hours have passed.
	        long diff_result = computeDiff(dateSaved, new Date());
			
			// if more hours than the region's period have passed, then update datetime and fire the notification
			if (diff_result > hourOfPromo) {
				for (int i = 0; i < sizeOfPromoList; i++) {
					generateNotification(locationId, i, strTransitionType);
				}
				
				editor = geo_repeated.edit();
				editor.putString("geo_enter_date_1" + Integer.parseInt(locationId), strNewCurrentDate);
				editor.commit();
			}
		}
	
	}

	/**
	 * Builds and posts the notification for one promotion of the given region.
	 * 
	 * @param locationId
	 * @param promoIndex
	 * @param transitionType
	 */
	private void generateNotification(String locationId, int promoIndex, String transitionType) {
		long when = System.currentTimeMillis();

		settings = getSharedPreferences("sp_geo_1", 0);
		
		int sizeOfList = settings.getInt("GeoListSize_1", 0);
		int final_sp_id = -1;
		
		// NEW_TASK is needed to start an activity from a service; CLEAR_TASK replaces any existing
		// task.
		Intent notifyIntent = new Intent(this, NotificationActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// by default
		bundle.putString("sp_id", locationId);
		bundle.putString("sp_transitionType", transitionType);

		// over write
		if (sizeOfList > 0) {
			for (int i = 0; i < sizeOfList; i++) {
				if (settings.getString("RegionID_1" + i, "").equals(locationId)) {
					final_sp_id = i;
				}
			}
			
			if (final_sp_id != -1) {
			    // check from shared preferences
			    bundle.putInt("notification_id", idOfEachNotification);
			    
			    bundle.putString("from_geofence", "yes");
			    // Region fields are read by stored index, while promotion fields are keyed by
			    // locationId followed by the promo index. Example: location "3", promo 2 reads
			    // "Title_132".
			    bundle.putString("sp_name" + idOfEachNotification, settings.getString("RegionName_1" + final_sp_id, ""));
			    bundle.putFloat("sp_radius" + idOfEachNotification, settings.getFloat("Radius_1" + final_sp_id, 0));
			    bundle.putString("sp_lng" + idOfEachNotification, settings.getString("Longitude_1" + final_sp_id, ""));
			    bundle.putString("sp_lat" + idOfEachNotification, settings.getString("Latitude_1" + final_sp_id, ""));
			    
			    // feed object
			    bundle.putString("feedTitle" + idOfEachNotification, settings.getString("Title_1" + locationId + promoIndex, "")); //locationId + extra
			    bundle.putString("sp_tile_type" + idOfEachNotification, settings.getString("TileType_1" + locationId + promoIndex, ""));
			    bundle.putString("FeedType" + idOfEachNotification, settings.getString("FeedType_1" + locationId + promoIndex, ""));
			    bundle.putString("Description" + idOfEachNotification, settings.getString("Description_1" + locationId + promoIndex, ""));
			    bundle.putString("FullDate" + idOfEachNotification, settings.getString("FullDate_1" + locationId + promoIndex, ""));
			    
			    // extra vars
			    bundle.putString("sp_external_url" + idOfEachNotification, settings.getString("ExternalURL_1" + locationId + promoIndex, ""));
			    bundle.putString("sp_share_enable" + idOfEachNotification, settings.getString("ShareEnabled_1" + locationId + promoIndex, ""));
			    bundle.putString("ShareEnabled" + idOfEachNotification, settings.getString("ShareURL_1" + locationId + promoIndex, ""));
			    bundle.putString("IsHtml" + idOfEachNotification, settings.getString("IsHtml_1" + locationId + promoIndex, ""));
			    bundle.putString("sp_thumbnail_1_1" + idOfEachNotification, settings.getString("Thumbnail1x1_1" + locationId + promoIndex, ""));
			    bundle.putString("sp_thumbnail_2_1" + idOfEachNotification, settings.getString("Thumbnail2x1_1" + locationId + promoIndex, ""));
			    bundle.putString("sp_is_without_label" + idOfEachNotification, settings.getString("IsWithoutLabel_1" + locationId + promoIndex, ""));
			    bundle.putString("CategoryColor" + idOfEachNotification, settings.getString("CategoryColor_1" + locationId + promoIndex, ""));
			    bundle.putInt("BusinessUnitID" + idOfEachNotification, settings.getInt("BusinessUnitID_1" + locationId + promoIndex, 0));
			    bundle.putString("BusinessUnitTitle" + idOfEachNotification, settings.getString("BusinessUnitTitle_1" + locationId + promoIndex, ""));
			}
		}
		
		// put in extras
		notifyIntent.putExtras(bundle);
		
		// Creating different notifications
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 
				idOfEachNotification, //Request code (so can differentiate which intent it is)
				notifyIntent, //The intent
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		// The content text reads the same stored title that is put in the bundle as feedTitle.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle("Metro Living") 
		.setContentText(settings.getString("Title_1" + locationId + promoIndex, ""))
		.setContentIntent(pendingIntent)
		.setAutoCancel(true) 
		.setTicker("Metro Living")
		.setDefaults(Notification.DEFAULT_SOUND // play plain sound (on some devices)
				| Notification.DEFAULT_VIBRATE // add vibrate according to user's setting (on some devices)
				| Notification.DEFAULT_LIGHTS) // add LED light according to user's setting (on some devices)
		.setWhen(when);


		NotificationManager notificationManager = (NotificationManager)
				getSystemService(NOTIFICATION_SERVICE);	

		// The id is post-incremented, so each notification and its pending-intent request code
		// differ. FLAG_UPDATE_CURRENT replaces extras only on a matching code. Numbering restarts
		// at 1 with each new service instance.
		notificationManager.notify(idOfEachNotification++, builder.build());
	}

}
