/*
 * Serves map tiles for one MapLayer. canServeTile first applies zoom, layer-index and polygon
 * rules; getTile then looks the tile up in a local SQLite tile database and, unless the app runs
 * offline-only, falls back to an online URL provider. Which of two databases is used follows a
 * cache preference read at construction and on reopen. The provider registers as a caller under
 * the layer name on reopen and unregisters on close. The include, required and exclude rules are
 * optional and set after construction, and a null rule is skipped.
 */
package de.mirorix.tilelist;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.application.AppSettings;
import de.mirorix.application.Services;
import de.mirorix.helpers.AppLog;
import de.mirorix.maps.Interval;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.PolygonHitTest;
import de.mirorix.saveoffline.OfflineDatabase;
import de.mirorix.saveoffline.OfflineTileDatabase;
import de.mirorix.saveoffline.TileDatabase;

import java.io.Closeable;

public final class OfflineTileProvider implements TileProvider, Closeable {
	private final MapLayer layer;
	private TileProvider onlineProvider;
	private TileListCache layerCache = null;
	private String[] includeLayers;
	private String[] requiredLayers;
	private Interval requiredZoomLevels;
	private PolygonHitTest[] includeAreas;
	private PolygonHitTest[] excludeAreas;
	private Interval excludeZoomLevels;

	/**
	 * The same flag picks the database in getTile and in close, so close unregisters from the
	 * database that reopen registered with.
	 */
	private boolean useAlternateDb;

	public OfflineTileProvider(MapLayer layer, TileListCache layerCache) {
		this.layer = layer;
		this.onlineProvider = new UrlTileProvider(layer.getTileUrlTemplate());
		this.layerCache = layerCache;

		useAlternateDb = Services.getCachePreferences().useSeparateTileDatabase();
	}

	public void reopen() {
		try {
			// close runs with the old flag before the preference is re-read, so switching
			// databases leaves no registration behind on the previous one.
			close();

			useAlternateDb = Services.getCachePreferences().useSeparateTileDatabase();
			if (useAlternateDb) {
				OfflineTileDatabase.open().addCaller(layer.name());
			}
			else {
				OfflineDatabase.open().addCaller(layer.name());
			}
		}
		catch (Exception ex) {
			// Failures are only logged; getTile still checks that the database is open and
			// otherwise falls back to the online provider.
			AppLog.error(getClass(), "Database doesn't exist or can't be opened");
		}
	}

	@Override
	public void close() {
		if (useAlternateDb) {
			OfflineTileDatabase.open().removeCaller(layer.name());
		}
		else {
			OfflineDatabase.open().removeCaller(layer.name());
		}
	}

	public void setExcludeRules(PolygonHitTest[] areas, Interval zoomLevels) {
		this.excludeAreas = areas;
		this.excludeZoomLevels = zoomLevels;
	}

	public void setIncludeAreas(PolygonHitTest[] areas) {
		this.includeAreas = areas;
	}

	public void setIncludeLayers(String[] includeLayers) {
		this.includeLayers = includeLayers;
	}

	public void setRequiredLayers(String[] requiredLayers, Interval zoomLevels) {
		this.requiredLayers = requiredLayers;
		this.requiredZoomLevels = zoomLevels;
	}

	public int getMaxZoom() {
		// Returns the layer group, not a zoom level; TileOverlayFactory uses it as the overlay's
		// z-index.
		return layer.getLayerGroup();
	}

	@Override
	public Tile getTile(int x, int y, int z) {
		if (!canServeTile(x, y, z)) {
			return TileProvider.NO_TILE;
		}

		SQLiteDatabase db;
		if (useAlternateDb) {
			db = OfflineTileDatabase.open().getDatabase();
		}
		else {
			db = OfflineDatabase.open().getDatabase();
		}

		if (db != null && db.isOpen()) {
			TileDatabase adapter = new TileDatabase(db);
			byte[] data = adapter.getTile(x, y, z, layer);

			if (data != null) {
				return new Tile(256, 256, data);
			}
		}

		// In offline-only mode, a tile absent locally yields NO_TILE instead of an online request.
		if (AppSettings.getFlags().isOfflineOnly()) {
			return TileProvider.NO_TILE;
		}
		Tile t = onlineProvider.getTile(x, y, z);

		return t;
	}

	public boolean canServeTile(int x, int y, int z) {
		if (!layer.getZoomLimits().contains(z)) {
			return false;
		}

		if (layerCache != null) {
			// If includeLayers is not null, we can only serve a tile if it's in one of the layers.
			if (includeLayers != null) {
				// Include layers decide on their own: the tile is served only if some named
				// layer's first index holds it, and the area and exclude rules are never reached.
				for (String name : includeLayers) {
					if (name != null) {
						TileIndexPair pair;
						synchronized (layerCache) {
							pair = (TileIndexPair) layerCache.get(name);
						}
						if (pair.getFirst().containsTile(x, y, z)) {
							return true;
						}
					}
				}
				return false;
			}

			// If requiredLayers is not null, we cannot serve a tile if it's in the installed layers but
			// not in the required layers. If it's not in an installed layer we're OK.
			if (requiredLayers != null && requiredZoomLevels.contains(z)) {
				// Applies only for zoom levels in requiredZoomLevels. A tile in a required layer's
				// first index but not its second is refused, and a tile in neither is still
				// allowed.
				for (String name : requiredLayers) {
					if (name != null) {
						TileIndexPair pair;
						synchronized (layerCache) {
							pair = (TileIndexPair) layerCache.get(name);
						}
						if (pair.getFirst().containsTile(x, y, z) && !pair.getSecond().containsTile(x, y, z)) {
							return false;
						}
					}
				}
			}
		}

		// If includeAreas is not null, we can only serve a tile if the tile center is in one of the areas.
		if (includeAreas != null && includeAreas.length > 0) {
			// Non-empty include areas also decide on their own, so the exclude rules are skipped
			// whenever include areas are set.
			LatLng ll = tileToLatLng(x, y, z);
			for (PolygonHitTest htArea : includeAreas) {
				if (htArea.containsLatLng(ll)) {
					return true;
				}
			}
			return false;
		}

		// If excludeAreas is not empty, we cannot serve a tile if the tile center is in one
		// of the excludeAreas and z is within excludeZoomLevels.
		if (excludeAreas != null && excludeAreas.length > 0) {
			// A tile is refused only when its zoom is in excludeZoomLevels and its centre also
			// lies in an exclude area.
			if (excludeZoomLevels.contains(z)) {
				LatLng ll = tileToLatLng(x, y, z);
				for (PolygonHitTest htArea : excludeAreas) {
					if (htArea.containsLatLng(ll)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	public boolean hasTileInLayers(int x, int y, int z) {
		// Unlike canServeTile, this checks the second index of each include layer, and it returns
		// false when no include layers are set.
		if (layerCache == null) {
			return false;
		}

		if (includeLayers != null) {
			for (String name : includeLayers) {
				if (name != null) {
					TileIndexPair pair;
					synchronized (layerCache) {
						pair = (TileIndexPair) layerCache.get(name);
					}
					if (pair.getSecond().containsTile(x, y, z)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private LatLng tileToLatLng(int x, int y, int z) {
		// Converts the tile's centre from Web Mercator tile coordinates to degrees. Example: z=1,
		// x=1, y=0 gives n=2, lon 1.5/2*360-180 = 90 and lat atan(sinh(pi/2)) ≈ 66.51.
		double xcenter = (double) x + 0.5;
		double ycenter = (double) y + 0.5;

		double n = Math.pow(2.0, z);

		double lon = ((xcenter / n) * 360.0) - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - ((2.0 * Math.PI * ycenter) / n))));

		return new LatLng(lat, lon);
	}
}
