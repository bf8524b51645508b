// Stand-in for Google Play services Maps' Marker (not served: Maps needs Play services on a device).
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on the map, made by GoogleMap.addMarker. It keeps its values; remove() takes it off the
 * map it was added to. Equality is identity, so markers serve as map keys.
 */
public final class Marker {

    private final Collection<Marker> owner;
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private final boolean flat;
    private final float rotation;
    private boolean removed;

    /** owner: the map's collection this one belongs to, which remove() takes it out of. */
    public Marker(Collection<Marker> owner, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.flat = options.isFlat();
        // Unlike the library's marker, this one drops the anchor set on the options.
        this.rotation = options.getRotation();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.remove(this);
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        // Null is stored here; the library's setPosition throws IllegalArgumentException for null.
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isFlat() {
        return flat;
    }

    /** Stand-in only (the real marker shows it instead): its icon. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
