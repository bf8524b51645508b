/*
 * Builds the base URLs the app uses for API, region, project, PDF, GPX, image and icon requests.
 * The scheme is always https, except that the PDF and GPX URLs use plain http on SDK level 17.
 * Whether a testing server is configured in AppSettings decides the API host and the image and
 * icon hosts.
 */
package de.mirorix.application;

import android.os.Build;

public class ApiUrls {

    public static String getProjectUrl() {
        return getApiBaseUrl() + "project/";
    }

    public static String getRegionUrl() {
        return getApiBaseUrl() + "region/";
    }

    public static String getApiBaseUrl() {
        // Project and region URLs are built on this one, so a testing server changes all three.
        return getScheme() + "://" + getApiHost() + "/api/";
    }

    public static String getSecureApiBaseUrl() {
        // Gives the same result as getApiBaseUrl for now, because getScheme also returns the
        // default scheme.
        return getDefaultScheme() + "://" + getApiHost() + "/api/";
    }

    public static String getPdfServiceUrl() {
        // SDK level 17 gets a fixed http URL that ignores the scheme setting.
        return (android.os.Build.VERSION.SDK_INT == 17) ? "http://www.zendelix.com/itextpdf2/" : getScheme() +
                "://www.zendelix.com/itextpdf2/";
    }

    public static String getGpxDownloadUrl(String id) {
        return (android.os.Build.VERSION.SDK_INT == 17) ?
                String.format("http://www.zendelix.com/download.tour.gpx?i=%s&exportWaypoints=true", id) :
                String.format("%s://www.zendelix.com/download.tour.gpx?i=%s&exportWaypoints=true", getScheme(), id);
    }

    public static String getImageBaseUrl() {
        return (AppSettings.getTestingServerUrl() == null)
                ? getScheme() + "://img.oastatic.com/img/"
                : getScheme() + "://imgtesting.oastatic.com/img/";
    }

    public static String getIconBaseUrl() {
        return (AppSettings.getTestingServerUrl() == null)
                ? getScheme() + "://res.oastatic.com/icons/"
                : getScheme() + "://restesting.oastatic.com/icons/";
    }

    public static String getApiHost() {
        return (AppSettings.getTestingServerUrl() == null)
                ? "mobile.zendelix.com"
                : AppSettings.getTestingServerUrl().split("/")[0];
    }

    public static String getScheme() {
        return getDefaultScheme();
    }

    private static String getDefaultScheme() {
        return "https";
    }
}
