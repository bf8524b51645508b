/*
 * Parcelable latitude/longitude pair of one route crossing. It travels inside a Bundle through the
 * Parcel constructor and writeToParcel, and getLocation turns it into an android Location when a
 * caller needs one.
 */
package de.mirorix.routeguidance;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

/**
 * One crossing on a route, as delivered by the routing engine (with a route or from the crossings
 * request) and carried in the guidance input Bundle.
 */
@OAModel
public class Crossing implements Parcelable {

    /**
     * Android uses CREATOR to rebuild crossings from a Parcel, both single crossings and arrays of
     * them, when the Bundle is unpacked.
     */
    public static final Parcelable.Creator<Crossing> CREATOR = new Parcelable.Creator<Crossing>() {
        public Crossing createFromParcel(Parcel in) {
            return new Crossing(in);
        }

        public Crossing[] newArray(int size) {
            return new Crossing[size];
        }
    };

    private double lat;
    private double lon;

    /**
     * Reads latitude and then longitude, the same order in which writeToParcel writes them. If
     * either side changed its order, the coordinates would be swapped without any error.
     */
    private Crossing(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
    }

    public Location getLocation() {
        // Each call builds a new Location with the provider name "crossing" and sets only latitude
        // and longitude, so callers can change the returned object freely.
        Location location = new Location("crossing");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }
}
