/*
 * Immutable view model for one part of a forecast day: its time-of-day text, forecast text, image
 * id, precipitation and temperature. It is Parcelable so DayForecast can carry a list of these in
 * its own parcel. Values are copied once from a period description, and the parcel constructor
 * reads them back in the same order writeToParcel writes them.
 */
package de.mirorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.Weather;

public class PeriodForecast implements Parcelable {

    private String timeOfDay;
    private String forecast;

    private int imageId;
    private float precipitation;
    private int temperature;

    public PeriodForecast(Weather.PeriodDescription description) {
        this.timeOfDay = description.getTimeOfDayString();
        // A non-blank label is appended after a comma. For example, "Morning" with label "Gusty"
        // becomes "Morning, Gusty".
        if (StringUtils.isNotBlank(description.getLabel())) {
            this.timeOfDay += ", " + description.getLabel();
        }
        this.forecast = description.getForecast();

        this.imageId = description.getImageId();
        this.precipitation = description.getPrecipitation();
        this.temperature = description.getTemperature();
    }

    /**
     * The field order here must match writeToParcel exactly, otherwise values after the mismatch
     * are read into the wrong fields.
     */
    private PeriodForecast(Parcel source) {
        this.timeOfDay = source.readString();
        this.forecast = source.readString();

        this.imageId = source.readInt();
        this.precipitation = source.readFloat();
        this.temperature = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timeOfDay);
        dest.writeString(forecast);

        dest.writeInt(imageId);
        dest.writeFloat(precipitation);
        dest.writeInt(temperature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public String getForecast() {
        return forecast;
    }

    public int getImageId() {
        return imageId;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public int getTemperature() {
        return temperature;
    }

    /**
     * Used by Android, including DayForecast's readList, to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<PeriodForecast> CREATOR =
        new Parcelable.Creator<PeriodForecast>() {
        public PeriodForecast createFromParcel(Parcel source) {
            return new PeriodForecast(source);
        }

        public PeriodForecast[] newArray(int size) {
            return new PeriodForecast[size];
        }
    };
}
