/*
 * Callback type that delivers a Location through its single method.
 */
package com.valdavio.sunwaylifestyle;

import android.location.Location;

public interface GpsTrackerEvent
{
	void callbackCall(Location location);
}
