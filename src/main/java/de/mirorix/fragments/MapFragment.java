package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zendelix.eggental.R;

import de.mirorix.cluster.ClusterManager;
import de.mirorix.helpers.SessionManager;
import de.mirorix.maps.CategoryLayerSelector;
import de.mirorix.maps.LayerGroup;
import de.mirorix.maps.MapAdapter;
import de.mirorix.maps.MapLayerSelector;
import de.mirorix.maps.MapManager;
import de.mirorix.maps.OverlayNameSelector;
import de.mirorix.maps.RouteSummary;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tilelist.TileOverlayFactory;
import de.mirorix.tilelist.TileOverlayHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: the layers chosen by its arguments ("map_layer_names", else "category", else the stored
 * selection), the camera of "map_camera_position", and the markers, route and point the host hands
 * it. What is handed over before the map is ready is shown once it is.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback {

	private View progressView;

	private MapAdapter mapAdapter;

	private ClusterManager clusterManager;

	private final List<TileOverlayHandle> tileOverlays = new ArrayList<>();

	private ArrayList<MarkerOptions> markerOptions = new ArrayList<>();

	private final List<Marker> markers = new ArrayList<>();

	private RouteSummary routeSummary;

	private Polyline routeLine;

	private TourOrPoi poi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_fragment, container, false);
		progressView = view.findViewById(R.id.map_fragment_progress);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			getChildFragmentManager().beginTransaction().add(R.id.map_fragment_container, mapFragment).commit();
		}
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		if (!isAlive()) {
			return;
		}
		MapManager mapManager = MapManager.getInstance();
		mapAdapter = new MapAdapter(map, mapManager);
		clusterManager = new ClusterManager(getContext());
		clusterManager.setMapController(mapAdapter);

		createLayerSelector().restoreSelection(mapManager);
		showLayers(mapManager.getLayerGroup());

		CameraPosition cameraPosition = getArguments() != null ? (CameraPosition) getArguments().getParcelable("map_camera_position") : null;
		if (cameraPosition != null) {
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}

		drawMarkers();
		drawRoute();
		drawPoi();
	}

	@Override
	public void onDestroyView() {
		for (TileOverlayHandle handle : tileOverlays) {
			handle.dispose();
		}
		tileOverlays.clear();
		markers.clear();
		routeLine = null;
		mapAdapter = null;
		clusterManager = null;
		super.onDestroyView();
	}

	/**
	 * Replaces the markers shown (the route's waypoints) and moves the camera onto them.
	 */
	public void showMarkers(ArrayList<MarkerOptions> markers) {
		markerOptions = markers;
		drawMarkers();
	}

	/**
	 * Shows the route's line and moves the camera to its bounds; null removes the route.
	 */
	public void showRouteSummary(RouteSummary summary) {
		routeSummary = summary;
		drawRoute();
	}

	public void setLoading(boolean loading) {
		if (progressView != null) {
			progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows the point as the map's only item and centres the camera on it.
	 */
	public void showPoi(TourOrPoi poi) {
		this.poi = poi;
		drawPoi();
	}

	protected MapAdapter getMapAdapter() {
		return mapAdapter;
	}

	protected ClusterManager getClusterManager() {
		return clusterManager;
	}

	protected boolean hasMarkerOptions() {
		return !markerOptions.isEmpty();
	}

	/**
	 * Draws the markers handed over by showMarkers again, replacing those on the map.
	 */
	protected void drawMarkers() {
		if (mapAdapter == null) {
			return;
		}
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();

		if (!markerOptions.isEmpty()) {
			LatLngBounds.Builder bounds = LatLngBounds.builder();
			for (MarkerOptions options : markerOptions) {
				markers.add(mapAdapter.addMarker(options));
				bounds.include(options.getPosition());
			}
			mapAdapter.moveCameraToBounds(bounds.build());
		}
	}

	private MapLayerSelector createLayerSelector() {
		Bundle args = getArguments();
		String[] layerNames = args != null ? args.getStringArray("map_layer_names") : null;
		if (layerNames != null) {
			return new OverlayNameSelector(layerNames);
		}
		Category category = args != null ? (Category) args.getParcelable("category") : null;
		if (category != null) {
			return new CategoryLayerSelector(category);
		}
		return new MapLayerSelector();
	}

	private void showLayers(LayerGroup group) {
		mapAdapter.getMap().setMapType(group.getMapLayer().getGoogleMapType());
		for (TileOverlayFactory source : group.collectSources()) {
			tileOverlays.add(source.addToMap(mapAdapter));
		}
	}

	private void drawRoute() {
		if (mapAdapter == null) {
			return;
		}
		if (routeLine != null) {
			routeLine.remove();
			routeLine = null;
		}
		if (routeSummary != null) {
			if (routeSummary.getDescription() != null) {
				PolylineOptions options = new PolylineOptions();
				for (LatLng point : SessionManager.parseLatLngs(routeSummary.getDescription())) {
					options.add(point);
				}
				routeLine = mapAdapter.addPolyline(options);
			}
			mapAdapter.moveCameraToBounds(routeSummary.getBounds());
		}
	}

	private void drawPoi() {
		if (mapAdapter == null || poi == null) {
			return;
		}
		clusterManager.clearItems();
		clusterManager.addItem(poi);
		clusterManager.startClustering(true);
		mapAdapter.moveCamera(poi.asLatLng(), mapAdapter.getZoom());
	}
}
