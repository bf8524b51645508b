/*
 * Carries the map-relevant facts of a tour or point as a Parcelable: whether it is a ski resort,
 * whether it is a winter activity, and its map overlay string. writeToParcel stores the two flags
 * as bytes followed by the string, and the private constructor reads them back in that same order.
 */
package de.mirorix.maps;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

/**
 * Information relevant to map selection, handed over as a parcel
 */
public class MapSelectionOptions implements Parcelable {

    private boolean         skiResort;
    private boolean         winterActivity;

    private String          mapOverlays;

    public MapSelectionOptions (DetailedTourOrPoi pgItem) {
        this.skiResort = pgItem.is(OoiType.SKIRESORT);
        // Ski resorts always count as winter activities, even when the item itself does not report
        // one.
        this.winterActivity = pgItem.isWinterActivity() || skiResort;
        this.mapOverlays = pgItem.getMapOverlays();
    }

    private MapSelectionOptions (Parcel in) {
        // Reads must follow the order of writeToParcel exactly; any byte other than 0 reads as
        // true.
        skiResort = in.readByte() != 0;
        winterActivity = in.readByte() != 0;
        mapOverlays = in.readString();
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeByte((byte) (skiResort ? 1 : 0));
        dest.writeByte((byte) (winterActivity ? 1 : 0));
        dest.writeString(mapOverlays);
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public boolean isWinterActivity () {
        return winterActivity;
    }

    public boolean isSkiResort () {
        return skiResort;
    }

    public String getMapOverlays () {
        return mapOverlays;
    }

    /**
     * Required by Parcelable; unmarshalling goes through the private Parcel constructor.
     */
    public static final Creator<MapSelectionOptions> CREATOR = new Parcelable.Creator<MapSelectionOptions>() {
        @Override
        public MapSelectionOptions createFromParcel (Parcel source) {
            return new MapSelectionOptions(source);
        }

        @Override
        public MapSelectionOptions[] newArray (int size) {
            return new MapSelectionOptions[size];
        }
    };
}
