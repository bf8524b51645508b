/*
 * Holds a category's routing settings: routing engine, default network, travel mode and a speed
 * definition. The fields are filled from JSON keys via Gson's SerializedName annotations and can
 * be passed between Android components as a Parcelable. The private Parcel constructor, reached
 * only through CREATOR, reads the fields in exactly the order writeToParcel writes them.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;

/**
 * Routing settings of a category.
 */
@OAModel
public class CategoryRoutingSetting implements Parcelable {

    @SerializedName("routingEngine")
    private String mRoutingEngine;

    @SerializedName("defaultNetwork")
    private String mDefaultNetwork;

    @SerializedName("travelMode")
    private String mTravelMode;

    @SerializedName("speed")
    private SpeedDefinition mSpeedDefinition;


    /**
     * Reads fields in the same order as writeToParcel; changing either order without the other
     * mixes up the string fields.
     */
    private CategoryRoutingSetting(final Parcel in) {
        this.mRoutingEngine = in.readString();
        this.mDefaultNetwork = in.readString();
        this.mTravelMode = in.readString();
        // SpeedDefinition's class loader is needed to recreate the nested Parcelable.
        this.mSpeedDefinition = in.readParcelable(SpeedDefinition.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.mRoutingEngine);
        dest.writeString(this.mDefaultNetwork);
        dest.writeString(this.mTravelMode);
        dest.writeParcelable(this.mSpeedDefinition, 0);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances, so it must
     * keep that name and modifiers.
     */
    public static final Creator<CategoryRoutingSetting> CREATOR = new Creator<CategoryRoutingSetting>() {
        @Override
        public CategoryRoutingSetting createFromParcel(final Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public CategoryRoutingSetting[] newArray(final int size) {
            return createArray(size);
        }

        public CategoryRoutingSetting readFromParcel(final Parcel in) {
            return new CategoryRoutingSetting(in);
        }

        public CategoryRoutingSetting[] createArray(final int size) {
            return new CategoryRoutingSetting[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    public SpeedDefinition getSpeedDefinition() {
        return this.mSpeedDefinition;
    }
}
