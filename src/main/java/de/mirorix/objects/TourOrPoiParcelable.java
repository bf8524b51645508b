/*
 * Carries a lightweight snapshot of a TourOrPoi, holding its title, ID, icon name and coordinates,
 * across Android Parcel boundaries. The copying constructor reads the values through the source's
 * getters once, so the title is the one resolved for the content language at that moment, and
 * later changes to the source do not show up here. Reading from a Parcel follows exactly the order
 * writeToParcel writes, and the two must stay matched.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.framework.OAModel;

@OAModel
public class TourOrPoiParcelable implements Parcelable {

    private String mTitle;
    private String mId;
    private String mIconName;
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;

    /**
     * getTitle returns the localized title at copy time, not the raw fallback title.
     */
    public TourOrPoiParcelable(TourOrPoi poi) {
        mTitle = poi.getTitle();
        mId = poi.getId();
        mIconName = poi.getIconName();
        mLatitude = poi.getLatitude();
        mLongitude = poi.getLongitude();
        mAltitude = poi.getAltitude();
    }

    /**
     * The read order is title, ID, icon name, latitude, longitude, altitude, matching
     * writeToParcel; reordering either side swaps values silently, because fields of the same type
     * are indistinguishable in the Parcel.
     */
    public TourOrPoiParcelable(Parcel in) {
        mTitle = in.readString();
        mId = in.readString();
        mIconName = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mAltitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mId);
        dest.writeString(mIconName);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mAltitude);
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<TourOrPoiParcelable> CREATOR = new Creator<TourOrPoiParcelable>() {

        @Override
        public TourOrPoiParcelable createFromParcel(Parcel source) {
            return new TourOrPoiParcelable(source);
        }

        @Override
        public TourOrPoiParcelable[] newArray(int size) {
            return new TourOrPoiParcelable[size];
        }
    };

    public String getTitle() {
        return mTitle;
    }

    public String getId() {
        return mId;
    }

    public String getIconName() {
        return mIconName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

}
