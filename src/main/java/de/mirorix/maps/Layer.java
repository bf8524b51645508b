/*
 * Wraps a MapLayer as an item in the map picker, with its title and subtitle resources and a
 * selected flag. Tile access is created lazily: one OfflineTileProvider per layer, built on first
 * use from the MapLayer and the shared tile list cache. That same provider serves both the overlay
 * factory and containsTile. The zoom range can be widened with syncWith and reset with
 * updateState, so a group's range can cover its children.
 */
package de.mirorix.maps;

import de.mirorix.application.AppSettings;
import de.mirorix.application.FeatureFlags;
import de.mirorix.tilelist.OfflineTileProvider;
import de.mirorix.tilelist.TileListCache;
import de.mirorix.tilelist.TileOverlayFactory;

/**
 * One node of the map picker: a tile source (MapLayer) with its titles and its selection. Its zoom
 * range starts at the source's limits; syncWith widens it by another layer's range, updateState
 * resets it.
 */
public class Layer {

	/**
	 * A resource id, not text.
	 */
	private final int title;

	private final int subtitle;

	private final MapLayer mapLayer;

	/**
	 * Handed to the tile provider when it is first created.
	 */
	private final TileListCache tileListCache;

	private boolean selected = false;

	/**
	 * Starts as the source's own limits; syncWith replaces it with a union.
	 */
	private Interval zoomRange;

	private OfflineTileProvider tileProvider;

	private TileOverlayFactory tileOverlayFactory;

	public Layer(int titleRes, int subtitleRes, MapLayer mapLayer, TileListCache cache) {
		this.title = titleRes;
		this.subtitle = subtitleRes;
		this.mapLayer = mapLayer;
		this.tileListCache = cache;
		this.zoomRange = mapLayer.getZoomLimits();
	}

	/**
	 * Returns the same object as getMapLayer.
	 */
	public MapLayer getId() {
		return mapLayer;
	}

	public MapLayer getMapLayer() {
		return mapLayer;
	}

	public int getTitle() {
		return title;
	}

	public int getSubtitle() {
		return subtitle;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The base map of a group is shown as soon as the group is chosen; overlays wait for the user.
	 */
	public boolean isDefaultSelected() {
		return false;
	}

	public Interval getZoomRange() {
		return zoomRange;
	}

	public int getMaxZoom() {
		// Follows the current zoom range, so after syncWith it can be higher than the source's own
		// maximum.
		return zoomRange.getMax();
	}

	public boolean isAvailable() {
		// Uses the app's current feature flags.
		return isAvailable(AppSettings.getFlags());
	}

	public boolean isAvailable(FeatureFlags flags) {
		return mapLayer.isAvailable(flags);
	}

	/**
	 * Google base maps are drawn by the map itself, so they are supported although no tiles are
	 * offered for them.
	 */
	public boolean isSupported(FeatureFlags flags) {
		// A layer is supported if its source is available, or if it maps to a built-in Google map
		// type other than MAP_TYPE_NONE.
		return isAvailable(flags) || mapLayer.getGoogleMapType() != com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE;
	}

	/** Layers that only show from a close zoom on (topographic and historic detail). */
	public boolean isDetailLayer() {
		return mapLayer == MapLayer.TOPO_LAYER || mapLayer == MapLayer.LIMES_LAYER_HISTORIC;
	}

	/** Layers that show information drawn by the app instead of tiles (avalanche report). */
	public boolean isInfoLayer() {
		return mapLayer == MapLayer.DUMMY_AVALANCHE_REPORT_LAYER;
	}

	public void updateState() {
		// Drops any range widened by syncWith.
		zoomRange = mapLayer.getZoomLimits();
	}

	public void syncWith(Layer other) {
		// For example, the range 8–16 synced with another layer's range 12–18 becomes 8–18 if
		// union joins the two ranges.
		zoomRange = zoomRange.union(other.getZoomRange());
	}

	/**
	 * @return the overlay for this layer's tiles, or null for layers without a tile URL
	 */
	public TileOverlayFactory getTileOverlayFactory() {
		// Created once and cached; while the source has no tile URL template this keeps returning
		// null.
		if (tileOverlayFactory == null && mapLayer.getTileUrlTemplate() != null) {
			tileOverlayFactory = new TileOverlayFactory(getTileProvider());
		}
		return tileOverlayFactory;
	}

	/**
	 * @return whether this layer has the tile (x, y) at zoom z, going by its zoom limits and tile list
	 */
	public boolean containsTile(int x, int y, int z) {
		// A source without a URL template never has tiles, and the provider is not created for it.
		return mapLayer.getTileUrlTemplate() != null && getTileProvider().canServeTile(x, y, z);
	}

	/**
	 * Created on first use so layers that are never shown don't allocate a provider.
	 */
	private OfflineTileProvider getTileProvider() {
		if (tileProvider == null) {
			tileProvider = new OfflineTileProvider(mapLayer, tileListCache);
		}
		return tileProvider;
	}
}
