// Stand-in for Play services' Geofence: a circular region with its request id, built by Builder.
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1;

    private String requestId;
    private int transitionTypes;
    private double latitude, longitude;
    private float radius;
    private long expirationDuration;

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return requestId + " (" + latitude + "," + longitude + " r=" + radius + " m, transitions " + transitionTypes + ", expires " + expirationDuration + ")";
    }

    public static class Builder {
        private final Geofence geofence = new Geofence();

        public Builder setRequestId(String requestId) {
            geofence.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            geofence.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            geofence.latitude = latitude;
            geofence.longitude = longitude;
            geofence.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            geofence.expirationDuration = durationMillis;
            return this;
        }

        /**
         * No checks, and each build returns the same object that later setters still change; the
         * real builder throws when the request id, region, transitions or expiration are unset.
         */
        public Geofence build() {
            return geofence;
        }
    }
}
