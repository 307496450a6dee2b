// Stand-in for Play services' LocationClient (the device's location service). Geofences are held in
// memory (registeredGeofences()); a transition is the device's part: transitionIntent() builds the
// intent that the static readers below read, for a test to start the app's service with.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
    private static final String EXTRA_ERROR = "location_error_code";
    private static final String EXTRA_TRANSITION = "geofence_transition";
    private static final String EXTRA_REQUEST_IDS = "geofence_request_ids";
    private static final Map<String, Geofence> geofences = new LinkedHashMap<String, Geofence>();

    private final ConnectionCallbacks connectionCallbacks;

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        this.connectionCallbacks = connectionCallbacks;
    }

    /**
     * onConnected is always posted to the main looper; the failure listener passed to the
     * constructor is never used, so unlike the real client, connecting never fails here.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        Log.i("LocationClient", "disconnect");
    }

    /**
     * Only logs; no location is ever sent to the pending intent, unlike the real client.
     */
    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        Log.i("LocationClient", "location updates at priority " + request.priority + " to " + callbackIntent);
    }

    public void addGeofences(List<Geofence> geofenceList, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
        String[] ids = new String[geofenceList.size()];
        for (int i = 0; i < ids.length; i++) {
            Geofence geofence = geofenceList.get(i);
            ids[i] = geofence.getRequestId();
            geofences.put(ids[i], geofence);
            Log.i("LocationClient", "geofence added " + geofence);
        }
        // The listener is called synchronously with SUCCESS before addGeofences returns; the real
        // client reports the result later.
        listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, ids);
    }

    public void removeGeofences(List<String> geofenceRequestIds, OnRemoveGeofencesResultListener listener) {
        geofences.keySet().removeAll(geofenceRequestIds);
        listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS, geofenceRequestIds.toArray(new String[0]));
    }

    /** The geofences added and not removed, in the order they were added. */
    public static List<Geofence> registeredGeofences() {
        return new ArrayList<Geofence>(geofences.values());
    }

    /** The intent the device sends to a geofence's service when the given geofences see a transition. */
    public static Intent transitionIntent(Context context, Class<?> service, int transition, String... requestIds) {
        return new Intent(context, service).putExtra(EXTRA_TRANSITION, transition).putExtra(EXTRA_REQUEST_IDS, requestIds);
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids == null) {
            return null;
        }
        List<Geofence> triggering = new ArrayList<Geofence>();
        for (String id : ids) {
            triggering.add(new Geofence.Builder().setRequestId(id).build());
        }
        return triggering;
    }
}
