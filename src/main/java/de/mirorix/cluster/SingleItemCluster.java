/*
 * A cluster fixed to one item: its center is that item's own position, and split returns null
 * instead of subdividing it.
 */
package de.mirorix.cluster;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Set;

public class SingleItemCluster extends MarkerCluster  {

    public SingleItemCluster(ClusterItem item) {
        super(item);
    }

    @Override
    public LatLng center() {
        return getSingleItem().getLatLngE6().toLatLng();
    }

    @Override
    public List<MarkerCluster> split(Set<ClusterItem> candidates, int preferredZoom, LatLngE6 visibleCenter, ClusterListener listener, Object filterProperties) {
        return null;
    }


}
