/*
 * Sends routing and crossing queries to the routing web service and turns the JSON answers into
 * RoutingResult or Crossings objects. A route request goes through buildRequestUri, which encodes
 * profile, speed and both points as query parameters. fetchRoutingResult then opens a stream
 * through openStream and reads it with Gson. Each public method returns null instead of throwing
 * when input is missing, the device is offline, the answer is invalid or reading fails. Only
 * requestRoute retries, and only once: a failed STANDARD request is repeated with OSRM.
 */
package de.mirorix.routing;

import android.net.Uri;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zendelix.geocoding.GeocodedPoint;

import de.mirorix.api.JsonStreamer;
import de.mirorix.application.ApiUrls;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.HttpRequest;
import de.mirorix.helpers.AppLog;
import de.mirorix.helpers.NetworkUtils;
import de.mirorix.model.SpeedSettings;
import de.mirorix.routeguidance.Crossings;

import java.io.InputStream;
import java.util.Locale;

/**
 * Provides static helper methods to construct a request and fetch the according
 * result from the routing service.
 * <p/>
 * Use {@link #requestRoute(RoutingProfile, SpeedSettings, Pair)} for a routing
 * request between a pair of points that falls back to OSRM if the standard engine
 * finds no route, and {@link #requestRouteBetween(RoutingProfile, SpeedSettings, GeocodedPoint, GeocodedPoint)}
 * for a routing request between two points that also asks for crossing information.
 */
public class RoutingService {

    /**
     * Creates a new {@link RoutingResult} by sending a request for a route between
     * the given pair of points, using the engine of the given {@link RoutingProfile}.
     */
    public static RoutingResult requestRoute(RoutingProfile routingProfile, SpeedSettings speedSettings, Pair<GeocodedPoint, GeocodedPoint> points) {
        RoutingResult result = null;
        // A null pair or a null point returns null without any request.
        if (points != null && points.first != null && points.second != null) {
            RoutingEngine engine = routingProfile.getEngine();
            result = requestWithEngine(routingProfile, speedSettings, points.first, points.second, engine);
        }
        return result;
    }

    /**
     * Requests a new {@link RoutingResult} from the routing web service describing
     * the path from the given {@link GeocodedPoint} to the
     * other, based on the given {@link SpeedSettings}, including crossings.
     */
    public static RoutingResult requestRouteBetween(RoutingProfile routingProfile, SpeedSettings speedSettings, GeocodedPoint from, GeocodedPoint to) {
        RoutingResult result = null;
        if (from != null && to != null) {
            // Uses the profile's engine with no OSRM fallback and adds the crossings flag to the
            // same query.
            Uri.Builder builder = buildRequestUri(routingProfile, speedSettings, from, to, routingProfile.getEngine());
            if (builder != null) {
                builder.appendQueryParameter("crossings", "1");
                result = fetchRoutingResult(builder);
            }
        }
        return result;
    }

    private static RoutingResult requestWithEngine(RoutingProfile routingProfile, SpeedSettings speedSettings, GeocodedPoint from, GeocodedPoint to, RoutingEngine engine) {
        RoutingResult result = null;
        Uri.Builder builder = buildRequestUri(routingProfile, speedSettings, from, to, engine);
        if (builder != null) {
            result = fetchRoutingResult(builder);
            // The engine is recorded only on a result that arrived. The recursive call passes
            // OSRM, which fails the STANDARD check, so at most two requests are made.
            if (result != null) {
                result.setEngine(engine);
            } else if (engine == RoutingEngine.STANDARD) {
                AppLog.info(RoutingService.class, "No valid routing result found. Trying again using OSRM.");
                result = requestWithEngine(routingProfile, speedSettings, from, to, RoutingEngine.OSRM);
            }
        }
        return result;
    }

    private static Uri.Builder buildRequestUri(RoutingProfile routingProfile, SpeedSettings speedSettings, GeocodedPoint from, GeocodedPoint to, RoutingEngine engine) {
        Uri.Builder builder = new Uri.Builder();
        // The engine chooses only the path; profile, speed and points go into the query
        // parameters.
        builder.scheme(ApiUrls.getScheme()).authority("routing.example").path(engine.getPath());
        String type = routingProfile.getType();
        // Locale.US keeps a dot as decimal separator. For type "cycling", mode key M and speed 12
        // this gives "(sport-preset cycling M 12.0)".
        String costfunction = String.format("(sport-preset %s %s %s)", type, speedSettings.getMode().getKey(), String.format(Locale.US, "%.1f", speedSettings.getSpeed()));
        builder.appendQueryParameter("costff", costfunction);
        // Both endpoints snap with the same preset built from the profile type.
        builder.appendQueryParameter("fromsnap", String.format("(preset 100 %s 200)", type));
        builder.appendQueryParameter("tosnap", String.format("(preset 100 %s 200)", type));
        builder.appendQueryParameter("format", "js");
        builder.appendQueryParameter("jsgeom", "(string 0 1 2)");
        builder.appendQueryParameter("linref", "(crossing waytype street routes)");
        builder.appendQueryParameter("app", "mobile.android." + AppSettings.getAppConfig().getAppName());
        // Points are written latitude first, e.g. "from:47.1,11.2 to:47.3,11.4".
        builder.appendQueryParameter("q", "from:" + formatCoordinate(from) + " to:" + formatCoordinate(to));
        return builder;
    }

    private static String formatCoordinate(GeocodedPoint point) {
        return Double.toString(point.getLatitude()) + "," + Double.toString(point.getLongitude());
    }

    /**
     * Requests the crossing information along the given points.
     * 
     * @param points
     *            space separated points, each given as "lon,lat"
     * @return a {@code Crossings} instance or {@code null}
     */
    public static Crossings requestCrossings(String points) {
        Crossings result = null;
        // The input pairs are "lon,lat" and are swapped to "lat,lon". The first pair gets "from:"
        // and each later one gets " to:", so "11.2,47.1 11.4,47.3" becomes "from:47.1,11.2
        // to:47.3,11.4". Parsing the pairs runs outside the try block.
        if (points != null && points.length() > 0) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(ApiUrls.getScheme()).authority("routing.example").path(RoutingEngine.CROSSINGS.getPath());
            builder.appendQueryParameter("format", "js");
            builder.appendQueryParameter("buffer", "15");
            builder.appendQueryParameter("app", AppSettings.getAppConfig().getAppName());
            String[] points1 = points.split(" ");
            String q = "";
            for (String p : points1) {
                String[] coordinates = p.split(",");
                Double lat = Double.valueOf(coordinates[1]);
                Double lon = Double.valueOf(coordinates[0]);
                q = q.concat((q.equals("") ? "from:" : " to:")).concat((lat + "," + lon));
            }
            builder.appendQueryParameter("q", q);
            InputStream stream = openStream(builder.build());
            if (stream != null) {
                try {
                    JsonReader reader = JsonStreamer.createReader(stream);
                    Gson gson = new Gson();
                    Crossings crossings = gson.fromJson(reader, Crossings.class);
                    AppLog.info(RoutingService.class, "CROSSINGS_RESULT_STATUS: " + crossings.getStatus());
                    reader.close();
                    stream.close();
                    // Crossings the service marks invalid are discarded and yield null.
                    if (crossings.isValid()) {
                        result = crossings;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads the response into a RoutingResult. An invalid result becomes null. A valid one has
     * fillOrigin called on each attribute before it is returned.
     */
    private static RoutingResult fetchRoutingResult(Uri.Builder builder) {
        RoutingResult result = null;
        InputStream stream = openStream(builder.build());
        if (stream != null) {
            try {
                JsonReader reader = JsonStreamer.createReader(stream);
                Gson gson = new Gson();
                result = gson.fromJson(reader, RoutingResult.class);
                // An empty response makes fromJson return null. The following getStatus call then
                // throws, and the catch turns that into a null result.
                AppLog.info(RoutingService.class, "ROUTING_RESULT_STATUS: " + result.getStatus());
                reader.close();
                stream.close();
                if (result.isValid()) {
                    for (RoutingAttribute attribute : result.getAttributes()) {
                        attribute.fillOrigin();
                    }
                } else {
                    result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    private static InputStream openStream(Uri uri) {
        InputStream stream = null;
        // When offline, no request is sent and null comes back. The query string is passed
        // separately as the body of the post.
        if (NetworkUtils.isConnected()) {
            AppLog.error(RoutingService.class, "ROUTING_REQUEST: " + uri.toString());
            stream = new HttpRequest(MyApplication.getAppContext()).postText(uri.toString(), uri.getQuery()).openStream();
        }
        return stream;
    }
}
