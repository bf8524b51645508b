/*
 * Feeds geoidal separations from the device's own GPS into AltitudeCorrector by listening to NMEA
 * sentences and parsing the GGA messages among them. start creates the storage, registers the
 * listener (API 24 and up with fine-location permission only) and, when enabled, connects the wear
 * client. It must therefore run before any sentence arrives or loadStoredFix is called. Every
 * parsed fix goes to updateFix at once, but only one at least five minutes after the previously
 * stored fix is saved and, when enabled, published as a /geoid_correction data item. stop removes
 * the listener and disconnects.
 */
package com.zendelix.geoid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.util.Log;

import com.zendelix.wear.WearClient;
import com.zendelix.wear.WearDataItem;

import java.util.concurrent.TimeUnit;

public class NmeaGeoidProvider extends AltitudeCorrector {
    private static final String TAG = NmeaGeoidProvider.class.getName();

    /**
     * null means undecided: start then sets it from whether the device has GPS.
     */
    private Boolean enabled;
    /**
     * Typed as Object; stop checks its type before removing it.
     */
    private Object nmeaListener;
    private GeoidFixStorage storage;
    /**
     * A separate field from the superclass's private fix. It holds the last stored or loaded fix,
     * not the newest parsed one, and drives the five-minute throttle.
     */
    private GeoidFix lastFix;

    private WearClient locationSource;

    public NmeaGeoidProvider() {
        enabled = null;
    }

    public NmeaGeoidProvider(boolean enabled) {
        this.enabled = enabled;
    }

    private void handleNmeaSentence(long timestamp, String sentence) {
        try {
            GeoidFix fix = parseGgaSentence(timestamp, sentence);
            if (fix != null) {
                Log.d(TAG, "created geoidfix: " + fix.toString());
                Log.d(TAG, "nmea-ts: " + timestamp + ", current: " + System.currentTimeMillis());
                updateFix(fix);

                if (isUpdateDue(fix)) {
                    // store the fix
                    storage.saveFix(fix);
                    lastFix = fix;
                    Log.d(TAG, "updated geoidfix in storage");

                    // publish the fix as a data item
                    if (enabled) {
                        WearDataItem item = new WearDataItem(locationSource, "/geoid_correction");
                        item.getDataMap().putDouble("latitude", lastFix.latitude);
                        item.getDataMap().putDouble("longitude", lastFix.longitude);
                        // The separation is published under the key "altitude".
                        item.getDataMap().putDouble("altitude", lastFix.geoidalSeparation);
                        item.getDataMap().putLong("timestamp", lastFix.timestamp);
                        item.save();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onNmeaReceived: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private boolean isUpdateDue(GeoidFix fix) {
        // The fix is due when none is stored yet or at least five minutes have passed. For
        // example, a stored timestamp of 1,000,000 and a new one of 1,200,000 differ by 200,000
        // ms, which is less than 300,000, so the fix is not due. An older fix gives a negative
        // difference and is never due.
        return fix != null && (lastFix == null || (fix.timestamp - lastFix.timestamp) >= TimeUnit.MINUTES.toMillis(5));
    }

    private GeoidFix parseGgaSentence(long timestamp, String sentence) {
        // Accepts the GPS-only and multi-constellation talker IDs.
        if (sentence.startsWith("$GPGGA") || sentence.startsWith("$GNGGA")) {
            String[] parts = sentence.split(",");
            // String.split drops trailing empty fields, so a short array throws
            // ArrayIndexOutOfBoundsException when indexed. handleNmeaSentence catches and logs it.
            if (parts.length > 15) {
                // unexpected number of fields
                return null;
            }

            double latitude, longitude, geoidalSeparation;

            // Latitude
            String latStr = parts[2];
            // GGA fields 2 to 5 are latitude, N/S, longitude and E/W; field 11 is the geoidal
            // separation.
            String latDir = parts[3];
            if (!latStr.isEmpty() && !latDir.isEmpty()) {
                latitude = parseCoordinate(latStr, latDir);
            } else {
                return null;
            }

            // Longitude
            String lonStr = parts[4];
            String lonDir = parts[5];
            if (!lonStr.isEmpty() && !lonDir.isEmpty()) {
                longitude = parseCoordinate(lonStr, lonDir);
            } else {
                return null;
            }
            // parseCoordinate returns NaN for an unknown hemisphere letter.
            if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
                return null;
            }

            // Geoidal Separation (required)
            String str = parts[11];
            if (str != null && str.length() > 0) {
                try {
                    geoidalSeparation = Double.parseDouble(str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }

            // The timestamp is the listener's, not the UTC time inside the sentence.
            return new GeoidFix(latitude, longitude, geoidalSeparation, timestamp);
        } else {
            return null;
        }
    }

    // NMEA coordinates are given as (d)ddmm.mmmm plus a hemisphere letter
    private double parseCoordinate(String coordStr, String dir) {
        if (coordStr != null && dir != null && !coordStr.equals("") && !dir.equals("")) {
            double result;
            // A non-numeric value throws NumberFormatException, which handleNmeaSentence catches.
            double coordRaw = Double.parseDouble(coordStr);
            result = Math.floor(coordRaw / 100);

            double decimal = coordRaw / 100 - result;
            // The fractional part holds minutes divided by 100, so dividing by 0.6 turns it into
            // degrees. For example, "4807.038" gives 48 + 0.07038 / 0.6 = 48.1173.
            result = result + (decimal / 0.6);

            // South and west become negative; any letter other than N, S, E or W gives NaN.
            if (dir.equals("S") || dir.equals("W")) {
                result = -result;
            } else if (!dir.equals("N") && !dir.equals("E")) {
                return Double.NaN;
            }
            return result;
        } else {
            return Double.NaN;
        }
    }

    public void start(Context context) {
        this.storage = new GeoidFixStorage(context);

        // start collecting NMEA messages from GPS
        boolean hasGps = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        if (hasGps) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Without API 24 or the permission, no sentences arrive and no local fixes are made,
            // but the wear connection below is still set up when enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                nmeaListener = new OnNmeaMessageListener() {
                    @Override
                    public void onNmeaMessage(String message, long timestamp) {
                        handleNmeaSentence(timestamp, message);
                    }
                };
                locationManager.addNmeaListener((OnNmeaMessageListener) nmeaListener);
            }
        }
        // A value passed to the constructor wins; otherwise publishing follows GPS presence.
        if (enabled == null) {
            enabled = hasGps;
        }

        // connect to wear component
        if (enabled) {
            this.locationSource = new WearClient(context);
            this.locationSource.connect();
        }
    }

    public void stop(Context context) {
        boolean hasGps = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        if (hasGps) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    nmeaListener instanceof OnNmeaMessageListener) {
                locationManager.removeNmeaListener((OnNmeaMessageListener) nmeaListener);
            }
        }
        if (locationSource != null) {
            locationSource.disconnect();
        }
    }

    /**
     * Reads storage only when nothing has been stored or loaded yet. A null result is ignored by
     * updateFix. Because updateFix keeps only newer fixes, a newer live fix isn't replaced by the
     * loaded one.
     */
    public void loadStoredFix() {
        if (lastFix == null) {
            lastFix = storage.loadFix();
            updateFix(lastFix);
        }
    }
}
