/*
 * Corrects a location's altitude by subtracting a remembered geoidal separation, turning an
 * ellipsoid height into a height above the geoid. Subclasses feed fixes in through updateFix,
 * which keeps only the newest. applyAltitudeFix uses that fix when the location is within one hour
 * of it or, failing that, within 50 km of where it was taken. A boolean extra on the Location
 * marks it as corrected, so calling again on the same object never subtracts twice.
 */
package com.zendelix.geoid;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public abstract class AltitudeCorrector {
    private static final String TAG = AltitudeCorrector.class.getName();

    /**
     * An immutable sample of the geoidal separation at one position. Its timestamp is in
     * milliseconds and is compared with Location.getTime().
     */
    public static class GeoidFix {
        public final double latitude;
        public final double longitude;
        public final double geoidalSeparation;
        public final long timestamp;

        public GeoidFix(double lat, double lon, double geoidalSeparation, long timestamp) {
            this.latitude = lat;
            this.longitude = lon;
            this.geoidalSeparation = geoidalSeparation;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "[" + this.latitude + "," + this.longitude + "," + this.geoidalSeparation + "," + this.timestamp + "]";
        }
    }

    /**
     * Private, so subclasses can only offer fixes through updateFix.
     */
    private GeoidFix lastFix;

    protected void updateFix(GeoidFix geoidFix) {
        if (geoidFix != null) {
            // Only a strictly newer fix replaces the current one; with equal timestamps the
            // earlier fix stays.
            if (lastFix == null || lastFix.timestamp < geoidFix.timestamp) {
                lastFix = geoidFix;
            }
        }
    }

    public void applyAltitudeFix(final Location location) {
        if (location != null && location.hasAltitude() && !isFixApplied(location) && lastFix != null) {
            Log.d(TAG, "trying to apply altitude fix: altitude=" + location.getAltitude() + ", geoidal_separation=" + lastFix.geoidalSeparation);

            // The time test comes first. For example, a location 40 minutes after the fix is
            // corrected wherever it is. One taken 3 hours later is corrected only if it is within
            // 50 km.
            if (Math.abs(location.getTime() - lastFix.timestamp) < TimeUnit.HOURS.toMillis(1)) {
                location.setAltitude(location.getAltitude() - lastFix.geoidalSeparation);
                markFixApplied(location);
                Log.d(TAG, "Applied altitude fix (time-based): new altitude=" + location.getAltitude());

            } else {
                float[] distance = new float[1];
                Location.distanceBetween(lastFix.latitude, lastFix.longitude, location.getLatitude(), location.getLongitude(), distance);
                // distanceBetween reports metres, so 50000 means 50 km.
                if (distance[0] <= 50000) {
                    location.setAltitude(location.getAltitude() - lastFix.geoidalSeparation);
                    markFixApplied(location);
                    Log.d(TAG, "Applied altitude fix (distance=" + distance[0] + "): new altitude=" + location.getAltitude());
                } else {
                    Log.d(TAG, "Altitude fix not applied: geoidfix is no more valid");
                }
            }
        } else {
            Log.d(TAG, "Altitude fix not applied: location is null or has no altitude or geoidfix is missing");
        }
    }

    private void markFixApplied(Location location) {
        // Creates an extras bundle when none exists, so the flag has a place to be stored.
        if (location.getExtras() == null) {
            location.setExtras(new Bundle());
        }
        location.getExtras().putBoolean("geoid_fix_applied", true);
    }

    private boolean isFixApplied(Location location) {
        return location.getExtras() != null && location.getExtras().getBoolean("geoid_fix_applied", false);
    }
}
