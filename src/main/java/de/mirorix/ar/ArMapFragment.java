/*
 * Shows augmented-reality points of interest as markers on a Google map nested in this fragment,
 * next to a panel with the selected point's altitude, distance and coordinates. The map child
 * fragment is added in onActivityCreated and requested asynchronously in onResume. When the map is
 * ready, refreshMap picks icons for the mode, wires the map and redraws any cached items.
 * showItems builds marker options on a background task, and the task's main-thread steps clear the
 * old markers, add the new ones, reselect the remembered title and fit the camera to their
 * bounding box. A marker click restores the previous marker's icon, highlights the clicked one and
 * fills the panel from its snippet.
 */
package de.mirorix.ar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.eggental.R;
import com.zendelix.format.CoordinateFormatter;

import de.mirorix.fragments.BaseFragment;
import de.mirorix.helpers.AppLog;
import de.mirorix.location.LocationTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/******************************************************************************
 * Fragment showing a googlemap with the AR points as markers
 ******************************************************************************/
public class ArMapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /**
     * Stays null until onMapReady delivers it; refreshMap and the marker task dereference it, so
     * they only run after that.
     */
    private GoogleMap map;

    /**
     * Last list passed to showItems, kept so refreshMap can draw it once the map becomes ready.
     */
    private List<ArPoi> items;
    /**
     * Most recent marker task; a new showItems call cancels it before starting another.
     */
    private AsyncTask<Void, Void, List<MarkerOptions>> markerTask;

    /**
     * Markers currently on the map; onMarkerClick searches this list by title to restore the
     * previous selection's icon.
     */
    private List<Marker> markers;
    private BitmapDescriptor highlightIcon;
    private BitmapDescriptor defaultIcon;

    /**
     * Matched by equals against marker titles, so a rebuilt marker set reselects the same point.
     */
    private String selectedTitle = null;

    private TextView latitudeView;
    private TextView longitudeView;
    private TextView altitudeView;
    private TextView distanceView;

    private AugmentedReality.ArMode mode;

    /**
     * Stores the mode's enum name under "armode" so onCreate can turn it back with valueOf; the
     * arguments bundle also carries it through fragment recreation.
     */
    static public ArMapFragment newInstance(AugmentedReality.ArMode mode) {
        ArMapFragment f = new ArMapFragment();
        Bundle b = new Bundle();
        b.putString("armode", mode.name());
        f.setArguments(b);
        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            //noinspection ConstantConditions
            this.mode = AugmentedReality.ArMode.valueOf(getArguments().getString("armode"));
        } else {
            // Without arguments the fragment falls back to peak-finder icons.
            this.mode = AugmentedReality.ArMode.PEAK_FINDER;
        }

        this.markers = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mountain_map_fragment, container, false);
        this.altitudeView = (TextView) v.findViewById(R.id.textview_mountain_map_fragment_altitude);
        this.distanceView = (TextView) v.findViewById(R.id.textview_mountain_map_fragment_distance);
        this.latitudeView = (TextView) v.findViewById(R.id.textview_mountain_map_fragment_latitude);
        this.longitudeView = (TextView) v.findViewById(R.id.textview_mountain_map_fragment_longitude);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // Looks up the map by tag so a recreated fragment reuses an existing child map instead of
        // adding a second one.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            // Resetting map makes onResume ask the new map fragment for a GoogleMap instead of
            // drawing on an old one.
            this.map = null;
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().add(R.id.mountain_map_fragment_container, mapFragment, "mapFragment").commit();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the child fragment manager so a re-attached fragment gets a fresh one
        try {
            // A missing field or blocked access is rethrown as RuntimeException, so detaching
            // stops there instead of keeping the old manager.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no map held yet, the result arrives in onMapReady; this needs the tagged map
        // fragment added in onActivityCreated, or findFragmentByTag returns null here.
        if (map == null) {
            AppLog.error(getClass(), "mMap was null");
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("mapFragment");
            mapFragment.getMapAsync(this);
        } else {
            this.refreshMap();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            AppLog.error(getClass(), "GoogleMap can't be obtained -> Google Play Services not installed.");
        } else {
            this.map = googleMap;
            this.refreshMap();
        }
    }

    private void refreshMap() {
        // Only the two listed modes assign icons; any other mode keeps whatever icons were set
        // before.
        switch (mode) {
            case TOURORPOIS:
                this.highlightIcon = BitmapDescriptorFactory.fromResource(R.drawable.ar_eye_highlighted);
                this.defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.ar_eye_black);
                break;
            case PEAK_FINDER:
                this.highlightIcon = BitmapDescriptorFactory.fromResource(R.drawable.mountain_highlighted);
                this.defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.mountain_foreground);
                break;
        }
        // The LocationTracker singleton feeds the my-location layer in place of the map's own
        // location provider.
        this.map.setLocationSource(LocationTracker.getInstance());
        this.map.setMyLocationEnabled(true);
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setCompassEnabled(true);
        // Routes marker clicks to onMarkerClick.
        this.map.setOnMarkerClickListener(this);

        // Items handed to showItems before the map was ready are drawn here.
        if (items != null && items.size() > 0) {
            showItems(items);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.map != null) {
            // Removes all markers and shapes from the map when the view goes away.
            this.map.clear();
        }
    }

    public void showItems(List<ArPoi> items) {
        this.items = items;
        // Without a map the items are only stored and refreshMap draws them later; a null or empty
        // list leaves the current markers in place.
        if (map != null && this.items != null && this.items.size() > 0) {

            if (markerTask != null) {
                // cancel(false) does not interrupt the worker; its loop sees isCancelled and
                // returns null, and addMarkers checks again before touching the map.
                markerTask.cancel(false);
            }
            markerTask = new AsyncTask<Void, Void, List<MarkerOptions>>() {
                // The start values lie outside the valid range, so the first point replaces each
                // bound; e.g. points at latitudes 46.40 and 46.52 give minLat 46.40 and maxLat
                // 46.52.
                private double minLat = 81, maxLat = -81, minLng = 181, maxLng = -181;

                @Override
                protected List<MarkerOptions> doInBackground(Void... params) {
                    // Runs off the main thread and only builds options; map calls stay in
                    // onPreExecute and onPostExecute, which run on the main thread.
                    List<MarkerOptions> builds = new ArrayList<>();

                    for (ArPoi poi : ArMapFragment.this.items) {
                        if (isCancelled()) return null;
                        double lat = poi.getLatitude();
                        double lng = poi.getLongitude();

                        minLat = minLat > lat ? lat : minLat;
                        maxLat = maxLat < lat ? lat : maxLat;
                        minLng = minLng > lng ? lng : minLng;
                        maxLng = maxLng < lng ? lng : maxLng;

                        MarkerOptions builder = new MarkerOptions();
                        builder.title(poi.getTitle());
                        builder.position(new LatLng(lat,
                                lng));
                        builder.icon(defaultIcon);
                        // Packs the altitude and the distance into the snippet as
                        // "altitude,distance", e.g. "1450.0,3200.5", which selectMarker splits
                        // apart again.
                        builder.snippet(Double.toString(poi.getAltitude()) + "," + Double.toString(poi.getDistance()));
                        builds.add(builder);
                    }
                    return builds;
                }

                @Override
                protected void onPreExecute() {
                    // Runs on the main thread before the background work, so the map shows only
                    // the new set once markers are added.
                    for (Marker marker : markers) {
                        marker.remove();
                    }
                    markers.clear();
                    ArMapFragment.this.map.clear();
                }

                @Override
                protected void onPostExecute(List<MarkerOptions> builders) {
                    addMarkers(builders);
                }

                public void addMarkers(List<MarkerOptions> markerList) {
                    // A task cancelled after its background work finished adds nothing, leaving
                    // the map to the newer task.
                    if (isCancelled()) return;
                    if (markerList == null) return;
                    for (MarkerOptions builder : markerList) {
                        Marker marker = ArMapFragment.this.map.addMarker(builder);
                        // Reselects the point chosen before the rebuild, which also refills the
                        // panel.
                        if (ArMapFragment.this.selectedTitle != null && marker.getTitle().equals(ArMapFragment.this.selectedTitle)) {
                            selectMarker(marker);
                        }
                        markers.add(marker);
                    }

                    // Fits the camera to the bounding box of all points with 40 pixels of padding;
                    // this form of newLatLngBounds needs the map view to have been laid out.
                    ArMapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                            new LatLngBounds(new LatLng(minLat, minLng),
                                    new LatLng(maxLat, maxLng)),
                            40));
                }
            };
            markerTask.execute();
        }
    }

    /**
     * Preselects a point by title; it takes effect the next time a marker task adds markers.
     */
    public void setSelectedTitle(String theTitle) {
        this.selectedTitle = theTitle;
    }

    private void selectMarker(Marker marker) {
        // The panel is the altitude view's parent layout; it fades in only while it is still
        // hidden, that is on the first selection.
        LinearLayout layout = (LinearLayout) this.altitudeView.getParent();
        if (layout.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.fadein);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            layout.setVisibility(View.VISIBLE);
            layout.startAnimation(animation);
        }

        marker.setIcon(this.highlightIcon);
        this.selectedTitle = marker.getTitle();
        String result = marker.getSnippet();

        // Parses the "altitude,distance" snippet; e.g. "1450.7,3200.5" gives elevation 1450 after
        // truncation to int and distance 3200.5.
        int elevation = (int) Double.parseDouble(result.split(",")[0]);
        double distance = Double.parseDouble(result.split(",")[1]);
        this.altitudeView.setText(this.getFormatterFactory().getAltitudeFormatter().format((double) elevation));
        this.distanceView.setText(this.getFormatterFactory().getDistanceFormatter().format(distance));

        // Builds a coordinate formatter for the marker's position that supplies the latitude and
        // longitude texts.
        CoordinateFormatter coordinateFormatter = this.getFormatterFactory().ranges().createRange(marker.getPosition().latitude, marker.getPosition().longitude);
        this.latitudeView.setText(coordinateFormatter.getLatitudeText());
        this.longitudeView.setText(coordinateFormatter.getLongitudeText());

        try {
            // Drops everything from the last "(" on, e.g. "Peak A (2981)" becomes "Peak A " with
            // its trailing space; titles without "(" are shown whole, and any exception from
            // updateTitle is only printed.
            updateTitle(marker.getTitle().contains("(") ? marker.getTitle().substring(0, marker.getTitle().lastIndexOf("(")) : marker.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker clickedMarker) {
        // Only the first marker whose title matches the old selection gets its default icon back
        // before the clicked marker is highlighted.
        if (this.selectedTitle != null) {
            for (Marker marker : this.markers) {
                if (marker.getTitle().equals(this.selectedTitle)) {
                    marker.setIcon(this.defaultIcon);
                    break;
                }
            }
        }
        selectMarker(clickedMarker);
        // Returning true consumes the click, so the map neither opens an info window nor recenters
        // on the marker.
        return true;
    }
}
