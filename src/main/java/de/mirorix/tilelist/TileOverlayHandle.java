/*
 * Ties a map overlay to its tile provider, so that dispose unregisters the provider's database
 * use, removes the overlay and clears its cached tiles.
 */
package de.mirorix.tilelist;

import com.google.android.gms.maps.model.TileOverlay;

public class TileOverlayHandle {
	private TileOverlay overlay;
	private OfflineTileProvider provider;

	public TileOverlayHandle(TileOverlay overlay, OfflineTileProvider provider) {
		this.overlay = overlay;
		this.provider = provider;
	}

	public void dispose() {
		provider.close();
		overlay.remove();
		overlay.clearTileCache();
	}
}
