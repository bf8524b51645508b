/*
 * Map fragment that, once the map is ready, registers an AvalancheLayerController as a MapManager
 * listener, and unregisters it when the view is destroyed.
 */
package de.mirorix.fragments;

import com.google.android.gms.maps.GoogleMap;

import de.mirorix.maps.AvalancheLayerController;
import de.mirorix.maps.Layer;
import de.mirorix.maps.LayerGroup;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapManager;

/**
 * The map tab of the avalanche report: the map with the avalanche report layer drawn over it while
 * that layer is selected.
 */
public class AvalancheMapFragment extends MapFragment {

	private AvalancheLayerController avalancheLayer;

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		// Without a cluster manager, no controller is made and onDestroyView has nothing to
		// remove.
		if (getClusterManager() == null) {
			return;
		}
		LayerGroup group = MapManager.getInstance().getLayerGroup();
		Layer layer = group.findChild(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER);
		// The layer starts visible only if the group is selected and holds a selected avalanche
		// report layer.
		avalancheLayer = new AvalancheLayerController(getClusterManager(), group.isSelected() && layer != null && layer.isSelected());
		MapManager.getInstance().addListener(avalancheLayer);
		// the controller shows a preselected layer once told of the group
		avalancheLayer.onGroupRefreshed(group);
	}

	@Override
	public void onDestroyView() {
		if (avalancheLayer != null) {
			// MapManager comes from getInstance and lives beyond this view, so the controller is
			// removed to stop it receiving calls afterwards.
			MapManager.getInstance().removeListener(avalancheLayer);
			avalancheLayer = null;
		}
		super.onDestroyView();
	}
}
