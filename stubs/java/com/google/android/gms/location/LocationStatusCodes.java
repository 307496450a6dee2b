// Stand-in for Play services' LocationStatusCodes: the status codes of geofence results.
package com.google.android.gms.location;

public class LocationStatusCodes {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
}
