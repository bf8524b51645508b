/*
 * Models a weather forecast as nested inner classes: a response status, a forecast with a
 * generation time and a list of days, and the periods within each day. Weather.isValid combines
 * the status check with the forecast's freshness. Every current-day accessor goes through
 * getToday, which picks the day with the earliest parsed date. A day whose own code is blank
 * borrows one from its still-current periods. That code is turned into a drawable field name and
 * looked up by reflection, giving an image id and, lazily, a PNG Base64 string that are cached per
 * description.
 */
package de.mirorix.objects;

import com.zendelix.units.UnitFactory;
import com.zendelix.framework.util.BitmapUtils;
import com.zendelix.framework.util.StringUtils;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;
import de.mirorix.images.ImageUtils;
import de.mirorix.helpers.DateUtils2;
import de.mirorix.helpers.AppLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@OAModel
public class Weather
{
    @OAModel
    private class Temperature
    {
        private int high;
        private int low;

	}

    @OAModel
    public class WeatherDescription
    {
		private String label;
        private String date;
        private String code;
        private String text;
		private float precipitation;
        private String windDirection;
        private int windSpeed;
        private int snowLine;
        private float snowFallTotal;

        /**
         * Both image caches start at 0 and null and are filled on first use by getImageId and
         * getImageString.
         */
        private transient int mImageId;
        private transient String mImageString;

		public String getLabel() {
			return label;
		}

        public String getDateString()
        {
            long time = getTime();
            return DateUtils2.formatDay(time) + ", " + DateUtils2.formatDate(time);
        }

        public String getTimeOfDayString()
        {
            return DateUtils2.formatTimeOfDay(getTime());
        }

        /**
         * Each date-based accessor parses the raw date string again on every call.
         */
        public long getTime()
        {
            return DateUtils2.parseDate(date);
        }

        public boolean hasCode()
        {
            return StringUtils.isNotBlank(getCode());
        }

        public String getCode()
        {
            return code;
        }

		public boolean hasForecast() {
			return StringUtils.isNotBlank(text);
		}

		public String getForecast() {
			return text;
		}

        public int getImageId()
        {
            // A zero id means either not looked up yet or not found, so for a missing resource the
            // reflective lookup and its error log repeat on each call.
            if (mImageId == 0)
            {
                mImageId = getImageIdFromResourceName(getImageResourceName(getCode()));
            }

            return mImageId;
        }

        public String getImageString()
        {
            if (mImageString == null)
            {
                int imageId = getImageId();
                // An id of 0 gives an empty string, which Weather.hasImage reads as no image;
                // otherwise the drawable is decoded through the application context and encoded as
                // PNG Base64.
                mImageString = imageId > 0 ? ImageUtils.bitmapToPngBase64(BitmapUtils.decodeBitmap(MyApplication.getAppContext(), imageId)) : "";
            }

            return mImageString;
        }

		public float getPrecipitation() {
			return precipitation;
		}

        public String getWindDirection()
        {
            return windDirection;
        }

        public int getWindDirectionImageId()
        {
            return windDirection == null ? 0 : getImageIdFromResourceName("wind_direction_" + windDirection.toLowerCase(Locale.GERMANY));
        }

        public int getWindSpeed()
        {
            return windSpeed;
        }

        public int getSnowLine()
        {
            return snowLine;
        }


        public float getSnowfall()
        {
            return snowFallTotal;
        }

        /**
         * Puts an underscore before each of S, N, C, O, R and L while lowercasing it, then drops a
         * leading underscore; for example "CSN" becomes "_c_s_n" and then "c_s_n". A null code
         * gives an empty name.
         */
        private String getImageResourceName(String code)
        {
            String imageCode = "";

            if (code != null)
            {
                imageCode = code;
                imageCode = imageCode.replace("S", "_s");
                imageCode = imageCode.replace("N", "_n");
                imageCode = imageCode.replace("C", "_c");
                imageCode = imageCode.replace("O", "_o");
                imageCode = imageCode.replace("R", "_r");
                imageCode = imageCode.replace("L", "_l");
            }

            return imageCode.startsWith("_") ? imageCode.substring(1) : imageCode;
        }

        /**
         * Reads the static int field of that name from the generated drawable class; any failure,
         * including an empty or unknown name, is logged and gives 0.
         */
        private int getImageIdFromResourceName(String imageCode)
        {
            int id = 0;

            try
            {
                // drawable ids are looked up by their field name
                Field idResource = de.mirorix.resources.R.drawable.class.getField(imageCode);
                id = idResource.getInt(null);
            }
            catch (Exception e)
            {
                AppLog.error(getClass(), "resource could not be found: " + imageCode + ".png - " + e.getMessage());
            }

            return id;
        }
    }

    @OAModel
    public class PeriodDescription extends WeatherDescription
    {
        private int temperature;

        public int getTemperature() {
            return temperature;
        }

        protected PeriodDescription()
        {
            super();
        }
    }

    @OAModel
    public class DayDescription extends WeatherDescription
	{
        private PeriodDescription[] periods;

        private Temperature temperature;

        public DayDescription()
		{

		}

        /**
         * Integer.MIN_VALUE marks a day without temperature data, so callers must check for it
         * before showing or comparing the value.
         */
        public int getMaxTemperature()
        {
            return temperature != null ? temperature.high : Integer.MIN_VALUE;
        }

        public int getMinTemperature()
        {
            return temperature != null ? temperature.low : Integer.MIN_VALUE;
        }

        /**
         * Builds a new list on each call, keeping in array order only non-null periods that have
         * forecast text and whose time plus the span UnitFactory returns for 3.0 still lies after
         * now.
         */
        public List<PeriodDescription> getPeriods() {
            List<PeriodDescription> validPeriods = new ArrayList<PeriodDescription>();

            if (periods != null) {
                long currentTime = System.currentTimeMillis();

                for (PeriodDescription period : periods) {
                    if (period != null && period.hasForecast() &&  (period.getTime() + UnitFactory.getInstance().toMillis(3.0)) > currentTime) {
                        validPeriods.add(period);
                    }
                }
            }

            return validPeriods;
        }

        @Override
        public String getCode() {
		    String code = super.getCode();

			// Removing from the list below leaves the periods array untouched because getPeriods
			// returns a fresh list; a null result is turned into an empty string.
			if (!StringUtils.isNotBlank(code))
			{
				List<PeriodDescription> periods = getPeriods();

				// skip the first period if there are more
				if (periods.size() > 1) {
					periods.remove(0);
				}

				for (PeriodDescription period : periods) {
					if (period != null && period.hasCode()) {
						code = period.getCode();
						break;
					}
				}
			}

			return code != null ? code : "";
		}
	}

    @OAModel
    private class Forecast
    {
        private String forecast_generated;
        private ArrayList<DayDescription> days;

        public DayDescription getDay(int i)
        {
            // Callers must keep i between 0 and getCountOfDays() minus one, since the index is not
            // checked here; a missing list gives null.
            return days != null ? days.get(i) : null;
        }

        /**
         * Scans all days for the smallest parsed time; on ties the first one found is kept, and no
         * days gives null.
         */
        public DayDescription getEarliestDay()
        {
            DayDescription earliestDay = null;

            if (days != null)
            {
                for (DayDescription dayDescription : days)
                {
                    if (earliestDay == null || dayDescription.getTime() < earliestDay.getTime())
                    {
                        earliestDay = dayDescription;
                    }
                }
            }

            return earliestDay;
        }

        public boolean isUpToDate()
        {
            long currentTime = System.currentTimeMillis();
            // A missing generation time counts as 0, which puts the forecast far in the past and
            // makes it out of date.
            long upToDateTime =  forecast_generated != null ? DateUtils2.parseDate(forecast_generated) : 0;
            return (upToDateTime + UnitFactory.getInstance().toMillis(3.0)) > currentTime;
        }

        public int getCountOfDays()
        {
            return days != null ? days.size() : 0;
        }
    }

    @OAModel
    private class Response
    {
        private String status;

        public boolean isValid()
        {
            // Only the exact, case-sensitive status "ok" is valid.
            return status != null && status.equals("ok");
        }
    }

    private Response response;
    private Forecast forecast;
    private String location;

    public boolean isValid()
    {
        return response != null &&
               response.isValid() &&
               forecast != null &&
               forecast.isUpToDate();
    }

    public void setLocationString(String location)
    {
        this.location = location;
    }

    public String getLocation()
    {
        return location != null ? location : "";
    }

	/* Weather for the current day */

	public boolean hasForecast()
    {
        return getToday().hasForecast();
	}

    public String getForecast()
    {
        return getToday().getForecast();
    }

	public int getMaxTemperature()
    {
        return getToday().getMaxTemperature();
	}

	public int getMinTemperature()
    {
        return getToday().getMinTemperature();
	}

    public boolean hasImage()
    {
        return !getToday().getImageString().equals("");
    }

    public String getImageString()
    {
        return getToday().getImageString();
    }

    public int getImageId()
    {
        return getToday().getImageId();
    }

    public int getCountOfDays()
    {
        return forecast != null ? forecast.getCountOfDays() : 0;
    }

    public DayDescription getDay(int day)
    {
        return forecast != null ? forecast.getDay(day) : null;
    }

    /**
     * Falls back to an empty DayDescription so the current-day accessors never dereference null;
     * for it hasForecast is false, and because its code is empty no drawable is found, so hasImage
     * is false.
     */
    private DayDescription getToday()
    {
        DayDescription earliestDay = forecast != null ? forecast.getEarliestDay() : null;
        return earliestDay != null ? earliestDay : new DayDescription();
    }
}
