/*
 * Holds a latitude, longitude and optional altitude, converts to and from Android Location, and
 * writes itself to a Parcel as three doubles in a fixed order. The altitude uses a sentinel value
 * instead of a flag, so both the Parcel and Location paths carry it as a plain double.
 */
package com.zendelix.geocoding;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class GeoPoint implements Parcelable {

    private double latitude;
    private double longitude;
    private double altitude;

    // an altitude of -12000 or below marks a point without altitude
    public GeoPoint(double latitude, double longitude) {
        this(latitude, longitude, -12000.0);
    }

    public GeoPoint(Location location) {
        this(location.getLatitude(), location.getLongitude());

        // When the Location has no altitude, the sentinel set by the two-argument constructor
        // stays.
        if (location.hasAltitude()) {
            altitude = location.getAltitude();
        }
    }

    public GeoPoint(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        this.altitude = altitude;
    }

    /**
     * Must read in the order writeToParcel writes: latitude, longitude, altitude. Subclasses read
     * their own fields after this.
     */
    protected GeoPoint(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(altitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel parcel) {
            return new GeoPoint(parcel);
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };

    public Location toLocation() {
        Location location = new Location("result");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());

        // Skipping the sentinel keeps Location.hasAltitude false for points without altitude.
        if (hasAltitude()) {
            location.setAltitude(getAltitude());
        }

        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isValid() {
        return isValidCoordinate(getLatitude(), getLongitude());
    }

    public boolean hasAltitude() {
        return altitude > -12000.0;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Bounds are inclusive: (90, 180) is valid and (90.5, 0) is not. NaN fails every comparison,
     * so it is invalid.
     */
    private static boolean isValidCoordinate(double latitude, double longitude) {
        return (latitude >= -90.0 && latitude <= 90.0 && longitude >= -180.0 && longitude <= 180.0);
    }
}
