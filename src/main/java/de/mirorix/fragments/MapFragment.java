/*
 * Fetches the Google map asynchronously in onActivityCreated; onMapReady then builds the
 * MapAdapter, ClusterManager, overlay manager and layer selector that every later step uses. The
 * public show methods only store their state and call a draw method. Each draw method returns
 * while mapAdapter is null, and onMapReady calls them all once the map exists. Container callbacks
 * from a DetailListActivity feed the ClusterManager. onDestroyView nulls the adapter and cluster
 * manager, so every later call turns into a no-op until the next onMapReady.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailListActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MapPreferences;
import de.mirorix.cluster.ClusterManager;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.helpers.ConnectivityMonitor;
import de.mirorix.location.LocationTracker;
import de.mirorix.maps.CategoryLayerSelector;
import de.mirorix.maps.LayerGroup;
import de.mirorix.maps.MapAdapter;
import de.mirorix.maps.MapLayerSelector;
import de.mirorix.maps.MapManager;
import de.mirorix.maps.MapOverlayManager;
import de.mirorix.maps.MapSelectionListView;
import de.mirorix.maps.MapSelectionOptions;
import de.mirorix.maps.OverlayNameSelector;
import de.mirorix.maps.PoiLayerSelector;
import de.mirorix.maps.RouteSummary;
import de.mirorix.maps.infowindow.InfoWindowOptions;
import de.mirorix.objects.Category;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.saveoffline.MapSavingView;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.saveoffline.SaveOfflineActivity;
import de.mirorix.saveoffline.SaveOfflineService;
import de.mirorix.tilelist.TileOverlayFactory;
import de.mirorix.tilelist.TileOverlayHandle;
import de.mirorix.views.DialogListeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The map: the layers chosen by its arguments ("map_layer_names", else "category", else a tour's
 * "ooi_layer_info", else the stored selection), the camera of "map_camera_position", and the
 * markers, route, recorded track and point the host hands it. What is handed over before the map
 * is ready is shown once it is. Hosted by a list screen
 * (DetailListActivity), it shows the objects of the list as clustered markers; a marker's info
 * window opens its object. The menu's "Kartentyp waehlen" shows the map type picker; the choice
 * is stored and the layers are drawn anew when the picker closes. With the location permission the
 * map shows the position from the LocationTracker. While it shows, a slow network is told (until
 * the user turns the notice off: MapPreferences).
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback, ContainerListener {

	/** The zoom the map opens with when no camera is given: the region in view. */
	private static final float START_ZOOM = 11f;

	private View progressView;

	private TextView routeSummaryView;

	private MapSelectionListView layerPicker;

	private MapLayerSelector layerSelector;

	/**
	 * The zoom of the last full clustering; onCameraMoved compares the current zoom with it to
	 * choose between clustering anew and only updating markers.
	 */
	private float clusteredZoom;

	private MapAdapter mapAdapter;

	private ClusterManager clusterManager;

	/**
	 * One handle per tile overlay drawn for the current LayerGroup; removeLayers disposes them
	 * before a new group is drawn and when the view goes.
	 */
	private final List<TileOverlayHandle> tileOverlays = new ArrayList<>();

	/**
	 * The list handed to showMarkers is kept as it is, not copied, so it survives until the map is
	 * ready and is drawn again on every drawMarkers.
	 */
	private ArrayList<MarkerOptions> markerOptions = new ArrayList<>();

	/**
	 * The Marker objects drawMarkers created from markerOptions; they are removed from the map
	 * before each redraw.
	 */
	private final List<Marker> markers = new ArrayList<>();

	/**
	 * routeSummary, poi and track are kept so that onMapReady can draw what was handed over
	 * earlier.
	 */
	private RouteSummary routeSummary;

	private MapOverlayManager overlays;

	private TourOrPoi poi;

	private GPXTrack track;

	/**
	 * Registered in onResume and unregistered in onPause, so the notice can only come while the
	 * fragment is resumed.
	 */
	private final ConnectivityMonitor connectivityMonitor = new ConnectivityMonitor(new ConnectivityMonitor.ConnectionListener() {
		@Override
		public void onBadConnection() {
			final MapPreferences preferences = new MapPreferences(getContext());
			// The dialog comes while this preference reads true; ticking its checkbox stores
			// false, which stops every later notice.
			if (preferences.isBadNetworkMessageShown()) {
				showDialog(AlertDialogFragment.newBuilder().setMessage(R.string.Langsame_Netzwerkverbindung).setShowCheckbox(true)
						.setCheckboxText(R.string.Diesen_Hinweis_nicht_mehr_zeigen).setPositiveButton(R.string.ok),
						DialogListeners.wrap(new DialogResults.ResultHandler() {
							@Override
							public boolean onResult(int requestCode, DialogResults.ButtonAction action, Intent result) {
								if (DialogResults.isCheckboxChecked(result)) {
									preferences.setBadNetworkMessageShown(false);
								}
								return true;
							}
						}));
			}
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_fragment, container, false);
		progressView = view.findViewById(R.id.map_fragment_progress);
		routeSummaryView = view.findViewById(R.id.map_fragment_route_summary);
		// The picker is built in code, takes the menu item's id and starts hidden; the inflated
		// root must be a ViewGroup for it to be added.
		layerPicker = new MapSelectionListView(getContext());
		layerPicker.setId(R.id.map_layer_picker);
		layerPicker.setBackgroundResource(android.R.color.white);
		layerPicker.setVisibility(View.GONE);
		((ViewGroup) view).addView(layerPicker);
		// Without this call Android never calls onCreateOptionsMenu for the fragment.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, R.id.map_layer_picker, Menu.NONE, R.string.Kartentyp_waehlen_);
		// The save item shows only when the offline mode flag is set.
		menu.add(Menu.NONE, R.id.map_saving_view, Menu.NONE, R.string.Kartenbereich_speichern).setVisible(AppSettings.getFlags().isOfflineMode());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.map_layer_picker) {
			// The same menu item opens the picker and, pressed again, closes it.
			showLayerPicker(layerPicker.getVisibility() != View.VISIBLE);
			return true;
		}
		// Saving needs the map, so before onMapReady the item falls through to super.
		if (item.getItemId() == R.id.map_saving_view && mapAdapter != null) {
			startMapSaving();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the MapSavingView over the map in an action mode: the user drags the area (else the
	 * whole visible map is taken), the mode's save item sends it to SaveOfflineActivity as
	 * SaveOfflineService reads a DOWNLOAD_MAP request.
	 */
	private void startMapSaving() {
		// The action mode needs an AppCompatActivity host, and the root view must be a ViewGroup
		// so the saving view can be laid over the map.
		final ViewGroup root = (ViewGroup) getView();
		final MapSavingView savingView = new MapSavingView(getContext());
		savingView.setId(R.id.map_saving_view);
		savingView.setMap(mapAdapter);
		root.addView(savingView);
		ActionMode mode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.getMenuInflater().inflate(R.menu.save_menu, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the action mode that its menu needs no update.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if (item.getItemId() == R.id.save_menu_item) {
					LatLngBounds area = savingView.getSavingArea();
					// The current time in milliseconds becomes the entry's id, and the same id
					// names the snapshot file passed along.
					String id = String.valueOf(System.currentTimeMillis());
					Intent intent = new Intent(getContext(), SaveOfflineActivity.class);
					intent.putExtra("download_mode", SaveOfflineService.DownloadMode.DOWNLOAD_MAP);
					intent.putExtra("id", id);
					intent.putExtra("map_camera_position", mapAdapter.getMap().getCameraPosition());
					intent.putExtra("snapshot", OfflineEntryManager.getSnapshotFile(getContext(), id).getAbsolutePath());
					// North and east come from the area's northeast corner, south and west from
					// its southwest corner.
					intent.putExtra("north", area.northeast.latitude);
					intent.putExtra("west", area.southwest.longitude);
					intent.putExtra("east", area.northeast.longitude);
					intent.putExtra("south", area.southwest.latitude);
					startActivity(intent);
					// Finishing the mode runs onDestroyActionMode, which takes the saving view off
					// the map again.
					mode.finish();
					return true;
				}
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				root.removeView(savingView);
			}
		});
		mode.setTitle(R.string.Kartenbereich_speichern);
		savingView.setActionMode(mode);
	}

	/**
	 * Opens the map type picker, or closes it and draws the layers anew if the choice changed.
	 */
	public void showLayerPicker(boolean show) {
		LayerGroup group = MapManager.getInstance().getLayerGroup();
		if (show) {
			// The picker is primed with the current group every time it opens.
			layerPicker.updateSelection(group);
			layerPicker.setVisibility(View.VISIBLE);
		} else {
			layerPicker.setVisibility(View.GONE);
			// Before onMapReady nothing is redrawn here; onMapReady draws whatever group
			// MapManager holds at that point.
			if (mapAdapter != null && layerPicker.hasSelectionChanged(group)) {
				// The old overlays go first, or the new group's tiles would be stacked on top of
				// them.
				removeLayers();
				showLayers(group);
				clusterManager.startClustering(true);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After a recreation the child fragment manager restores the SupportMapFragment, so it is
		// looked up before a new one is added; either way getMapAsync ends in onMapReady.
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			getChildFragmentManager().beginTransaction().add(R.id.map_fragment_container, mapFragment).commit();
		}
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// The map arrives asynchronously; if the fragment is no longer alive by then nothing is
		// set up, and the draw methods keep returning early.
		if (!isAlive()) {
			return;
		}
		MapManager mapManager = MapManager.getInstance();
		// mapAdapter is set first because the draw methods and the menu's save item test it to
		// tell whether the map is ready.
		mapAdapter = new MapAdapter(map, mapManager);
		clusterManager = new ClusterManager(getContext());
		clusterManager.setMapController(mapAdapter);
		overlays = new MapOverlayManager(getContext());

		layerSelector = createLayerSelector();
		// The selection is restored into MapManager before its layer group is drawn; the
		// selector's listener stays registered until onDestroyView.
		layerSelector.restoreSelection(mapManager);
		mapManager.addListener(layerSelector.getListener());
		showLayers(mapManager.getLayerGroup());

		// The zoom is read before the camera is placed below, so the first idle after that
		// placement clusters anew if the zoom changed.
		clusteredZoom = mapAdapter.getZoom();
		map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				onCameraMoved();
			}
		});
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The host must be a BaseActivity; a marker without an option does nothing.
				InfoWindowOptions option = clusterManager.getInfoWindowOption((BaseActivity) getActivity(), marker);
				if (option != null) {
					option.run();
				}
			}
		});
		// The location layer is switched on only with the permission, which the map requires for
		// it.
		if (PermissionUtils.hasLocationPermission(getContext())) {
			map.setLocationSource(LocationTracker.getInstance());
			map.setMyLocationEnabled(true);
		}

		// A camera given in the arguments takes precedence over the start point.
		CameraPosition cameraPosition = getArguments() != null ? (CameraPosition) getArguments().getParcelable("map_camera_position") : null;
		if (cameraPosition != null) {
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} else {
			// without a camera the map opens over the region, or at the user's position if so configured
			LatLng start = AppSettings.getStartPoint();
			// getMyLocation stays null until a location arrives; in that case the configured start
			// point is kept.
			if (AppSettings.isStartMapAtUserPosition() && map.getMyLocation() != null) {
				start = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
			}
			mapAdapter.moveCamera(start, START_ZOOM);
		}

		// These run after the camera is placed, so markers, a route or a point move the camera
		// onto themselves; the point is drawn last and decides the centre when one is set.
		drawMarkers();
		drawRoute();
		drawPoi();

		// Only a DetailListActivity supplies objects: the fragment listens for later changes to
		// its container and shows the elements it already holds.
		if (getActivity() instanceof DetailListActivity) {
			DetailListActivity host = (DetailListActivity) getActivity();
			host.getObjectContainer().addListener(this);
			showItems(host.getObjectContainer().getElements());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		connectivityMonitor.register(getContext());
	}

	@Override
	public void onPause() {
		connectivityMonitor.unregister();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The selector listener is registered only in onMapReady, so it is removed only when the
		// map was ready.
		if (mapAdapter != null) {
			mapAdapter.getMap().setMyLocationEnabled(false);
			MapManager.getInstance().removeListener(layerSelector.getListener());
		}
		removeLayers();
		markers.clear();
		// With these nulled, later show, draw and container calls do nothing until a new
		// onMapReady.
		mapAdapter = null;
		clusterManager = null;
		super.onDestroyView();
	}

	/**
	 * Replaces the markers shown (the route's waypoints) and moves the camera onto them.
	 */
	public void showMarkers(ArrayList<MarkerOptions> markers) {
		// Replacing the list does not copy it; the markers are drawn at once when the map is
		// ready, otherwise in onMapReady.
		markerOptions = markers;
		drawMarkers();
	}

	/**
	 * Shows the route's line, its distance and duration, and moves the camera to its bounds; null
	 * removes the route.
	 */
	public void showRouteSummary(RouteSummary summary) {
		routeSummary = summary;
		// The text needs the view; drawRoute still runs and returns early while the map is not
		// ready.
		if (routeSummaryView != null) {
			routeSummaryView.setVisibility(summary != null ? View.VISIBLE : View.GONE);
			if (summary != null) {
				routeSummaryView.setText(getFormatters().getRouteFormatter().formatLegDistance(summary) + "   " + getFormatters().getRouteFormatter().formatLegDuration(summary));
			}
		}
		drawRoute();
	}

	/**
	 * Shows a recorded track: its line, which extendTrack lengthens, the line of the tour used as
	 * its template and its GPX waypoints; the camera takes in both lines.
	 */
	public void showTrack(GPXTrack track) {
		this.track = track;
		drawRoute();
	}

	/**
	 * Locations that arrive before onMapReady are dropped, not queued.
	 */
	public void extendTrack(Location location) {
		if (mapAdapter != null) {
			overlays.extendPolyline(location);
		}
	}

	/**
	 * Calls before onCreateView are ignored.
	 */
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

	/**
	 * True as soon as a non-empty list was handed to showMarkers, whether or not it was drawn yet.
	 */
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

		// LatLngBounds.Builder cannot build from no points, so an empty list only removes the old
		// markers and leaves the camera where it is. Two options at (46.1, 11.2) and (46.3, 11.5)
		// give bounds from (46.1, 11.2) to (46.3, 11.5), which the camera fits.
		if (!markerOptions.isEmpty()) {
			LatLngBounds.Builder bounds = LatLngBounds.builder();
			for (MarkerOptions options : markerOptions) {
				markers.add(mapAdapter.addMarker(options));
				bounds.include(options.getPosition());
			}
			mapAdapter.moveCameraToBounds(bounds.build());
		}
	}

	@Override
	public void onClear() {
		if (clusterManager != null) {
			clusterManager.clearItems();
			// Every change to the items starts clustering anew, as a zoom change does, so removed
			// items leave the map at once.
			clusterManager.startClustering(true);
		}
	}

	@Override
	public void onItemRemoved(Set<TourOrPoi> elements, TourOrPoi removed) {
		if (clusterManager != null) {
			clusterManager.removeItem(removed);
			clusterManager.startClustering(true);
		}
	}

	@Override
	public void onItemsRemoved(Set<TourOrPoi> elements, Collection<TourOrPoi> removed) {
		if (clusterManager != null) {
			clusterManager.removeItems(removed);
			clusterManager.startClustering(true);
		}
	}

	/**
	 * A filter shows only its result on the map.
	 */
	@Override
	public void onFilterResult(Collection<TourOrPoi> filterResult) {
		// The current items are dropped before the result is added, unlike onItemsAdded, which
		// adds to them.
		if (clusterManager != null) {
			clusterManager.clearItems();
			showItems(filterResult);
		}
	}

	@Override
	public void onItemsAdded(Set<TourOrPoi> elements, List<TourOrPoi> added) {
		showItems(added);
	}

	@Override
	public void onCategoryObjectsLoaded(List<Category> categories, TreeType categoryType) {
	}

	private void showItems(Collection<TourOrPoi> items) {
		// Items that arrive before onMapReady are not kept; onMapReady adds the container's
		// elements itself.
		if (clusterManager != null) {
			clusterManager.addItems(items);
			clusterManager.startClustering(true);
		}
	}

	/**
	 * A new zoom level clusters the items anew; a move within it shows the clusters and overlays
	 * come into view (a clustering still running starts again for the region now shown).
	 */
	private void onCameraMoved() {
		if (clusterManager == null) {
			return;
		}
		// The zoom is compared exactly as a float; any change at all counts as a new level.
		if (mapAdapter.getZoom() != clusteredZoom) {
			clusteredZoom = mapAdapter.getZoom();
			clusterManager.startClustering(true);
		} else {
			clusterManager.updateMarkers();
			clusterManager.startClustering(false);
		}
	}

	/**
	 * Arguments are checked in a fixed order: with both "map_layer_names" and "category" present,
	 * an OverlayNameSelector is returned and the category is never read.
	 */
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
		MapSelectionOptions layerInfo = args != null ? (MapSelectionOptions) args.getParcelable("ooi_layer_info") : null;
		if (layerInfo != null) {
			return new PoiLayerSelector(layerInfo);
		}
		return new MapLayerSelector();
	}

	/**
	 * The list is emptied after disposing, so the next showLayers starts with no stale handles.
	 */
	private void removeLayers() {
		for (TileOverlayHandle handle : tileOverlays) {
			handle.dispose();
		}
		tileOverlays.clear();
	}

	private void showLayers(LayerGroup group) {
		// The base map type comes from the group's map layer; each tile source is then added on
		// top and its handle kept.
		mapAdapter.getMap().setMapType(group.getMapLayer().getGoogleMapType());
		for (TileOverlayFactory source : group.collectSources()) {
			tileOverlays.add(source.addToMap(mapAdapter));
		}
	}

	private void drawRoute() {
		if (mapAdapter == null) {
			return;
		}
		// Everything the overlays drew is cleared first, so each call redraws route and track from
		// scratch instead of stacking lines.
		overlays.clearOverlays();
		if (routeSummary != null) {
			// A summary without a description still moves the camera to its bounds but draws no
			// line.
			if (routeSummary.getDescription() != null) {
				overlays.addPolyline(mapAdapter.addPolyline(overlays.createDefaultRouteOptions(routeSummary.getDescription(), false)));
			}
			mapAdapter.moveCameraToBounds(routeSummary.getBounds());
		}
		if (track != null) {
			// the recorded line first: extendPolyline lengthens the first line
			overlays.addPolyline(mapAdapter.addPolyline(overlays.createRouteOptions(track.getGeometry(), Color.RED)));
			if (track.getGeometryTemplate() != null) {
				overlays.addPolyline(mapAdapter.addPolyline(overlays.createRouteOptions(track.getGeometryTemplate(), Color.GRAY)));
			}
			for (GPXWaypoint waypoint : track.getGpxItems()) {
				overlays.addMarker(mapAdapter.addMarker(overlays.createWaypointMarkerOptions(waypoint)), null);
			}
			if (overlays.hasNoBounds()) {
				mapAdapter.moveCameraToBounds(overlays.getBounds());
			}
		}
	}

	private void drawPoi() {
		if (mapAdapter == null || poi == null) {
			return;
		}
		// The point replaces every clustered item; the zoom stays as it is and only the centre
		// moves to the point.
		clusterManager.clearItems();
		clusterManager.addItem(poi);
		clusterManager.startClustering(true);
		mapAdapter.moveCamera(poi.asLatLng(), mapAdapter.getZoom());
	}
}
