/*
 * Wraps a GoogleMap for the map code. Camera moves, markers, shapes and tile overlays go to the
 * map unchanged. The current layer configuration is read from the MapManager on each request. The
 * visible bounds are computed through the projection, with an optional pixel margin added on each
 * side.
 */
package de.mirorix.maps;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The map as the clustering, overlays and tile sources see it: a GoogleMap together with the
 * layer configuration of the MapManager.
 */
public class MapAdapter {

	/** Padding in pixels around bounds the camera is moved to. */
	private static final int BOUNDS_PADDING = 50;

	/**
	 * All calls go straight to this map, so they must be made on the thread the Maps API requires,
	 * the main thread.
	 */
	private final GoogleMap map;

	private final MapManager mapManager;

	public MapAdapter(GoogleMap map, MapManager mapManager) {
		this.map = map;
		this.mapManager = mapManager;
	}

	public GoogleMap getMap() {
		return map;
	}

	public MapConfig getMapConfig() {
		// A new MapConfig is made on every call, reflecting the group selected at that moment.
		return mapManager.getCurrentMapConfig();
	}

	public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
		map.setOnMarkerClickListener(listener);
	}

	public void moveCamera(LatLng target, float zoom) {
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
	}

	public void moveCameraToBounds(LatLngBounds bounds) {
		// This form of newLatLngBounds uses the map view's size, so the map must already be laid
		// out.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING));
	}

	public void animateCamera(LatLng target, float zoom, int durationMs) {
		// No completion callback is passed; the move simply runs for durationMs.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom), durationMs, null);
	}

	public float getZoom() {
		return map.getCameraPosition().zoom;
	}

	public float getZoomLevel() {
		// Same result as getZoom.
		return getZoom();
	}

	public LatLng getCenter() {
		return map.getCameraPosition().target;
	}

	public Projection getProjection() {
		return map.getProjection();
	}

	public LatLng fromScreenLocation(Point point) {
		return map.getProjection().fromScreenLocation(point);
	}

	public LatLngBounds getVisibleBounds() {
		return getVisibleBounds(0);
	}

	/**
	 * @param px margin in screen pixels added on every side
	 */
	public LatLngBounds getVisibleBounds(int px) {
		// A margin of 0 gives the bounds of the visible region itself; a negative margin shrinks
		// them.
		return getBoundsForProjection(map.getProjection(), px);
	}

	public LatLngBounds getBoundsForProjection(Projection projection, int px) {
		VisibleRegion region = projection.getVisibleRegion();
		// Screen y grows downward, so the southwest corner is widened by x - px and y + px, and
		// the northeast corner by x + px and y - px. With px = 20, a southwest point at (0, 800)
		// becomes (-20, 820).
		Point sw = projection.toScreenLocation(region.latLngBounds.southwest);
		Point ne = projection.toScreenLocation(region.latLngBounds.northeast);
		return new LatLngBounds(projection.fromScreenLocation(new Point(sw.x - px, sw.y + px)),
				projection.fromScreenLocation(new Point(ne.x + px, ne.y - px)));
	}

	public Marker addMarker(MarkerOptions options) {
		return map.addMarker(options);
	}

	public Polygon addPolygon(PolygonOptions options) {
		return map.addPolygon(options);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return map.addPolyline(options);
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		return map.addTileOverlay(options);
	}
}
