/*
 * Queries the public OpenStreetMap Nominatim service over HTTPS for both forward search and
 * reverse lookup, blocking the calling thread until the reply has been read. Each request is built
 * as a URL string, fetched whole into a byte array by fetchBytes, decoded as UTF-8 JSON and turned
 * into GeocodedPoint objects by parseResult. Network, encoding and JSON failures are printed and
 * end as an empty list or a null point.
 */
package com.zendelix.geocoding;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zendelix.framework.util.IOUtils;
import com.zendelix.framework.util.NetworkUtils;
import com.zendelix.framework.util.StringUtils;

public final class NominatimGeocoder implements Geocoder, ReverseGeocoder {

    private Context context;

    public NominatimGeocoder(Context context) {
        this.context = context;
    }

    @Override
    public GeocodedPoint reverse(GeoPoint center, int radius) {
        // The device locale's language code is sent as accept-language, so the service is asked
        // for names in that language.
        String language = Locale.getDefault().getLanguage();

        StringBuilder urlQuery = new StringBuilder("https://nominatim.openstreetmap.org/reverse?");
        // The radius is not part of the request. addressdetails=1 asks for the address object that
        // parseResult requires.
        urlQuery.append("format=json&accept-language=")
                .append(language)
                .append("&lat=")
                .append(center.getLatitude())
                .append("&lon=")
                .append(center.getLongitude())
                .append("&zoom=18&addressdetails=1&email=contact@app.example");
        Log.d(NominatimGeocoder.class.getName(), "reverse geocoder request: " + urlQuery.toString());

        // A failed fetch yields null bytes, which parseReverseResult turns into a null point.
        return parseReverseResult(fetchBytes(urlQuery));
    }

    @Override
    public List<GeocodedPoint> search(String input) {
        List<GeocodedPoint> results = new ArrayList<>();

        try {
            String language = Locale.getDefault().getLanguage();

            StringBuilder urlQuery = new StringBuilder("https://nominatim.openstreetmap.org/search?");
            // The query is URL-encoded as UTF-8, and limit=5 caps the reply at five results.
            urlQuery.append("q=")
                    .append(URLEncoder.encode(input, "UTF-8"))
                    .append("&format=json&accept-language=")
                    .append(language)
                    .append("&addressdetails=1&email=contact@app.example&limit=5");
            Log.d(NominatimGeocoder.class.getName(), "forward geocoder request: " + urlQuery.toString());

            results.addAll(parseSearchResults(fetchBytes(urlQuery)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Returns the full response body, or null when the URL is malformed or any I/O error occurs.
     * HttpURLConnection's getInputStream throws for HTTP error statuses, so those also end as
     * null.
     */
    private byte[] fetchBytes(StringBuilder urlQuery) {
        byte[] bytes = null;

        try {
            URL url = new URL(urlQuery.toString());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, taken from NetworkUtils for this context.
            connection.setConnectTimeout(NetworkUtils.getTimeoutMillis(context));

            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            IOUtils.copy(input, output);

            IOUtils.close(input);
            connection.disconnect();

            bytes = output.toByteArray();

            IOUtils.close(output);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Expects a top-level JSON array. Elements that parseResult cannot read are skipped. A JSON
     * error outside parseResult, such as a non-object element, ends the loop but keeps the points
     * parsed before it.
     */
    private List<GeocodedPoint> parseSearchResults(byte[] bytes) {
        List<GeocodedPoint> results = new ArrayList<>();

        if (bytes != null) {
            try {
                String json = new String(bytes, "UTF-8");
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    GeocodedPoint result = parseResult(object);
                    if (result != null) {
                        results.add(result);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Expects a single top-level JSON object; anything else is printed and yields null.
     */
    private GeocodedPoint parseReverseResult(byte[] bytes) {
        GeocodedPoint point = null;

        if (bytes != null) {
            try {
                String json = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);

                point = parseResult(jsonObject);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return point;
    }

    /**
     * Needs an address object and numeric lat and lon; getDouble also accepts numeric strings for
     * these. If any of them is missing, a JSONException leaves point null. Every other field uses
     * optString, which gives an empty string for a missing key.
     */
    private GeocodedPoint parseResult(JSONObject object) {
        GeocodedPoint point = null;

        try {
            JSONObject address = object.getJSONObject("address");

            double latitude = object.getDouble("lat");
            double longitude = object.getDouble("lon");

            String displayName = object.optString("display_name");

            String road = address.optString("road");
            String number = address.optString("house_number");

            String city = address.optString("city");
            String zip = address.optString("postcode");

            String county = address.optString("county");
            String state = address.optString("state");

            String country = address.optString("country");

            // City falls back to town, then village, then hamlet, taking the first non-blank one.
            // For example, an address with only village set ends up with that village as its city.
            if (!StringUtils.isNotBlank(city)) {
                city = address.optString("town");
            }

            if (!StringUtils.isNotBlank(city)) {
                city = address.optString("village");
            }

            if (!StringUtils.isNotBlank(city)) {
                city = address.optString("hamlet");
            }

            // Created before the name check, so when the display name adds nothing the point
            // simply keeps a null name.
            point = GeocodedPoint.createGeocoded(latitude, longitude);

            if (displayName != null) {
                // An empty display name splits into one blank part, which the check below rejects.
                String[] parts = displayName.split(",");

                if (parts.length > 0) {
                    String first = parts[0];

                    // use the first part of the display name only if it adds something to the address
                    if (StringUtils.isNotBlank(first)
                            && (!StringUtils.isNotBlank(number) || !first.equals(number))
                            && (!StringUtils.isNotBlank(road) || !first.equals(road))
                            && (!StringUtils.isNotBlank(city) || !first.equals(city))
                            && (!StringUtils.isNotBlank(zip) || !first.equals(zip))) {
                        // The first part is used unless it is blank or equals a non-blank house
                        // number, road, city or postcode. If the display name starts with the road
                        // value, the point stays unnamed.
                        point.setName(first);
                    }
                }
            }

            // Missing address fields arrive here as empty strings rather than null.
            point.setCountry(country);
            point.setState(state);
            point.setCounty(county);
            point.setPostcode(zip);
            point.setCity(city);
            point.setRoad(road);
            point.setHouseNumber(number);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return point;
    }
}
