/*
 * Holds the two TileIndex objects that OfflineTileProvider reads for each cache layer, and maps a
 * MapLayer to its cache names.
 */
package de.mirorix.tilelist;

import de.mirorix.maps.MapLayer;

public class TileIndexPair {
	private TileIndex first;
	private TileIndex second;

	public TileIndexPair(TileIndex first, TileIndex second) {
		// Null arguments become empty indexes, so getFirst and getSecond never return null, and an
		// empty index contains no tile.
		this.first = (first == null) ? new TileIndex() : first;
		this.second = (second == null) ? new TileIndex() : second;
	}

	public TileIndex getFirst() {
		return this.first;
	}

	public TileIndex getSecond() {
		return this.second;
	}

	/**
	 * Calculate all fitting layerCacheNames based on given {@link MapLayer}. E.g.
	 * {@link MapLayer#OA_SWISSTOPO_CYCLE_WAYS} will return {ch_topo}.
	 */
	public static String[] getLayerCacheNames(MapLayer mapLayer) {
		switch (mapLayer) {
			case OA_CYCLE_WAYS_LAYER:
			case OA_HIKING_WAYS_LAYER:
			case OA_HORSEBACK_RIDING_LAYER:
			case OA_MTB_LAYER:
			case ZENDELIX_SUMMER:
				return new String[] { "MirorixSummer" };
			case SWISSTOPO:
			case OA_SWISSTOPO_MTB_WAYS:
			case OA_SWISSTOPO:
			case OA_SWISSTOPO_HIKING_WAYS:
			case OA_SWISSTOPO_CYCLE_WAYS:
				return new String[] { "ch_topo" };
			case TOPO_LAYER:
				return new String[] { "de_topo" };
			case ZENDELIX_WINTER:
				return new String[] { "MirorixWinter" };

			default:
				// Layers not listed have no cache names, and the caller receives null.
				return null;
		}
	}
}
