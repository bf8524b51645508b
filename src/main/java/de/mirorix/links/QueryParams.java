package de.mirorix.links;

import android.net.Uri;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.helpers.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Encapsulates the url parameter query commands.
 */
public class QueryParams {

    /**
     * @param uri The link as url or Uri
     * @return An Array of Source IDs. If none are available => null
     */
    public static String[] getSourceIds(String uri) {
        return parseQueryIds(uri, "source_ids");
    }

    /**
     * @param uri The link as url or Uri
     * @return An Array of Region IDs. If none are available => null
     */
    public static String[] getRegionIds(String uri) {
        return parseQueryIds(uri, "region_ids");
    }

    /**
     * @param uri The link as url or Uri
     * @return the query part of uri e.g. "?region_ids=1,2,3,4" => null if uri doesn't
     * contain query parameters
     */
    public static String getQueryPart(String uri) {
        // Returns null when there is no '?' or when the parsed query is null.
        if (uri.contains("?")) {
            Uri uriParsed = Uri.parse(uri);
            String query = uriParsed.getQuery();

            if (query != null) {
                return "?".concat(query);
            }
        }

        return null;
    }

    /**
     * Strips the query part from the uri.
     *
     * @param uri Uri or url from which all query parts should be stripped.
     * @return The uri without query parameters
     */
    public static String stripQuery(String uri) {
        final String query = getQueryPart(uri);
        if (query != null) {
            // replace() removes every occurrence of the query text, not only the trailing one.
            uri = uri.replace(query, "");
        }

        return uri;
    }

    /**
     * Parses and extracts query parameters for lists request.
     *
     * @param uri String
     * @return String[]
     */
    private static String[] parseQueryIds(String uri, String paramName) {
        String[] idArray = null;
        if (uri.contains("?")) {
            Uri uriParsed = Uri.parse(uri);
            AppLog.error(QueryParams.class, "parsed Uri: " + uriParsed.toString());
            String ids = uriParsed.getQueryParameter(paramName);
            if (ids != null) {
                AppLog.error(QueryParams.class, ids);
                // split(",") on an empty value gives [""], which has length 1, so an empty value
                // still returns one blank id.
                idArray = ids.split(",");
                if (idArray.length > 0) {
                    AppLog.error(QueryParams.class, " " + idArray.length);
                } else {
                    idArray = null;
                }
            }
        }

        return idArray;
    }

    /**
     * Extracts the top tips category for <code>toptips</code> deep links.
     *
     * @param uri uri or url e.g. toptips[categoryTitle]
     * @return category path which represents a single category for display
     */
    public static String extractTopTipsList(String uri) {
        /*
         * Decode the uri at first so we can handle several encodings of toptips[path]
         */
        try {
            // Decoding first means both "[x]" and "%5Bx%5D" forms match below.
            uri = URLDecoder.decode(uri, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String topTipsPath = uri.replace("menu://toptips", "");
        AppConfig appConfig = AppSettings.getAppConfig();
        // Both the "toptips" and "toptipps" spellings are stripped, for both app schemes.
        topTipsPath = topTipsPath.replace(appConfig.getUriScheme().concat("://categories/toptips"), "")
                .replace(appConfig.getUriScheme().concat("://categories/toptipps"), "");

        // Skips the second replace when both schemes are the same.
        if (!appConfig.getUriScheme().equals(appConfig.getSecondUriScheme())) {
            topTipsPath = topTipsPath.replace(appConfig.getSecondUriScheme().concat("://categories/toptips"), "")
                    .replace(appConfig.getSecondUriScheme().concat("://categories/toptipps"), "");
        }

        // Expects what remains to be "[path]". The first and last characters are dropped, for
        // example "[a/b]" becomes "a/b".
        if (topTipsPath.length() > 0 && topTipsPath.contains("[") && topTipsPath.contains("]")) {
            return topTipsPath.substring(1, topTipsPath.length() - 1);
        }

        return null;
    }
}
