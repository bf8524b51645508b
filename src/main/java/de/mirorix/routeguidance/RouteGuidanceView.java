/*
 * Rendering contract that the guidance service drives: map markers and polylines for the route and
 * its remaining and travelled parts, turn and distance readouts, loading state and progress. The
 * service issues map drawing calls only while isMapReady returns true, and calls clearRoute when
 * no position is known.
 */
package de.mirorix.routeguidance;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public interface RouteGuidanceView {

    void addMarker(MarkerOptions position);

    void addMarkers(ArrayList<MarkerOptions> markers);

    void addRoutePolyline(PolylineOptions polylineOptions);

    void addPastPolyline(PolylineOptions polylineOptions);

    void addRemainingPolyline(PolylineOptions polylineOptions);

    void setTurnDirection(TurnDirection turnDirection);

    void setNextTurnDistance(float meters);

    void setNextTurnDirection(TurnDirection turnDirection);

    void setRemainingDistance(float meters);

    void setSpeed(float speed);

    void setLoading(boolean isLoading);

    void clearRoute();

    boolean isMapReady();

    void refreshView();

    void hideView();

    void showProgress(RouteProgress progress);

}
