/*
 * Builds marker clusters by recursively quartering a latitude/longitude box until its span suits
 * the requested zoom, then gathering the items inside it. split partitions candidate items into
 * four sub-boxes and recurses into each non-empty one. Boxes that fit absorb their items and
 * report themselves to the listener. A cluster with one item acts as that item; otherwise it shows
 * a centred icon with the item count.
 */
package de.mirorix.cluster;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.activities.BaseActivity;
import de.mirorix.images.MarkerIcons;
import de.mirorix.maps.infowindow.InfoWindowOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MarkerCluster implements ClusterItem {

    private List<ClusterItem> items;
    private LatLngBox bounds;
    private Set<MapOverlay> additionalDataCache;
    /**
     * Whole-globe box in E6 units, degrees times one million, e.g. 180 * 1000000 = 180000000,
     * which fits in an int.
     */
    public static final LatLngBox WORLD_BOUNDS = new LatLngBox(
            new LatLngE6(-90 * 1000000, -180 * 1000000),
            new LatLngE6(90 * 1000000, 180 * 1000000));

    public MarkerCluster(LatLngBox bounds) {
        this.bounds = bounds;
        this.items = new ArrayList<ClusterItem>();
    }

    /**
     * Leaves bounds null, so such a cluster holds one item but has no box to split.
     */
    protected MarkerCluster(ClusterItem first) {
        this.bounds = null;
        this.items = new ArrayList<ClusterItem>();
        this.items.add(first);
    }

    public boolean isSingle() {
        return items.size() == 1;
    }

    public ClusterItem getSingleItem() {
        return items.get(0);
    }

    /**
     * Arithmetic mean of the items' latitudes and longitudes; e.g. items at (46, 11) and (47, 12)
     * give (46.5, 11.5).
     */
    public LatLng center() {
        double lat=0, lng=0;
        for (ClusterItem point : items) {
            LatLng loc = point.getLatLngE6().toLatLng();
            lat += loc.latitude;
            lng += loc.longitude;
        }
        return new LatLng(lat/items.size(), lng/items.size());
    }

    public Set<ClusterItem> getItems() {
        return new HashSet<ClusterItem>(items);
    }

    public List<MarkerCluster> split(Set<ClusterItem> candidates, int preferredZoom, LatLngE6 visibleCenter, ClusterListener listener, Object filterProperties) {
        List<MarkerCluster> result = new ArrayList<MarkerCluster>();
        // Any non-null filterProperties stops clustering and yields an empty list.
        if (filterProperties != null) return result;

        if (fitsZoom(preferredZoom)) {
            Iterator<ClusterItem> iter = candidates.iterator();
            // Items inside this box are removed from the candidates set passed in, so the caller's
            // set shrinks by what this cluster takes.
            while (iter.hasNext()) {
                ClusterItem current = iter.next();
                if (bounds.contains(current.getLatLngE6())) {
                    items.add(current);
                    iter.remove();
                }
            }
            if (items.size() > 0) {
                result.add(this);
                if (listener != null) listener.accept(this);
            }
            return result;
        }

        // midLat receives the midpoint of the longitudes and midLon that of the latitudes; the
        // four sub-boxes below split this box at those midpoints.
        int midLat = (bounds.southWest.lngE6 + bounds.northEast.lngE6) / 2;
        int midLon = (bounds.southWest.latE6 + bounds.northEast.latE6) / 2;

        List<Set<ClusterItem>> partition = new ArrayList<Set<ClusterItem>>();
        for (int q=0; q<4; q++) partition.add(new HashSet<ClusterItem>());

        List<LatLngBox> subBoxes = new ArrayList<LatLngBox>();
        subBoxes.add(new LatLngBox(new LatLngE6(midLon, bounds.southWest.lngE6), new LatLngE6(bounds.northEast.latE6, midLat)));
        subBoxes.add(new LatLngBox(new LatLngE6(midLon, midLat), new LatLngE6(bounds.northEast.latE6, bounds.northEast.lngE6)));
        subBoxes.add(new LatLngBox(new LatLngE6(bounds.southWest.latE6, midLat), new LatLngE6(midLon, bounds.northEast.lngE6)));
        subBoxes.add(new LatLngBox(new LatLngE6(bounds.southWest.latE6, bounds.southWest.lngE6), new LatLngE6(midLon, midLat)));

        // Each item goes to the first sub-box in list order that contains it, so a point on a
        // shared edge lands in one quadrant only; an item no sub-box contains is dropped.
        for (ClusterItem item : candidates) {
            LatLngE6 loc = item.getLatLngE6();
            for (int q=0; q<subBoxes.size(); q++) {
                if (subBoxes.get(q).contains(loc)) {
                    partition.get(q).add(item);
                    break;
                }
            }
        }

        // The quadrant holding visibleCenter is split first, so its clusters lead the result list
        // and reach the listener before the others.
        int visibleBoxIndex = -1;
        for (int q=0; q<subBoxes.size(); q++) {
            if (subBoxes.get(q).contains(visibleCenter) && partition.get(q).size() > 0) {
                result.addAll(new MarkerCluster(subBoxes.get(q)).split(partition.get(q), preferredZoom, visibleCenter, listener, filterProperties));
                visibleBoxIndex = q;
                break;
            }
        }

        for (int q=0; q<subBoxes.size(); q++) {
            if (q != visibleBoxIndex && partition.get(q).size() > 0) {
                result.addAll(new MarkerCluster(subBoxes.get(q)).split(partition.get(q), preferredZoom, visibleCenter, listener, filterProperties));
            }
        }
        return result;
    }

    /**
     * True when preferredZoom lies between half the longitude span and the whole span; e.g. a span
     * of 10 fits preferred values 5 through 10.
     */
    private boolean fitsZoom(int preferredZoom) {
        return bounds.getLonSpan() >= preferredZoom && bounds.getLonSpan() / 2 <= preferredZoom;
    }

    @Override
    public MarkerOptions toMarkerOptions(Context context) {
        if (isSingle()) {
            return getSingleItem().toMarkerOptions(context);
        } else {
            // Several items: the marker sits at their mean position with a cluster icon labelled
            // by the item count, anchored at its centre.
            return new MarkerOptions().position(center()).icon(MarkerIcons.clusterIcon(Integer.toString(items.size()))).anchor(0.5F, 0.5F);
        }
    }

    @Override
    public LatLngE6 getLatLngE6() {
        return new LatLngE6(center());
    }

    @Override
    public Set<MapOverlay> getAdditionalData() {
        // Union of the items' overlays, built on the first call and reused afterwards; items
        // returning null contribute nothing.
        if (additionalDataCache == null) {
            additionalDataCache = new HashSet<MapOverlay>();
            for (ClusterItem item : items) {
                Set<MapOverlay> itemData = item.getAdditionalData();
                if (itemData != null) {
                    additionalDataCache.addAll(itemData);
                }
            }
        }
        return additionalDataCache;
    }

    @Override
    public InfoWindowOptions getInfoWindowOption(BaseActivity activity, Marker marker) {
        if (isSingle()) {
            return getSingleItem().getInfoWindowOption(activity, marker);
        } else {
            return null;
        }
    }

    public interface ClusterListener {
        public void accept(MarkerCluster cluster);
    }
}
