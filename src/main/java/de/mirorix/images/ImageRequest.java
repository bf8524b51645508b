package de.mirorix.images;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.zendelix.eggental.R;

import de.mirorix.application.ApiUrls;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.helpers.AppLog;

import java.io.File;
import java.util.Locale;

/**
 * Internal representation of an image request.
 * Each request consists of an image type and an identifier, from which the final
 * url is built.
 *
 */
public class ImageRequest {

    /**
     * Basic image categories - based on the URL.
     */
    public enum ImageType {
        CATEGORY_ICON,
        SOURCE_ICON,
        SOURCE_LOGO,
        STATIC_MAP_SMALL,
        STATIC_MAP_MEDIUM,
        STATIC_MAP_LARGE,
        THUMB_SQUARE,
        THUMB_SQUARE_GALLERY,
        THUMB_SKI_RESORT,
        THUMB_ELEVATION,
        FULLSCREEN,
        SHARE,
    }

    /**
     * The base URLs are read once, when the class is loaded. The four slots are width, height,
     * crop flag and identifier; for example width 1024, no height, no crop and id abc give base +
     * "1024///abc/t".
     */
    protected final static String galleryUrlTemplate = ApiUrls.getImageBaseUrl() + "%s/%s/%s/%s/t";
    /**
     * Indexed argument 1 is used twice, so an id x gives the path mirorix/x/x.geocontent.png.
     */
    protected final static String geoContentUrlTemplate = ApiUrls.getIconBaseUrl() + "mirorix/%1$s/%1$s.geocontent.png";
    /**
     * The slots are the project id, the identifier and a size word such as small.
     */
    protected final static String staticMapUrlTemplate = ApiUrls.getProjectUrl() + "%s/staticmap/%s?size=%s";

    private ImageType type;
    private String identifier;
    private Resources resources;

    /**
     * Without a type, the identifier is treated as a category icon name.
     */
    public ImageRequest(String identifier) {
        this(ImageType.CATEGORY_ICON, identifier);
    }

    public ImageRequest(ImageType type, String identifier) {
        this.type = type;
        this.identifier = identifier;

        // Resources are taken once here and used for the dimension lookups in buildUrl.
        this.resources = MyApplication.getAppResources();
    }

    public String getUrl() {
        String uri = buildUrl();

        // The three log lines tell apart a built URL, a type with no URL, and a null identifier.
        if (uri != null) {
            AppLog.debug(getClass(), "image url for id " + identifier + ": " + uri);
        } else if (identifier != null) {
            AppLog.debug(getClass(), "no valid url found for id " + identifier);
        } else {
            AppLog.debug(getClass(), "image identifier is null");
        }

        return uri;
    }

    private String buildUrl() {
        if (identifier == null) {
            return null;
        }

        // file URIs are used as-is
        if (isLocalFile()) {
            // Elevation keys point to a png in the app's images directory, whatever the type.
            return getLocalFileUri();
        } else if (identifier.startsWith("file://")) {
            return identifier;
        }

        switch (type) {
            case CATEGORY_ICON:
                return String.format(Locale.GERMAN, geoContentUrlTemplate, identifier);

            case SOURCE_ICON:
                int iconSize = resources.getDimensionPixelSize(R.dimen.favicon_size);
                // The favicon dimension is used for both width and height, without cropping.
                return buildSizedUrl(iconSize, iconSize, false);

            case SOURCE_LOGO:
                iconSize = 500;
                // Only a width of 500 is sent; the empty height leaves the height to the server.
                return buildSizedUrl(iconSize, 0, false);

            case STATIC_MAP_SMALL:
                return buildStaticMapUrl("small");

            case STATIC_MAP_MEDIUM:
                return buildStaticMapUrl("medium");

            case STATIC_MAP_LARGE:
                return buildStaticMapUrl("large");

            case THUMB_SQUARE:
                iconSize = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size);
                return buildSizedUrl(iconSize, iconSize, true);

            // square gallery thumbnails - 130% of the thumbnail size
            case THUMB_SQUARE_GALLERY:
                iconSize = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size);
                // The compound assignment casts back to int and drops the fraction, so 100 becomes
                // 130 and 99 becomes 128.
                iconSize *= 1.3f;
                return buildSizedUrl(iconSize, iconSize, true);

            // thumbnails for ski resorts
            case THUMB_SKI_RESORT:
                iconSize = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size);
                // Same width as the square thumbnail, but with no height and no crop.
                return buildSizedUrl(iconSize, 0, false);

            // elevation profile preview - only width is needed
            case THUMB_ELEVATION:
                iconSize = resources.getDimensionPixelSize(R.dimen.profile_template_default_width);
                // The width comes from the default profile width resource.
                return buildSizedUrl(iconSize, 0, false);

            case FULLSCREEN:
                iconSize = 1024;
                return buildSizedUrl(iconSize, 0, false);

            case SHARE:
                iconSize = 840;
                int heightSize = 420;

                // 840 by 420 with the fit flag, a fixed 2:1 image.
                return buildSizedUrl(iconSize, heightSize, true);

            // Every current constant has its own case, so this returns null only for a type
            // without one.
            default:
                // no valid url found
                return null;
        }
    }

    /**
     * Get a unique (for each required size) key for caching
     * @return a hashed integer value
     */
    public String getCacheKey(){
        // Each call goes through getUrl, so it also logs and rebuilds the URL.
        return String.valueOf(getUrl().hashCode());
    }


    private String buildSizedUrl(int width, int height, boolean crop) {
        // A size of 0 or less becomes an empty path segment, and crop gives fit or an empty
        // segment.
        String widthString = width > 0 ? Integer.toString(width) : "";
        String heightString = height > 0 ? Integer.toString(height) : "";
        String cropString = crop ? "fit" : "";

        return String.format(Locale.GERMAN, galleryUrlTemplate, widthString, heightString, cropString, identifier);
    }

    private String buildStaticMapUrl(String size) {
        final String url = String.format(Locale.GERMAN, staticMapUrlTemplate,
                AppSettings.getAppConfig().getProjectId(), identifier, size);
        AppLog.debug(getClass(), "loading static map: " + url);
        return url;
    }

    private boolean isLocalFile() {
        // for now, only elevation profile images are requested that might be a local file.
        return ElevationImages.isElevationKey(identifier);
    }

    private String getLocalFileUri() {
        Context ctx = MyApplication.getAppContext();
        File file = ElevationImages.getElevationFile(ctx, identifier);
        Uri uri = Uri.fromFile(file);
        return uri.toString();
    }


}
