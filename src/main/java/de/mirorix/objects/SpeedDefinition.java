/*
 * Holds a minimum, default and maximum speed that Gson fills from the JSON keys min, default and
 * max, and that Android can pass between components as a Parcelable.
 */
package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;

@OAModel
public class SpeedDefinition implements Parcelable {

    @SerializedName("min")
    private float mMinSpeed;

    @SerializedName("default")
    private float mDefaultSpeed;

    @SerializedName("max")
    private float mMaxSpeed;

    /**
     * Arguments come in min, max, default order, unlike the field declarations; swapping max and
     * default at a call site compiles silently because both are floats.
     */
    public SpeedDefinition(float min, float max, float defaul) {
        mMinSpeed = min;
        mDefaultSpeed = defaul;
        mMaxSpeed = max;
    }

    /**
     * Reads min, max, default, which is the same order writeToParcel writes them; the two methods
     * must change together.
     */
    private SpeedDefinition(Parcel in) {
        mMinSpeed = in.readFloat();
        mMaxSpeed = in.readFloat();
        mDefaultSpeed = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mMinSpeed);
        dest.writeFloat(mMaxSpeed);
        dest.writeFloat(mDefaultSpeed);
    }

    public static final Creator<SpeedDefinition> CREATOR = new Creator<SpeedDefinition>() {

        @Override
        public SpeedDefinition createFromParcel(Parcel source) {
            return new SpeedDefinition(source);
        }

        @Override
        public SpeedDefinition[] newArray(int size) {
            return new SpeedDefinition[size];
        }
    };

    public float getMinimumSpeed() {
        // A stored minimum of zero or below reads as 1, e.g. 0 gives 1 and 2.5 gives 2.5; max and
        // default have no such fallback.
        return mMinSpeed > 0 ? mMinSpeed : 1;
    }

    public float getMaximumSpeed() {
        return mMaxSpeed;
    }

    public float getDefaultSpeed() {
        return mDefaultSpeed;
    }
}
