// Stand-in for Google Play services Maps' Projection (not served: Maps needs Play services on a device).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels to ground and back for one camera and view size (a snapshot, as the real one):
 * Web Mercator, 256 dp per world at zoom 0, the camera target in the middle of the view, turned by
 * the bearing. Tilt is not applied.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldPx;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldPx = worldSize(camera.zoom, density);
        this.centerX = worldX(camera.target.longitude) * worldPx;
        this.centerY = worldY(camera.target.latitude) * worldPx;
    }

    public LatLng fromScreenLocation(Point point) {
        double dx = point.x - width / 2.0;
        double dy = point.y - height / 2.0;
        double rad = Math.toRadians(camera.bearing);
        // screen offset turned back to north-up
        double nx = dx * Math.cos(rad) - dy * Math.sin(rad);
        double ny = dx * Math.sin(rad) + dy * Math.cos(rad);
        return fromWorld((centerX + nx) / worldPx, (centerY + ny) / worldPx);
    }

    public Point toScreenLocation(LatLng location) {
        double x = worldX(location.longitude) * worldPx - centerX;
        // the shorter way round the world
        if (x > worldPx / 2) x -= worldPx;
        if (x < -worldPx / 2) x += worldPx;
        double y = worldY(location.latitude) * worldPx - centerY;
        double rad = Math.toRadians(camera.bearing);
        double sx = x * Math.cos(rad) + y * Math.sin(rad);
        double sy = -x * Math.sin(rad) + y * Math.cos(rad);
        return new Point((int) Math.round(sx + width / 2.0), (int) Math.round(sy + height / 2.0));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** Pixels across the whole world at this zoom. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at 180 W. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double lng = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lng);
    }
}
