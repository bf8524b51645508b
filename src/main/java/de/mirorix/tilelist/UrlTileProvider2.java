package de.mirorix.tilelist;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.api.ApiClient;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.HttpRequest;
import de.mirorix.helpers.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Version of com.google.android.gms.maps.model.UrlTileProvider
 * that adds some more http headers to the requests
 * @see com.google.android.gms.maps.model.UrlTileProvider
 */
public abstract class UrlTileProvider2 implements TileProvider {

    private int tileSize;
    private String userAgent;
    private String referer;

    /**
     * User-Agent and Referer are read once here, so every tile request made by this provider sends
     * the same values.
     */
    protected UrlTileProvider2(int tileSize) {
        this.tileSize = tileSize;
        ApiClient apiClient =ApiClient.getInstance(MyApplication.getAppContext());
        userAgent = apiClient.getUserAgent();
        referer = apiClient.getReferer(false);
    }

    /**
     * Should return the URL for the tile to be loaded with the given coordinates and zoom level.
     */
    public abstract URL getTileUrl(int x, int y, int zoom);

    /**
     * Loads the tile for the given coordinates and zoom level.
     *
     * @param x The x address of tile requested
     * @param y The y address of tile requested.
     * @param zoom The zoom level of tile requested.
     * @return The requested tile, or null if loading failed.
     */
    @Override
    public final Tile getTile(int x, int y, int zoom) {

        Tile tile = null;
        try {
            // connect
            HttpRequest httpRequest = new HttpRequest(MyApplication.getAppContext());
            httpRequest.addHeader("Referer", referer);
            httpRequest.addHeader("User-Agent", userAgent);
            // Sends the Accept header with a null value; what that puts on the wire depends on
            // HttpRequest.
            httpRequest.addHeader("Accept", (String) null);
            httpRequest.get(getTileUrl(x, y, zoom).toString());

            // read
            InputStream inputStream = httpRequest.openStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Stops at -1 (end of stream); a read of 0 also ends the loop, though blocking streams
            // do not return 0 for a non-empty buffer.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            byte[] byteArray = outputStream.toByteArray();

            // create
            tile = null;
            // toByteArray never returns null, so any stream that opened, even an empty one, yields
            // a Tile.
            if (byteArray != null) {
                tile = new Tile(tileSize, tileSize, byteArray);
            }
            outputStream.close();
            AppLog.error(getClass(), "Tile loaded with custom url tileprovider");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tile;
    }
}
