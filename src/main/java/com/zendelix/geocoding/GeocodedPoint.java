/*
 * Extends GeoPoint with a source tag, recording how the point was obtained, and a set of address
 * strings that geocoders fill in. Private constructors force creation through the static
 * factories, each of which fixes the source. Parcel support appends the source name and every
 * string field after the coordinates written by GeoPoint, so the read and write sequences must
 * stay aligned field by field.
 */
package com.zendelix.geocoding;

import android.location.Location;
import android.os.Parcel;

public class GeocodedPoint extends GeoPoint {

    public enum PointSource {UNKNOWN, MANUAL, GEOCODER}

    /**
     * Can be set to null through setSource, but writeToParcel calls name() on it, so it must be
     * non-null before parceling.
     */
    private PointSource source;

    private String name;
    private String label;

    private String municipality;

    private String state;
    private String county;

    private String postcode;
    private String city;

    private String road;
    private String houseNumber;

    private String suburb;
    private String region;
    private String district;

    private GeocodedPoint(PointSource source, double latitude, double longitude) {
        super(latitude, longitude);
        this.source = source;
    }

    private GeocodedPoint(PointSource source, Location location) {
        super(location);
        this.source = source;
    }

    /**
     * Reads the source as an enum constant name via valueOf, which throws for a name that matches
     * no constant. The strings then follow in exactly writeToParcel's order, so a new field must
     * be added at the same position in both.
     */
    protected GeocodedPoint(Parcel in) {
        super(in);
        source = PointSource.valueOf(in.readString());
        name = in.readString();
        label = in.readString();

        municipality = in.readString();

        state = in.readString();
        county = in.readString();

        postcode = in.readString();
        city = in.readString();

        road = in.readString();
        houseNumber = in.readString();

        suburb = in.readString();
        region = in.readString();
        district = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The superclass coordinates go first because the Parcel constructor calls super(in)
        // before reading anything here.
        super.writeToParcel(parcel, i);

        parcel.writeString(source.name());
        parcel.writeString(name);
        parcel.writeString(label);

        parcel.writeString(municipality);

        parcel.writeString(state);
        parcel.writeString(county);

        parcel.writeString(postcode);
        parcel.writeString(city);

        parcel.writeString(road);
        parcel.writeString(houseNumber);

        parcel.writeString(suburb);
        parcel.writeString(region);
        parcel.writeString(district);
    }

    /**
     * Rebuilds the subclass rather than a plain GeoPoint, so the source and address fields survive
     * the round trip.
     */
    public static final Creator<GeocodedPoint> CREATOR = new Creator<GeocodedPoint>() {
        @Override
        public GeocodedPoint createFromParcel(Parcel parcel) {
            return new GeocodedPoint(parcel);
        }

        @Override
        public GeocodedPoint[] newArray(int size) {
            return new GeocodedPoint[size];
        }
    };

    /**
     * UNKNOWN points report false from isKnown; the other factories mark MANUAL or GEOCODER.
     */
    public static GeocodedPoint createUnknown(double latitude, double longitude) {
        return new GeocodedPoint(PointSource.UNKNOWN, latitude, longitude);
    }

    public static GeocodedPoint createManual(double latitude, double longitude) {
        return new GeocodedPoint(PointSource.MANUAL, latitude, longitude);
    }

    /**
     * The Location variants also take over its altitude when it has one.
     */
    public static GeocodedPoint createManualFromLocation(Location location) {
        return new GeocodedPoint(PointSource.MANUAL, location);
    }

    public static GeocodedPoint createGeocoded(double latitude, double longitude) {
        return new GeocodedPoint(PointSource.GEOCODER, latitude, longitude);
    }

    public static GeocodedPoint createGeocodedFromLocation(Location location) {
        return new GeocodedPoint(PointSource.GEOCODER, location);
    }

    /**
     * False both when no source is set and when it is UNKNOWN; MANUAL and GEOCODER give true.
     */
    public boolean isKnown() {
        return source != null && source != PointSource.UNKNOWN;
    }

    public void setSource(PointSource source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    /**
     * ChainedReverseGeocoder rejects a point whose name starts with "Unnamed ", and
     * CompositeGeocoder treats points with equal names as duplicates.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCountry(String country) {
        this.county = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
