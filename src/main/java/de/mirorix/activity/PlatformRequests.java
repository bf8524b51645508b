package de.mirorix.activity;

import android.content.Context;

import de.mirorix.api.ApiExecutor;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.ApiUrls;

/**
 * Builds requests for platform data.
 */
public class PlatformRequests extends ApiExecutor {

    /**
     * Value of the fallback parameter sent with every request.
     */
    private boolean fallbackEnabled;

    /**
     * The fallback flag is read once, at construction. Later config changes do not affect this
     * instance.
     */
    public PlatformRequests(Context context) {
        super(context);
        fallbackEnabled = getConfig().isLanguageFallbackEnabled();
    }

    /**
     * @return tour categories with routing handling
     */
    public ApiRequest categoryTreeRequest(String language) {
        // Language and activity are inserted without URL encoding, so they must already be safe
        // for a query string. The boolean is formatted as "true" or "false".
        String path = String.format("category/tree/tour?categoryHandling=routing&lang=%s&fallback=%s",
                language, fallbackEnabled);
        return ApiRequest.get(path);
    }

    /**
     * @return general categories of sports and activities
     */
    public ApiRequest favouredSportsRequest(String language) {
        String path = String.format("platform/data/favouredSports?lang=%s&fallback=%s",
                language, fallbackEnabled);
        return ApiRequest.get(path);
    }

    /**
     * @return outdoor qualifications
     */
    public ApiRequest outdoorQualificationsRequest(String language) {
        String path = String.format("platform/data/outdoorQualifications?lang=%s&fallback=%s",
                language, fallbackEnabled);
        return ApiRequest.get(path);
    }

    /**
     * @return tag categories for the given outdoor activity.
     */
    public ApiRequest tagsRequest(String activity, String language) {
        String path = String.format("platform/data/tags?category=%s&lang=%s&fallback=%s",
                activity, language, fallbackEnabled);
        return ApiRequest.get(path);
    }

    /**
     * @return the activity difficulty tree for the given outdoor activity.
     */
    public ApiRequest difficultiesRequest(String activity, String language) {
        String path = String.format("platform/data/difficulties?category=%s&lang=%s&fallback=%s",
                activity, language, fallbackEnabled);
        return ApiRequest.get(path);
    }

    /**
     * @param language language identifier
     * @return the property hierarchy of image licenses
     */
    public ApiRequest imageLicensesRequest(String language) {
        String path = String.format("platform/data/imageLicenses?lang=%s&fallback=%s",
                language, fallbackEnabled);
        return ApiRequest.get(path);
    }

    @Override
    protected String getRequestPath() {
        return ApiUrls.getApiBaseUrl();
    }

}
