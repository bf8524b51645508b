/*
 * Records which tiles exist per zoom level. For stored zooms it keeps a map from row y to
 * inclusive x ranges; for other zooms it keeps a relation to a stored zoom, and coordinates are
 * scaled to that zoom before the lookup.
 */
package de.mirorix.tilelist;

import de.mirorix.helpers.AppLog;

import java.util.HashMap;
import java.util.Map;

public class TileIndex {
	private final Map<Integer, Map<Integer, int[]>> zoomIndices = new HashMap<>();
	private final Map<Integer, Integer> relationIndices = new HashMap<>();

	TileIndex() {}

	public boolean containsTile(int x, int y, int z) {
		boolean result = false;
		if (zoomIndices.containsKey(z)) {
			Map<Integer, int[]> zoomIndex = zoomIndices.get(z);
			int[] zoomXs = zoomIndex.get(y);
			if (zoomXs != null) {
				// zoomXs holds inclusive start/end pairs; for example, [2,5,9,9] contains x=4 and
				// x=9 but not x=6.
				for (int i = 0; i < zoomXs.length; i += 2) {
					if (x >= zoomXs[i] && x <= zoomXs[i + 1]) {
						result = true;
						break;
					}
				}
			}
		}
		else {
			if (relationIndices.containsKey(z)) {
				int relatedZoom = relationIndices.get(z);
				if (relatedZoom == z) {
					result = false;
				}
				else if (relatedZoom < z) {
					// Moving to a coarser zoom halves x and y per level; for example, z=14 related
					// to zoom 12 maps x=13 to 3.
					for (int i = 0; i < (z - relatedZoom); i++) {
						x = x >> 1;
						y = y >> 1;
					}
					result = containsTile(x, y, relatedZoom);
				}
				else {
					// Moving to a finer zoom doubles x and y per level, so only the top-left child
					// is checked; for example, z=10 related to zoom 12 maps x=3 to 12.
					for (int i = 0; i < (relatedZoom - z); i++) {
						x = x << 1;
						y = y << 1;
					}
					result = containsTile(x, y, relatedZoom);
				}
				return result;
			}
		}

		if (!result) {
			AppLog.error(getClass(), "canServeTile(" + x + ", " + y + ", " + z + ") -- returning false");
		}

		return result;
	}

	void putZoomIndex(int z, Map<Integer, int[]> zoomIndex) {
		zoomIndices.put(z, zoomIndex);
	}

	void putRelationIndex(int z, int relationZoom) {
		relationIndices.put(z, relationZoom);
	}

	String describe() {
		String r = "tilelist has " + zoomIndices.size() + " zoom based tileIndices and " + relationIndices.size() + " relation based indices.";
		r += "";
		return r;
	}
}
