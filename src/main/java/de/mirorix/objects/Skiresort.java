/*
 * Holds a ski resort's current report: altitudes, an open flag with its transmission time, a
 * reported open percentage, and nested weather, snow, summary, lift and slope data, plus lodging
 * and rest-stop lists. The percentage helpers combine the summary counts, and
 * getSkiresortOpenedPercentage chooses between the reported value, the lift ratio and the
 * slope-length ratio. Lifts and slopes are read by index through copies built lazily and sorted
 * with NameComparator, so indexes refer to the sorted order, with getLiftCount and getSlopeCount
 * as the bounds.
 */
package de.mirorix.objects;

import com.zendelix.eggental.R;
import com.zendelix.units.UnitFactory;

import de.mirorix.framework.OAModel;
import de.mirorix.helpers.DateUtils2;
import de.mirorix.helpers.Tile2;
import de.mirorix.sort.NameComparator;

import java.util.ArrayList;
import java.util.Collections;

@OAModel
public class Skiresort {

	/**
	 * Both altitudes start at -1, unlike the other ints, so an altitude that was never filled
	 * reads as -1 rather than 0.
	 */
	private int     altitudeBase    = -1;
	private int     altitudeTop     = -1;

	private Misc    misc;
	private Weather weather;
	private Snow    snow;
	private General general;
	private ArrayList<Lift>     lifts;
	private ArrayList<Slope>    tracks;
	private ArrayList<TourOrPoi>    lodgings;
	private ArrayList<TourOrPoi>    reststops;

	/**
	 * Each sorted copy is built on the first indexed access and then reused, so later changes to
	 * lifts or tracks are not reflected; transient keeps the copies out of serialization.
	 */
	private transient ArrayList<Lift>   mSortedLifts;
	private transient ArrayList<Slope>  mSortedTracks;


	private String transmissionTime;
	private Boolean opened;
	private Integer openedPercentage;

	public String getTransmissionTime() {
		return transmissionTime;
	}
	public boolean hasCurrentOpenedState() {
		boolean hasBeenOpened = opened != null;
		// Without a transmission time, millis is 0, so the age equals the current epoch millis.
		long millis = transmissionTime != null ? DateUtils2.parseIsoToMillis(transmissionTime) : 0;
		long age = System.currentTimeMillis()-millis;
		// True only when an open flag exists and the transmission is at most UnitFactory's millis
		// for 2 old.
		return age <= UnitFactory.timeUnits().toMillis(2D) ? hasBeenOpened : false;
	}
	public boolean hasOpenedState() {
		return opened != null;
	}
	public boolean isOpened() {
		return opened != null && opened.booleanValue();
	}

	public int getAltitudeBase() {
		return this.altitudeBase;
	}

	public int getAltitudeTop() {
		return this.altitudeTop;
	}

	public int getOpenedLiftsPercentage() {
		final float lifts_total = general != null ? general.getLiftsTotal() : 0;
		final int   lifts_open  = general != null ? general.getLiftsOpen()  : 0;
		// lifts_total is a float, so the division keeps its fraction: 3 open of 7 gives 300/7 =
		// 42.86, which rounds to 43. The cap of 100 covers open counts above the total, and a zero
		// total gives 0 instead of dividing.
		return lifts_total > 0 ? Math.min(100, Math.round((lifts_open * 100) / lifts_total)) : 0;
	}

	public int getOpenedSlopesPercentage() {
		final float slopes_total = general != null ? general.getLengthTotal() : 0;
		final int   slopes_open  = general != null ? general.getLengthOpen() : 0;
		// Applies the same rule to open and total slope length, e.g. 1200 of 4000 gives 30.
		return slopes_total > 0 ? Math.min(100, Math.round((slopes_open * 100) / slopes_total)) : 0;
	}

	public int getSkiresortOpenedPercentage() {
		// A reported openedPercentage wins. Otherwise the lift ratio is used, and it is replaced
		// by the slope-length ratio only when the resort is flagged open and the lift ratio is 0.
		// Example: no reported value, opened true, 0 of 10 lifts and 1200 of 4000 length gives 30.
		int result = getOpenedLiftsPercentage();
		if (openedPercentage != null) {
			result = openedPercentage.intValue();
		} else if (isOpened()) {
			if (result == 0) {
				result = getOpenedSlopesPercentage();
			}
		}
		// The cap also clamps a reported percentage above 100.
		return Math.min(100, result);
	}

	public Snow getSnow() {
		return snow;
	}

	public General getGeneral() {
		return general;
	}

	public Weather getWeather() {
		return weather;
	}

	public int getLiftCount() {
		return lifts == null ? 0 : lifts.size();
	}

	/**
	 * i indexes the sorted order. Copying needs a non-null lifts list, so check getLiftCount
	 * before calling.
	 */
	public Lift getLift(final int i) {
		if (mSortedLifts == null) {
			mSortedLifts = new ArrayList<Skiresort.Lift>(lifts);
			final java.util.Comparator<NameComparator.Named> com = new NameComparator();
			Collections.sort(mSortedLifts, com);
		}
		return mSortedLifts.get(i);
	}

	public int getSlopeCount() {
		return tracks == null ? 0 : tracks.size();
	}

	/**
	 * Works like getLift for slopes: tracks must be non-null, and i indexes the copy sorted with
	 * NameComparator.
	 */
	public Slope getSlope(final int i) {
		if (mSortedTracks == null) {
			mSortedTracks = new ArrayList<Skiresort.Slope>(tracks);
			final java.util.Comparator<NameComparator.Named> com = new NameComparator();
			Collections.sort(mSortedTracks, com);
		}
		return mSortedTracks.get(i);
	}

	public Misc getMisc() {
		return misc;
	}

	/**
	 * Returned as stored, which may be null; setLodgings replaces the whole list.
	 */
	public ArrayList<TourOrPoi> getLodgings() {
		return lodgings;
	}
	public void setLodgings(final ArrayList<TourOrPoi> resortLodgings) {
		lodgings = resortLodgings;
	}

	public ArrayList<TourOrPoi> getReststops() {
		return reststops;
	}
	public void setReststops(final ArrayList<TourOrPoi> resortReststops) {
		reststops = resortReststops;
	}

	@OAModel
	public class Weather {

		private String  todayBaseType;
		private String  todayTopType;
		private int     todayBaseTemperature;       // Integer.MAX_VALUE == unbekannt
		private int     todayTopTemperature;        // Integer.MAX_VALUE == unbekannt

		/**
		 * Returns Integer.MAX_VALUE when neither weather type is set, even if a temperature
		 * exists. Otherwise it returns the top temperature, falling back to base when top is
		 * unknown.
		 */
		public int getTemperature() {
			int temp = Integer.MAX_VALUE;
			if (getWeatherType() != null) {
				temp = todayTopTemperature != Integer.MAX_VALUE ? todayTopTemperature : todayBaseTemperature;
			}
			return temp;
		}
		/**
		 * Maps the preferred type string to an icon, with Sleet and SleetShowers sharing one. A
		 * missing or unmatched type keeps no_weather.
		 */
		public int getDrawableId() {

			final String    type = getWeatherType();
			int             resId = R.drawable.no_weather;
			if (type != null) {
				if (type.equals("Weathertype.Sun")) {
					resId = R.drawable.weather_a;
				} else if (type.equals("Weathertype.MostlySunnySlightlyCloudy")) {
					resId = R.drawable.weather_b;
				} else if (type.equals("Weathertype.SlightlyCloudy")) {
					resId = R.drawable.weather_c;
				} else if (type.equals("Weathertype.Overcast")) {
					resId = R.drawable.weather_e;
				} else if (type.equals("Weathertype.RainShowers")) {
					resId = R.drawable.weather_i;
				} else if (type.equals("Weathertype.SnowShowers")) {
					resId = R.drawable.weather_m;
				} else if (type.equals("Weathertype.LightRain")) {
					resId = R.drawable.weather_j;
				} else if (type.equals("Weathertype.Rain")) {
					resId = R.drawable.weather_h;
				} else if (type.equals("Weathertype.SleetShowers") || type.equals("Weathertype.Sleet")) {
					resId = R.drawable.weather_r;
				} else if (type.equals("Weathertype.Snow")) {
					resId = R.drawable.weather_p;
				} else if (type.equals("Weathertype.Foggy")) {
					resId = R.drawable.weather_t;
				}
			}

			return resId;
		}
		private String getWeatherType() {
			// The top-station value wins when present; otherwise the base one is used.
			return todayTopType != null ? todayTopType : todayBaseType;
		}
	}

	@OAModel
	public class Snow {

		private int     snowfallTop;
		private int     snowfallTotalBase;
		private int     snowfallTotalTop;
		private int     snowfallBase;
		private String  snowQualityTop;
		private String  lastSnowfall;

		public int getSnowfallTop() {
			return snowfallTop;
		}
		public int getSnowfallTotalTop() {
			return snowfallTotalTop;
		}
		public int getSnowfallTotalBase() {
			return snowfallTotalBase;
		}
		public int getSnowfallBase() {
			return snowfallBase;
		}

		public String getSnowQualityTop() {
			return snowQualityTop;
		}
		public String getLastSnowfall() {
			return lastSnowfall;
		}
	}

	@OAModel
	public class General {

		private int     liftsTotal;
		private int     liftsOpen;
		private int     blueSlopesTotal;
		private int     blueSlopesOpen;
		private int     redSlopesTotal;
		private int     redSlopesOpen;
		private int     blackSlopesTotal;
		private int     blackSlopesOpen;
		private int     lengthOpen;
		private int     lengthTotal;

		public int getBlueSlopesOpen() {
			return blueSlopesOpen;
		}
		public int getRedSlopesOpen() {
			return redSlopesOpen;
		}
		public int getBlackSlopesOpen() {
			return blackSlopesOpen;
		}

		public int getLiftsTotal() {
			return liftsTotal;
		}
		public int getLiftsOpen() {
			return liftsOpen;
		}

		public int getLengthTotal() {
			return lengthTotal;
		}
		public int getLengthOpen() {
			return lengthOpen;
		}

		public int getBlueSlopesTotal() {
			return blueSlopesTotal;
		}
		public int getRedSlopesTotal() {
			return redSlopesTotal;
		}
		public int getBlackSlopesTotal() {
			return blackSlopesTotal;
		}
	}


	@OAModel
	public class Lift implements NameComparator.Named {

		private String      shortText;
		private String      name;
		private String      title;
		private LiftCategory    category;
		private double      length;
		private String      geometry;
		private Operations  operations;

		private boolean opened;

		@Override
		public String getName() {
			String result = title != null ? title : "";
			if (! result.equals("") && name != null && ! name.equals("")) {
				result = result + " (" + name + ")";
			}
			return result;
		}
		public boolean isOpened() {
			return opened;
		}
		public String getDescription() {
			return shortText != null ? shortText : "";
		}
		public int getLength() {
			// The double length becomes an int through Tile2.roundToInt.
			return Tile2.roundToInt(length);
		}
		public Operations getOperations() {
			// A missing block yields a fresh Operations whose getters all return empty strings, so
			// callers never get null.
			return operations != null ? operations : new Operations();
		}

		public String getCategoryName() {
			return category != null ? category.getName() : "";
		}

		public String getGeometry() {
			return geometry;
		}

		@OAModel
		private class LiftCategory {

			private String      name;
			public String getName() {
				// An unset category name comes back as an empty string, which getCategoryName also
				// returns when there is no category.
				return name != null ? name : "";
			}
		}

		@OAModel
		public class Operations {

			private String      firstAscent;
			private String      lastAscent;
			private String      lastDescent;
			private String      duration;

			public String getFirstAscent() {
				return firstAscent != null ? firstAscent : "";
			}
			public String getLastAscent() {
				return lastAscent != null ? lastAscent : "";
			}
			public String getLastDescent() {
				return lastDescent != null ? lastDescent : "";
			}
			public String getDuration() {
				return duration != null ? duration : "";
			}
		}
	}

	@OAModel
	public class Slope implements NameComparator.Named {

		private double          length;
		private String          geometry;
		private String          difficulty;
		private SlopeProperties properties;
		private String          shortText;
		private String          title;
		private boolean         opened;

		@Override
		public String getName() {
			return this.title != null ? this.title : "";
		}
		public boolean isOpened() {
			return opened;
		}
		public String getDescription() {
			return shortText != null ? shortText : "";
		}
		public int getLength() {
			return Tile2.roundToInt(length);
		}
		public String getDifficulty() {
			return difficulty != null ? difficulty : "";
		}
		/**
		 * All three property flags read false when the properties block is absent.
		 */
		public boolean hasFloodlight() {
			return properties != null && properties.floodlight;
		}
		public boolean hasSnowgun() {
			return properties != null && properties.snowmaking;
		}
		public boolean hasTimeMeasurement() {
			return properties != null && properties.timekeeping;
		}
		public String getGeometry() {
			return geometry;
		}

		/**
		 * Its flags are read directly by the enclosing Slope's has-methods, so it needs no
		 * getters.
		 */
		@OAModel
		private class SlopeProperties {

			private boolean floodlight;
			private boolean snowmaking;
			private boolean timekeeping;
		}
	}
}
