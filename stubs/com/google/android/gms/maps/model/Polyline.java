// Stand-in for Google Play services Maps' Polyline (not served: Maps needs Play services on a device).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A line on the map, made by GoogleMap.addPolyline; it keeps its points and style. */
public final class Polyline {

    private final Collection<Polyline> owner;
    private List<LatLng> points;
    private final float width;
    private final int color;
    private final float zIndex;
    private boolean removed;

    /** owner: the map's collection this one belongs to, which remove() takes it out of. */
    public Polyline(Collection<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.zIndex = options.getZIndex();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.remove(this);
        }
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }
}
