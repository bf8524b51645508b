/*
 * Keeps the avalanche report overlays on a ClusterManager in step with layer selection. Group and
 * layer callbacks recompute layerSelected and call updateLayer. When the layer is loaded,
 * updateLayer adds or removes all of its overlays and reclusters. When nothing is loaded and the
 * layer is selected, it starts a background download whose result re-enters updateLayer. The
 * constructor can start that download but leaves layerSelected false, so overlays reach the map
 * only after a callback marks the layer selected.
 */
package de.mirorix.maps;

import android.os.AsyncTask;

import com.zendelix.async.ParallelTask;

import de.mirorix.api.ApiClient;
import de.mirorix.application.MyApplication;
import de.mirorix.cluster.ClusterManager;
import de.mirorix.cluster.MapOverlay;

public class AvalancheLayerController implements LayerCollection.LayerListener {

    private ParallelTask<Void, Void, AvalancheReportMapLayer> loadTask;

    private AvalancheReportMapLayer layer;

    private ClusterManager layerManager;

    private boolean layerSelected;

    public AvalancheLayerController(final ClusterManager clusterManager, final boolean isLayerSelected) {
        layerManager = clusterManager;
        layerSelected = false;

        if (isLayerSelected) {
            loadLayer();
        }
    }

    @Override
    public void onGroupRefreshed(final LayerGroup group) {
        onGroupSelectionChanged(group);
    }

    @Override
    public void onGroupSelectionChanged(LayerGroup group) {
        Layer avalancheLayer = group.findChild(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER);
        if (avalancheLayer != null) {
            // Selected only when both the group and its avalanche child are selected.
            layerSelected = group.isSelected() && avalancheLayer.isSelected();
            updateLayer();
        }
    }

    @Override
    public void onLayerToggled(LayerGroup parentGroup, Layer toggledLayer) {
        // Reacts to any toggled info layer, not only the avalanche one.
        if (toggledLayer.isInfoLayer()) {
            layerSelected = parentGroup.isSelected() && toggledLayer.isSelected();
            updateLayer();
        }
    }

    /**
     * Called from the listener callbacks and from the download callback, so it is synchronized on
     * this controller.
     */
    private synchronized void updateLayer() {
        if (layer != null) {
            if (layerSelected) {
                for (MapOverlay overlay : layer.getLayerData()) {
                    layerManager.addMapItem(overlay);
                }
            } else {
                for (MapOverlay overlay : layer.getLayerData()) {
                    layerManager.removeMapItem(overlay);
                }
            }
            layerManager.startClustering(false);
        } else {
            // A task that is still running blocks a second download. A finished one, for example
            // one that returned null, lets a later selection retry.
            if (layerSelected && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
                loadLayer();
            }
        }
    }

    private void loadLayer() {
        loadTask = new ParallelTask<Void, Void, AvalancheReportMapLayer>() {
            @Override
            protected AvalancheReportMapLayer doInBackground(final Void... params) {
                ApiClient apiClient = ApiClient.getInstance(MyApplication.getAppContext());
                return apiClient.loadAvalancheReportMapLayer();
            }

            @Override
            protected void onPostExecute(final AvalancheReportMapLayer layer) {
                onLayerLoaded(layer);
            }

            protected void onLayerLoaded(final AvalancheReportMapLayer layer) {
                // A null result leaves layer unset, so the next selection goes down the download
                // path again.
                if (layer != null) {
                    AvalancheLayerController.this.layer = layer;
                    AvalancheLayerController.this.updateLayer();
                }
            }
        };
        loadTask.executeOnPool(new Void[0]);
    }
}
