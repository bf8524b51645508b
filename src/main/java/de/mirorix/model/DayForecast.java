/*
 * Immutable view model for one forecast day, built from a weather day description together with
 * its per-period forecasts. It is Parcelable so it can be passed between Android components. The
 * constructor copies every value once, and the parcel constructor must read fields in exactly the
 * order writeToParcel writes them. The periods list is written with writeList, which stores each
 * PeriodForecast through its own Parcelable implementation, and it is read back with this class's
 * class loader so those objects can be recreated.
 */
package de.mirorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.helpers.DateUtils2;
import de.mirorix.objects.Weather;

import java.util.ArrayList;
import java.util.List;

public class DayForecast implements Parcelable {

    private String title;
    private String dayLabel;
    private String dateText;

    private int maxTemperature;
    private int minTemperature;

    private String windDirection;
    private int windDirectionImageId;
    private int windSpeed;

    private float precipitation;
    private float snowfall;
    private int snowLine;

    private List<PeriodForecast> periods;

    public DayForecast(String title, Weather.DayDescription description) {
        this.title = title;
        // A non-blank label is used as given. Otherwise the weekday formatted from the
        // description's time is used.
        this.dayLabel = StringUtils.isNotBlank(description.getLabel()) ? description.getLabel()
            : DateUtils2.formatWeekday(description.getTime());
        this.dateText = description.getDateString();

        this.maxTemperature = description.getMaxTemperature();
        this.minTemperature = description.getMinTemperature();

        this.windDirection = description.getWindDirection();
        this.windDirectionImageId = description.getWindDirectionImageId();
        this.windSpeed = description.getWindSpeed();

        this.precipitation = description.getPrecipitation();
        this.snowfall = description.getSnowfall();
        this.snowLine = description.getSnowLine();

        this.periods = new ArrayList<>();
        // Each period description becomes a PeriodForecast, keeping the description order.
        for (Weather.PeriodDescription periodDescription : description.getPeriods()) {
            this.periods.add(new PeriodForecast(periodDescription));
        }
    }

    /**
     * Reads back in the same order as writeToParcel. Adding, removing or reordering a field in
     * only one of the two corrupts every value after it.
     */
    private DayForecast(Parcel source) {
        title = source.readString();

        dayLabel = source.readString();
        dateText = source.readString();

        maxTemperature = source.readInt();
        minTemperature = source.readInt();

        windDirection = source.readString();
        windDirectionImageId = source.readInt();
        windSpeed = source.readInt();

        precipitation = source.readFloat();
        snowfall = source.readFloat();
        snowLine = source.readInt();

        periods = new ArrayList<>();
        // The class loader lets readList find the PeriodForecast class when recreating list
        // elements.
        source.readList(periods, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);

        dest.writeString(dayLabel);
        dest.writeString(dateText);

        dest.writeInt(maxTemperature);
        dest.writeInt(minTemperature);

        dest.writeString(windDirection);
        dest.writeInt(windDirectionImageId);
        dest.writeInt(windSpeed);

        dest.writeFloat(precipitation);
        dest.writeFloat(snowfall);
        dest.writeInt(snowLine);

        // Each PeriodForecast element is written through its Parcelable implementation.
        dest.writeList(periods);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDayLabel() {
        return dayLabel;
    }

    public String getDateText() {
        return dateText;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public int getWindDirectionImageId() {
        return windDirectionImageId;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public float getSnowfall() {
        return snowfall;
    }

    public int getSnowLine() {
        return snowLine;
    }

    public List<PeriodForecast> getPeriods() {
        return periods;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel. It must stay public static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<DayForecast> CREATOR =
        new Parcelable.Creator<DayForecast>() {
        public DayForecast createFromParcel(Parcel source) {
            return new DayForecast(source);
        }

        public DayForecast[] newArray(int size) {
            return new DayForecast[size];
        }
    };
}
