/*
 * Orders items with coordinates by straight-line distance from a reference location, nearest
 * first. An item whose latitude or longitude is exactly 0 counts as having no position and sorts
 * after located items. With no reference location, every pair compares equal.
 */
package de.mirorix.sort;

import android.location.Location;

import de.mirorix.location.LocationTracker;

import java.util.Comparator;

public class LocationDistanceComparator<T extends LocationDistanceComparator.Located> implements Comparator {

    public static interface Located {
        double getLatitude();
        double getLongitude();
    }

    private Location location = null;
    /**
     * These two objects are reused for every comparison, and their coordinates are overwritten
     * each time.
     */
    private Location scratchA, scratchB;

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareByDistance((T) lhs, (T) rhs);
    }
	public LocationDistanceComparator(Location location) {
		this.location = location;
        this.scratchA = new Location("Temporary" + 1);
        this.scratchB = new Location("Temporary" + 2);
	}

    public static <T extends Located> LocationDistanceComparator<T> forCurrentLocation() {
        // The tracker's location is read once here, so later movement does not change this
        // comparator; a null location makes all items equal.
        return new LocationDistanceComparator<T>(LocationTracker.getInstance().getLocation());
    }

	public int compareByDistance(T lhs, T rhs) {
        int result = 0;
        if(location != null) {
            double lhsLat = lhs.getLatitude();
            double lhsLng = lhs.getLongitude();
            double rhsLat = rhs.getLatitude();
            double rhsLng = rhs.getLongitude();

            // For example, an item at latitude 0 and longitude 10 counts as having no position,
            // and two such items compare as 0.
            if ((lhsLat != 0 && lhsLng != 0) || (rhsLat != 0 && rhsLng != 0)) {
                if (lhsLat != 0 && lhsLng != 0) {
                    if (rhsLat != 0 && rhsLng != 0) {
                        scratchA.setLatitude(lhsLat);
                        scratchA.setLongitude(lhsLng);
                        scratchB.setLatitude(rhsLat);
                        scratchB.setLongitude(rhsLng);
                        // distanceTo returns metres as a float; equal distances give 0.
                        result = Float.valueOf(location.distanceTo(scratchA)).compareTo(location.distanceTo(scratchB));
                    } else {
                        result = -1;
                    }
                } else {
                    result = 1;
                }
            }
        }
        return result;
	}
}
