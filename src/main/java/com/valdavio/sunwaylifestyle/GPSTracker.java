/*
 * Registers itself with the location manager for each enabled provider among network and GPS, and
 * seeds the current fix from their last known locations. Each later fix replaces the stored one,
 * goes to the optional GpsTrackerEvent listener and triggers a bus post. The getters read whatever
 * fix is stored. Updates continue until stopUsingGPS removes this listener, so each owner should
 * call it when done.
 */
package com.valdavio.sunwaylifestyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import de.greenrobot.event.EventBus;

/**
 * Follows the GPS and network location providers. Each fix goes to the listener and is posted on
 * the EventBus as a GpsTrackerEvent, both on the main thread.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates come at most every 10 seconds (1000 * 10 ms) and only after a move of 5 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 10;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 5;

    private final Context mContext;
    private Location location;
    private boolean canGetLocation;
    private GpsTrackerEvent gpsTrackerEvent;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network is tried before GPS, so when both have a last known fix the GPS one is kept.
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
            if (locationManager.isProviderEnabled(provider)) {
                // True when at least one provider is enabled, even before any fix arrives.
                canGetLocation = true;
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null) {
                    location = lastKnown;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Gives 0 when no fix is stored, which a caller cannot tell apart from a real 0.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Fixes that arrive before this is set reach only the bus.
     */
    public void setGpsTrackerEventListener(GpsTrackerEvent gpsTrackerEvent) {
        this.gpsTrackerEvent = gpsTrackerEvent;
    }

    /**
     * Stops the location updates, for a screen that no longer shows them.
     */
    public void stopUsingGPS() {
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        // The Settings button starts an activity from mContext. Cancel only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("GPS Settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onLocationChanged(final Location newLocation) {
        // Whichever provider reports last wins; fixes are not compared for accuracy.
        location = newLocation;
        if (gpsTrackerEvent != null) {
            gpsTrackerEvent.callbackCall(newLocation);
        }
        // The posted event carries no location and its callback is empty, so the fix itself is
        // only available through the listener or the getters.
        EventBus.getDefault().post(new GpsTrackerEvent() {
            @Override
            public void callbackCall(Location location) {
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
