/*
 * Defines what the cluster manager needs from each map point: its position in micro-degrees, the
 * marker options used to draw it, its info window, and the overlays drawn alongside it.
 */
package de.mirorix.cluster;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.activities.BaseActivity;
import de.mirorix.maps.infowindow.InfoWindowOptions;

import java.util.Set;

public interface ClusterItem {

    LatLngE6 getLatLngE6();

    MarkerOptions toMarkerOptions(Context context);

    InfoWindowOptions getInfoWindowOption(BaseActivity activity, Marker marker);

    Set<MapOverlay> getAdditionalData();
}
