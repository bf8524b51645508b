/*
 * Gathers what one tour or point needs offline: its JSON, images, one audio or video file, related
 * POIs and map tiles. loadTourOrPoi fetches the details, writes the JSON and fills the image,
 * media, POI-id and tile sets through collectAll. loadRelatedPois then fetches the listed POIs and
 * collects their assets the same way. The count and download methods read these sets, so they see
 * only what the loading calls have collected before them. Files are written through
 * createFileOutput, which records each path for the entry.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import de.mirorix.api.ApiClient;
import de.mirorix.api.ApiUtils;
import de.mirorix.api.DetailedOoiCache;
import de.mirorix.application.AppSettings;
import de.mirorix.application.ConnectionConfigurator;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.SessionManager;
import de.mirorix.images.ImageDisplay;
import de.mirorix.images.ImageRequest;
import de.mirorix.maps.Layer;
import de.mirorix.maps.MapManager;
import de.mirorix.maps.PoiLayerSelector;
import de.mirorix.objects.Author;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Images;
import de.mirorix.objects.Meta;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Source;

import com.zendelix.framework.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class OoiOfflineSaver extends AbstractOfflineSaver {

    private final Ooi ooi;
    private Set<ImageRequest> images;
    private Set<String> mediaUrls;
    private Set<String> poiIds;
    private com.google.gson.Gson serializer;
    private ApiClient apiClient;
    /**
     * Passed to PoiLayerSelector to decide whether the user's map selection shapes the saved
     * layers.
     */
    private final boolean considerMapSelection;

    public OoiOfflineSaver(Context context, Ooi ooi, boolean considerMapSelection) {
        // The object's id becomes the entry key, including for geo games whose related tour is
        // loaded instead.
        super(context, ooi.getId());
        this.ooi = ooi;
        this.considerMapSelection = considerMapSelection;
        images = new HashSet<>();
        mediaUrls = new HashSet<>();
        poiIds = new HashSet<>();
        apiClient = ApiClient.getInstance(context);
        serializer = new com.google.gson.Gson();
    }

    @Override
    protected ContentValues createContentValues(String entryKey, OfflineEntryManager entryManager, Set<TileKey> tiles, Set<String> filePaths) {
        return entryManager.buildObjectValues(entryKey, tiles, filePaths);
    }

    public DetailedTourOrPoi loadTourOrPoi() {
        DetailedTourOrPoi target = null;
        // Planned and recorded tracks are read from the detailed cache rather than loaded by id.
        if (ooi.is(OoiType.PLANNED) || ooi.is(OoiType.TRACK)) {
            target = (DetailedTourOrPoi) DetailedOoiCache.loadDetailedOoi(ooi);
        } else if (ooi.getId() != null) {
            String targetId = ooi.getId();
            // With geogaming on, a geo game is replaced by its related tour when the game names
            // one; otherwise the game id itself is loaded.
            if (ooi.is(OoiType.GEOGAME) && AppSettings.isGeogaming()) {
                GeoGame game = ApiClient.getInstance(context).loadGeoGame(ooi.getId());
                if (game != null) {
                    String relatedTourId = game.getRelatedTourId();
                    if (relatedTourId != null) {
                        AppLog.debug(getClass(), "download related tour " + relatedTourId + " of geo game " + game.getId());
                        targetId = relatedTourId;
                    }
                }
            }
            Set<DetailedTourOrPoi> result = apiClient.loadDetails(targetId);
            // Only the first result is used. loadDetails may return null on failure,
            // as also checked in loadRelatedPois.
            if (result != null && result.size() > 0) {
                target = result.iterator().next();
                if (target != null) {
                    apiClient.cacheDetails(target);
                }
            }
        }
        // When nothing was found, no file is written, nothing is collected, and null is returned.
        if (target != null) {
            saveJson(target);
            collectAll(target);
        }
        return target;
    }

    private void collectAll(DetailedTourOrPoi target) {
        collectPoiIds(target);
        collectImages(target);
        collectMedia(target);
        collectTiles(target);
    }

    /**
     * Each image becomes a request in a set, so the same request added twice is kept once as far
     * as ImageRequest equality allows. A ski resort image gets a square thumb, a ski-resort thumb
     * and a fullscreen version.
     */
    private void collectImages(DetailedTourOrPoi target) {
        if (target.getIconName() != null) {
            addImage(new ImageRequest(target.getIconName()));
        }
        if (target.getFavicon() != null) {
            addImage(new ImageRequest(ImageRequest.ImageType.SOURCE_ICON, target.getFavicon()));
        }
        if (target.getImageId() != null) {
            addImage(new ImageRequest(ImageRequest.ImageType.THUMB_SQUARE, target.getImageId()));
        }
        if (target.getType() == OoiType.SKIRESORT && target.getImageId() != null) {
            addImage(new ImageRequest(ImageRequest.ImageType.THUMB_SKI_RESORT, target.getImageId()));
            addImage(new ImageRequest(ImageRequest.ImageType.FULLSCREEN, target.getImageId()));
        }
        if (target.isTour()) {
            ElevationProfile elevationProfile = target.getElevationProfile();
            if (elevationProfile != null) {
                String elevationProfileId = elevationProfile.getId();
                if (elevationProfileId != null) {
                    addImage(new ImageRequest(ImageRequest.ImageType.THUMB_ELEVATION, elevationProfileId));
                    addImage(new ImageRequest(ImageRequest.ImageType.FULLSCREEN, elevationProfileId));
                }
            }
        }
        if (target.hasGalleryImages()) {
            for (Images.Image image : target.getGalleryImages()) {
                String imageId = image.getId();
                if (imageId != null) {
                    addImage(new ImageRequest(ImageRequest.ImageType.THUMB_SQUARE_GALLERY, imageId));
                    addImage(new ImageRequest(ImageRequest.ImageType.FULLSCREEN, imageId));
                }
            }
        }
        Meta meta = target.getMeta();
        if (meta != null) {
            Author author = meta.getAuthorFull();
            if (author != null && author.getProfileImageId() != null) {
                addImage(new ImageRequest(ImageRequest.ImageType.THUMB_SQUARE, author.getProfileImageId()));
            }
            Source source = meta.getSource();
            // A source logo is taken only when it exists, marks itself as a logo and has an id.
            if (source != null && source.getLogo()!= null && source.getLogo().isLogo() && source.getLogo().getId() != null) {
                addImage(new ImageRequest(ImageRequest.ImageType.SOURCE_LOGO, source.getLogo().getId()));
            }
        }
    }

    private void addImage(ImageRequest imageRequest) {
        images.add(imageRequest);
    }

    public int getImageCount() {
        return images.size();
    }

    /**
     * Downloads every collected image on a worker pool and saves it as a PNG at quality 100 under
     * its cache key. An image whose bitmap does not load is skipped.
     */
    public void downloadImages(WorkerPool.ResultListener<Void> listener) {
        new WorkerPool<ImageRequest, Void>(new LinkedList<>(images)) {
            @Override
            protected Void processItem(ImageRequest imageRequest) {
                Bitmap bitmap = ImageDisplay.loadBitmap(imageRequest.getUrl());
                if (bitmap != null) {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = createFileOutput(imageRequest.getCacheKey());
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.process(listener);
    }

    private void collectMedia(DetailedTourOrPoi target) {
        String media = null;
        // Audio wins over video, so each object adds at most one media URL.
        if (AppSettings.isAudioGuide()) {
            media = target.getAudio();
        }
        if (media == null && AppSettings.isVideoGuide()) {
            media = target.getVideo();
        }
        if (media != null) {
            addMediaUrl(media);
        }
    }

    /**
     * Decoding first makes encoded and plain forms of one URL the same key; for example,
     * "a%20b.mp3" is stored as "a b.mp3". The decoded URL is kept only when it can also be
     * encoded.
     */
    private void addMediaUrl(String url) {
        try {
            String decoded = URLDecoder.decode(url, "UTF-8");
            String encoded = encodeUrl(decoded);
            if (encoded != null) {
                mediaUrls.add(decoded);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the media file name: spaces become %20 instead of "+", so "a b/c" gives
     * "a%20b%2Fc". The result is null if the encoding fails.
     */
    private String encodeUrl(String url) {
        String result = null;
        try {
            result = URLEncoder.encode(url, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getMediaCount() {
        return mediaUrls.size();
    }

    public void downloadMedia(WorkerPool.ResultListener<Void> listener) {
        new WorkerPool<String, Void>(new LinkedList<>(mediaUrls)) {
            @Override
            protected Void processItem(String url) {
                HttpURLConnection connection = null;
                FileOutputStream outputStream = null;
                try {
                    // The request uses the decoded URL with only its spaces re-escaped.
                    connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
                    ConnectionConfigurator.configure(context, connection);
                    InputStream inputStream = connection.getInputStream();
                    // The file is named by the fully encoded URL, the same name used when deleting
                    // a partial file.
                    outputStream = createFileOutput(encodeUrl(url));
                    IOUtils.copy(inputStream, outputStream);
                    outputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A file cut off partway is removed, so the entry holds no broken copy.
                    if (outputStream != null) {
                        IOUtils.closeQuietly(outputStream);
                        new File(StorageUtils.getOfflineDir(context), encodeUrl(url)).delete();
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        }.process(listener);
    }

    private void collectPoiIds(DetailedTourOrPoi target) {
        // Only tours contribute POI ids, so POIs collected later add none.
        if (target.isTour() && target.getPois() != null) {
            poiIds.addAll(target.getPois().getPoiIds());
        }
    }

    /**
     * Loads the collected POI ids in chunks. If any chunk returns null, the method returns null
     * and drops what it has gathered so far. On success, it caches the details, collects each
     * POI's images, media and tiles, and starts writing their JSON on a worker pool. With no ids,
     * it returns an empty set.
     */
    public Set<DetailedTourOrPoi> loadRelatedPois() {
        Set<DetailedTourOrPoi> result = new HashSet<>();
        if (!poiIds.isEmpty()) {
            for (String ids : ApiUtils.splitIntoChunks(poiIds)) {
                Set<DetailedTourOrPoi> partialResult = apiClient.loadDetails(ids);
                if (partialResult != null) {
                    for (DetailedTourOrPoi poi : partialResult) {
                        collectAll(poi);
                    }
                    result.addAll(partialResult);
                } else {
                    return null;
                }
            }
            apiClient.cacheAllDetails(result);
            // The JSON files are written through execute with no listener, so the method can
            // return before they are finished.
            new WorkerPool<DetailedTourOrPoi, Void>(new LinkedList<>(result)) {
                @Override
                protected Void processItem(DetailedTourOrPoi value) {
                    saveJson(value);
                    return null;
                }
            }.execute();
        }
        return result;
    }

    private void saveJson(DetailedTourOrPoi result) {
        try {
            // The file name depends on the content language, so each language is saved as a
            // separate file.
            FileOutputStream stream = createFileOutput(result.getFilename(AppSettings.getAppConfig().getContentLanguage()));
            OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
            serializer.toJson(result, writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void collectTiles(DetailedTourOrPoi target) {
        // Layers come from the object itself and, when considerMapSelection is set, from the
        // user's map selection.
        List<Layer> mapLayers = new PoiLayerSelector(target).collectLayers(MapManager.getInstance(), considerMapSelection);
        addTilesAround(mapLayers, target.getLatitude(), target.getLongitude());
        if (target.getType() == OoiType.SKIRESORT) {
            // Adds a box ±0.03 in latitude and ±0.04 in longitude, passing the northern latitude
            // as the From value. For a centre at 46.40, 11.50, latitude runs 46.43 to 46.37 and
            // longitude 11.46 to 11.54.
            addTilesInArea(mapLayers, target.getLatitude() + 0.03, target.getLongitude() - 0.04, target.getLongitude() + 0.04, target.getLatitude() - 0.03);
        } else if (target.isTour()) {
            // A tour also gets tiles around every point of its parsed geometry.
            for (Location location : SessionManager.parseLocations(target.getGeometry())) {
                addTilesAround(mapLayers, location.getLatitude(), location.getLongitude());
            }
        }
    }
}
