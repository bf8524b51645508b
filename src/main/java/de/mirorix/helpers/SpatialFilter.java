/*
 * Picks a list sort mode together with a location check built from the device's current position.
 * The sort type comes from a string or, when none is given, from the preselected list item in the
 * settings. applyFilter uses a box filter when setBounds got four or more comma-separated values,
 * and otherwise a distance-to-start-point filter. Then it lets the sort type turn that filter into
 * a SortMode.
 */
package de.mirorix.helpers;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.application.AppSettings;
import de.mirorix.fragments.ContainerListener.SortMode;
import de.mirorix.location.LocationTracker;
import de.mirorix.routeguidance.RouteGeometry;

import java.util.Locale;

public class SpatialFilter {
    private static final int MAX_DISTANCE = 100000;

    private SortOrder type;
    private String[] bounds;

    public SpatialFilter(String type) {
        // The string is uppercased with the German locale before lookup by name.
        this.type = type != null ? SortOrder.valueOf(type.toUpperCase(Locale.GERMAN)) : SortOrder.fromIndex(AppSettings.getObjectListPreselectedItem());
    }

    public void setBounds(String bounds) {
        if (bounds != null) {
            // Fewer than four parts clear the bounds, and extra parts are kept but ignored. A null
            // argument leaves earlier bounds as they were.
            this.bounds = bounds.split(",");
            if (this.bounds != null && this.bounds.length < 4) {
                this.bounds = null;
            }
        }
    }

    public SortMode applyFilter() {

        // The location is read once here, so a filter keeps the position it was built with. It is
        // null when the tracker has no fix.
        Location currentLocation = LocationTracker.getInstance().hasLocation() ? LocationTracker.getInstance().getLocation() : null;

        BaseLocationFilter locationFilter = null;
        if (bounds != null) {
            locationFilter = new BoundsFilter(currentLocation, bounds);
        } else {
            locationFilter = new CenterDistanceFilter(currentLocation);
        }

        // A null type falls back to alphabetical sorting, and the location filter is then not
        // used.
        return type != null ? type.toSortType(locationFilter) : SortMode.ALPHABET;

    }

    public static interface LocationCheck {
        boolean accepts();
    }

    private abstract static class BaseLocationFilter implements LocationCheck {
        private Location location;

        protected BaseLocationFilter(Location location) {
            this.location = location;
        }

        protected Location getLocation() {
            return location;
        }
    }

    private static class CenterDistanceFilter extends BaseLocationFilter {

        public CenterDistanceFilter(Location location) {
            super(location);
        }

        @Override
        public boolean accepts() {
            // Accepts when the distance from the stored position to the configured start point is
            // below MAX_DISTANCE.
            LatLng startPoint = AppSettings.getStartPoint();
            Location l = new Location("center");
            l.setLatitude(startPoint.latitude);
            l.setLongitude(startPoint.longitude);
            return RouteGeometry.distanceBetween(getLocation(), l) < SpatialFilter.MAX_DISTANCE;
        }
    }

    private static class BoundsFilter extends BaseLocationFilter {
        private String[] bounds;

        public BoundsFilter(Location location, String[] bounds) {
            super(location);
            this.bounds = bounds;
        }

        @Override
        public boolean accepts() {
            if (getLocation() == null)
                return false;

            // The order is left, bottom, right, top, meaning min longitude, min latitude, max
            // longitude, max latitude. A part that is not a number throws NumberFormatException.
            double left = Double.valueOf(bounds[0]).doubleValue();
            double bottom = Double.valueOf(bounds[1]).doubleValue();
            double right = Double.valueOf(bounds[2]).doubleValue();
            double top = Double.valueOf(bounds[3]).doubleValue();

            // All edges are inclusive. For example, bounds "11.0,46.0,12.0,47.0" accept longitude
            // 11.5 with latitude 46.5.
            return getLocation().getLongitude() >= left
                    && getLocation().getLongitude() <= right
                    && getLocation().getLatitude() <= top
                    && getLocation().getLatitude() >= bottom;
        }
    }

}
