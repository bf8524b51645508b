package de.mirorix.tilelist;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlTileProvider extends UrlTileProvider2 {
	private String urlTemplate;

	/**
	 * @param urlTemplate format string taking the domain number, zoom, x and y
	 */
	public UrlTileProvider(String urlTemplate) {
		super(256);
		this.urlTemplate = urlTemplate;
	}

	@Override
	public URL getTileUrl(int x, int y, int z) {
		URL url = null;
		try {
			// Spreads requests over four domains by (x+y) mod 4; for example, x=5, y=6 uses domain
			// 3.
			int domainId = (x + y) % 4;
			url = new URL(String.format(urlTemplate, domainId, z, x, y));
		}
		catch (MalformedURLException e) {}

		return url;
	}
}
