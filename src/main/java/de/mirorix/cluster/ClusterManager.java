/*
 * Keeps a set of map points and a set of overlays and draws them on a map as cluster markers.
 * Adding or removing items only marks the state dirty. A later startClustering(true) copies both
 * sets into a ClusterTask. Its onPreExecute captures the projection, bounds, zoom and center, and
 * doInBackground splits the items into MarkerCluster objects. Each visible cluster is published as
 * progress and gets a marker right away. When the task finishes, drawResults reconciles all
 * markers with the captured bounds. Between runs, updateMarkers adds or removes markers as the
 * camera moves. Markers are keyed by cluster index, so clusters and markers must stay in step.
 */
package de.mirorix.cluster;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import com.zendelix.async.ParallelTask;
import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.MyApplication;
import de.mirorix.helpers.AppLog;
import de.mirorix.images.MarkerIcons;
import de.mirorix.maps.MapAdapter;
import de.mirorix.maps.MapManager;
import de.mirorix.maps.infowindow.InfoWindowOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager implements GoogleMap.OnMarkerClickListener {
    
    private Context context;
    
    /**
     * All accepted points. Each full-refresh task gets its own copy of this set.
     */
    private Set<ClusterItem> items;
    /**
     * Result of the last full clustering. A cluster's position in this list is its key in markers,
     * and the task appends to it inside synchronized blocks.
     */
    private List<MarkerCluster> clusters;
    /**
     * Marker per cluster index, kept only for clusters whose center lies inside the last drawn
     * bounds.
     */
    private HashMap<Integer, Marker> markers;

    private Set<MapOverlay> overlays;
    /**
     * Layer that prepares and draws overlay data and answers for the extra markers those overlays
     * add.
     */
    private MapDataLayer overlayManager;

    private MapAdapter mapController;
    
    /**
     * Most recently started task. It stays null until the first startClustering call.
     */
    private ClusterTask clusterTask;
    
    /**
     * True when items changed, or a full refresh was cancelled, since the last full clustering
     * started.
     */
    private boolean dirty;
    private boolean clusterEnabled;
    
    /**
     * Twenty density-independent pixels converted once to pixels and passed along whenever bounds
     * are computed.
     */
    private int iconSizePx;
    
    public ClusterManager(Context context) {
        this.context = context;

        items = new HashSet<ClusterItem>();
        clusters = new ArrayList<MarkerCluster>();
        markers = new HashMap<Integer, Marker>();

        overlays = new HashSet<MapOverlay>();
        dirty = false;
        clusterEnabled = true;
        iconSizePx = DisplayUtils.dpToPxRounded(MyApplication.getAppContext(), 20f);
        
        overlayManager = new MapDataLayer();
    }
    
    /**
     * Binds a map, routes its marker clicks here, and redraws: a full re-cluster if the data is
     * dirty, otherwise just a marker update.
     */
    public void setMapController(MapAdapter mapController) {
        // Runs before the adapter is replaced so that markers added through the previous adapter
        // are removed.
        clearMarkers();
        this.mapController = mapController;
        overlayManager.setMap(mapController);
        mapController.setOnMarkerClickListener(this);
        if (dirty)
            startClustering(true);
        else
            updateMarkers();
    }

    public void clearMarkers() {
        // Cancelling a running full refresh leaves clusters incomplete, so dirty forces the next
        // setMapController to cluster again.
        if (cancelClustering()) dirty = true;
        
        Iterator<Marker> iterator = markers.values().iterator();
        while (iterator.hasNext()) {
            final Marker marker = iterator.next();
            marker.remove();
        }
        markers.clear();
        overlayManager.clear();
    }

    public void clearSelection() {
        overlays.clear();
    }

    public void addItems(Collection<? extends ClusterItem> items) {
        for (ClusterItem item : items) {
            addItem(item);
        }
    }
    
    /**
     * Only sets dirty when the set actually changes. Re-adding an equal item leaves the flag as it
     * was.
     */
    public void addItem(ClusterItem item) {
        LatLngE6 latLng = item.getLatLngE6();
        
        // A latitude or longitude of exactly 0, or Integer.MAX_VALUE (how LatLngE6 stores NaN), is
        // logged and the item is not added.
        if (latLng.latE6 == 0 || latLng.latE6 == Integer.MAX_VALUE ||
                latLng.lngE6 == 0 || latLng.lngE6 == Integer.MAX_VALUE)
                AppLog.debug(getClass(), "Invalid coordinates :" + latLng.latE6 +"," + latLng.lngE6);
        else 
            dirty = items.add(item) || dirty;
    }

    public void removeItems(Collection<? extends ClusterItem> items) {
        for (ClusterItem item : items) {
            removeItem(item);
        }
    }
    
    /**
     * Overlay data attached to the item is removed from the layer right away. Clusters only change
     * at the next full clustering.
     */
    public void removeItem(ClusterItem item) {
        if (overlayManager != null) {
            overlayManager.removeAll(item.getAdditionalData());
        }
        
        dirty = items.remove(item) || dirty;
    }
    
    public boolean containsItem(ClusterItem item) {
        return items.contains(item);
    }
    
    /**
     * Marks dirty even when the set was already empty.
     */
    public void clearItems() {
        items.clear();
        dirty = true;
    }
    
    /**
     * Read only when a full-refresh ClusterTask is constructed, so it takes effect at the next
     * full clustering.
     */
    public void setClusterEnabled(boolean enabled) {
        clusterEnabled = enabled;
    }
    
    /**
     * With one item the camera centers on it at zoom 14. With several it fits the bounds of all of
     * them. With none it does nothing.
     */
    public void zoomToItems() {
        if (items.size() > 0) {

            if (items.size() == 1) {
                ClusterItem p = items.iterator().next();
                mapController.moveCamera(p.getLatLngE6().toLatLng(), 14.0f);
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (ClusterItem p : items) {
                    builder.include(p.getLatLngE6().toLatLng());
                }
                mapController.moveCameraToBounds(builder.build());
            }
        }
    }
    
    public void addMapItem(MapOverlay item) {
        addMapItem(item, false);
    }
    
    /**
     * HashSet.add keeps an existing equal element, so with replace the old instance and its drawn
     * data are removed first; the new instance is then stored.
     */
    public void addMapItem(MapOverlay item, boolean replace) {
        if (replace && overlays.contains(item))
            removeMapItem(item);
        overlays.add(item);
    }
    
    public void removeMapItem(MapOverlay item) {
        if (overlays.remove(item) && overlayManager != null) {
            overlayManager.removeData(item);
        }
    }
    
    /**
     * Only the first overlay with a matching id is removed. The break is also needed because
     * removeMapItem changes the set being iterated, which would otherwise throw
     * ConcurrentModificationException.
     */
    public void removeMapItemById(String id) {
        for (MapOverlay item : overlays) {
            if (item.getId().equals(id)) {
                removeMapItem(item);
                break;
            }
        }
    }
    
    
    /**
     * Checks the cluster markers first, then the markers the overlay layer manages.
     */
    public boolean ownsMarker(Marker marker) {
        for (Marker mainMarker : markers.values()) {
            if (marker.equals(mainMarker))
                return true;
        }
        
        // overlayManager may have additional markers
        return overlayManager.containsMarker(marker);
    }
    
    /**
     * Returns null for markers this manager does not own. Otherwise the cluster's info window is
     * used if there is one, else the overlay layer's.
     */
    public InfoWindowOptions getInfoWindowOption(BaseActivity parentActivity, Marker marker) {
        InfoWindowOptions infoWindowOption = null;
        
        if (ownsMarker(marker)) {
            MarkerCluster cluster = findClusterByMarker(marker);
            if (cluster != null) {
                infoWindowOption = cluster.getInfoWindowOption(parentActivity, marker);
            }
            
            // No info window from a cluster, ask the overlay layer
            if (infoWindowOption == null) {
                infoWindowOption = overlayManager.findInfoWindowOption(parentActivity, marker);
            }
        }
        
        return infoWindowOption;
    }

    /**
     * Zooms in on a cluster marker by the number of zoom levels needed to split it. Returning true
     * stops the map's default click handling, while markers that have a title or snippet return
     * false and keep it.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        
        boolean consumed = false;
        
        // Only markers without a title and without a snippet are treated as cluster markers.
        if (marker.getTitle() == null && marker.getSnippet() == null) {
            MarkerCluster cluster = findClusterByMarker(marker);
            
            if (cluster != null) {
                // Animate Camera to Center and Zoom=+X
                int targetZoom = mapController.getMapConfig().getLayer().getMaxZoom();
                float currentZoom = mapController.getZoom();
                Projection projection = mapController.getProjection();
                
                // lonSpan is the longitude width, in micro-degrees, of three marker icons at the
                // current projection. It is taken as the absolute difference so its sign never
                // matters.
                int markerWidth = (int)(MarkerIcons.markerIconSize() * 3f);
                LatLng point1 = projection.fromScreenLocation(new Point(0, 0));
                LatLng point2 = projection.fromScreenLocation(new Point(markerWidth, markerWidth));
    
                LatLngE6 mp1 = new LatLngE6(point1);
                LatLngE6 mp2 = new LatLngE6(point2);
    
                int lonSpan;
                if (mp1.lngE6 > mp2.lngE6) {
                    lonSpan = mp1.lngE6 - mp2.lngE6;
                } else {
                    lonSpan = mp2.lngE6 - mp1.lngE6;
                }
                
                // Each pass halves lonSpan, simulating one more zoom level, and re-splits the
                // cluster. It stops once the split yields more than one child or current zoom plus
                // iter reaches the layer's max zoom. Example: at zoom 12 with max 18, a cluster
                // that splits on the third pass gives iter 3 and animates to zoom 15.
                int iter = 0;
                do {
                    List<MarkerCluster> children;
                    iter++;
                    lonSpan = lonSpan / 2;
                    children = cluster.split(cluster.getItems(), lonSpan, new LatLngE6(cluster.center()), null, null);
                    
                    if (children.size() > 1) break;
                    cluster = children.get(0);
                    
                } while ((iter + currentZoom) < targetZoom);
                
                // The animation takes 100 ms per zoom level plus 100 ms, capped at one second. For
                // example, iter 3 gives 400 ms and iter 12 gives 1000 ms.
                int durationMS = Math.min(iter * 100 + 100, 1000);
                mapController.animateCamera(marker.getPosition(), currentZoom + iter, durationMS);
            }
            // The click is consumed even when no cluster matches the marker.
            consumed = true;
        }
        
        return consumed;
    }

    /**
     * @return whether to compute clusters after cancel
     */   
    private boolean cancelClustering() {
        boolean runClusterTask = false;
        // Only a running task is cancelled. The token is replaced first, then cancel(false) lets
        // the running work end without interrupting its thread. The result reports whether the
        // cancelled work was a full refresh.
        if (clusterTask != null && clusterTask.getStatus() == AsyncTask.Status.RUNNING) {
            runClusterTask = clusterTask.isFullRefresh();
            clusterTask.resetToken();
            clusterTask.cancel(false);
        }
        return runClusterTask;
    }

    /**
     * Same effect as clearMarkers: removes every marker and the overlay drawings, and marks dirty
     * if a full refresh was cut short.
     */
    public void resetMarkers() {
        boolean wasRunning = cancelClustering();
        if (!dirty && wasRunning) dirty = true;
        
        Iterator<Marker> iterator = markers.values().iterator();
        while (iterator.hasNext()) {
            final Marker e = iterator.next();
            e.remove();
        }
        markers.clear();
        overlayManager.clear();
    }

    /**
     * Does nothing until a map is set. A refresh always re-clusters. Otherwise a full refresh runs
     * only to replace one that was just cancelled, and in every other case the task only redraws
     * overlays.
     */
    public void startClustering(boolean refresh) {
        if (mapController != null) {

            if (refresh) {
                dirty = false;
                cancelClustering();
                // The task gets copies of items and overlays, so later add or remove calls do not
                // change the sets it iterates.
                clusterTask = new ClusterTask(new HashSet<ClusterItem>(items), clusterEnabled, new HashSet<MapOverlay>(overlays));
                
            } else if (cancelClustering()) {
                clusterTask = new ClusterTask(new HashSet<ClusterItem>(items), clusterEnabled, new HashSet<MapOverlay>(overlays));
            } else {
                // Overlay-only task: the existing clusters and markers are kept.
                clusterTask = new ClusterTask(new HashSet<MapOverlay>(overlays));
            }
            clusterTask.executeOnPool(new Void[0]);
        }
    }
    
    /**
     * Brings markers in line with the current camera without re-clustering. Nothing happens when
     * there are no items and no overlays.
     */
    public void updateMarkers() {
        if (items.size() > 0 || overlays.size() > 0) {
            // Skipped while a task runs, because that task's drawResults does the same
            // reconciliation.
            if (clusterTask == null || clusterTask.getStatus() != AsyncTask.Status.RUNNING) {
                LatLngBounds box = mapController.getVisibleBounds(iconSizePx);
                float currentZoom = mapController.getZoom();
                
                for (MapOverlay item : overlays) {
                    overlayManager.updateData(item, box, currentZoom);
                }
                
                // Held because a running task may append to clusters.
                synchronized (clusters) {
                    for (int i = 0; i < clusters.size(); i++) {
                        MarkerCluster e = clusters.get(i);
                        // Clusters inside the box get a marker if they lack one. Clusters outside
                        // lose theirs, so only visible clusters keep markers.
                        if (box.contains(e.center())) {
                            if (markers.get(i) == null) {
                                markers.put(i, mapController.addMarker(e.toMarkerOptions(context)));
                            }
                        } else {
                            Marker m = markers.get(i);
                            if (m != null) {
                                m.remove();
                                markers.remove(i);
                            }
                        }
                        
                        overlayManager.updateAll(e.getAdditionalData(), box, currentZoom);
                    }
                }
            }
        }
    }
    
    /**
     * Linear search of markers for the given marker. The matching key is used as an index into
     * clusters. Any exception from that lookup is printed and null is returned, and null is also
     * returned when no marker matches.
     */
    public MarkerCluster findClusterByMarker(Marker marker) {

        MarkerCluster cluster = null;
        
        for (Map.Entry<Integer, Marker> pair : markers.entrySet()) {
            if (pair.getValue().equals(marker)) {
                try {
                    cluster = clusters.get(pair.getKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        
        return cluster;
    }
    
    /**
     * One clustering run. The full-refresh constructor rebuilds clusters and overlays. The
     * overlay-only constructor leaves items null and only prepares and redraws overlays.
     */
    private class ClusterTask extends ParallelTask implements MarkerCluster.ClusterListener {

        private LatLngBounds bounds;
        private LatLng center;
        private Projection projection;
        
        private MarkerCluster cluster;
        private float zoom;
        
        private Set<ClusterItem> items;
        private Set<MapOverlay> overlays;
        private boolean fullRefresh;
        private boolean clusterAllowed;

        /**
         * Stays null until resetToken replaces it. It is handed to MarkerCluster.split for full
         * clustering.
         */
        private Object clusterToken = null;
        
        public ClusterTask(Set<ClusterItem> items, boolean cluster, Set<MapOverlay> overlays) {
            this.items = items;
            // Clustering is allowed only if it is enabled and the zoom is below the layer's max
            // zoom minus one. For example, with max zoom 18 it clusters at zoom 16.9 but not at
            // 17.
            clusterAllowed = cluster && mapController.getZoom() < MapManager.getInstance().getCurrentMapConfig().getLayer().getMaxZoom() - 1; // max Zoom
            fullRefresh = true;
            this.overlays = overlays;
        }

        public void resetToken () {
            clusterToken = new Object();
        }
        
        public ClusterTask(Set<MapOverlay> overlays) {
            fullRefresh = false;
            this.overlays = overlays;
        }

        /**
         * Captures projection, bounds, zoom and center before the background step, which uses only
         * these copies. A full refresh wipes all markers and clusters here so indices restart at
         * 0.
         */
        @Override
        protected void onPreExecute() {

            projection = mapController.getProjection();
            bounds = mapController.getBoundsForProjection(projection, iconSizePx);
            zoom = mapController.getZoom();
            center = mapController.getCenter();

            if (fullRefresh) {
                
                Iterator<Marker> iterator = markers.values().iterator();
                while (iterator.hasNext()) {
                    final Marker e = iterator.next();
                    e.remove();
                }
                markers.clear();
                synchronized (clusters) {
                    clusters.clear();
                }
            }
        }

        /**
         * Prepares every overlay, then, for a full refresh, fills clusters either by splitting
         * from the world bounds around the captured center or one SingleItemCluster per item.
         */
        protected Void runClustering(Void... params) {
            for (MapOverlay item : overlays) {
                overlayManager.prepareData(item);
            }

            if (fullRefresh) {
                // Same three-icon longitude span as in onMarkerClick, here used as the cluster
                // size for the split.
                int iconSize = (int) (MarkerIcons.markerIconSize() * 3f);

                LatLng point1 = projection.fromScreenLocation(new Point(0, 0));
                LatLng point2 = projection.fromScreenLocation(new Point(iconSize, iconSize));
                
                LatLngE6 mp1 = new LatLngE6(point1);
                LatLngE6 mp2 = new LatLngE6(point2);

                int lonSpan = mp1.lngE6 > mp2.lngE6 ? mp1.lngE6 - mp2.lngE6 : mp2.lngE6 - mp1.lngE6;
                
                AppLog.error(getClass(), "MarkerWidth = " + iconSize + " , LonSpan " + lonSpan);

                synchronized (clusters) {
                    if (clusterAllowed && items.size() > 0) {
                        cluster = new MarkerCluster(MarkerCluster.WORLD_BOUNDS);
                        List<MarkerCluster> l = cluster.split(items, lonSpan, new LatLngE6(center), this, clusterToken);
                        AppLog.error(getClass(), "Generated " + l.size() + " clusters");
                    } else {
                        // clustering not allowed or no items: one cluster per item
                        for (ClusterItem item : items) {
                            MarkerCluster c = new SingleItemCluster(item);
                            overlayManager.prepareAll(c.getAdditionalData());
                            // The id is the index this cluster will take once it is added,
                            // matching the key that markers uses.
                            Integer id = clusters.size();
                            if (bounds.contains(c.center())) {
                                publishProgress(id, c);
                            }
                            clusters.add(c);
                        }
                        AppLog.error(getClass(), "Added points without clustering");
                    }
                }

                AppLog.error(getClass(), "CLUSTERING DONE");
            }
            
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runClustering((Void[]) params);
        }

        /**
         * Adds the marker for a published cluster and draws its overlay data. Progress that
         * arrives after cancellation is ignored.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            if (!isCancelled()) {
                Integer id = (Integer) values[0];
                MarkerCluster e = (MarkerCluster) values[1];
                Marker m = mapController.addMarker(e.toMarkerOptions(context));
                markers.put(id, m);
                overlayManager.updateAll(e.getAdditionalData(), bounds, zoom);
            }
        }
        
        private boolean isFullRefresh() {
            return fullRefresh;
        }

        @Override
        public void onPostExecute(Object result) {
            drawResults((Void) result);
        }

        /**
         * Redraws overlays with the captured bounds and zoom. After a full refresh it also adds
         * markers for visible clusters not yet published and removes markers outside the bounds.
         */
        public void drawResults(Void result) {
            
            for (MapOverlay item : overlays) {
                overlayManager.updateData(item, bounds, zoom);
            }
            
            if (fullRefresh) {
                
                for (int i = 0; i < clusters.size(); i++) {
                    MarkerCluster e = clusters.get(i);
                    if (bounds.contains(e.center())) {
                        if (markers.get(i) == null) {
                            markers.put(i, mapController.addMarker(e.toMarkerOptions(context)));
                        }
                    } else {
                        Marker m = markers.get(i);
                        if (m != null) {
                            m.remove();
                            markers.remove(i);
                        }
                    }
                    
                    overlayManager.updateAll(e.getAdditionalData(), bounds, zoom);
                }
            }
        }

        /**
         * Called by split for each finished cluster. Only clusters inside the captured bounds are
         * published; the rest wait for drawResults. Nothing is recorded once cancelled.
         */
        @Override
        public void accept(MarkerCluster e) {
            if (!isCancelled()) {
                overlayManager.prepareAll(e.getAdditionalData());
                Integer id = clusters.size();
                if (bounds.contains(e.center())) {
                    publishProgress(id, e);
                }
                clusters.add(e);
            }
        }
    }
}
