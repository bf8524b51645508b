package de.mirorix.tilelist;

import com.google.android.gms.maps.model.TileOverlayOptions;

import de.mirorix.maps.MapAdapter;

public class TileOverlayFactory {
	private TileOverlayOptions options;
	private OfflineTileProvider provider;

	public TileOverlayFactory(OfflineTileProvider provider) {
		this.provider = provider;
		// Registers the provider with its database before the overlay can request tiles.
		this.provider.reopen();

		this.options = new TileOverlayOptions();
		this.options.tileProvider(this.provider);
		this.options.zIndex(this.provider.getMaxZoom());
	}

	/**
	 * @param map
	 * @return handle of the tile overlay added to the given map
	 */
	public TileOverlayHandle addToMap(MapAdapter map) {
		return new TileOverlayHandle(map.addTileOverlay(options), provider);
	}
}
