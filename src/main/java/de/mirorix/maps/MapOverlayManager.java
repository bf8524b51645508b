/*
 * Tracks the markers and polylines a caller has placed on a Google map, so a tapped marker can be
 * mapped back to its POI and everything removed together. It also builds the options for those
 * objects. Marker snippets show the distance from the last location set, so setLastLocation should
 * come first. Polyline options parse a geometry string and may grow a shared bounding box, which
 * getBounds turns into LatLngBounds. The caller adds the options to the map and registers the
 * resulting objects with addMarker or addPolyline.
 */
package de.mirorix.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zendelix.eggental.R;
import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.helpers.SessionManager;
import de.mirorix.helpers.LocationConverter;
import de.mirorix.images.MarkerIcons;
import de.mirorix.format.FormatterFactory;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Provides functionality for creating and organizing overlays in a Google Map:
 *
 * <ul>
 * <li>Markers, typically Points of Interest (POIs)</li>
 * <li>Polylines, e.g. Tours or Location logging</li>
 * </ul>
 */
public class MapOverlayManager {

    private Context context;

    private List<Polyline> polylines;

    /**
     * Backed by a LinkedHashMap in the constructor, so iteration follows insertion order and
     * getSingleMarkerPosition sees the first marker added.
     */
    private HashMap<Marker, TourOrPoi> markerPois;

    private Location lastLocation;

    private FormatterFactory distanceFormatter;

    // Keep track of a bounding box
    private double minLat = 81d;
    /**
     * Start values lie outside the ranges they track, so the first expandBounds sets min and max
     * to that point; expandBounds(46.5, 11.6) from the start gives latitude 46.5 to 46.5 and
     * longitude 11.6 to 11.6.
     */
    private double maxLat = -81d;
    private double minLng = 181d;
    private double maxLng = -181d;

    public MapOverlayManager(Context context) {
        this.context = context;
        this.distanceFormatter = FormatterFactory.getInstance(context);
        this.polylines = new ArrayList<>();
        this.markerPois = new LinkedHashMap<>();
    }

    public boolean hasMarkers() {
        return markerPois.size() > 0;
    }

    public TourOrPoi getPoiForMarker(Marker marker) {
        return markerPois.get(marker);
    }

    public void clearOverlays() {
        // Each object is removed from the map before its reference is dropped; the bounding box is
        // not reset here.
        for (Marker marker : markerPois.keySet()) {
            marker.remove();
        }
        markerPois.clear();
        for (Polyline p : polylines) {
            p.remove();
        }
        polylines.clear();
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public void addMarker(Marker marker, TourOrPoi poi) {
        this.markerPois.put(marker, poi);
    }

    public void addPolyline(Polyline polyline) {
        polylines.add(polyline);
    }

    public Polyline extendPolyline(Location location) {
        Polyline result = null;
        // Only the first registered polyline grows. Null means none is registered. The point list
        // is written back with setPoints so the map shows the new vertex.
        if (polylines.size() > 0) {
            result = polylines.get(0);
            List<LatLng> latLngs = result.getPoints();
            latLngs.add(LocationConverter.toLatLng(location));
            result.setPoints(latLngs);
        }
        return result;
    }

    public boolean hasNoBounds() {
        // True once any point has been expanded into the box, because minLat then no longer
        // exceeds maxLat; false with the start values.
        return minLat <= maxLat;
    }

    public LatLngBounds getBounds() {
        // Needs at least one expandBounds call first: with the start values the southwest latitude
        // 81 exceeds the northeast -81, which LatLngBounds rejects.
        return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
    }

    public void expandBounds(double lat, double lng) {
        minLat = Math.min(minLat, lat);
        maxLat = Math.max(maxLat, lat);
        minLng = Math.min(minLng, lng);
        maxLng = Math.max(maxLng, lng);
    }

    /**
     * If no polyline has been added, return the position of the first marker, or null
     */
    public LatLng getSingleMarkerPosition() {
        LatLng result = null;
        if (polylines.size() == 0 && hasMarkers()) {
            Marker marker = markerPois.keySet().iterator().next();
            result = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        }
        return result;
    }

    public MarkerOptions createStartMarkerOptions(TourOrPoi poi) {

        MarkerOptions fromPo = createMarkerOptions(poi.getLatitude(), poi.getLongitude(), false);
        // The title is padded with one space on each side of the localized start text.
        fromPo.title(" " + context.getString(R.string.Startpunkt_der_Tour) + " ");
        fromPo.icon(BitmapDescriptorFactory.fromResource(R.drawable.tour_start));

        return fromPo;
    }

    public MarkerOptions createWaypointMarkerOptions(GPXWaypoint wayPoint) {

        MarkerOptions waypoint = createMarkerOptions(wayPoint.getLatitude(), wayPoint.getLongitude(), false);
        waypoint.title(wayPoint.getTitle());
        waypoint.icon(MarkerIcons.categoryIcon(null));

        return waypoint;
    }

    public PolylineOptions createRouteOptions(String geometry, int color) {
        // Always expands the bounding box. z-index 2 draws this route above routes from
        // createDefaultRouteOptions at 1.5.
        return createPolylineOptions(geometry, 2f, color, true);
    }

    public PolylineOptions createDefaultRouteOptions(String geometry, boolean calculateBounds) {
        return createPolylineOptions(geometry, 1.5f, Color.argb(200, 50, 50, 255), calculateBounds);
    }

    private MarkerOptions createMarkerOptions(double lat, double lng, boolean resetBounds) {
        // Both callers here pass false, so marker creation leaves the bounding box untouched.
        if (resetBounds) {
            minLat = lat;
            minLng = lng;
        }
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(new LatLng(lat, lng));

        Location locationHelper = new Location("TourOrPoi");
        locationHelper.setLatitude(lat);
        locationHelper.setLongitude(lng);

        String distanceString;
        // Without a last location the snippet shows the localized "no information" text instead of
        // a distance.
        if (lastLocation == null) {
            distanceString = context.getString(R.string.Keine_Angabe);
        } else {
            // distanceTo gives meters, which the shared formatter renders in the user's distance
            // units.
            float distanceInMeters = lastLocation.distanceTo(locationHelper);
            distanceString = distanceFormatter.getDistanceFormatter().format(distanceInMeters);
        }

        markerOptions.snippet(context.getString(R.string.Entfernung__).concat(" ").concat(distanceString));

        return markerOptions;

    }

    private PolylineOptions createPolylineOptions(String geometry, float zIndex, int color, boolean resetBounds) {

        // 6 dp is converted to pixels so the line looks equally thick on every screen density.
        float width = DisplayUtils.dpToPx(context, 6f);
        PolylineOptions polylineOptions = new PolylineOptions().width(width).zIndex(zIndex).color(color);
        List<LatLng> latLngs = SessionManager.parseLatLngs(geometry);
        for (LatLng client : latLngs) {
            // Points are added in geometry order; only when resetBounds is true does each also
            // widen the bounding box.
            if (resetBounds) {
                expandBounds(client.latitude, client.longitude);
            }
            polylineOptions.add(client);
        }
        return polylineOptions;
    }
}
